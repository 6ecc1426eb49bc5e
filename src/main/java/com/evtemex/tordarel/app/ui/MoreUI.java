/*
 * Shows the More tab: links to web pages, about, feedback, a support phone number and sharing,
 * plus a manual update check. onResume compares a version number stored in config with the
 * installed version and shows an update badge when the stored one is newer; tapping the update
 * item hides that badge and starts a network request. The request's response goes to
 * UpdateCallback, and the result is shown through showLastVersionDialog or showNewVersionDialog,
 * which read the versionInfo field. Back is left unhandled here, so the hosting tab activity
 * decides what it does.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evtemex.android.lib.inject.Injector;
import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.net.NetworkUtil;
import com.evtemex.android.lib.view.TextViewUtil;
import com.evtemex.android.lib.view.ViewUtil;
import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.dialog.ConfirmDialog;
import com.evtemex.tordarel.app.dialog.ShareHelper;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.net.http.ResponseCallback;
import com.evtemex.tordarel.app.net.http.ServiceClient;
import com.evtemex.tordarel.app.net.http.ServiceRequest;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class MoreUI extends BaseActivity {

    ServiceClient updateRequest;
    AppInfo2 versionInfo;

    /**
     * One callback instance is created with the activity and reused by every update request sent
     * from checkUpdate.
     */
    private ResponseCallback updateCallback = new UpdateCallback(this);

    /**
     * Example: stored number 15 and installed 14 makes the badge visible, while a missing stored
     * value or an equal number leaves it unchanged; this method never hides the badge, only
     * onClickUpdate does.
     */
    private void checkUpdateBadge() {
    	Integer newestVersionNo = AppConfig.getInteger("CONF_APP_LASTVERSION_NO", context);
    	Integer versionNo = AppUtil.getVersionCode(context);
    	AppLog.e(tag, "LastVersionNo["+newestVersionNo+"], AppVersionNo["+versionNo+"]");
    	if(null != newestVersionNo && versionNo < newestVersionNo){
    		this.findViewById(R.id.modules_morenav_update_icon_itemnew).setVisibility(View.VISIBLE);
        }
    }

    private void checkUpdate() {
    	// Without a network it shows a toast and returns before any client is created, so no
    	// progress dialog appears.
    	if (!NetworkUtil.isAvailable(this)) {
            ToastUtil.show(this, R.string.network_state_network_notfound);
            return;
        }

        ServiceRequest request = RequestFactory.createAppInfoRequest("10001");
        // A new client replaces updateRequest on every check, so the field always holds the most
        // recent request.
        this.updateRequest = new ServiceClient(this.context, "https://app.mailservice.example/ms/services");

        this.updateRequest.send(request, this.updateCallback);
        // The progress dialog is shown after send and carries a LastVersionListener tied to this
        // activity.
        this.showProgressDialog(R.string.modules_commons_tip_loading, tag, new LastVersionListener(this));
    }

    /**
     * Builds a confirm dialog whose bundle holds "title" and "message" keys, with the "already
     * latest" text and a positive listener only; it is shown under the tag
     * "query_version_last_version".
     */
    final void showLastVersionDialog(){
        int msgId = R.string.update_version_lastversion;
        String title = getString(R.string.modules_commons_tip);

        ConfirmDialog d = new ConfirmDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("message", getString(msgId));
        d.f(b);
        d.setPositiveListener(new LastVersionDialogListener(this));
        d.a(e(), "query_version_last_version");
    }

    /**
     * Uses the description from versionInfo as the message, falling back to a generic new-version
     * text when versionInfo or its description is null; unlike the latest-version dialog, it has
     * both positive and negative listeners.
     */
    final void showNewVersionDialog(){
        String message = (null == this.versionInfo || null == this.versionInfo.description)
    			? getString(R.string.update_version_newUpdate)
    			: this.versionInfo.description;

        ConfirmDialog d = new ConfirmDialog();
        Bundle b = new Bundle();
        b.putString("title", getString(R.string.modules_commons_tip));
        b.putString("message", message);
        d.f(b);
        d.setPositiveListener(new NewVersionDialogListener(this));
        d.setNegativeListener(new NewVersionCancelListener(this));

        d.a(e(), "query_version_new_version");
    }

    @OnClick(value = R.id.modules_morenav_moreinfo_item)
    public void onClicOpenWebSite(View view){
        String url = AppConfig.getString("CONF_URL_SERVICE_WEBSITE", this);
        Intent intent = new Intent(this, WebUI.class);
        intent.putExtra("WEBPAGE_URL", url);
        this.startActivity(intent);
    }

    @OnClick(value = R.id.modules_morenav_about_item)
    public void onClickAbout(View view){
        this.startActivity(new Intent(this, AboutUI.class));
    }

    @OnClick(value = R.id.modules_morenav_callservice_item)
    public void onClickCallServicePhone(View view){
    	// ACTION_DIAL only opens the dialer with the configured number filled in; the user still
    	// has to place the call.
    	String phone = AppConfig.getString("CONFIG_COMMON_SERVICE_PHONE", this.getApplicationContext());
    	AppLog.e(tag, "拨打客服电话:"+phone);
    	Uri uri = Uri.parse("tel:"+phone);
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_DIAL);
	    intent.setData(uri);
	    this.startActivity(intent);
    }


    @OnClick(value = R.id.modules_morenav_feedback_item)
    public void onClickFeedback(View view){
        this.startActivity(new Intent(this, FeedbackUI.class));
    }

    @OnClick(value = R.id.modules_morenav_help_item)
    public void onClickHelp(View view){
        String url = AppConfig.getString("com.winsentsoft.app.commons.CONF_URL_WEB_SERVICE_HELP", this);
        Intent intent = new Intent(this, WebUI.class);
        intent.putExtra("WEBPAGE_URL", url);
        this.startActivity(intent);
    }

    @OnClick(value = R.id.modules_morenav_unbind_item)
    public void onClickTest(View view){
    }

    //拉起分享列表对话框
    @OnClick(value = R.id.modules_morenav_share_item)
    public void onClickShare(View view){
    	ShareHelper share = new ShareHelper();
    	share.a(e(), tag);
    }

    @OnClick(value = R.id.modules_morenav_update_item)
    public void onClickUpdate(View view) {
        try {
            //1. 点击之后清除updatebadge
            ViewUtil.hide(this, R.id.modules_morenav_update_icon_itemnew);
            //2. 检查版本号
            this.checkUpdate();
        } catch (Exception e) {
            // Any exception from hiding or checking is printed and swallowed, so a failed check
            // does not reach the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.more);
        Injector.inject(this);
        TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.morenav_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // For Back the superclass is skipped and false is returned, so this activity runs no
        // default Back handling of its own.
        if(KeyEvent.KEYCODE_BACK != keyCode){
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onResume() {
    	//这里添加版本升级的badge
    	this.checkUpdateBadge();
        super.onResume();
    }

}
