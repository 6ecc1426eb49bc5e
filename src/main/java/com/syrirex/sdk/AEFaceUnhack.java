/*
 * Wraps a face-liveness engine handle behind one shared instance. AEYE_AliveUnhack_Init loads the
 * unhack_model.bin and unhack_net.param files through AEModelMgr, then creates a handle and
 * unserializes both model files into it. Both Detect overloads require that init succeeded and
 * pass pixels, size and a one-element score buffer to AEFaceAliveTransform. Destory releases the
 * handle and clears the inited flag, so Detect throws until Init runs again.
 */
package com.syrirex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.syrirex.android.config.AEModelMgr;
import com.syrirex.android.face.UtilAEFaceAlive;
import com.syrirex.android.uitls.BitmapUtils;

public class AEFaceUnhack {
	  /**
	   * Engine handle; zero means none was created or it has been released.
	   */
	  private long hFaceRec 		= 0;
	  private static AEFaceUnhack mInstance = null; // 静态私有成员变量  
	  private boolean inited = false;
	  /**
	   * One-element buffer reused by both Detect overloads across calls; its value is not read
	   * back in this class.
	   */
	  private float[] score = new float[1];
	  
	  public static AEFaceUnhack getInstance(){  
	    if (mInstance == null){  
	    	mInstance = new AEFaceUnhack(); 
	    }  
	    return mInstance;  
	  }  
	  
	   private boolean init(Context ctx) {
		    // A repeated init destroys the earlier handle first so it is not left behind.
		    if (hFaceRec != 0) {
		      UtilAEFaceAlive.getInstance().AEFaceAliveDestroy(hFaceRec);
		    }
		    hFaceRec = UtilAEFaceAlive.getInstance().AEFaceAliveCreate();	    
		    if (hFaceRec != 0) {
		    	UtilAEFaceAlive util = UtilAEFaceAlive.getInstance();
		    	String engine = AEModelMgr.getModelFilePath(ctx, "unhack_net.param");	
		    	String models = AEModelMgr.getModelFilePath(ctx, "unhack_model.bin");	
		    	util.AEFaceAliveUnserialize(hFaceRec, engine, models);
		    	inited = true;	    		
		    	return true;
		    }
		    else {
		    	inited = false;   
		    	Log.e("AliveUnhack", "init error!");
		    	return false;
		    }	    
	   }
	  
	   public int AEYE_AliveUnhack_Destory() {
		   UtilAEFaceAlive util = UtilAEFaceAlive.getInstance();
		   util.AEFaceAliveDestroy(hFaceRec);  
		   hFaceRec = 0;
		   inited = false;
		   return 0;
	   }
	   
	   public float AEYE_AliveUnhack_Detect(Bitmap bmp) {
		   // Throws when Init failed or after Destory.
		   if(inited == false)throw new UnknownError("unhack_net alg no init");
		   float ret = 0;
		   int[] pixels = BitmapUtils.getBitmapData(bmp);
		   int nWidth = bmp.getWidth();
		   int nHeight = bmp.getHeight();
		  
		   UtilAEFaceAlive util = UtilAEFaceAlive.getInstance();
		   ret = util.AEFaceAliveTransform(hFaceRec, pixels, nWidth, nHeight, score);
		   return ret;
	   }
	   
	   public float AEYE_AliveUnhack_Detect(int[] pixels, int nWidth, int nHeight) {
		   if(inited == false)throw new UnknownError("unhack_net alg no init");
		   float ret = 0;
		   
		   UtilAEFaceAlive util = UtilAEFaceAlive.getInstance();
		   ret = util.AEFaceAliveTransform(hFaceRec, pixels, nWidth, nHeight, score);
		   return ret;
	   }
	   
	   public String AEYE_AliveUnhack_GetVersion() {
			UtilAEFaceAlive util = UtilAEFaceAlive.getInstance();
			String version = util.getVersion();
			return version;
		}
	   
	   public long AEYE_AliveUnhack_Init(Context context, Bundle config) {
		    AEModelMgr.loadModelData(context, "unhack_model", "bin");
		    AEModelMgr.loadModelData(context, "unhack_net", "param");
		    boolean  ret = init(context);
	    
		    // Maps init's result to 0 on success and -1 when handle creation returned zero.
		    if(!ret)return -1;
		    else return 0;
	} 
	  
	  
}
