/*
 * Sends WeChat SDK requests for the page: it launches a mini program, and it shares text, an
 * image, a web link or a mini program card. share() reads a JSON payload and turns its "image"
 * field into a Bitmap from one of several sources. It then maps the scene name to a scene number
 * and dispatches by type to a private send method, which builds a WXMediaMessage and hands it to
 * sendTo(). The constructor creates the API handle from the app id that ShareUtil.getMetaInfo
 * returns for WXAPI_KEY. It also registers a receiver for the "onWebchatResponse" broadcast, which
 * passes retCode and retMsg to the page and then unregisters itself.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareBridge extends BaseBridge {
	
	/**
	 * Meta key that gives the WeChat app id passed to WXAPIFactory; WXOAuthBridge and WXPayBridge
	 * read the same key.
	 */
	public static final String WXAPI_KEY = "webchat_key"; 
	IWXAPI api;
	private BaseActivity context;
	
	public ShareBridge(BaseActivity context) {
		super(context);
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
		registReceiveWebchatResponse();
	}
	private void registReceiveWebchatResponse() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("onWebchatResponse");
		receiver = new ShareBroadcast();
		// Android 13 (TIRAMISU) and later take the export flag on Context.registerReceiver
		// directly, while earlier versions go through ContextCompat; in both cases
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	/**
	 * Assigned in registReceiveWebchatResponse and read back in onReceive so the receiver can
	 * unregister itself.
	 */
	ShareBroadcast receiver;
	private class ShareBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing retCode extra reads as 0, so such a broadcast reaches the page as code 0.
			int retCode = intent.getIntExtra("retCode",0);
			String retMsg = intent.getStringExtra("retMsg");
			EventManager.callBack(ShareBridge.this.context, "onWebchatResponse",retCode,retMsg);
			// Registration happens only in the constructor, so this receiver delivers one response
			// per bridge instance.
			ShareBridge.this.context.unregisterReceiver(receiver);
			
		}
		
	}
	
	public void openMiniProgram(JSONObject data) {
		   String name = JsonUtil.getJsonString(data, "name");
		   String path = JsonUtil.getJsonString(data, "path");
		   String type = JsonUtil.getJsonString(data, "type");
		   WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		   req.userName = name;
		   req.path = path;
		   req.miniprogramType = 0;//正式版:0，测试版:1，体验版:2
		   // "0" and "1" map directly, and any other value, including "2", falls through to 2.
		   // Every branch overwrites the preceding default.
		   if(type.equals("0")){
			   req.miniprogramType = 0;
		   }else if(type.equals("1")){
			   req.miniprogramType = 1;
		   }else{
			   req.miniprogramType = 2;
		   }
		   api.sendReq(req);
	}
	
	public void shareMiniProgram(Bitmap bitmap,JSONObject data) {
		String url = JsonUtil.getJsonString(data, "url");
		String miniType = JsonUtil.getJsonString(data, "miniType");
		String userName = JsonUtil.getJsonString(data, "name");
		String path = JsonUtil.getJsonString(data, "path");
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = url;
	    miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
	    // Unlike openMiniProgram, an unrecognised miniType keeps the default 0 rather than
	    // becoming 2.
	    if(miniType.equals("0")){
	    	miniProgramObj.miniprogramType = 0;
	    }else if(miniType.equals("1")){
	    	miniProgramObj.miniprogramType = 1;
	    }else if(miniType.equals("2")){
	    	miniProgramObj.miniprogramType = 2;
	    }
	    miniProgramObj.userName = userName;     // 小程序原始id
	    miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
	    String title = JsonUtil.getJsonString(data, "title");
	    String content = JsonUtil.getJsonString(data, "content");
	    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
	    msg.title = title;                    // 小程序消息title
	    msg.description = content;               // 小程序消息desc
        // The source bitmap is scaled to a 100x100 thumbnail and then recycled, so the caller's
        // bitmap can't be drawn or reused after this call.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);  // 小程序消息封面图片，小于128k
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        // The target is always a chat session; the scene parsed in share() is not passed to this
        // method.
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 使用WXSceneSession
        api.sendReq(req);
	}
	
	/**
	 * 分享
	 * {
	 *	"title": "分享标题",
	 *	"content": "分享内容",
	 *	"url": "http://", //跳转地址
	 *	"image": {JSONString}, //图片地址
	 *	"scene": "", //timeline：朋友圈，会话：session，收藏：favorite
	 *	"type": int //0文本、1图片、2新闻、5小程序
	 *	}
	 */
	public void share(JSONObject data) {
		Log4j.debug("share", "数据" + data.toJSONString());
		String title = JsonUtil.getJsonString(data, "title");
		String content = JsonUtil.getJsonString(data, "content");
		String url = JsonUtil.getJsonString(data, "url");
		String image = JsonUtil.getJsonString(data, "image");
		String scene = JsonUtil.getString(data, "scene");
		int type = JsonUtil.getInt(data, "type");
		//获取图片
		Bitmap bitmap = null;
		// After the path is resolved, the bitmap comes from one of four sources. These are a
		// bundled asset (falling back to apps.png), a base64 data string, a local file, or an http
		// URL (also falling back to apps.png).
		String imageUrl = ResourceManager.getResourcePathFormRes(image);
		boolean base64 = imageUrl.contains("base64");
		// A value counts as an asset path only when it is not base64, does not start with http and
		// is not an existing file. The mobile/ directory under the SD card dir is created first if
		// absent.
		if (!base64 && !imageUrl.startsWith("http") && !FileUtil.isFileExist(imageUrl)) {
			String sdcarDir = ResourceManager.getSdcarDir();
			String userdir = sdcarDir + "mobile/";
			File userfile = new File(userdir);
			if (!userfile.exists()) {
				userfile.mkdir();
			}
			InputStream is = null;
			imageUrl = ResourceManager.convertToAssetPath(imageUrl);
			try {
				is = AppManager.getApp().getAssets()
						.open(imageUrl.replace("assets://", ""));
			} catch (IOException e) {
				// If the asset can't be opened, apps.png is tried instead. If that also fails, is
				// and bitmap both stay null.
				try {
					is = AppManager.getApp().getAssets().open("apps.png");
				} catch (IOException e2) {
				}
			}
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		}
		// This branch is reached when the asset branch was skipped or decoded nothing. A string
		// containing "base64" is decoded as a data string; anything else is treated as a file
		// path, and decodeFile returns null when the file is missing.
		if(bitmap == null && !imageUrl.startsWith("http")){
			if (imageUrl.contains("base64")) {
				bitmap = base64ToBitmap(imageUrl);
			}else
				bitmap = BitmapFactory.decodeFile(imageUrl);
		}
		// The download runs synchronously on the calling thread. On IOException the bundled
		// apps.png is decoded instead.
		if(imageUrl.startsWith("http")){
			InputStream inputStream;
			try {
				inputStream = new URL(imageUrl).openStream();
				bitmap = BitmapFactory.decodeStream(inputStream);			
			} catch (IOException e) {
				Log4j.debug("share", "图片下载失败" + e.getMessage());
				try {
					bitmap = BitmapFactory.decodeStream(AppManager.getApp().getAssets().open("apps.png"));
				} catch (IOException e2) {
				}
			}
		}
		// Scene numbers match SendMessageToWX.Req: session 0, timeline 1, favorite 2. A missing or
		// unknown scene stays at 0 (session).
		int sceneNum = 0;
		if("timeline".equals(scene)) sceneNum = 1;
		else if("session".equals(scene)) sceneNum = 0;
		else if("favorite".equals(scene)) sceneNum = 2;
		// A type other than 0, 1, 2 or 5 sends nothing.
		if(type == 0){//文本
			sendTextToWebchat(content,sceneNum);
		}else if(type == 1){//图片
			sendImageToWebchat(bitmap,sceneNum);
		}else if(type == 2){//链接
			sendNewsToWebchat(url,title,content, bitmap,sceneNum);
		}else if(type == 5){
			shareMiniProgram(bitmap,data);
		}
	}
	
	private String buildTransaction(final String type) {
        // The transaction id is the type followed by the millisecond clock, e.g. "img" and 1234
        // give "img1234"; a null type yields just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	/**
	 * 将base64转换成bitmap图片
	 * 
	 * @param string base64字符串
	 * @return bitmap
	 */
	public static Bitmap base64ToBitmap(String string) {
		// Only the text after the first comma is decoded, e.g. "prefix,abc" decodes "abc". A
		// string without a comma throws ArrayIndexOutOfBoundsException.
		String base64Pic = string.split(",")[1];
		byte[] bitmapArray = Base64.decode(base64Pic, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length);
	}

	/**
	 * isTimelineCb carries the scene number (0, 1 or 2), not a flag.
	 */
	private void sendTextToWebchat(String sendText, int isTimelineCb) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = sendText;
		WXMediaMessage msg = new WXMediaMessage();  
        msg.mediaObject = textObj;
        msg.description = sendText;
        sendTo("text", msg, isTimelineCb);
	}

	private void sendImageToWebchat(Bitmap bitmap,int isTimelineCb) {
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();  
        msg.mediaObject = imgObj;
        // As in shareMiniProgram, the full bitmap is recycled once the thumbnail is made, so it is
        // unusable afterward.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);  
        sendTo("img", msg, isTimelineCb);		
	}

	private void sendNewsToWebchat(String url, String title,
			String description, Bitmap bitmap,int isTimelineCb) {
		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// Recycles the caller's bitmap after scaling, so a link share consumes the bitmap it was
		// given.
		Bitmap thumbBmp =  Bitmap.createScaledBitmap( bitmap, 100, 100, true );
		bitmap.recycle();
		msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
		sendTo("webpage", msg, isTimelineCb);
	}

	/**
	 * Shared exit for the text, image and link shares. It stamps a type-prefixed transaction id
	 * and the scene on the request; sendReq's return value is not checked, so outcomes reach the
	 * page only through the broadcast receiver.
	 */
	private void sendTo(String type, WXMediaMessage msg,int isTimelineCb) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(type);
		req.message = msg;
		req.scene = isTimelineCb;
		api.sendReq(req);
	}
	
}
