/*
 * Shows a remote image by URL. SetRemoteImgUrl stores the URL and type and calls loadImage.
 * loadImage first looks in the shared cache from imagataskbase.getfromdefault and otherwise starts
 * an ImageTask whose result comes back through a Handler from Imagehandler. The handler ignores
 * results for a URL the view no longer shows and follows 302 results with a new task. Detaching
 * clears the image and marks the running task over; attaching reloads the URL unless a new one was
 * set since.
 */
package com.norvavel.ule.post.sdk.ui.component.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.norvavel.ule.post.sdk.file.fileUtility;
import com.norvavel.ule.post.sdk.ui.R;

import java.net.HttpURLConnection;

public class ImageViewEx extends ImageView {

	/**
	 * Lets the caller turn the downloaded Drawable into the Bitmap that is actually shown; when
	 * set, it is applied on cache hits, direct results and animated results alike.
	 */
	public interface OnImageLoadCallback {
		public Bitmap handleBitmap(Drawable drawable);
	}

	OnImageLoadCallback _callback;

	/**
	 * Each call makes a new Handler bound to the calling thread's Looper, so it must be called on
	 * the UI thread for results to be applied there.
	 */
	final Handler Imagehandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {

				ImageTask task= (ImageTask) msg.obj;
			  if(task!=null){
				// Drops results for a URL the view no longer shows, for example when a reused view
				// got a new URL before an older download finished.
				if(task.OrgImageURL.equals(imgurl)){
					if(task.Imagecache!=null&&task.Imagecache.obj!=null){
						Bitmap bit=null;
						if(animation!=0){
							switchanimation(task);}
						else{
							if(_callback!=null){
								bit = _callback.handleBitmap(task.Imagecache.obj);
								setImageBitmap(bit);
							}else{
								setImageDrawable(task.Imagecache.obj);
							}	
						}
					}else{
						// ImageTask sets 302 when the final URL changed; the follow-up task keeps
						// imgurl as OrgImageURL, so its result passes the check above. Other
						// failures leave the current image in place.
						if(task.ResponseCode==HttpURLConnection.HTTP_MOVED_TEMP){
							new ImageTask(imgurl,task.RedirectImageURL, Imagehandler(),ImageViewEx.this).start();
						}
					}
				}
				
			  }else{
					// A message without a task shows the placeholder.
					setImageDrawable(noneimg);
			  }
			}
		};
	}
	
	
    public  ImageViewEx(Context context){
		super(context);
		this.noneimg=getResources().getDrawable(R.drawable.none_60_60_com_norvavel_ule_android_lib);
    }
    
    
	public ImageViewEx(Context context,int noneresid) {
		super(context);
	    this.noneimg=getResources().getDrawable(noneresid);	
	}
	public ImageViewEx(Context context,Drawable imgdefault,int defultbackground) {
		super(context);
		setBackgroundResource(defultbackground);
		this.noneimg=imgdefault;	
	}


	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 is the placeholder drawable, with the library default as fallback; index 1 is
		// reset and index 2 is animation, both defaulting to 0.
		TypedArray t= context.obtainStyledAttributes(attrs, R.styleable.ImageViewEx);
		this.noneimg = t.getDrawable(0);
		if (noneimg == null) {
			this.noneimg =getResources().getDrawable(R.drawable.none_60_60_com_norvavel_ule_android_lib);
		}
		this.reset = t.getInt(1, 0);
		this.animation = t.getInt(2, 0);
	}
	private static final int REFRESAHFLAG=5;
	String imgurl="";
	private imagataskbase.ImageType imgtype;
	private int reset=0;
	int animation=0;
	private static long refreshnum=0;
	GestureDetector gst = null;
	private boolean flagAttach=false;
	Drawable noneimg;
	ImageTask task=null;


	private void loadImage() {
		if (null == imgurl || "".equals(imgurl)) {
			return;
		}
		String orgMd5 = fileUtility.createFileName(imagataskbase.GetImageURL(
				imgurl, imgtype));
		DrawableCache drawable = imagataskbase
				.getfromdefault(orgMd5);
		if (null != drawable) {
			if (null != _callback) {
				Bitmap bit = _callback.handleBitmap(drawable.obj);
				setImageBitmap(bit);
				return;
			}
			setImageDrawable(drawable.obj);
			return;
		}
		try {
			Log.d(this.toString(), "into loadImage");
			task = new ImageTask(imgurl, imgtype, this,
					Imagehandler()
					);
			// Marked not over before starting; onDetachedFromWindow marks it over again.
			task.setIsOver(false);
			task.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	final void switchanimation(ImageTask task){
		// Fades from 10% to full opacity over 1000 ms; fillAfter keeps the final opacity after the
		// animation ends.
		AlphaAnimation aa = new AlphaAnimation(0.1f,1.0f);
		aa.setDuration(1000);
		aa.setFillAfter(true);
		if(_callback!=null){
			Bitmap bit = _callback.handleBitmap(task.Imagecache.obj);
			setImageBitmap(bit);
		}else{
			setImageDrawable(task.Imagecache.obj);
		}	
		
		startAnimation(aa);
	}
	
	public void setOnImageLoadCallback(OnImageLoadCallback callback) {
		_callback = callback;
	}


	public void SetRemoteImgUrl(String imgurl,imagataskbase.ImageType type){
		clearAnimation();
		
		//新图url不为空且与原来的不同时更新
		if(imgurl.trim().length()!=0&&!this.imgurl.equals(imgurl)){
			this.imgurl=imgurl;
			// Set so that the next onAttachedToWindow does not start a second load for this URL.
			flagAttach=true;
			imgtype=type;
				// With a nonzero reset the placeholder is shown while the new image loads.
				if(reset!=0){
					setImageDrawable(noneimg);
				}
		}
		loadImage();	
	}
	
	public void SetRemoteImgUrl(String imgurl,imagataskbase.ImageType type,int width){
		clearAnimation();
		
		//新图url不为空且与原来的不同时更新
		if(imgurl.trim().length()!=0&&!this.imgurl.equals(imgurl)){
			this.imgurl=imgurl;
			imgtype=type;
		}
		loadImage();	
	}
		


	@Override  
	protected void onAttachedToWindow(){
			// Reloads only when no new URL was set since the last detach, as for a view attached
			// again with its old URL.
			if(flagAttach==false){
				loadImage();
			}
		  super.onAttachedToWindow();
		    
	}    
	  
	@Override  
	protected void onDetachedFromWindow() {
		 	// Clears the image, marks the pending task over and resets flagAttach so the next
		 	// attach reloads the URL.
		 	setImageDrawable(null);
			refreshnum++;
			flagAttach=false;
			if(task!=null){
				task.setIsOver(true);
			}
		    super.onDetachedFromWindow();	  
	}

	public void setImageAnimation(int animation) {
		this.animation = animation;
	}

	public void setReset(int reset) {
		this.reset = reset;
	}
}
