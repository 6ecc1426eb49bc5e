/*
 * Builds a FrameLayout that stacks a VideoView, a centred loading icon and a bottom bar holding a
 * play button, a seek bar and an expand button. The follow runnable re-posts itself every 500 ms
 * while the video plays and copies the playback position into the seek bar. Preparing the video
 * hides the loading icon and sets the bar's range to the duration. The play, pause and completion
 * paths swap the play icon and tell an optional controller. The expand button toggles full screen
 * by changing the host activity's requested orientation.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

/**
 * A page's video player: a video view with a control bar (play/pause, progress, full screen) and a
 * loading icon shown until the video is prepared.
 */
public class VideoPlayer extends FrameLayout {
    /**
     * Read only by loadAndStartVideo: when true, playback starts right after the URI is set.
     */
    public boolean autoplay;
    /**
     * Takes effect only when setFullScreenBtn is called.
     */
    public boolean enableFullScreen;
    private final VideoView video;
    private final ImageView play, expand, loading;
    private final SeekBar progress;
    private String modelId;
    private IPlayerImpl controller;
    /**
     * Each icon is either a Bitmap or a resource id held as an Integer; show ignores anything
     * else, including null.
     */
    private Object iconPlay, iconPause, iconExpand, iconShrink;
    private int orientation;
    private boolean fullScreen;
    /**
     * Saved on entering full screen and restored on leaving it.
     */
    private int shrunkOrientation;
    /** while the video plays, the progress bar follows it */
    private final Runnable follow = new Runnable() {
        @Override
        public void run() {
            progress.setProgress(video.getCurrentPosition());
            // Re-posting only while playing ends the loop on pause or completion. startVideo and
            // the prepared listener post it again.
            if (video.isPlaying()) postDelayed(this, 500);
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loading = new ImageView(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        play = new ImageView(context);
        progress = new SeekBar(context);
        expand = new ImageView(context);
        bar.addView(play);
        // Zero width with weight 1 lets the seek bar take all space left between the two buttons.
        bar.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(expand);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        play.setOnClickListener(v -> {
            if (video.isPlaying()) pausePlay();
            else startVideo();
        });
        expand.setOnClickListener(v -> {
            fullScreen = !fullScreen;
            // The icon shows the action the next tap performs: shrink while in full screen, expand
            // otherwise.
            show(expand, fullScreen ? iconShrink : iconExpand);
            // full screen turns the page to landscape, where BaseActivity hides the status bar and
            // tells the page; leaving it restores the orientation the page had
            Activity host = (Activity) getContext();
            // The orientation is saved only on entering full screen, so leaving it restores the
            // value from before the last entry.
            if (fullScreen) shrunkOrientation = host.getRequestedOrientation();
            host.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : shrunkOrientation);
        });
        video.setOnPreparedListener(mp -> {
            loading.setVisibility(GONE);
            progress.setMax(video.getDuration());
            // Removing first keeps the prepared listener and startVideo from running two follow
            // loops at once.
            removeCallbacks(follow);
            post(follow);
        });
        // At the end the button returns to the play icon and the controller, if any, hears
        // onComplete.
        video.setOnCompletionListener(mp -> {
            show(play, iconPlay);
            if (controller != null) controller.onComplete();
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                // Only user drags seek, so updates made by follow do not feed back into seekTo.
                if (fromUser) video.seekTo(p);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
    }

    private static void show(ImageView v, Object icon) {
        if (icon instanceof Bitmap) v.setImageBitmap((Bitmap) icon);
        else if (icon instanceof Integer) v.setImageResource((Integer) icon);
    }

    public void setNativeModelID(String id) { modelId = id; }

    /**
     * Play and expand icons are shown at once because the buttons start in that state; pause and
     * shrink icons are only stored until needed.
     */
    public void setIconPlay(int res) { show(play, iconPlay = res); }

    public void setIconPlay(Bitmap b) { show(play, iconPlay = b); }

    public void setIconPause(int res) { iconPause = res; }

    public void setIconPause(Bitmap b) { iconPause = b; }

    public void setIconExpand(int res) { show(expand, iconExpand = res); }

    public void setIconExpand(Bitmap b) { show(expand, iconExpand = b); }

    public void setIconShrink(int res) { iconShrink = res; }

    public void setIconShrink(Bitmap b) { iconShrink = b; }

    public void setIconLoading(Drawable d) { loading.setImageDrawable(d); }

    public void setProgressThumbDrawable(int res) { progress.setThumb(getResources().getDrawable(res, null)); }

    public void setProgressLayerDrawables(int res) { progress.setProgressDrawable(getResources().getDrawable(res, null)); }

    public void setPlayerController(IPlayerImpl impl) { controller = impl; }

    /** the full-screen button shows only where full screen is allowed */
    public void setFullScreenBtn() {
        expand.setVisibility(enableFullScreen ? VISIBLE : GONE);
    }

    public void setOrientation(int o) { orientation = o; }

    public void loadAndStartVideo(Context context, String path) {
        loading.setVisibility(VISIBLE);
        // Paths starting with http are parsed as URIs; anything else is treated as a local file
        // path.
        video.setVideoURI(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
        if (autoplay) startVideo();
    }

    public void sendAutoHideBarsMsg() {
    }

    public void startVideo() {
        video.start();
        removeCallbacks(follow);
        post(follow);
        // During playback the button shows the pause icon.
        show(play, iconPause);
        if (controller != null) controller.onPlay();
    }

    public void pausePlay() {
        video.pause();
        show(play, iconPlay);
        if (controller != null) controller.onPause();
    }

    public void stopPlay() {
        // Stops playback without telling the controller, unlike pausePlay.
        video.stopPlayback();
        show(play, iconPlay);
    }

    public void unRegisterNetworkReceiver() {
    }

    public void onHostPause() {
        // Pausing through pausePlay keeps the icon and controller in step with the video.
        if (video.isPlaying()) pausePlay();
    }

    public void onHostResume() {
    }
}
