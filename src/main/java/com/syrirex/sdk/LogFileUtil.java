/*
 * Reads a whole file into a string and appends lines to a text log. saveLog builds the ALog
 * directory under external storage, creating it if absent, and hands its log.txt path to
 * saveLogServer, which opens the file in append mode and writes the content plus a line separator.
 */
package com.syrirex.sdk;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogFileUtil {
	/**
	 * Returns null when the file is empty or any exception occurs; bytes are decoded with the
	 * platform default charset.
	 */
	public static String getFileStringInfo(String path) {
		String info = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		File file = new File(path);
		try{
			bos = new ByteArrayOutputStream();
			fis = new FileInputStream(file);
			byte[] b = new byte[2048];

			int by;
			// Copies in chunks of up to 2048 bytes until read returns -1 at end of file.
			while ((by = fis.read(b)) != -1){
				bos.write(b, 0, by);
			}
			byte[] data = bos.toByteArray();
			if(data.length>0){
				info = new String(data);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Appends content to ALog/log.txt on external storage.
	 * */
	public static void saveLog(String content) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ALog";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		String dir1 = dir.getAbsolutePath() + "/log.txt";
		saveLogServer(dir1, content);
	}

	 public static void saveLogServer(String path, String content) {
		 FileWriter fw = null;
			PrintWriter pw = null;  
		 try {
			 File f = new File(path);
			 if (!f.exists()) {
				 f.createNewFile();
			 }
			 // The true flag appends instead of truncating, so each call adds one line.
			 fw = new FileWriter(f, true);
			 pw = new PrintWriter(fw);
			 pw.println(content);
			 pw.close();
			 fw.close();
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			 if (pw != null) {
				 pw.close();
			 }
			 if (fw != null) {
				 try {
					 fw.close();
				 } catch (IOException e) {
				 }  
			 }
		 }
	}
}
