/*
 * Shared plumbing for the host's screens. onCreate points the context fields at this activity and
 * its application, and sets all three tag fields to the subclass's simple name. One field holds
 * the loading dialog: showing a new dialog first dismisses the old one, and onDestroy dismisses it
 * and stops the location client. A location fix flows from requestLocation through the client's
 * listener into the "location" preferences, and getCurrentAddress reads it back from there, so it
 * outlives the screen that asked for it.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.model.AddressInfo;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.evtemex.tordarel.app.widget.ProgressDialog2;
import com.evtemex.tordarel.app.widget.ProgressDialogBuilder;
import com.talvilix.tordarel.android.R;

/**
 * Base of the host's screens: the context and log tag under the names the screens use, one
 * loading dialog (shown with a cancel listener, dismissed when the answer came), the login screen
 * (request 2004, started by the tab host when the screen is one of its tabs), and the device's
 * location with the city it lies in.
 */
public class BaseActivity extends FragmentActivity {
    /** The host's own app id, under which its login runs. */
    static final String HOST_APP_ID = "10001";
    /**
     * Serves both as the broadcast action and as the permission a receiver must hold to get that
     * broadcast.
     */
    static final String LOCATION_CALLBACK = "com.talvilix.tordarel.android.action.LOCATION_CALLBACK";
    /**
     * Name of the preferences file that saveLocation writes and getCurrentAddress reads.
     */
    private static final String LOCATION_PREFS = "location";

    protected Context context;
    protected Context appContext;
    protected Context requestContext;
    protected String TAG;
    protected String tag;
    protected String logTag;
    protected String loadingContext;
    protected String loadingMode;

    private ProgressDialog2 loadingDialog;
    /**
     * Created on the first requestLocation call and reused after that; it is null until then,
     * which onDestroy checks.
     */
    private LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = requestContext = this;
        appContext = getApplicationContext();
        // getClass() gives the subclass, not BaseActivity, so each screen logs under its own name.
        TAG = tag = logTag = getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window does not outlive
        // the screen.
        dismissLoadingDialog();
        if (locationClient != null) {
            // Stopping the client keeps a late fix from calling back into a destroyed screen.
            locationClient.stop();
        }
        super.onDestroy();
    }

    /** Shows the loading dialog with the message; cancelling it runs the listener. */
    public void showLoadingDialog(int messageId, String owner, DialogInterface.OnCancelListener cancelListener) {
        // Any dialog still open is dismissed first, so a second call replaces the first dialog
        // instead of stacking on it.
        dismissLoadingDialog();
        // The owner only reaches the log.
        AppLog.d(TAG, "loading for " + owner);
        loadingDialog = new ProgressDialogBuilder(this).create();
        loadingDialog.setLoadingText(getString(messageId));
        loadingDialog.setOnCancelListener(cancelListener);
        loadingDialog.show();
    }

    /**
     * Alias of showLoadingDialog with the same arguments.
     */
    public void showProgressDialog(int messageId, String owner, DialogInterface.OnCancelListener cancelListener) {
        showLoadingDialog(messageId, owner, cancelListener);
    }

    /**
     * Another alias of showLoadingDialog.
     */
    public void showLoading(int messageId, String owner, DialogInterface.OnCancelListener cancelListener) {
        showLoadingDialog(messageId, owner, cancelListener);
    }

    /**
     * The field is cleared even when the dialog is already gone, so later calls find null and do
     * nothing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Alias of dismissLoadingDialog.
     */
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * True when at least one activity can handle the intent, so callers can check before
     * startActivity instead of meeting ActivityNotFoundException.
     */
    public boolean isIntentAvailable(Intent intent) {
        return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Returns the support fragment manager under the short name e.
     */
    public FragmentManager e() {
        return getSupportFragmentManager();
    }

    /** Opens the login screen; a tab's login is started by the tab host, which answers request 2004. */
    public void openLogin() {
        Intent intent = new Intent(this, LoginUI.class);
        intent.putExtra("APP_ID", HOST_APP_ID);
        // A screen embedded in a tab host has a parent activity. Starting login from the parent
        // makes the 2004 result arrive in the parent's onActivityResult, not in this screen's.
        Activity host = getParent() != null ? getParent() : this;
        host.startActivityForResult(intent, 2004);
    }

    /**
     * Alias of openLogin.
     */
    public void startLogin() {
        openLogin();
    }

    /** Says that the action needs a login, then opens the login screen. */
    public void promptLogin() {
        ToastUtil.show(this, R.string.login_please_login);
        openLogin();
    }

    /**
     * Asks for one location fix; when it comes, it becomes the current address and the broadcast
     * LOCATION_CALLBACK (for holders of the same permission) tells the screens.
     */
    public void requestLocation() {
        // The client and its listener are set up only once; later calls go straight to start and
        // requestLocation.
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            // setAddrType("all") asks for address data, which saveLocation reads as city code,
            // city name and address string.
            option.setAddrType("all");
            option.setCoorType("bd09ll");
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // The client stops on the first fix, so each requestLocation call yields one
                    // fix rather than continuous updates.
                    locationClient.stop();
                    // The fix is saved before the broadcast goes out, so receivers that call
                    // getCurrentAddress see the new values.
                    saveLocation(location);
                    Intent intent = new Intent(LOCATION_CALLBACK);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Passing LOCATION_CALLBACK as the receiver permission limits delivery to
                    // receivers that hold that permission.
                    sendBroadcast(intent, LOCATION_CALLBACK);
                }

                // POI results are ignored.
                @Override
                public void onReceivePoi(BDLocation location) {
                }
            });
        }
        locationClient.start();
        locationClient.requestLocation();
    }

    private void saveLocation(BDLocation location) {
        // Coordinates are stored as strings and parsed back by getCurrentAddress. apply writes to
        // disk asynchronously but updates the in-memory preferences at once, so a read right
        // afterwards already sees the values.
        getSharedPreferences(LOCATION_PREFS, MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude()))
                .putString("cityCode", location.getCityCode()).putString("cityName", location.getCity())
                .putString("address", location.getAddrStr()).apply();
    }

    /** The address of the last location fix, or null before the first one. */
    public AddressInfo getCurrentAddress() {
        SharedPreferences p = getSharedPreferences(LOCATION_PREFS, MODE_PRIVATE);
        String latitude = p.getString("latitude", null);
        // A missing or empty latitude means no fix was ever saved, which is the null case.
        if (TextUtils.isEmpty(latitude)) {
            return null;
        }
        AddressInfo address = new AddressInfo();
        address.latitude = Double.parseDouble(latitude);
        // saveLocation always writes longitude together with latitude, so the "0" fallback only
        // matters if the file was changed some other way.
        address.longitude = Double.parseDouble(p.getString("longitude", "0"));
        address.cityCode = p.getString("cityCode", null);
        address.cityName = p.getString("cityName", null);
        address.address = p.getString("address", null);
        return address;
    }
}
