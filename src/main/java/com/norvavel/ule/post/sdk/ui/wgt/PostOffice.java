/*
 * Shows post offices near the device in a list. getData checks that GPS or network location is
 * enabled and, if neither is, asks the user to open the location settings. Otherwise it reads a
 * last known location into lat and lng and sends an async request with those coordinates and the
 * current range. A usable reply is bound to the ListView through postOfficeAdapter. Event 3841
 * replaces range and runs the whole path again. getLocation registers this view for location
 * updates, which keep lat and lng current, and Sent2Back removes them.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetPostOfficeService.GetPostOfficeService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetPostOfficeService;
import com.norvavel.ule.common.domain.PostOfficeModle;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler;
import com.norvavel.ule.post.sdk.ui.IHeaderHandler.HeaderData;
import com.norvavel.ule.post.sdk.ui.R;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.adapter.postOfficeAdapter;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.HeadFootVisibility;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Lifestyle;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.Sent2Back;
import com.norvavel.ule.post.sdk.ui.wgt.annotation.UleEventEntry;

import java.util.List;

@HeadFootVisibility(foot=2,head=0)
@UleEventEntry(methodName="UleEventEntry")
@Sent2Back(methodName = "Sent2Back")
@Lifestyle(life = 1, refresh = 2, trace = 4)
public class PostOffice extends RelativeLayout implements LocationListener,IHeaderHandler
{
    /**
     * Kept for service lookup, the settings dialog, toasts, the loading indicator and the adapter.
     */
    Context context;
    public static final String DES = "PostOffice";
    private postOfficeAdapter adapter;// 门店查询适配器
    private LocationManager locationManager;
    private Location location;
    private ListView listView;
    /**
     * Sent unchanged as the search range. It starts at "1" and is replaced by the mRange of a
     * distance event, for example "5".
     */
    private String range= "1";
    /**
     * lat and lng stay 0 until a location is read. The request always sends the last values stored
     * here.
     */
    private double lat = 0;
    private double lng = 0;
    
    public PostOffice(Context context)
    {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public HeaderData HeaderData()
    {
        // The right-hand header text uses the same choose-distance string that SelectDistance uses
        // as its title.
        HeaderData data = new HeaderData();
        data.title = this.getResources().getString(R.string.order_payment_label_pay_type_counter_postoffice_com_norvavel_ule_android_lib);
        data.textRight = this.getResources().getString(R.string.choose_distance_com_norvavel_ule_android_lib);
        return data;
    }
    
    /**
     * Event 3585 calls releaseResource, which is empty. Event 3841 is cast to
     * UleEventSelectDistance before its range is read. Any other event is ignored.
     */
    public void UleEventEntry(WGTContainer c, UleEvent e) {
        switch(e.Event){
            case 3585:
                releaseResource();
                break;
            case 3841:
                UleEventSelectDistance event = (UleEventSelectDistance)e;
                range= event.mRange;
                getData();
                break;
            default:
                break;
        }
    }
    
    public void Sent2Back()
    {
        // locationManager is assigned only in getData, so this relies on getData having run first.
        locationManager.removeUpdates(this);
    }
    
    public void getData()
    {
        // 获取地理服务
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            // On this branch no location is read and no request is sent. The user has to trigger
            // getData again after changing the settings.
            openGPSSettings();
        }
        else
        {
            // 获取Location
            location = getLocation(context);
            // 如果不为空,记录经纬度并查询邮局
            if (location != null)
            {
                // A null location skips the request entirely, so lat and lng keep their earlier
                // values.
                lat = location.getLatitude();
                lng = location.getLongitude();
                GetPostOfficeInfo();
            }
        }
    }
    
    public void releaseResource()
    {
    
    }
    
    /*
     * 获取邮局信息
     */
    private void GetPostOfficeInfo()
    {
        // The coordinates are sent as decimal text, for example 31.2304 becomes "31.2304". range
        // is passed through as it is.
        AsyncShoppingGetPostOfficeService service =
                new AsyncShoppingGetPostOfficeService(sdkcontext.config.SERVER_ULE,
                                                      sdkcontext.appinfo,
                                                      sdkcontext.user,
                                                      sdkcontext.device.deviceInfo,
                                                      "postoffice&msgid=",
                                                      sdkcontext.config.marketId,
                                                      sdkcontext.device.deviceInfo.deviceinfojson(),
                                                      String.valueOf(lat),
                                                      String.valueOf(lng),
                                                      range);
        // An exception from starting the request is printed and not rethrown. Execution still goes
        // on to attach the listener.
        try
        {
            service.getData();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        service.setGetPostOfficeService(new GetPostOfficeService()
        {
            @Override
            public void Start(httptaskresult result)
            {
            	sdkcontext.startLoading(context);
            }
            
            @Override
            public void Success(httptaskresult result, PostOfficeModle postOfficeModle)
            {
            	sdkcontext.endLoading();
                // The list is shown only when the reply exists, its returnCode is 0 and its
                // postoffice list is non-null. Any other reply shows a toast. An empty list still
                // replaces the adapter.
                if(postOfficeModle != null && 
                   postOfficeModle.returnCode == 0 && 
                   postOfficeModle.postoffice != null)
                {
                    setPostOfficeInfo(postOfficeModle.postoffice);
                }else{
                	sdkcontext.openToast(context, "未获取到附近邮局信息，请您稍后尝试");
                }
            }

            @Override
            public void Failure(httptaskresult result)
            {
                // A transport failure only hides the loading indicator. No message is shown.
                sdkcontext.endLoading();
            }
            
        });
    }
    
    /** 初始化View */
    private void initView()
    {
        // Inflates into this view, so the ListView lookup below must come after it.
        this.inflate(context, R.layout.postoffice_com_norvavel_ule_android_lib, this);
        listView = (ListView)findViewById(R.id.postoffice_lv_com_norvavel_ule_android_lib);
    }
    
    
    /**
     * The mContext argument is not read. The method works on the locationManager field that
     * getData set just before calling it.
     */
    public Location getLocation(Context mContext)
    {
        Criteria criteria = new Criteria();// 创建位置条件
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly set to true, only an enabled provider is picked. This matches the check
        // in getData that GPS or network is on.
        String provider = locationManager.getBestProvider(criteria, true);// 返回最优惠的位置提供者
        Location location = locationManager.getLastKnownLocation(provider);// 根据位置提供者获取位置
        // 监听位置更新
        locationManager.requestLocationUpdates(provider, 1000, 5, this);
        // Fallback order: first the best provider, then GPS, then network. Each step that runs
        // registers for updates again, and the method may still return null.
        if (location == null)
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                                   1000,
                                                   5,
                                                   this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            
        }
        if (location == null)
        {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                                   1000,
                                                   5,
                                                   this);
            
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
    
    
    @Override
    public void onLocationChanged(Location location)
    {
        // Only stores the new fix for the next request. It does not start a query itself.
        this.location = location;
        lat = location.getLatitude();
        lng = location.getLongitude();
    }
    
    @Override
    public void onProviderDisabled(String provider)
    {
        
    }
    
    @Override
    public void onProviderEnabled(String provider)
    {
        
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        
    }
    
   /**
    * 打开GPS设置
    */
   private void openGPSSettings()
   {
	   // The dialog cannot be cancelled, so the user must pick one of the two buttons. OK opens
	   // the system location source settings. Cancel only closes the dialog.
	   new AlertDialog.Builder(context)
				      .setTitle(R.string.gps_title_com_norvavel_ule_android_lib)
	        .setCancelable(false)
	        .setPositiveButton(R.string.btn_ok_com_norvavel_ule_android_lib,
	                           new DialogInterface.OnClickListener()
	            			   {
	                @Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                    dialog.cancel();
	                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	                }
	            })
	        .setNegativeButton(R.string.btn_cancel_com_norvavel_ule_android_lib,
	                           new DialogInterface.OnClickListener()
	            			   {
	                @Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                    dialog.cancel();
	                }
	            })
	        .show();
   }

    /**
     * 设置邮局信息
     */
    final void setPostOfficeInfo(List postOfficeModle)
    {
        // Each reply builds a new adapter, which replaces the rows shown before.
        adapter = new postOfficeAdapter(context, postOfficeModle);
        listView.setAdapter(adapter);
    }
    
}
