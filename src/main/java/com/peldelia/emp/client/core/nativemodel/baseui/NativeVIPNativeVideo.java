/*
 * Wraps a VideoPlayer as a page widget. creatUi builds the player, gives each control icon a
 * configured image or a bundled drawable, and puts the player in the activity's function map under
 * "videoPlayer". render then reads autoPlay, enableFullScreen and url and starts loading. The
 * constructor registers a receiver for "activityEvent" broadcasts, which passes pause and resume
 * on to the player and, on destroy, unregisters the receivers. setUrl and start check storage read
 * permission on API 23+ before doing their work. creatUi must run before render or any playback
 * call, since they all dereference myVideoPlayer.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativeAbility.myvideo.IPlayerImpl;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.permissions.PermissionUtils;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.yanzhenjie.permission.Action;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 企业级原生控件。视频播放
 * 
 */
public class NativeVIPNativeVideo extends BaseWidgetModel implements Serializable {

    /**
	 * 序列化
	 */
    private static final long serialVersionUID = 1L;

    /**
     * Null until creatUi runs; no later method checks it for null.
     */
    private VideoPlayer myVideoPlayer = null;
    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1" set this to
     * false.
     */
    private boolean autoPlay = false;
    private boolean enableFullScreen = true;//是否全屏显示

    /**
     * Kept so the onDestroy branch can unregister this same instance.
     */
    private ActivityBroadcast receiver = null; // 广播

    public NativeVIPNativeVideo(BaseActivity context) {
        super(context);
        registerActivityListener();
    }

