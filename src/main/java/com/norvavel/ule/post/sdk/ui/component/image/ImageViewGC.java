/*
 * Applies the resource ids of an ImageView's XML background and src only while the view is
 * attached: attach sets them, and detach clears them and then calls System.gc if either was set.
 * The ids come from getXMLResourceInfo in the two attribute-based constructors; the one-argument
 * constructor records none, so attach and detach then leave the images alone.
 */
package com.norvavel.ule.post.sdk.ui.component.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvavel.ule.post.sdk.ui.R;

public class ImageViewGC extends ImageView {
	private int backResource=-1;
	private int srcResouce=-1;
	/**
	 * Standard Android attribute namespace, used to look up the background and src attributes.
	 */
	private String android="http://schemas.android.com/apk/res/android";
	private Context context;
	public ImageViewGC(Context context) {
		super(context);
		this.context=context;
	}
    public ImageViewGC(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		getXMLResourceInfo(attrs);
	}
    public ImageViewGC(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		getXMLResourceInfo(attrs);
	}	
    
    private void getXMLResourceInfo(AttributeSet attrs){
		TypedArray t= context.obtainStyledAttributes(attrs, R.styleable.ImageViewGCRefresh);
	    // The custom attribute at index 0 defaults to -1; the value 3 leaves the background
	    // uncaptured and 4 leaves src uncaptured, so that resource is then not managed here.
	    int i = t.getInteger(0, -1);
	    if (i != 3){
	    	backResource=attrs.getAttributeResourceValue(android, "background", -1);
	    }
	    if (i != 4){
	    	srcResouce=attrs.getAttributeResourceValue(android, "src", -1);
	    }
    } 
	@Override
	protected void onAttachedToWindow() {
		if(backResource!=-1){
			setBackgroundResource(backResource);
		}
		if(srcResouce!=-1){
			setImageResource(srcResouce);
		}
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		if(backResource!=-1){
		setBackgroundDrawable(null);
		}
		if(srcResouce!=-1){
			 setImageDrawable(null);
		}
		if(backResource!=-1 || srcResouce!=-1){
			System.gc();
		}
		super.onDetachedFromWindow();
	}
	
}
