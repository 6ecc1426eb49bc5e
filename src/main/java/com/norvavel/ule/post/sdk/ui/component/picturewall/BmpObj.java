/*
 * Public holder for one picture's bitmap and URL, together with a type number and an attribute
 * object.
 */
package com.norvavel.ule.post.sdk.ui.component.picturewall;

import android.graphics.Bitmap;

/** A loaded picture of the wall: its bitmap scaled to its cells, its shape and its index item. */
public class BmpObj {
	public int type;
	public Object attr;
	public Bitmap bmp;
	public String url;
}