    /**
     * 注册监听activity生命周期
     */
    private void registerActivityListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("activityEvent");
        receiver = new ActivityBroadcast();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void creatUi() {
        myVideoPlayer = new VideoPlayer(context);
        myVideoPlayer.setNativeModelID(modelId);

        // Each icon goes through the same steps: a blank value or a bitmap that fails to load
        // falls back to a named drawable. For example, playIcon "  " trims to "" and uses
        // "play_new".
        String playIcon = getFinalProperty("playIcon");
        String pauseIcon = getFinalProperty("pauseIcon");
        String fullScreenIcon = getFinalProperty("fullScreenIcon");
        String shrinkIcon = getFinalProperty("shrinkIcon");
        String loadingIcon = getFinalProperty("loadingIcon");

        if (playIcon != null && !playIcon.trim().equals("")) {
            Bitmap playBitmap = getLocalIcon(playIcon);
            if (playBitmap == null) {
                myVideoPlayer.setIconPlay(ResourceUtil.getDrawableId(context, "play_new"));
            } else {
                myVideoPlayer.setIconPlay(playBitmap);
            }
        } else {
            myVideoPlayer.setIconPlay(ResourceUtil.getDrawableId(context, "play_new"));
        }
        if (pauseIcon != null && !pauseIcon.trim().equals("")) {
            Bitmap pauseBitmap = getLocalIcon(pauseIcon);
            if (pauseBitmap == null) {
                myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context, "pause_new"));
            } else {
                myVideoPlayer.setIconPause(pauseBitmap);
            }
        } else {
            myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context, "pause_new"));
        }
        if (fullScreenIcon != null && !fullScreenIcon.trim().equals("")) {
            Bitmap fullScreenBitmap = getLocalIcon(fullScreenIcon);
            if (fullScreenBitmap == null) {
                myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(context, "expand_new"));
            } else {
                myVideoPlayer.setIconExpand(fullScreenBitmap);
            }
        } else {
            myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(context, "expand_new"));
        }
        if (shrinkIcon != null && !shrinkIcon.trim().equals("")) {
            Bitmap shrinkIconBitmap = getLocalIcon(shrinkIcon);
            if (shrinkIconBitmap == null) {
                myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context, "shrink_new"));
            } else {
                myVideoPlayer.setIconShrink(shrinkIconBitmap);
            }
        } else {
            myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context, "shrink_new"));
        }
        // Unlike the other icons, the path is resolved here and then resolved again inside
        // getLocalIcon. If the bitmap fails to load, no loading icon is set at all, and
        // "loading_red" is used only when the property is blank.
        if (loadingIcon != null && !loadingIcon.trim().equals("")) {
            String loadingPath = ResourceManager.getResourcePathFormRes(loadingIcon);
            if (!FileUtil.isFileExist(loadingPath)) {
                loadingPath = ResourceManager.convertToAssetPath(loadingPath);
            }
            Bitmap loadingIconBitmap = getLocalIcon(loadingPath);
            if (loadingIconBitmap != null) {
                myVideoPlayer.setIconLoading(ImageUtil.bitmap2Drawable(loadingIconBitmap));
            }
        } else {
            myVideoPlayer.setIconLoading(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "loading_red")));
        }

        myVideoPlayer.setProgressThumbDrawable(ResourceUtil.getDrawableId(context, "progress_thumb_new"));
        myVideoPlayer.setProgressLayerDrawables(R.drawable.biz_video_progressbar);
        
        // The anonymous class adds no overrides, so the player gets IPlayerImpl's own behavior.
        IPlayerImpl playerImpl = new IPlayerImpl() {
            
        };
        myVideoPlayer.setPlayerController(playerImpl);
        
        setNativeWidget(myVideoPlayer);
        // Other code in the activity can find the player by this key.
        context.getFunctions().put("videoPlayer", myVideoPlayer);

    }

    /**
     * The flags are copied onto the player's fields before setFullScreenBtn and setUrl run, so
     * those calls see the configured values.
     */
    public void render() {
        super.render();
        /** 解析视频播放器参数 */
        setAutoPlay(getProperty("autoPlay"));
        setEnableFullScreen(getProperty("enableFullScreen"));
        myVideoPlayer.setFullScreenBtn();
        setUrl(getProperty("url"));
    }

    /**
     * Returns null when the image can't be loaded, which creatUi treats as the cue for the bundled
     * drawable. A path with no file on disk is mapped to its assets location before the cache
     * lookup.
     */
    private Bitmap getLocalIcon(String iconUrl) {
        String path = ResourceManager.getResourcePathFormRes(iconUrl);
        if (!FileUtil.isFileExist(path)) {
            path = ResourceManager.convertToAssetPath(path);
        }
        return ImageUtil.getIImageCache().getBitmapFromLocal(path, context, true);
    }

    @Override
    public void setValue(String value) {
    }

    /**
     * An empty value returns early, so the default false stays in place and the player's own
     * autoplay field is left alone.
     */
    private void setAutoPlay(String value) {
        if (Tools.isStrEmpty(value)) {
            return;
        }
        autoPlay = Boolean.parseBoolean(value);
        myVideoPlayer.autoplay = autoPlay;
    }

    /**
     * 是否允许全屏显示
     * @param value
     */
    private void setEnableFullScreen(String value) {
        // An empty value keeps the default true and leaves the player's field unchanged.
        if(Tools.isStrEmpty(value)) {
            return;
        }
        enableFullScreen = Boolean.parseBoolean(value);
        myVideoPlayer.enableFullScreen = enableFullScreen;
    }

    /**
     * @Title: setUrl
     * @Description: 设置并播放视频
     * @param url 视频路径
     * @return void 返回类型
     * @throws
     */
    public void setUrl(final String url) {
        // Below API 23, permissions are granted at install, so loading goes ahead directly. Only
        // READ is checked, but the request asks for READ and WRITE with request code 520. Only the
        // granted callback calls doSetUrl.
        if(Build.VERSION.SDK_INT >= 23) {
            if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                doSetUrl(url);
            } else {
                PermissionUtils.checkPermission(context, new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        doSetUrl(url);
                    }
                }, null, 520, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE });
            }
        } else {
            doSetUrl(url);
        }
    }
    
    /**
     * Network URLs go straight to the player. A local URL uses the installed file if it exists, or
     * else a cache copy that is taken from assets the first time. An empty URL loads nothing and
     * only sends the bars auto-hide message.
     */
    private void doSetUrl(String url) {
        if (!Tools.isStrEmpty(url)) {
            String path = ResourceManager.getResourcePathFromInstallRoot(url);
            // The scheme is checked on the raw url, but the player is given the path resolved from
            // the install root.
            if ("http".equalsIgnoreCase(Uri.parse(url).getScheme()) || "https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                myVideoPlayer.loadAndStartVideo(context, path);
            } else {
                if (!FileUtil.isExist(path)) {
                    // For "media/intro.mp4" this gives "intro.mp4". With no slash, lastIndexOf
                    // returns -1 and the whole url is the file name.
                    String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                    String cacheFile = ResourceManager.getCacheDir() + fileName;
                    // The copy runs only when the cache file is missing, so a file cached earlier
                    // under the same name is reused as it is.
                    if(!FileUtil.isExist(cacheFile)) {
                        // Replaces the installed-app directory prefix with "systemTemplate/apps/"
                        // to get the matching asset path.
                        String assetsFile = path.replace(ResourceManager.getInstAppDir(), "systemTemplate/apps/");
                        FileUtil.copyFileFromAssets(assetsFile, cacheFile);
                    }
                    myVideoPlayer.loadAndStartVideo(context, cacheFile);
                } else {
                    myVideoPlayer.loadAndStartVideo(context, path);
                }
            }
        } else {
            myVideoPlayer.sendAutoHideBarsMsg();
        }
    }

    /**
     * @Title: resetUrl
     * @Description: 更新路径并播放
     * @return void 返回类型
     * @throws
     */
    public void resetUrl(String url) {
        // Goes through the same permission gate as setUrl.
        setUrl(url);
    }

    /**
     * @Title: stop
     * @Description: 停止播放
     * @return void 返回类型
     * @throws
     */
    public void stop() {
        myVideoPlayer.stopPlay();
    }

    /**
     * @Title: start
     * @Description: 开始播放
     * @return void 返回类型
     * @throws
     */
    public void start() {
        // Same permission gate as setUrl, with the same request code and permission list.
        if(Build.VERSION.SDK_INT >= 23) {
            if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                doStart();
            } else {
                PermissionUtils.checkPermission(context, new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        doStart();
                    }
                }, null, 520, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE });
            }
        } else {
            doStart();
        }
    }
    
    /**
     * Public, so callers can start playback without going through the permission check.
     */
    public void doStart() {
        myVideoPlayer.startVideo();
    }

    /**
     * @Title: pause
     * @Description: 暂停播放
     * @return void 返回类型
     * @throws
     */
    public void pause() {
        myVideoPlayer.pausePlay();
    }

    /**
     * Inner class, so it reaches the outer player and receiver fields directly.
     */
    private class ActivityBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String eventType = intent.getStringExtra("eventType");

                // A missing eventType makes this call throw inside the try, and the exception is
                // only logged. Event types other than these three are ignored.
                if (eventType.equals("onDestroy")) {
                    /* 取消注册网络广播接收器 */
                    myVideoPlayer.unRegisterNetworkReceiver();
                    // Unregisters through the widget's own context, the same one used for
                    // registration, rather than the context passed to onReceive.
                    NativeVIPNativeVideo.this.context.unregisterReceiver(receiver);
                } else if (eventType.equals("onPause")) {
                    myVideoPlayer.onHostPause();
                } else if (eventType.equals("onResume")) {
                    myVideoPlayer.onHostResume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
