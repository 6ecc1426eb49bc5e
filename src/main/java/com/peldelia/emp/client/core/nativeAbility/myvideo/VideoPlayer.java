package com.peldelia.emp.client.core.nativeAbility.myvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A page's video player: a video view with its play/pause, full-screen and loading icons. Only the
 * playing is done here; the control bar is not drawn yet (issue 4).
 */
public class VideoPlayer extends FrameLayout {
    public boolean autoplay;
    public boolean enableFullScreen;
    private final VideoView video;
    private String modelId;
    private IPlayerImpl controller;
    private Object iconPlay, iconPause, iconExpand, iconShrink;
    private Drawable iconLoading;
    private int progressThumb, progressLayers, orientation;

    public VideoPlayer(Context context) {
        super(context);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        video.setOnCompletionListener(mp -> {
            if (controller != null) controller.onComplete();
        });
    }

    public void setNativeModelID(String id) { modelId = id; }

    public void setIconPlay(int res) { iconPlay = res; }

    public void setIconPlay(Bitmap b) { iconPlay = b; }

    public void setIconPause(int res) { iconPause = res; }

    public void setIconPause(Bitmap b) { iconPause = b; }

    public void setIconExpand(int res) { iconExpand = res; }

    public void setIconExpand(Bitmap b) { iconExpand = b; }

    public void setIconShrink(int res) { iconShrink = res; }

    public void setIconShrink(Bitmap b) { iconShrink = b; }

    public void setIconLoading(Drawable d) { iconLoading = d; }

    public void setProgressThumbDrawable(int res) { progressThumb = res; }

    public void setProgressLayerDrawables(int res) { progressLayers = res; }

    public void setPlayerController(IPlayerImpl impl) { controller = impl; }

    public void setFullScreenBtn() {
    }

    public void setOrientation(int o) { orientation = o; }

    public void loadAndStartVideo(Context context, String path) {
        video.setVideoURI(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
        if (autoplay) startVideo();
    }

    public void sendAutoHideBarsMsg() {
    }

    public void startVideo() {
        video.start();
        if (controller != null) controller.onPlay();
    }

    public void pausePlay() {
        video.pause();
        if (controller != null) controller.onPause();
    }

    public void stopPlay() {
        video.stopPlayback();
    }

    public void unRegisterNetworkReceiver() {
    }

    public void onHostPause() {
        if (video.isPlaying()) pausePlay();
    }

    public void onHostResume() {
    }
}
