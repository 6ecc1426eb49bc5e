/*
 * Hosts four bottom-navigation tabs as child activities inside one FrameLayout, using the
 * ActivityGroup's LocalActivityManager. A tab click, or a successful login result, goes through
 * switchTab: it clears every tab highlight, highlights the chosen tab, and calls switchToActivity.
 * That call starts or reuses the tab's activity and puts its window into the container. The
 * container must be set by initViews before any switch happens. Back is intercepted to show a
 * managed exit-confirmation dialog, and a badge on the More tab appears when config holds a
 * version number newer than the installed one.
 */
package com.evtemex.tordarel.app.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtemex.android.lib.inject.Injector;
import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.view.ViewUtil;
import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.talvilix.tordarel.android.R;

public class MainUI extends ActivityGroup {

    static final String TAG = MainUI.class.getSimpleName();

    /**
     * Assigned in initViews and dereferenced by switchToActivity, so every tab switch depends on
     * initViews having run first.
     */
    private FrameLayout container = null;

    /**
     * The container is looked up before switchTab because switchTab reaches switchToActivity,
     * which adds the home tab's view to it; the screen therefore always opens on the home tab.
     */
    private void initViews() {
        this.container = (FrameLayout) this.findViewById(R.id.main_constainer_fl);
        this.switchTab(R.id.modules_commons_navigation_homepage_tab);
        checkNewVersionBadge();
    }

    /**
     * Compares the latest version number stored in config with the installed version code: stored
     * 12 and installed 10 shows the More-tab badge, while equal numbers or no stored value leave
     * it as it is.
     */
    private void checkNewVersionBadge() {
        Integer newestVersionNo = AppConfig.getInteger("CONF_APP_LASTVERSION_NO", this);
        Integer versionNo = AppUtil.getVersionCode(this);

        if(null != newestVersionNo && versionNo < newestVersionNo){
            ViewUtil.show(this, R.id.modules_commons_navigation_more_tab_icon_newmsg);
        }
    }

    /**
     * Passing 0 to setBackgroundResource removes the background, and each icon goes back to its
     * unselected drawable; every branch of switchTab calls this first, so exactly one tab ends up
     * highlighted.
     */
    private void resetTabs(){
        int unSelectedTabResID = 0;
        // 复原导航条按钮.
        this.findViewById(R.id.modules_commons_navigation_homepage_tab).setBackgroundResource(unSelectedTabResID);
        ((ImageView) this.findViewById(R.id.modules_commons_navigation_homepage_tab_icon)).setImageResource(R.drawable.home_nor);

        this.findViewById(R.id.modules_commons_navigation_personal_tab).setBackgroundResource(unSelectedTabResID);
        ((ImageView) this.findViewById(R.id.modules_commons_navigation_personal_tab_icon)).setImageResource(R.drawable.home_persional_nor);

        this.findViewById(R.id.modules_commons_navigation_postmsg_tab).setBackgroundResource(unSelectedTabResID);
        ((ImageView) this.findViewById(R.id.modules_commons_navigation_postmsg_tab_icon)).setImageResource(R.drawable.home_postmsg_nor);

        this.findViewById(R.id.modules_commons_navigation_more_tab).setBackgroundResource(unSelectedTabResID);
        ((ImageView) this.findViewById(R.id.modules_commons_navigation_more_tab_icon)).setImageResource(R.drawable.home_more_nor);

    }

