/*
 * Runs on BitmapLoader's pool to turn one image URL into a bitmap sized for PictureWall's cells.
 * It tries the disk cache first. Otherwise it downloads over HTTP, unwraps gzip bodies, decodes
 * and caches the result. It then classifies the shape and scales the image to one cell or two
 * joined cells. The handler gets BITMAP_LOADED with a BmpObj, or BITMAP_LOAD_ERR with no payload
 * on a non-200 response, an undecodable body or a URL or I/O error.
 */
package com.norvavel.ule.post.sdk.ui.component.picturewall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class PictureWallImageTask implements Runnable{
	private String imageUrl;
	private Handler _handler;
	private int sizeUnit;
	private int spacing;
	private Object attr;
	
	public PictureWallImageTask(String imageUrl,Handler h,int unit,int spacing,Object attr) {
		super();
		this.imageUrl = imageUrl;
		_handler = h;
		sizeUnit = unit;
		this.spacing = spacing;
		this.attr = attr;
	}

	public void run() {
		Bitmap bmp = BitmapLoader.getBitmapFromFile(imageUrl);
 		if(bmp == null){
			try {
				HttpURLConnection connection=(HttpURLConnection)(new URL(imageUrl).openConnection()); 
				
				String contentEncoding = connection.getContentEncoding();
				Log.d("ImageTask", "encoding: "+contentEncoding);
				// getResponseCode performs the request; only a 200 response is decoded.
				int responseCode=connection.getResponseCode(); 
				Log.d("ImageTask", "responseCode: "+responseCode);
				if(responseCode == HttpURLConnection.HTTP_OK){
					 InputStream in = connection.getInputStream();
					 if(contentEncoding!= null && contentEncoding.equals("gzip")){
			            in = new GZIPInputStream(new BufferedInputStream(in));
					}
					bmp = BitmapFactory.decodeStream(in);
					if(bmp == null){
						_handler.obtainMessage(BitmapLoader.BITMAP_LOAD_ERR).sendToTarget();
						return;
					}
					Log.d("PictureWallImageTask","load image from net");
					// The unscaled bitmap is cached, so later cache hits are scaled again from the
					// downloaded size.
					BitmapLoader.saveBitmapToFile(bmp, imageUrl);
				}else{
					_handler.obtainMessage(BitmapLoader.BITMAP_LOAD_ERR).sendToTarget();
					return;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				_handler.obtainMessage(BitmapLoader.BITMAP_LOAD_ERR).sendToTarget();
				return;
			}catch (IOException e) {
				e.printStackTrace();
				_handler.obtainMessage(BitmapLoader.BITMAP_LOAD_ERR).sendToTarget();
				return;
			}
 		}
		
		BmpObj bo = buildResult(checkBmpSize(bmp), bmp);
		_handler.obtainMessage(BitmapLoader.BITMAP_LOADED,bo).sendToTarget();
	}

	private int[] checkBmpSize(Bitmap bmp){
		// Slot 0 is the PictureWall type; slots 1 and 2 are the target width and height.
		int[] attr = new int[3];
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int minLenth = min(w, h);
		// Integer arithmetic: the image is normal when |w-h| + min/2 is below min, so its sides
		// differ by less than about half the shorter one. 300x400 gives (100+150)/300 = 0, which
		// is normal. 300x500 gives (200+150)/300 = 1, so it becomes vertical at unit by
		// 2*unit+spacing.
		if((Math.abs(w-h)+(int)(minLenth/2))/minLenth < 1){
			attr[0] = PictureWall.BMP_NORMAL;
			attr[1] = sizeUnit;
			attr[2] = sizeUnit;
		}else{
			if(minLenth == w){
				attr[0] = PictureWall.BMP_VERTICAL;
				attr[1] = sizeUnit;
				attr[2] = sizeUnit*2+spacing;
			}else{
				attr[0] = PictureWall.BMP_HONRIZONTAL;
				attr[1] = sizeUnit*2+spacing;
				attr[2] = sizeUnit;
			}
		}
		return attr;
	}

	private BmpObj buildResult(int[] lenth,Bitmap bmp){
		BmpObj obj = null;
		if(bmp != null){
			// Scaled to the cell size, ignoring aspect ratio; the source is recycled when a new
			// bitmap is returned, so bmp must not be used afterwards.
			Bitmap des = Bitmap.createScaledBitmap(bmp, lenth[1], lenth[2], true);
			if(des != bmp){
				bmp.recycle();
			}
			obj = new BmpObj();
			obj.bmp = des;
			// attr is the item PictureWall passed in, and PictureWall casts it back to IndexItem
			// when placing the image.
			obj.attr = attr;
			obj.type = lenth[0];
			obj.url = imageUrl;
		}
		return obj;
	}

	private int min(int a,int b){
		return a > b ? b : a;
	}

}
