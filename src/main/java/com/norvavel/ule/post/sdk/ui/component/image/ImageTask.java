/*
 * Downloads one image over HTTP for an ImageViewEx and decodes it at a reduced sample size that
 * fits the view. dorequestcore calls Connect, which opens a connection to MapedimageURL and hands
 * it to Read. Read records the response headers and marks a changed final URL as a 302. For a 200
 * response it decodes the body into Imagecache through opreateCompressImage, which buffers the
 * whole body so it can be decoded twice with the shared options: once for bounds, once at the
 * chosen sample size. sendMessageCore then posts the task itself to the view's Handler, where the
 * result is applied.
 */
package com.norvavel.ule.post.sdk.ui.component.image;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.norvavel.ule.common.thread.threadspool;
import com.norvavel.ule.post.sdk.file.fileUtility;
import com.norvavel.ule.post.sdk.sdkcontext;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ImageTask extends imagataskbase{
	
	/**
	 * Shared by every task whose own executor is null; it must be set through set_defaultexecutor
	 * before start is called for it to take effect.
	 */
	private static threadspool _defaultexecutor=null;
	private String lastimageURL="";
	/**
	 * Holds the Content-Length header read in Read; HttpURLConnection reports -1 when the length
	 * is unknown.
	 */
	private int attamptsize=0;
	private String contentEncode="";
	private String contentType="";
	private int contentLength=0;
	public int position;
	private threadspool _executor=null;
	/**
	 * Target size read from imageTemp just before decoding; a value of 0 leaves that axis out of
	 * the sample-size ratio.
	 */
	private int width;
	private int heigh;
	/**
	 * Reused by both decoding passes: getcompressImageRate sets inJustDecodeBounds and reads the
	 * out sizes, then compressImage clears it and sets inSampleSize, so the two must run in that
	 * order.
	 */
	BitmapFactory.Options options= new  BitmapFactory.Options();
	public ImageTask(String _OrgImagURL,
			ImageType _type,ImageView _view,Handler hander
			) {
    	// The view is cast to ImageViewEx, so passing any other ImageView throws
    	// ClassCastException here.
    	super(_OrgImagURL,_type,(ImageViewEx)_view);	
    	handler=hander;
	}

	public ImageTask(threadspool executor,String _OrgImagURL,
			ImageType _type,ImageView _view,Handler hander) {
		super(_OrgImagURL,_type,(ImageViewEx)_view);		
		handler=hander;
		this._executor = executor;
	}
	/**
	 * Used by ImageViewEx to follow a redirect: OrgImageURL stays the original URL so the view's
	 * URL check still matches, while MapedimageURL is set to the redirect target and fetched
	 * directly.
	 */
	public ImageTask(String _OrgImagURL,
			String _MapedimageURL, Handler handler,
			ImageViewEx view) {
		super(_OrgImagURL,ImageType.O,view);	
		MapedimageURL=_MapedimageURL;
    	this.handler=handler;
	}

	public static void set_defaultexecutor(threadspool defaultexecutor){
		_defaultexecutor = defaultexecutor;
	}
	@Override
	public void sendMessageCore(Handler handler) {
		if(handler!=null){
			// what is 0 and obj is the task itself; ImageViewEx's handler casts msg.obj back to
			// ImageTask. With a null handler the result is dropped.
			Message msg = handler.obtainMessage(0, this);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected boolean dorequestcore() {
		return Connect();
	}
	private boolean Connect(){
		HttpURLConnection conn=null;
		lastimageURL="";
		try{
				lastimageURL=MapedimageURL;
				// A bad URL ends here with false and the URL in laststate; failures during the
				// request itself are caught inside Read, so the handlers below mostly cover URL
				// parsing and openConnection.
				URL url = new URL(lastimageURL);            	
				conn =(HttpURLConnection)url.openConnection(); 
				return Read(conn);
		}catch (MalformedURLException e) { 
			e.printStackTrace();
			laststate="Error,invialed URL,"+e.getMessage()+lastimageURL;
			return false;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			laststate="Error,"+e.getMessage()+","+lastimageURL;
			return false;
		}catch (IOException e) {	
			e.printStackTrace();
			laststate="Error,"+e.getMessage()+","+lastimageURL;
			return false;
		}catch (Exception e) {	
			e.printStackTrace();
			laststate="Error,"+e.getMessage()+","+lastimageURL;
			return false;
		}finally{
			if(conn!=null){
				// Runs on every path, after Read has already closed its streams.
				conn.disconnect();
			}
		}	
	}
	
	private boolean Read(HttpURLConnection conn){
		  InputStream inStream = null;
		  GZIPInputStream gzipStream = null;
		  Imagecache=null;
		  boolean bt=false;
		  try
		  {	
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			// Timeouts are in milliseconds: 15 seconds to connect and 5 seconds between reads of
			// the body.
			conn.setReadTimeout(5000);    
			conn.setConnectTimeout(15000);
			conn.connect(); 
			// Runs after the connection is opened; it only creates a marker file and does not
			// affect the download.
			localPicInfo();
			Thread.sleep(1);
			ResponseCode=conn.getResponseCode();
			attamptsize=conn.getContentLength();
			contentEncode=conn.getContentEncoding();
			// After redirects are followed, conn.getURL gives the final address; any difference
			// from the requested URL is recorded as 302, so no body is decoded here and
			// ImageViewEx starts a new task for RedirectImageURL.
			RedirectImageURL=conn.getURL().toString();
			if(!RedirectImageURL.equals(MapedimageURL)){
				ResponseCode=302;
			}
			if(ResponseCode==HttpURLConnection.HTTP_OK){
				inStream= conn.getInputStream();
				// The target size must be read before decoding because getcompressImageRate
				// divides by it.
				getHeighWidth();
				// getContentEncoding returns null when the header is absent; only gzip is
				// unwrapped, and any other encoding is decoded as it arrives.
				if(contentEncode!=null && contentEncode.equals("gzip")){
			            gzipStream = new GZIPInputStream(new BufferedInputStream(inStream,1024));
			            Imagecache=new DrawableCache(1);
			            Imagecache.obj=opreateCompressImage(gzipStream);
				}else{
					Imagecache=new DrawableCache(1);
					Imagecache.obj=opreateCompressImage(inStream);
				}
			}
			else{
				inStream=null;  
			}
			// "loaded,cached!" only means Imagecache exists; its obj is still null when the body
			// could not be read or decoded.
			laststate=Imagecache!=null?"loaded,cached!":"loading failed";
		  }catch(SocketTimeoutException e){
			  e.printStackTrace();
			  Imagecache=null;
			  laststate="Error,connect timeout";
			  bt=false;
		  }catch(MalformedURLException e){
			  e.printStackTrace();
			  Imagecache=null;
			  laststate="Error,invialed URL"+lastimageURL;
			  bt=false;
		  }catch(OutOfMemoryError e){
			  e.printStackTrace();
			  Imagecache=null;
			  laststate="Error,"+e.getMessage()+","+lastimageURL;
			  bt=false;
		  }catch(Exception e){
			  e.printStackTrace();
			  Imagecache=null;
			  laststate="Error,Unkown,"+lastimageURL;
			  bt=false;
		  }finally {
				try{
					if(gzipStream!=null){
						gzipStream.close();	
					}
					if(inStream!=null){
						inStream.close();	
					}
				} catch(IOException e) {
					bt=Imagecache==null?false:true;
				} 
				// The result reflects only whether Imagecache was assigned: each catch above nulls
				// it so errors return false, while a failed close still returns true if an image
				// was cached.
				bt=Imagecache==null?false:true;
		  }
		  return bt;
	}

	private File getFilePath() {
		// Uses the external cache directory when an SD card is present, otherwise the internal
		// one.
		return sdkcontext.device.deviceInfo.isSdPresent()?
				sdkcontext.device.deviceInfo.getExternalcachepath():sdkcontext.device.deviceInfo.getInternalcachepath();
	}
	
	private void localPicInfo(){
		// Creates an empty file named from lastimageURL plus ".xml" in the cache directory if none
		// exists; a creation failure is only printed.
		String fileName = fileUtility.createFileName(lastimageURL);
		File file = new File(getFilePath(), fileName + ".xml");
		if (!file.isFile()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getHeighWidth() {
		width=imageTemp.getWidth();
		heigh=imageTemp.getHeight();	
	}
	/**
	 * Returns the inSampleSize from a bounds-only decode. Each axis ratio is the source size
	 * divided, as integers, by the target size, and the smaller positive ratio wins.
	 */
	private int getcompressImageRate(InputStream is) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		int x = 0;
		int y = 0;
		if (heigh > 0) {
			y = options.outHeight / heigh;
		}
		if (width > 0) {
			x = options.outWidth / width;
		}
		// 高度比例为正且小于宽度比例时取高度比例，否则取宽度比例
		if (y >= x || y <= 0) {
			y = x;
		}
		if (y <= 0) {
			y = 1;
		}
		return y;
	}
	private Drawable compressImage(InputStream is, int rate) {
		options.inJustDecodeBounds = false;
		options.inSampleSize = rate;
		return Drawable.createFromResourceStream(null, null, is, "src", options);
	}
	/**
	 * A network stream cannot be rewound, so the body is buffered into a byte array and wrapped
	 * twice, once for each pass. Returns null if reading failed.
	 */
	private Drawable opreateCompressImage(InputStream is) {
		Drawable drawable = null;
		byte[] bit=readInputStream(is);
		if(bit==null){
			return null;
		}
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(bit);
		int q=getcompressImageRate(tInputStringStream);
		ByteArrayInputStream tInputStringStream1 = new ByteArrayInputStream(bit);
		drawable=compressImage(tInputStringStream1, q) ;
		try {
			tInputStringStream.close();
			tInputStringStream1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	return drawable;
}
/**
 * Copies the stream in 16 KB chunks until end of stream and returns null after an IOException.
 * Closing bis also closes the wrapped stream, which Read closes again.
 */
private byte[] readInputStream(InputStream inStream) {  
    BufferedInputStream bis = new BufferedInputStream(inStream);  
    byte[] buffer = new byte[1024*16];  
    int len = 0;  
    ByteArrayOutputStream bos = new ByteArrayOutputStream();  
    try { 
        while ((len = bis.read(buffer)) != -1) {  
            bos.write(buffer, 0, len);  
        }  
        return bos.toByteArray();  
    } catch (IOException e) {  
        e.printStackTrace();  
    }finally{
        try {
        	bis.close();
        	if(bos!=null){
        		bos.close();
        	}
        } catch (IOException e) {
			e.printStackTrace();
		}
	}
    return null;  
}  

	private void getExcecutor(){	
		// A per-task executor wins; otherwise the static default is used, which may also be null.
		_executor = _executor==null?_defaultexecutor:_executor;
	}		 
	public void start() {
		getExcecutor();
		if(_executor!=null){
			try {
				// If push throws, the exception is only printed and the task is not started any
				// other way.
				_executor.push(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			// Without any executor each task gets its own thread, which requires the base class to
			// be Runnable.
			new Thread(this).start();
		}
	}

	/**
	 * Builds a multi-line dump for logging; the capital T means it does not override
	 * Object.toString.
	 */
	public String ToString(){
		StringBuffer str = new StringBuffer("");
		str.append("\n");
		str.append("=========================");
		str.append("\n");
		str.append("Image Task Info");
		str.append("\n");
		str.append("OrgImageURL:").append(this.OrgImageURL).append("\n");
		str.append("MapedimageURL:").append(this.MapedimageURL).append("\n");
		str.append("ImageType:").append(this.imageType).append("\n");
		str.append("Drawable:").append(this.Imagecache==null?
				"null":this.Imagecache.ToString()).append("\n");
		str.append("attamptsize:").append(this.attamptsize).append("\n");
		str.append("contentlength:").append(this.contentLength).append("\n");
		str.append("contentType:").append(this.contentType).append("\n");
		str.append("contentEncode:").append(this.contentEncode).append("\n");
		str.append("trycount:").append("\n");
		str.append("ctimeout:").append("\n");
		str.append("rtimeout:").append("\n");
		str.append("State:").append(this.laststate);
		str.append("===============================").append("\n");
		return str.toString();
	}
	
	public void setuleappcontext(sdkcontext context) {
		
	}

}