    /**
     * Each branch resets all tabs, highlights its own tab and icon, then swaps the content to that
     * tab's activity; an ID matching no tab falls through every branch and changes neither
     * highlight nor content.
     */
    public void switchTab(int currentSelectedTabResID) {

        /*切换到主界面*/
        if ( R.id.modules_commons_navigation_homepage_tab == currentSelectedTabResID) {
            AppLog.e(TAG, "切换到主界面");
            this.resetTabs();
            /*首页设置为聚焦*/
            this.findViewById(R.id.modules_commons_navigation_homepage_tab).setBackgroundResource(R.drawable.navigation_selected);
            ((ImageView) this.findViewById(R.id.modules_commons_navigation_homepage_tab_icon)).setImageResource(R.drawable.home_sel);

            this.switchToActivity(HomeUI.class);
        }
        /*切换到用户中心*/
        else if(R.id.modules_commons_navigation_personal_tab == currentSelectedTabResID){
            AppLog.e(TAG, "切换到我的邮局");
            this.resetTabs();
            /*个人中心设置为聚焦*/
            this.findViewById(R.id.modules_commons_navigation_personal_tab).setBackgroundResource(R.drawable.navigation_selected);
            ((ImageView) this.findViewById(R.id.modules_commons_navigation_personal_tab_icon)).setImageResource(R.drawable.home_persional_sel);

            this.switchToActivity(UserCenterUI.class);
        }
        /*切换到消息中心*/
        else if(R.id.modules_commons_navigation_postmsg_tab == currentSelectedTabResID){
            AppLog.e(TAG, "切换到消息中心界面");
            this.resetTabs();
            /*邮局播报设置为聚焦*/
            this.findViewById(R.id.modules_commons_navigation_postmsg_tab).setBackgroundResource(R.drawable.navigation_selected);
            ((ImageView) this.findViewById(R.id.modules_commons_navigation_postmsg_tab_icon)).setImageResource(R.drawable.home_postmsg_sel);

            this.switchToActivity(MsgCenterUI.class);
        }
        /*切换到更多*/
        else if (R.id.modules_commons_navigation_more_tab == currentSelectedTabResID) {
            AppLog.e(TAG, "切换到更多界面");
            this.resetTabs();
            /*设置按钮为选中样式*/
            this.findViewById(R.id.modules_commons_navigation_more_tab).setBackgroundResource(R.drawable.navigation_selected);
            ((ImageView) this.findViewById(R.id.modules_commons_navigation_more_tab_icon)).setImageResource(R.drawable.home_more_sel);
            this.switchToActivity(MoreUI.class);
        }

    }

    /**
     * The manager keys the child by class name, so returning to a tab reuses the activity kept
     * under that name, and the single-top flag lets that instance receive the new intent instead
     * of being stacked again.
     */
    public void switchToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window window = this.getLocalActivityManager().startActivity(cls.getName(), intent);
        View view = window.getDecorView();
        /*消除上一个Activity遗留的界面*/
        this.container.removeAllViews();
        this.container.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        /*登录成功后切换到我的界面*/
        if (2004 == requestCode) {
            AppLog.e(TAG, "登录结果返回. ResultCode[" + resultCode + "]");
            if(RESULT_OK == resultCode){
                this.switchTab(R.id.modules_commons_navigation_personal_tab);
            }
        }
    }

    @OnClick(value = R.id.modules_commons_navigation_homepage_tab)
    public void onClickHomeTab(View view){
        switchTab(R.id.modules_commons_navigation_homepage_tab);
    }

    @OnClick(value = R.id.modules_commons_navigation_more_tab)
    public void onClickMoreTab(View view){
        // Switching happens before hiding, and the badge hidden here is shown again only by
        // checkNewVersionBadge, which runs from initViews.
        switchTab(R.id.modules_commons_navigation_more_tab);
        /*点击更多导航条同时去掉徽标*/
        ViewUtil.hide(this, R.id.modules_commons_navigation_more_tab_icon_newmsg);
    }

    @OnClick(value = R.id.modules_commons_navigation_personal_tab)
    public void onClickPersonalTab(View view){
        switchTab(R.id.modules_commons_navigation_personal_tab);
    }



    @OnClick(value = R.id.modules_commons_navigation_postmsg_tab)
    public void onClickPostMsg(View view){
        switchTab(R.id.modules_commons_navigation_postmsg_tab);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject and initViews, since both rely on finding the
        // navigation views by ID.
        setContentView(R.layout.main);

        Injector.inject(this);
        this.initViews();
    }

    /**
     * Used both by showDialog in onKeyDown and by the case in onCreateDialog; the two must stay
     * equal.
     */
    static final int EXIT_TIP_DIALOG = 0xE9;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog diag = null;
        switch (id) {
            case EXIT_TIP_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.modules_commons_tip);
                builder.setMessage(R.string.main_exit_tip_confirm);
                builder.setPositiveButton(R.string.modules_commons_confirm_ok, new ExitPositiveListener(this));
                builder.setNegativeButton(R.string.modules_commons_confirm_cancel, new ExitNegativeListener(this));
                diag = builder.create();
                break;
        }
        return diag;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed and shows the exit confirmation instead of the default Back handling;
        // all other keys go to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.showDialog(EXIT_TIP_DIALOG);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
