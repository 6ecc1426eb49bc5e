/*
 * Exposes file operations on paths resolved against the app's install root: opening a file in an
 * external viewer, reading, deleting, writing, copying, and copying out of assets. Each public
 * method first stores its arguments in mCallParams. From Android 6.0 on, if the needed storage
 * permission is missing, it sets a request code, asks for the permission and returns at once. Once
 * access is granted, the shared callback reruns the same public method with the stored arguments.
 * Each do method returns the JSON result from ResultUtil as a string.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.FileUtil;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;

public class EmpFileBridge extends BaseBridge {
	
	/**
	 * Holds the arguments of the most recent public call so the permission callback can replay it.
	 * Only one set is kept, so a second call made before the grant arrives replaces the first
	 * call's arguments.
	 */
	private JSONObject mCallParams;
	/**
	 * Routes a granted permission back to the operation that asked for it, using the request code
	 * set just before the request. It re-enters the public method, not the do method, so the
	 * permission check runs again.
	 */
	private AbstractPermissionHandler mCallback = new AbstractPermissionHandler() {
			@Override
			public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
				// Only the first result is checked; in the two-permission requests the first entry
				// is WRITE_EXTERNAL_STORAGE. Denials and unknown request codes do nothing.
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 权限被授予
					switch(requestCode) {
					case 795:
						openFile(mCallParams);
						break;
					case 796:
						readFile(mCallParams);
						break;
					case 797:
						deleteFile(mCallParams);
						break;
					case 798:
						writeFile(mCallParams);
						break;
					case 799:
						copyFile(mCallParams);
						break;
					case 891:
						copyFileFromAssets(mCallParams);
						break;
					}
				}
			}
	};
	public EmpFileBridge(BaseActivity context) {
		super(context);
		// The group code is set once here and shared by every request this bridge makes; the
		// request code is changed per operation before each request.
		mCallback.setGroupCode(520);
	}
	
	/**
	 * 
	 * 打开文件
	 * 
	 * */
	public String openFile(JSONObject params) {
		mCallParams = params;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 6.0以上
			int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) { 
				mCallback.setRequestCode(795);
				context.requestGroupPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, mCallback);
				// Reports success while the permission is still pending; the file is opened later
				// from the callback.
				return ResultUtil.getSuccessResult().toString();
			}
		}
		
		return doOpenFile(params);
	}
	
	private String doOpenFile(JSONObject jsonParams) {
		String filePath = JsonUtil.getJsonString(jsonParams, "filePath");

		// The caller passes a path relative to the install root; the absolute path is built here.
		String fullFilePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		File file = new File(fullFilePath);
		if (!file.exists()) {
			Log.e("file", "文件不存在！");
			JSONObject failure = ResultUtil.getFailureResult("文件不存在");
			return failure.toString();
		}
		
		try {
			String type;
			Intent intent = new Intent();
			// NEW_TASK lets the viewer start in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			
			// The MIME type from FileUtil chooses which installed apps can handle the ACTION_VIEW
			// intent.
			type = FileUtil.getMIMEType(file);
			Uri path = Uri.fromFile(file);
			intent.setDataAndType(path, type);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("file", "打开文件出错...", e);
			return ResultUtil.getFailureResult("打开文件出错").toString();
		}
		
		return ResultUtil.getSuccessResult().toString();
	}

	/**
	 * 读取文件内容
	 */
	public String readFile(JSONObject params) {
		mCallParams = params;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 6.0以上
			int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				mCallback.setRequestCode(796);
				context.requestGroupPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, mCallback);
				// Unlike the other operations, a pending read returns a failure, because the
				// caller expects the content and it is not available yet.
				return ResultUtil.getFailureResult("没有读取文件的权限，已申请授权").toString();
			}
		}

		return doReadFile(params);
	}

	private String doReadFile(JSONObject jsonParams) {
		String filePath = JsonUtil.getJsonString(jsonParams, "filePath");

		String fullFilePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		
		File file = new File(fullFilePath);
		
		// A file missing under the install root is looked up again at the matching asset path, so
		// bundled files can be read without being copied out first.
		if (!file.exists()) {
			fullFilePath = ResourceManager.convertToAssetPath(fullFilePath);
		}
		
		byte[] buff = com.peldelia.emp.client.uitl.FileUtil.read(fullFilePath);
		// This message is only sent when the read returns null; otherwise it is replaced by the
		// content.
		String result = "读取文件出错，文件不存在！";
		if (null != buff) {
			// Decodes the bytes with the platform default charset.
			result = new String(buff);
		}

		return (null != buff ? ResultUtil.getSuccessResult(result) : ResultUtil.getFailureResult(result)).toString();
	}

	/**
	 * 删除文件
	 */
	public String deleteFile(JSONObject params) {
		mCallParams = params;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 6.0以上
			int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				mCallback.setRequestCode(797);
				// Read permission is requested together with write so that a single grant covers
				// both.
				context.requestGroupPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, mCallback);
				return ResultUtil.getSuccessResult().toString();
			}
		}

		return doDeleteFile(params);
	}

	private String doDeleteFile(JSONObject jsonParams) {
		String filePath = JsonUtil.getJsonString(jsonParams, "filePath");

		String fullFilePath = ResourceManager.getResourcePathFromInstallRoot(filePath);

		// A missing file is reported as a failure rather than treated as already deleted.
		boolean flag = com.peldelia.emp.client.uitl.FileUtil.isExist(fullFilePath);

		if (flag) {
			try {
				com.peldelia.emp.client.uitl.FileUtil.deleteFile(fullFilePath);
			} catch (IOException e) {
				Log.e("file", "文件删除失败", e);
				return ResultUtil.getFailureResult("文件删除失败").toString();
			}
		} else {
			Log.e("file", "文件不存在!");
			return ResultUtil.getFailureResult("文件不存在").toString();
		}

		return ResultUtil.getSuccessResult().toString();
	}

	/**
	 * 写入文件
	 */
	public String writeFile(JSONObject params) {
		mCallParams = params;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 6.0以上
			int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				mCallback.setRequestCode(798);
				context.requestGroupPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, mCallback);
				return ResultUtil.getSuccessResult().toString();
			}
		}

		return doWriteFile(params);
	}

	private String doWriteFile(JSONObject jsonParams) {
		String filePath = JsonUtil.getJsonString(jsonParams, "filePath");
		String content = JsonUtil.getJsonString(jsonParams, "content");
		String fullFanalyzePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		// The parent directory is the text before the last slash: "a/b/c.txt" gives "a/b". The
		// resolved path must contain a slash, or substring(0, -1) throws.
		String dataDirectory = fullFanalyzePath.substring(0,fullFanalyzePath.lastIndexOf("/"));
		// The directory is created before writing, so that writing to a folder that does not exist
		// yet can still succeed.
		com.peldelia.emp.client.uitl.FileUtil.creatDir(dataDirectory);
		// The content is encoded with the platform default charset and the file is overwritten or
		// created by FileUtil.write.
		boolean flag = com.peldelia.emp.client.uitl.FileUtil.write(fullFanalyzePath, content.getBytes());
		if (flag) {
			Log.d("file", "写入文件成功!");
			return ResultUtil.getSuccessResult().toString();
		} else {
			Log.e("file", "写入文件失败");
			return ResultUtil.getFailureResult("写入文件失败").toString();
		}
	}
	
	/**
	 * copy文件
	 */
	public String copyFile(JSONObject params) {
		mCallParams = params;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 6.0以上
			int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				mCallback.setRequestCode(799);
				context.requestGroupPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, mCallback);
				return ResultUtil.getSuccessResult().toString();
			}
		}

		return doCopyFile(params);
	}
	
	private String doCopyFile(JSONObject jsonParams) {
		
		String srcFile = JsonUtil.getJsonString(jsonParams, "srcFile");
		String destFile = JsonUtil.getJsonString(jsonParams, "destFile");
		
		srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
		destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
		
		//判断源文件是否存在，如果存在，则直接copy，否则从assets里面copy
		boolean flag = com.peldelia.emp.client.uitl.FileUtil.isExist(srcFile);
		if(flag){
			try {
				com.peldelia.emp.client.uitl.FileUtil.copyFile(srcFile, destFile);
			} catch (IOException e) {
				Log.e("file", "文件copy失败!", e);
				return ResultUtil.getFailureResult("文件copy失败!").toString();
			}
		}else{
			Log.e("file", "源文件不存在："+srcFile);			
			srcFile = ResourceManager.convertToAssetPath(srcFile);
			com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(srcFile.replace("assets://", ""), destFile);
		}
		
		// Reached after either branch, so the asset fallback reports success without looking at
		// what the asset copy did.
		return ResultUtil.getSuccessResult().toString();
	}
	
	/**
	 * 文件从assets下copy到目标路径
	 */
	public String copyFileFromAssets(JSONObject params) {
		mCallParams = params;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 6.0以上
			int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				mCallback.setRequestCode(891);
				context.requestGroupPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, mCallback);
				return ResultUtil.getSuccessResult().toString();
			}
		}

		return doCopyFileFromAssets(params);
	}
	
	private String doCopyFileFromAssets(JSONObject jsonParams) {
		
		String srcFile = JsonUtil.getJsonString(jsonParams, "srcFile");
		String destFile = JsonUtil.getJsonString(jsonParams, "destFile");
		
		// The source is always read from assets, even if a file with that path exists on disk. It
		// goes through the same install-root mapping before the asset conversion.
		srcFile = ResourceManager.convertToAssetPath(ResourceManager.getResourcePathFromInstallRoot(srcFile));
		destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
		
		com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(srcFile.replace("assets://", ""), destFile);
		
		// Success is returned whatever copyFileFromAssets did, since its outcome is not checked
		// here.
		return ResultUtil.getSuccessResult().toString();
	}

}
