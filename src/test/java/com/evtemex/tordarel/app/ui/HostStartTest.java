/*
 * Checks the app's start: the first launch runs SplashUI's initialisation and lands on MainUI's
 * Home tab, while a later launch goes through a version check instead. Further tests switch the
 * tabs, confirm leaving on Back, and open Home's tiles and plug-ins, one of them only after a
 * login through followForResult and answer.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.data.AppRepository;
import com.talvilix.tordarel.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1-3: the start with its first-run initialisation, the tab host, and Home. */
public class HostStartTest extends HostFlow {
    @Test
    public void firstStartInitialisesThenLaterStartsCheckTheVersion() {
        startHost();
        assertTrue(tab() instanceof HomeUI);
        // The first start leaves a rid, version code 116, config values and the app registry in
        // storage.
        assertNotNull(AppConfig.getRid(main));
        assertEquals(116, AppConfig.getVersionCode(main));
        assertEquals("11185", AppConfig.getValue("CONFIG_COMMON_SERVICE_PHONE", main));
        assertEquals("com.veltelio.android.subscription", AppRepository.findById("70002", main).packageName);

        // a later start skips the initialisation: version check by the core service, then the splash
        Robolectric.buildActivity(SplashUI.class).setup();
        // The first service not yet taken off the queue must be the version check started by this
        // second splash.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_QUERY_APPVERSION", service.getAction());
        // startHost already took the first MainUI start off the queue, so follow here gets the
        // start made by this second splash.
        assertTrue(follow() instanceof MainUI);
    }

    @Test
    public void tabsSwitchTheContentAndBackAsksBeforeLeaving() {
        // Storing 117, one above the version code 116, before the start makes the More tab show
        // its new-version marker; opening More later hides it.
        AppConfig.setValue("CONF_APP_LASTVERSION_NO", "117", RuntimeEnvironment.getApplication());
        startHost();
        assertTrue(shown(main, R.id.modules_commons_navigation_more_tab_icon_newmsg));
        click(main, R.id.modules_commons_navigation_personal_tab);
        assertTrue(tab() instanceof UserCenterUI);
        click(main, R.id.modules_commons_navigation_postmsg_tab);
        assertTrue(tab() instanceof MsgCenterUI);
        click(main, R.id.modules_commons_navigation_more_tab);
        assertTrue(tab() instanceof MoreUI);
        assertFalse(shown(main, R.id.modules_commons_navigation_more_tab_icon_newmsg));
        click(main, R.id.modules_commons_navigation_homepage_tab);
        assertTrue(tab() instanceof HomeUI);

        // Back goes straight to MainUI's onKeyDown; it shows a confirming AlertDialog rather than
        // finishing, and only the positive button finishes the host.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) dialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsTheBannerAndItsTilesOpenTheirScreens() {
        startHost();
        Activity home = tab();
        // The banner is shown asynchronously, so the test waits before tapping tiles.
        waitUntil(() -> shown(home, R.id.home_banner));
        int[] tiles = {R.id.item_postofficemap, R.id.item_postmail, R.id.item_postcode, R.id.item_posttariff, R.id.home_item_discount};
        Class<?>[] screens = {QOfficeMapResultUI.class, QPostMailUI.class, QPostCodeUI.class, CalcRatesCategoryUI.class, DiscountUI.class};
        // tiles and screens are paired by index; each click's start is taken off the queue by
        // nextStarted, so the following round reads the next tile's start.
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // a plug-in that needs no login starts by its action, with the app's extras
        click(home, R.id.item_ultm);
        Intent ule = nextStarted();
        assertEquals("com.norvavel.ule.post.sdk.ui_MAIN", ule.getAction());
        assertEquals("70001", ule.getStringExtra("APP_ID"));
        // No Uid extra means the start carried no login data.
        assertNull(ule.getStringExtra("Uid"));
        // one that needs a login asks for it first, then starts with the login extras
        click(home, R.id.item_bkdy);
        // Tapping the tile asked MainUI for a login, so main is the caller; afterwards the host
        // shows UserCenterUI, and the tile must be tapped again from Home.
        login(main, "zhangsan", "abc123");
        assertTrue(tab() instanceof UserCenterUI);
        click(main, R.id.modules_commons_navigation_homepage_tab);
        click(tab(), R.id.item_bkdy);
        Intent bkdy = nextStarted();
        assertEquals("com.veltelio.android.subscription_MAIN", bkdy.getAction());
        assertEquals("U1001", bkdy.getStringExtra("Uid"));
        assertEquals("K70002", bkdy.getStringExtra("LOGIN_SECKEY"));
        // Uid and key come from the logged-in account; only the presence of Sign is checked.
        assertNotNull(bkdy.getStringExtra("Sign"));
    }
}
