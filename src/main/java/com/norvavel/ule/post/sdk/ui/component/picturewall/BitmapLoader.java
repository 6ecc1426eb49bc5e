/*
 * Keeps process-wide static state for loading images: a cell size, a spacing, a fixed thread pool
 * and a cache directory on external storage. init must run before loaderBitmap. loaderBitmap wraps
 * each URL in a PictureWallImageTask that carries the current size and spacing, and runs it on the
 * pool. Tasks read and write the cache through getBitmapFromFile and saveBitmapToFile. Both key
 * the cache by the text after the URL's last slash, so two URLs ending in the same name share one
 * cache entry.
 */
package com.norvavel.ule.post.sdk.ui.component.picturewall;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader{
	public static final int BITMAP_LOADED = 0x0;
	public static final int BITMAP_LOAD_ERR = 0x01;
	private static int bitmapSizeUnit;
	private static int bitmapSpacing;
	private static ExecutorService threadPool;
	private static boolean initialized = false;
	private static String CACHE_FILE_PATH;
	
	public static Bitmap getBitmapFromFile(String url){
		String fileName = getBmpFileName(url);
		if(fileName == null)
			return null;
		return BitmapFactory.decodeFile(CACHE_FILE_PATH+fileName);
	}
	
	
	public static String getBmpFileName(String url){
		// With no slash, lastIndexOf returns -1 and the whole URL is used as the name.
		return url == null ? null : url.substring(url.lastIndexOf("/")+1);
	}
	
	public static CompressFormat getBmpType(String fileName){
		if(fileName == null)
			return null;
		// Takes the text after the last dot, or the whole name if there is none. valueOf needs an
		// exact constant name, so "a.png" gives PNG, while "a.jpg" throws and falls back to JPEG.
		String type = fileName.substring(fileName.lastIndexOf(".")+1);
		CompressFormat format = CompressFormat.JPEG;
		try {
			format = CompressFormat.valueOf(type.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
			format = CompressFormat.JPEG;
		}
		return format != null ? format : CompressFormat.JPEG;
	}
	
	public static void init(int sizeUnit,int spacing,int threadCount) {
		if(!initialized){
			bitmapSizeUnit = sizeUnit;
			bitmapSpacing = spacing;
			threadPool = Executors.newFixedThreadPool(threadCount);
			initialized = true;
		}else{
			bitmapSizeUnit = sizeUnit;
			bitmapSpacing = spacing;
			// shutdown lets tasks already queued on the old pool finish, and they still post to
			// the handlers they were given.
			if(threadPool != null)
				threadPool.shutdown();
			threadPool = Executors.newFixedThreadPool(threadCount);
		}
		CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ULE/Cache/";
	}
	
	public static void loaderBitmap(String imageUrl,Handler handler,Object attr) throws Exception{
		if(!initialized)
			throw new Exception("BitmapLoader is not initialized");
		PictureWallImageTask task =  new PictureWallImageTask(imageUrl, handler,bitmapSizeUnit,bitmapSpacing,attr);
		threadPool.execute(task);
	}
	
	public static void release(){
		if(threadPool != null){
			threadPool.shutdown();
			threadPool = null;
		}
		// After release, loaderBitmap throws until init is called again.
		initialized = false;
	}
	
	public static void saveBitmapToFile(Bitmap bmp,String url) {
		String fileName = getBmpFileName(url);
		if(fileName == null)
			return;
		CompressFormat type = getBmpType(fileName);
		if(type == null)
			return;
		File f = new File(CACHE_FILE_PATH+fileName);
		// An existing file is never overwritten, so the first copy saved under a name stays.
		if (f.exists())
			return;
		FileOutputStream fos = null;
		try {
			f.createNewFile();
			fos = new FileOutputStream(f);
			bmp.compress(type, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
}
