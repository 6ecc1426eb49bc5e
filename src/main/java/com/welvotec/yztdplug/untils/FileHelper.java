/*
 * File helpers for an Android app. Instance methods open, write and delete files in the app's
 * private storage through the given Context. Static methods copy a directory tree, check whether
 * storage is present, report external storage size in megabytes, and choose a base directory for
 * the ".YzHandDev" folder.
 */
package com.welvotec.yztdplug.untils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
	private Context mContext;

	public FileHelper(Context context) {
		mContext = context;
	}

	public InputStream readFile(String path) throws FileNotFoundException {
		return mContext.openFileInput(path);
	}

	public boolean removeFile(String path) {
		return mContext.deleteFile(path);
	}

	/**
	 * MODE_PRIVATE replaces any existing file of that name rather than appending to it.
	 */
	public OutputStream wirteFile(String path) throws FileNotFoundException {
		return mContext.openFileOutput(path, Context.MODE_PRIVATE);
	}

	/**
	 * Copies each entry of srcFileList into dirPath. Plain files are copied byte by byte, and
	 * subdirectories are created with mkdir and then copied by a recursive call. The result is
	 * false if an IOException occurs or any recursive copy returns false.
	 */
	public static boolean copyFileList(String srcFileList, String dirPath) {
		FileInputStream fileInputStream = null;
		DataInputStream inputStream = null;
		DataOutputStream out = null;
		try {
			File srcDir = new File(srcFileList);
			File targetFolder = null;
			File[] filelist = srcDir.listFiles();
			for (int kk = 0; kk < filelist.length; kk++) {
				if (filelist[kk].isDirectory() != true) {
					File file = new File(filelist[kk].toString());
					fileInputStream = new FileInputStream(file);
					inputStream = new DataInputStream(fileInputStream);
					// Paths are joined with "//", which java.io.File normalizes to a single
					// separator.
					File tmpFile = new File(dirPath + "//"
							+ filelist[kk].getName());
					FileOutputStream fileOutputStream = new FileOutputStream(
							tmpFile);
					out = new DataOutputStream(fileOutputStream);
					int c;
					while ((c = inputStream.read()) != -1) {
						out.write(c);
					}
					// Streams are closed and nulled for each file, so the finally block only
					// closes streams left open by an exception.
					inputStream.close();
					inputStream = null;
					out.close();
					out = null;
				} else {
					targetFolder = new File(dirPath + "//"
							+ filelist[kk].getName());
					targetFolder.mkdir();
					if (!copyFileList(srcFileList + "//" + filelist[kk].getName(),
							dirPath + "//" + filelist[kk].getName())) {
						// A failure in any subdirectory stops the whole copy, and entries not yet
						// visited are skipped.
						return false;
					}
				}

			}

		} catch (IOException e) {
			return false;
		}finally{
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				System.out.println(e.toString());
			}
			
		}
		return true;

	}

	public static boolean existInCard() {
		File file = new File(mInCardDir);
		return file.exists();
	}

	public static boolean existSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Free bytes converted to whole megabytes with integer division, e.g. 262144 blocks of
		// 4096 bytes gives 1073741824 / 1024 / 1024 = 1024.
		return (freeBlocks * blockSize) / 1024 / 1024;

	}

	/**
	 * Picks the first base that applies: mInCardDir if that path exists, then external storage if
	 * it is mounted, then the app's internal files directory. The ".YzHandDev" folder is appended,
	 * and the returned path ends with a separator.
	 */
	public static String getSystemPath(Context c) {
		String systempath = "";
		if (existInCard()) {
			systempath = mInCardDir + File.separator + mSystemDir
					+ File.separator;
		} else if (existSDCard()) {
			systempath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + mSystemDir + File.separator;
		} else {
			systempath = c.getFilesDir().getPath() + File.separator
					+ mSystemDir + File.separator;
		}
		File f = new File(systempath);
		if (!f.exists()) {
			// mkdir only creates the last folder, so the base directory must already exist.
			f.mkdir();
		}
		return systempath;
	}

	public static long getSDAllSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long allBlocks = sf.getBlockCount();
		// Same conversion as getSDFreeSize, but it counts all blocks rather than available ones.
		return (allBlocks * blockSize) / 1024 / 1024;
	}

	public static final String mInCardDir = "/mnt/emmc";
	public static final String mSystemDir = ".YzHandDev";
}
