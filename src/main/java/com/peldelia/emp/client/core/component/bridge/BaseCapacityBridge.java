/*
 * The fields carry each request's state to the page's onActivityResult. Because camera, video,
 * album and crop share one seletePhotoId, a second request made before the first one answers takes
 * over the event name. Every launcher returns success as soon as the screen is requested; the
 * picked file or code arrives only through the event.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The basic abilities every page has ("baseCapacityBridge"): page-view statistics (the visited
 * pages queue in pagesArr until statisUploadNum of them are sent to statisUrlStr with the common
 * parameters, setStatisParameter), opening a file, and the device's screens whose answer the page's
 * onActivityResult reports: camera (request 0), video (1), album (2), crop (3), scan (4) and APK
 * install (1001 on). Each takes the event to raise ("callBackId") and keeps what the answer needs.
 */
public class BaseCapacityBridge extends BaseBridge {
    /**
     * The number of page views sent at once unless setStatisParameter sets uploadNum.
     */
    public static final int DEFAULT_UPLOAD_NUM = 10;
    private static final String SCAN = "com.peldelia.emp.client.core.cyvinia.activity.ScanActivity";
    public List<JSONObject> pagesArr = new ArrayList<>();
    public String idCardPicturePath;
    public String seleteIDCardPhotoId;
    /**
     * Maps a request code, as text, to the package it installs; installApk fills it.
     */
    public Map<String, String> packageNameMap = new HashMap<>();
    private String statisUrlStr = "";
    private int statisUploadNum = DEFAULT_UPLOAD_NUM;
    private JSONObject statisParameter = new JSONObject();
    /**
     * One callBackId serves camera, video, album and crop. picturePath, videoPath and
     * seletePhotoPwidth keep the rest of what each answer needs.
     */
    private String seletePhotoId, picturePath, seletePhotoPwidth, videoPath;
    private Uri cropImageUri;

    public BaseCapacityBridge() {
    }

    public BaseCapacityBridge(BaseActivity context) {
        super(context);
    }

    public List<JSONObject> getPagesArr() { return pagesArr; }

    public int getStatisUploadNum() { return statisUploadNum; }

    public String getStatisUrlStr() { return statisUrlStr; }

    public JSONObject getStatisParameter() { return statisParameter; }

    public String getSeletePhotoId() { return seletePhotoId; }

    public String getPicturePath() { return picturePath; }

    public String getSeletePhotoPwidth() { return seletePhotoPwidth; }

    public String getVideoPath() { return videoPath; }

    public Uri getCropImageUri() { return cropImageUri; }

    /** {url, uploadNum, param}: where page views go, how many at once, the parameters sent with them */
    public String setStatisParameter(JSONObject params) {
        // Only the keys present are changed. For example, {"uploadNum":5} leaves the url and the
        // parameters as they were.
        if (params.containsKey("url")) statisUrlStr = params.getString("url");
        if (params.containsKey("uploadNum")) statisUploadNum = params.getIntValue("uploadNum");
        if (params.containsKey("param")) statisParameter = params.getJSONObject("param");
        return ResultUtil.getSuccessResult().toString();
    }

    /** a file as a uri another app may use: through the file provider, or (outside its folders) as a file uri */
    private Uri share(File f) {
        try {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // folders, and that exception is what leads to the file uri.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
        } catch (IllegalArgumentException outsideTheProviderFolders) {
            return Uri.fromFile(f);
        }
    }

    /** the file of a path of the app (sd://..., a res path), its folder made */
    private static File file(String path) {
        File f = new File(ResourceManager.getResourcePathFormRes(path));
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        return f;
    }

    private static String pathOr(JSONObject params, String key, String def) {
        // A null or empty value falls back to def.
        return Tools.isStrEmpty(params.getString(key)) ? def : params.getString(key);
    }

    /** {callBackId, path}: a photo taken into path; callBackId(path) when taken, failureStartCamera when not */
    public String openCamera(JSONObject params) {
        seletePhotoId = params.getString("callBackId");
        picturePath = pathOr(params, "path", "sd://mobile/temp/" + UUID.randomUUID() + ".jpg");
        // EXTRA_OUTPUT makes the camera write the full picture to that file. The write grant lets
        // it do so through the content uri.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, share(file(picturePath)))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivityForResult(i, 0);
        return ResultUtil.getSuccessResult().toString();
    }

    /** {callBackId, path}: a video recorded into path; callBackId(path) */
    public String openVideo(JSONObject params) {
        seletePhotoId = params.getString("callBackId");
        videoPath = pathOr(params, "path", "sd://mobile/temp/" + UUID.randomUUID() + ".mp4");
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, share(file(videoPath)))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivityForResult(i, 1);
        return ResultUtil.getSuccessResult().toString();
    }

    /** {callBackId, width}: a picture of the album, scaled down to width when wider; callBackId(path) */
    public String openAlbum(JSONObject params) {
        seletePhotoId = params.getString("callBackId");
        // The width is kept as text until the album's answer arrives.
        seletePhotoPwidth = params.getString("width");
        context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        return ResultUtil.getSuccessResult().toString();
    }

    /** {callBackId, path, width, height}: the picture at path cropped; callBackId(path of the crop) */
    public String cropImage(JSONObject params) {
        seletePhotoId = params.getString("callBackId");
        // The crop's output uri is kept so the answer can find the cropped file.
        cropImageUri = Uri.fromFile(file("sd://mobile/temp/crop_" + UUID.randomUUID() + ".jpg"));
        // A missing width or height reaches the crop screen as 0.
        Intent i = new Intent("com.android.camera.action.CROP").setDataAndType(share(file(params.getString("path"))), "image/*")
                .putExtra("crop", "true").putExtra("outputX", params.getIntValue("width")).putExtra("outputY", params.getIntValue("height"))
                .putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivityForResult(i, 3);
        return ResultUtil.getSuccessResult().toString();
    }

    /** opens the code scanner; its answer raises BarCodeScanner(code), or failureBarCodeScanner */
    public String openScan() {
        context.startActivityForResult(new Intent().setClassName(context, SCAN), 4);
        return ResultUtil.getSuccessResult().toString();
    }

    /** {path, packageName}: installs the APK; installSuccessCODE / installFailureCODE(packageName),
     *  CODE being the request code it answers */
    public String installApk(JSONObject params) {
        // Example: the first install gets 1001 and the second 1002. The map is never cleared here,
        // so each call gets a new code, even for the same package.
        int code = 1001 + packageNameMap.size();
        packageNameMap.put(String.valueOf(code), params.getString("packageName"));
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(share(new File(ResourceManager.getResourcePathFormRes(params.getString("path")))),
                "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivityForResult(i, code);
        JSONObject r = ResultUtil.getSuccessResult();
        // The request code is returned so the page can match it against installSuccessCODE or
        // installFailureCODE.
        r.put("requestCode", code);
        return r.toString();
    }

    /** opens {file:{filename}} with the app the system picks for its type */
    public String openFile(JSONObject params) {
        JSONObject f = params.getJSONObject("file");
        String name = f == null ? null : f.getString("filename");
        // A missing entry, or a file that does not exist, returns the failure result without
        // opening anything.
        if (name == null || !new File(name).exists()) return ResultUtil.getFailureResult("文件不存在").toString();
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(name)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        // NEW_TASK lets the viewer open as its own task, outside the page's stack.
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(share(new File(name)), type == null ? "*/*" : type);
        context.startActivity(intent);
        return ResultUtil.getSuccessResult().toString();
    }
}
