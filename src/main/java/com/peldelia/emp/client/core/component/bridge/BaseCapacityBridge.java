package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The basic abilities every page has ("baseCapacityBridge"): page-view statistics (the visited
 * pages queue in pagesArr until statisUploadNum of them are sent to statisUrlStr with the common
 * parameters), opening a file, and what a camera, album, crop, ID-card or install request left for
 * the page's onActivityResult (the event to raise and the file it made).
 */
public class BaseCapacityBridge extends BaseBridge {
    public static final int DEFAULT_UPLOAD_NUM = 10;
    public List<JSONObject> pagesArr = new ArrayList<>();
    public String idCardPicturePath;
    public String seleteIDCardPhotoId;
    public Map<String, String> packageNameMap = new HashMap<>();
    private String statisUrlStr = "";
    private int statisUploadNum = DEFAULT_UPLOAD_NUM;
    private JSONObject statisParameter = new JSONObject();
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

    /** opens {file:{filename}} with the app the system picks for its type */
    public String openFile(JSONObject params) {
        JSONObject f = params.getJSONObject("file");
        String name = f == null ? null : f.getString("filename");
        if (name == null || !new File(name).exists()) return ResultUtil.getFailureResult("文件不存在").toString();
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(name)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setDataAndType(Uri.fromFile(new File(name)), type == null ? "*/*" : type);
        context.startActivity(intent);
        return ResultUtil.getSuccessResult().toString();
    }
}
