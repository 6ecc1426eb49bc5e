/*
 * Memory-tier IFileCache that stores Drawables in the shared sdkcontext.lrucache. get returns null
 * and put(Object) does nothing when that cache is absent, and the stream put and the progress
 * listener are no-ops.
 */
package com.norvavel.ule.post.sdk.ui.component.image;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvavel.ule.post.sdk.net.download.FilePermanentCacheProvider$onProgressListener;
import com.norvavel.ule.post.sdk.net.download.IFileCache;
import com.norvavel.ule.post.sdk.sdkcontext;

import java.io.InputStream;

public class ImageMemoryCacheProvider implements IFileCache{

	public ImageMemoryCacheProvider(){
		
	}
	@Override
	public DrawableCache get(Object key) {
		// Returns null on a miss; a hit is wrapped with SRC_MEMORY and an empty path.
		DrawableCache dc=null;
		if(sdkcontext.lrucache!=null){		
			Drawable d=sdkcontext.lrucache.getDrawable(key);
			// A miss also removes the key from the LRU cache's key table.
			if(d!=null){
				dc=new DrawableCache(DrawableCache.SRC_MEMORY);
				dc.localpath="";
				dc.obj=d;
			}else{
				//已经不存在缓存中，在虚拟映射表中移除
				sdkcontext.lrucache.removeKey(key);
			}
		}
		return dc;
	}

	@Override
	public void setonProgressListener(FilePermanentCacheProvider$onProgressListener progressListener) {
		
	}

	@Override
	public void put(Object key, InputStream datastream) {
		
	}

	@Override
	public void put(Object key,Object obj) {
		Log.d(this.toString(), "add drawable into lrucache");
		if(sdkcontext.lrucache!=null){
			// obj must be a Drawable, or the cast throws.
			sdkcontext.lrucache.addDrawable(key, (Drawable)obj);
		}
	}

}
