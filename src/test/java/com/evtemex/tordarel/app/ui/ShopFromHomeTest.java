/*
 * Opens the shopping plug-in from the host's home tile after the host's login, against a local
 * ShopServer. The SDK's server address and POSTUID are set before the host starts. The tile's
 * intent must resolve to the plug-in's Main, and launching it must show the Index view with the
 * host's user id. Back must then finish the plug-in and start the host's MainUI. The server is
 * stopped in finally, so a failed assertion still releases it.
 */
package com.evtemex.tordarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.ui.Main;
import com.norvavel.ule.post.sdk.ui.WGTContainer;
import com.norvavel.ule.post.sdk.ui.wgt.Index;
import com.talvilix.tordarel.android.R;

import org.junit.Test;

import shop.ShopServer;

/** The shopping plug-in from the host's start: the Home tile after the host's login opens it with the user. */
public class ShopFromHomeTest extends HostFlow {
    @Test
    public void homeTileOpensTheShopWithTheHostsUserAndBackReturnsToTheHost() throws Exception {
        ShopServer shop = ShopServer.start(0);
        try {
            // The SDK settings are static fields, so they are set before startHost for the plug-in
            // to see them once launched.
            sdkcontext.config.SERVER_ULE = shop.url();
            sdkcontext.POSTUID = "";
            startHost();
            click(tab(), R.id.item_bkdy);
            login(main, "zhangsan", "abc123");
            click(main, R.id.modules_commons_navigation_homepage_tab);
            click(tab(), R.id.item_ultm);
            // The tile only starts an intent. The test checks where it resolves, then launches
            // Main itself with an explicit class.
            Intent ule = nextStarted();
            assertEquals(Main.class.getName(), main.getPackageManager().resolveActivity(ule, 0).activityInfo.name);
            Main shopMain = (Main) launch(ule.setClassName(main, Main.class.getName()));
            WGTContainer body = (WGTContainer) shopMain.findViewById(
                    com.norvavel.ule.post.sdk.ui.R.id.main_body_com_norvavel_ule_android_lib);
            // The plug-in's body loads asynchronously, so the user id is checked only after the
            // Index view is showing.
            waitUntil(() -> body.getCurrentView() instanceof Index);
            assertEquals("U1001", sdkcontext.user.userID);
            assertTrue(sdkcontext.ISLOADING);

            // Back on the plug-in's Main must finish it and start the host's MainUI.
            shopMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(shopMain.isFinishing());
            assertEquals(MainUI.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            shop.stop();
        }
    }
}
