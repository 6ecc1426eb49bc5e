/*
 * MD5 helpers that take a JSON string whose data field holds either a resource path or the text to
 * hash. They return an empty string when data is absent and otherwise pass the work to MD5Util.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.MD5Util;

import java.io.File;

/**
 * 自定义java加密工具类
 * MD5加密
 *
 */
public class MD5Encrypt extends AbilityNativeModel {
	private static final long serialVersionUID = 1L;
	/**
	 *@Title: getFileMD5
	 *@Description: 传递进来一个文件（JSON 的 data 字段为资源路径），计算文件的MD5值
	 *@param filPath
	 *@return String
	 */
	public String getFileMD5(String filPath) {
		String data = JSONObject.parseObject(filPath).getString("data");
		if(data==null)
			return "";
		String path="";
		// The data value is resolved to a file path through ResourceManager, and MD5Util hashes
		// the contents of that file.
		path=ResourceManager.getResourcePathFormRes(data);
		return MD5Util.getMD5(new File(path));
	}
	  /**
		 *@Title: MD5
		 *@Description:  对字符串进行加密
		 * @param-- reinfo
		 *@return String
		 */
	public static final String MD5(String reinfo) {
		String str=JSONObject.parseObject(reinfo).getString("data");
		// Unlike the Base64 helpers, a missing data field gives an empty string rather than null.
		if(str==null)
			return "";
		return MD5Util.MD5(str);
	}
	
	  /**
		 *@Title: MD5YX
		 *@Description:  对字符串进行加密
		 * @param-- reinfo
		 *@return String
		 */
	  public static final String MD5YX(String reinfo) {
			String str=JSONObject.parseObject(reinfo).getString("data");
			if(str==null)
				return "";
		  // Same JSON handling as MD5, but the hash comes from MD5Util.MD5YX.
		  return MD5Util.MD5YX(str);
	  }


}
