/*
 * Holds a drawable returned by a cache tier, together with the tier it came from and, for disk
 * hits, its file path.
 */
package com.norvavel.ule.post.sdk.ui.component.image;

import android.graphics.drawable.Drawable;

public class DrawableCache {
	public int Src;
	public String localpath;
	public Drawable obj;
	public static final int SRC_DISK=0;		//本地磁盘
	public static final int SRC_NET=1;		//网络
	public static final int SRC_MEMORY=2;	//图片内存缓存
	
	public DrawableCache(int s){
		Src=s;
	}
	public String ToString() {
		return "\n=========================\n" +
				"DrawableCache\n" +
				"Src:" + Src + "[0:disk,1:net,2:memory]"+"\n" +
				"localpath:" + localpath + "\n" +
				"Drawable" + obj + "\n";
	}
	/**
	 * True only for network loads; disk and memory hits return false.
	 */
	public boolean fromnet(){
		return (Src==SRC_NET);
	}
}
