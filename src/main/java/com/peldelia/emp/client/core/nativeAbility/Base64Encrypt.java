/*
 * Base64 helpers that take a JSON string whose data field holds the input: a resource path, plain
 * text or a hex string. Each method parses the JSON and returns null when data is absent. Encoding
 * uses Android's Base64 in DEFAULT mode, which wraps long output into lines. hexToByteArr turns
 * hex text into the bytes that codeStringToBase64YX encodes.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.File;
import java.io.FileInputStream;

@SuppressWarnings("restriction")
/**
 * base64
 * 工具类
 * 
 *
 */
public class Base64Encrypt extends AbilityNativeModel{
   private static final long serialVersionUID = 1L;
   
   
		 /**
			 *@Title: codeToBase64
			 *@Description: 传进来的是一个文件（JSON 的 data 字段为资源路径），返回文件内容的 Base64 编码
			 * @param-- str
			 * @throw-- Exception
			 *@return String
			 */
		  public static final String codeToBase64(String str) throws Exception {
		    String dataStr= JSONObject.parseObject(str).getString("data");
		    if(dataStr==null)
		    	return null;
		    String path="";
			// The data value is resolved to a file path through ResourceManager before the file is
			// opened.
			path=ResourceManager.getResourcePathFormRes(dataStr);
			File file=new File(path);
			FileInputStream in;
			in = new FileInputStream(file);
			// Logs the size in whole kilobytes, so a 5000-byte file logs 4.
			Log4j.debug("base64","传进来的数据长度"+file.length()/1024);
			//得到文件长度
		    byte[] bt=new byte[(int) file.length()];
		    in.read(bt);
		    in.close();
		    return Base64.encodeToString(bt, Base64.DEFAULT);

		  }
		  /**
			 *@Title: codeStringToBase64
			 *@Description: 将 JSON 的 data 字段字符串按 utf-8 编码后转为 Base64
			 * @param-- str
			 * @throw-- Exception
			 *@return String
			 */
		  public final String codeStringToBase64(String str) throws Exception {
			  String orig=JSONObject.parseObject(str).getString("data");
			  if(orig==null)
					return null;
			  Log4j.debug("字符串"+orig);
		    // Encodes the UTF-8 bytes, so a non-ASCII character adds two to four bytes before
		    // encoding.
		    return Base64.encodeToString(orig.getBytes("utf-8"), Base64.DEFAULT);

		  }
		  /**
		     *@Description: 将 data 字段中的16进制字符串转为字节数组，再转为 Base64
		   */
		public final String codeStringToBase64YX(String str) throws Exception {
		    String orig=JSONObject.parseObject(str).getString("data");
		    if(orig==null)
		    	return null;	
			    Log4j.debug("字符串"+orig);
				// 16进制字符串转字节数组
				byte[] byteArr= Base64Encrypt.hexToByteArr(orig);
			    // trim strips the line break that DEFAULT mode leaves at the end of the output.
			    return Base64.encodeToString(byteArr, Base64.DEFAULT).trim().replaceAll("\r", "");
		  }
		/**
	     *@Description:解码函数
		 * @param-- str
	     *@return String
	     */
		  public static String decodeBase64String(String str){
			  String result = "";
			  String orig=JSONObject.parseObject(str).getString("data");
			  if(orig==null)
					return null;	
			  // The decoded bytes become a String in the platform default charset.
			  result = new String(Base64.decode(orig, Base64.DEFAULT));
			  return result;
		  }
		  /**
			    *@Description:这是一个工具方法,将16进制字符串转换成字节数组
			 * @param-- str
			    *@return byte[]
			    */
		  private static final String HexStr="0123456789abcdef";
			/**
			 * Expects an even number of hex digits, in either case. The loop uses two characters
			 * per pass, so with an odd length ss[++i] reads past the end and throws.
			 */
			public static byte[] hexToByteArr(String str){
				byte[] bytes;
				char[] ss = str.toCharArray();
				bytes = new byte[ss.length/2];
				int index =0;
				for(int i =0; i < ss.length;i++){
					int higher = HexStr.indexOf(Character.toLowerCase(ss[i]));
					int lower = HexStr.indexOf(Character.toLowerCase(ss[++i]));
					Log.e("HEXSTR", "highBit: "+higher);
					Log.e("HEXSTR", "lowBit: "+lower);
					//移位运算符
					bytes[index]=(byte)(higher<<4|lower);
					Log.e("HEXSTR", "合并: "+ bytes[index]);
					index++;
				}
				Log.e("HEXSTR", "转换: "+ new String(bytes));
				return bytes;
			}
}
