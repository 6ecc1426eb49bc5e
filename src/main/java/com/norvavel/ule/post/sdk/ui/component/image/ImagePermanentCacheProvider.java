/*
 * Disk-tier IFileCache that stores images as files in the device cache folder, each named by its
 * string key. A read decodes the file straight into a Drawable. A write either copies a raw stream
 * or re-encodes a BitmapDrawable in the format the key's extension implies. A sibling file named
 * key plus ".xml" marks an entry to drop: get deletes both files and reports a miss, and
 * put(Object) deletes the marker after writing. An existing file is never overwritten, so the
 * first write for a key wins.
 */
package com.norvavel.ule.post.sdk.ui.component.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvavel.ule.post.sdk.device.androiddevice;
import com.norvavel.ule.post.sdk.file.fileUtility;
import com.norvavel.ule.post.sdk.net.download.FilePermanentCacheProvider$onProgressListener;
import com.norvavel.ule.post.sdk.net.download.IFileCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePermanentCacheProvider implements IFileCache {

	private androiddevice _device=null;
	/**
	 * isKeyXML sets this as a side effect, and its callers then delete it, relying on it being the
	 * marker for the key just checked.
	 */
	private File  xml =null;
	public ImagePermanentCacheProvider(androiddevice device) {
		_device = device;
	}

	@Override
	public void setonProgressListener(FilePermanentCacheProvider$onProgressListener progressListener) {
		
	}
	
	private boolean isKeyXML(Object key){
		// True when key plus ".xml" exists in the cache folder; any exception is logged and
		// treated as false.
		boolean 	isKeyXML=false;
		
		try {
			xml = fileUtility.createLocalFileInCachedforder(_device,(String)key+".xml");
			if(xml!=null && xml.exists())
				isKeyXML=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isKeyXML;
	}
	
	private DrawableCache getfromexternalstorage(String key) {
		DrawableCache dc=null;
		File f = fileUtility.findLocalFileInCacheFolder(_device, (String) key);
		if (f != null && f.exists()) {
			// A marker means the entry is invalid, so both files are deleted and the call returns
			// null.
			if(isKeyXML(key)){
				//key 是已经保存到本地的xml文件,删除缓存文件，一并删除xml文件
				f.delete();
				xml.delete();
			}else{
				Log.d(getClass().toString(),"get cache from disk, file:"+f.getPath());
				dc = new DrawableCache(DrawableCache.SRC_DISK);
				dc.localpath = f.getPath();
				dc.obj = Drawable.createFromPath(f.getPath());
			}
		}
		return dc;
	}
		
	@Override
	public DrawableCache get(Object key) {
		return getfromexternalstorage((String) key);
	}

	/**
	 * Encodes the bitmap at quality 100 into memory and returns a stream over those bytes. A
	 * drawable that is not a BitmapDrawable, or any other failure, yields null.
	 */
	private InputStream drawable2Inputstream(Drawable drawable,CompressFormat format){  
		InputStream input = null;

		ByteArrayOutputStream outStream = null;
		try {
			Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();  
			outStream = new ByteArrayOutputStream();
			bitmap.compress(format, 100, outStream);   
			byte[] byteArray = outStream.toByteArray();
			input = new ByteArrayInputStream(byteArray);
		} catch (Exception e) {
			try {
				if(outStream != null){
					outStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			input = null;
		}
		
		return input;  
		} 
		
	private CompressFormat gettype(String key){
		// For example, "a.png" gives PNG and "b.webp" gives WEBP. "c.jpg" fails valueOf, because
		// the enum names it JPEG, and so falls back to JPEG. A key with no dot uses the whole key
		// as its extension.
		String extend=key.substring(key.lastIndexOf(".")+1);
		CompressFormat format=CompressFormat.JPEG;
		try {
			format=CompressFormat.valueOf(extend.toUpperCase());
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "Unkonw bitmap format:"+extend);
			e.printStackTrace();
		}
		if(format==null){
			format=CompressFormat.JPEG;
		}
		return format;
	}
	
	@Override
	public void put(Object key, InputStream datastream) {
		File f = null;
		try {
			f = fileUtility.createLocalFileInCachedforder(_device, (String) key);
			// When the file is null or already exists, nothing is written and the stream is left
			// open for the caller.
			if (f == null || f.exists()) {
	        }else{
		        byte[] buf = new byte[1024];  
				int len;   
				OutputStream outputstream = null;   
		        try {   
		        	f.createNewFile();   
		            outputstream = new FileOutputStream(f);   
		        	// Copies in 1 KB chunks until read reports the end of the stream.
		        	while ((len = datastream.read(buf)) > 0) {//读取到文件中  
		                outputstream.write(buf, 0, len);  
		        	}
					outputstream.close();
					datastream.close();
					
		        } catch (FileNotFoundException e) {	   
		            e.printStackTrace();	   
		        } catch (IOException e) {	   
		            e.printStackTrace();	   
		            // A failed copy deletes the partial file, so a later get does not decode it.
		            f.delete();
		        }
		        finally {	
		        	// The closes are repeated here so the streams are released when the copy
		        	// throws part way.
		        	try {			
				        if(datastream != null){
				        	datastream.close();
				        }		        
				        if(outputstream != null){
				        	outputstream.close();
				        }	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	        
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void put(Object key, Object obj) {
		File f = null;
        try {
        	f = fileUtility.createLocalFileInCachedforder(_device, (String) key);
        	if (f == null || f.exists()) {
	        }else{
		        byte[] buf = new byte[1024];  
				int len;   
				InputStream datastream = null;
				OutputStream outputstream = null;
		        try {  
		        	// The format comes from the key's extension, so the encoded bytes match the
		        	// file name.
		        	CompressFormat format=gettype((String)key);	        	
		        	f.createNewFile();   
		        	datastream=drawable2Inputstream((Drawable)obj,format);
		            outputstream = new FileOutputStream(f);   
		            
		        	// When encoding failed, datastream is null, so this read throws; the outer
		        	// catch logs that.
		        	while ((len = datastream.read(buf)) > 0) {// 读取到文件中  
		                outputstream.write(buf, 0, len);  
		        	}
		        	outputstream.close();
		        	// isKeyXML refreshes the xml field, so the marker deleted is the one for this
		        	// key.
		        	if(isKeyXML(key)){
		        		//如果当前的key是xml文件，则删除xml文件
		        		xml.delete();
		            }
		        	datastream.close();
		        	Log.d(getClass().toString(),"cache into disk, file:"+f.getPath());
		        } catch (FileNotFoundException e) {   
		            e.printStackTrace();   
		        } catch (IOException e) {   
		            e.printStackTrace();   
		        }
		        finally {
		        	try {
			        	if(datastream != null){
			        		datastream.close();
			        	}
			        	if(outputstream != null){
			        		outputstream.close();
			        	}			
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
