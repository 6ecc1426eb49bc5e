/*
 * Runs the host's services and receivers without the UI wherever possible. CoreService is started
 * once per action string. The version query must store the last version number, and the message
 * fetch must store a message. The download action must end in a VIEW intent for a non-empty file.
 * The two picture download services must report their files through local broadcasts. The
 * system-message service must send a config-update report to the host server. A boot broadcast
 * must start CoreService, and a login must reach LoginBroadcastReceiver with the user's id.
 * Results arrive asynchronously, so each check waits with waitUntil or idles the looper first.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.broadcasts.LoginBroadcastReceiver;
import com.evtemex.tordarel.app.models.AppInfo2;
import com.evtemex.tordarel.app.models.ChatMessage;
import com.evtemex.tordarel.app.services.CoreService;
import com.evtemex.tordarel.app.services.DownloadService;
import com.evtemex.tordarel.app.services.ImageFileDownloadService;
import com.evtemex.tordarel.app.services.SysMsgHandleService;
import com.evtemex.tordarel.app.utils.ImageCacheFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import loopback.HostServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The four services and the four receivers. */
public class ServicesTest extends HostFlow {
    /**
     * Builds an explicit CoreService intent. The action string alone selects which job the service
     * runs.
     */
    static Intent action(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), CoreService.class).setAction(action);
    }

    @Test
    public void theCoreServiceChecksTheVersionFetchesMessagesAndDownloadsAnUpdate() {
        startHost();
        // startCommand(0, 1) delivers the intent with no flags and start id 1. The version job
        // then runs in the background, so the stored value is polled.
        Robolectric.buildService(CoreService.class, action("ACTION_QUERY_APPVERSION")).create().startCommand(0, 1);
        waitUntil(() -> "117".equals(AppConfig.getValue("CONF_APP_LASTVERSION_NO", main)));

        Robolectric.buildService(CoreService.class, action("ACTION_GETMSG")).create().startCommand(0, 1);
        // The message job counts as done once a last POSTOFFICE message is stored.
        waitUntil(() -> com.evtemex.tordarel.app.db.AppRepository.getLastMessage("POSTOFFICE", null, main) != null);

        AppInfo2 update = new AppInfo2();
        update.appId = "10001";
        update.versionName = "117";
        update.appUrl = "http://app.service.example:9999/apps/postoffice-117.apk";
        Robolectric.buildService(CoreService.class, action("ACTION_SERVICE_APP_DOWNLOAD").putExtra("TASK_PARAMS_APPINFO", update))
                .create().startCommand(0, 1);
        // A one-element array carries the matched intent out of the lambda. Each poll takes the
        // next started activity and stops only at a VIEW intent, skipping any others started
        // before it.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        // The install intent's data path must name a downloaded file that holds bytes.
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void theDownloadServicesFetchPicturesAndSayWhereTheyAre() {
        startHost();
        List<Intent> heard = new ArrayList<>();
        BroadcastReceiver ear = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        // One filter hears both the action passed as EXTRA_CALLBACK_ACTION and the batch-images
        // callback action, so both services' reports land in heard.
        IntentFilter filter = new IntentFilter("test.PICTURE");
        filter.addAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
        LocalBroadcastManager.getInstance(main).registerReceiver(ear, filter);

        String ad = "http://app.service.example:9999/images/ad1.png";
        // The intent services are run by handleIntent on the test thread. Their local broadcasts
        // are then delivered by idle().
        Robolectric.buildIntentService(DownloadService.class, new Intent("com.talvilix.tordarel.android.action.ACTION_MSG_MEDIA_REQUEST")
                .putExtra("url", ad).putExtra("index", 2).putExtra("EXTRA_CALLBACK_ACTION", "test.PICTURE")).handleIntent();
        String shop = "http://app.service.example:9999/images/D001.png";
        Robolectric.buildIntentService(ImageFileDownloadService.class, new Intent()
                .putExtra("ARG_IMAGEURL", shop).putExtra("ARG_REQUESTCODE", 1003)).handleIntent();
        idle();
        // Exactly two reports arrive, in the order the services ran. The first gives a bare file
        // name inside the download directory, and the second gives an absolute path.
        assertEquals(2, heard.size());
        assertEquals(ImageCacheFiles.getFile(ad).getName(), heard.get(0).getStringExtra("filename"));
        assertTrue(new File(AppUtil.getDownloadDir(), heard.get(0).getStringExtra("filename")).exists());
        assertEquals(ImageCacheFiles.getFile(shop).getAbsolutePath(), heard.get(1).getStringExtra("RESULT_FILENAME"));
    }

    @Test
    public void aConfigUpdateMessageIsReported() {
        startHost();
        ChatMessage command = new ChatMessage();
        command.msgId = "S1";
        command.content = "cmd:config:update:CONF_URL_SERVICE_WEBSITE";
        Robolectric.buildIntentService(SysMsgHandleService.class, new Intent().putExtra("msg", command)).handleIntent();
        // The report is sent asynchronously, so the test polls the server's reports. The first
        // report's keys array must name the key in the command.
        waitUntil(() -> !HostServer.reports().isEmpty());
        assertEquals("CONF_URL_SERVICE_WEBSITE", HostServer.reports().get(0).optJSONArray("keys").optString(0));
    }

    @Test
    public void theReceiversHearTheBootAndLogins() {
        startHost();
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started;
        // Drains the started services until one has no action. The action-driven starts are
        // skipped, and the first plain start must be CoreService.
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && started.getAction() != null);
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());

        // The personal tab's title-bar right button opens the login that login() fills in.
        click(main, com.talvilix.tordarel.android.R.id.modules_commons_navigation_personal_tab);
        click(tab(), com.talvilix.tordarel.android.R.id.modules_titlebar_button_right);
        login(main, "zhangsan", "abc123");
        boolean announced = false;
        // Scans every broadcast sent. It only has to find one explicit broadcast to
        // LoginBroadcastReceiver carrying Uid U1001, so the results are combined with |=.
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            announced |= sent.getComponent() != null && LoginBroadcastReceiver.class.getName().equals(sent.getComponent().getClassName())
                    && "U1001".equals(sent.getStringExtra("Uid"));
        }
        assertTrue(announced);
    }
}
