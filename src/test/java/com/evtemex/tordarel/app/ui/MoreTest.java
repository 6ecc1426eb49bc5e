/*
 * Covers the message centre and chat after a login and a message fetch, then the More tab's pages:
 * help, call service, the update check with its download, feedback and About, and finally the
 * TestUI screen built on its own.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.tasks.MessageFetcher;
import com.talvilix.tordarel.android.R;

import loopback.HostServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 27-31: messages and chat, More with its update check, feedback, About, the test screen. */
public class MoreTest extends HostFlow {
    @Test
    public void theMessagesOfTheUserShowInTheMessageCentreAndTheChat() {
        startHost();
        click(main, R.id.modules_commons_navigation_personal_tab);
        // The user-centre tab's title bar button opens the login; the request goes through MainUI,
        // so main is the caller.
        click(tab(), R.id.modules_titlebar_button_right);
        login(main, "zhangsan", "abc123");
        // The fetch is started by hand; the wait holds until messages are stored under the
        // logged-in account.
        new MessageFetcher(main).fetch();
        waitUntil(() -> !com.evtemex.tordarel.app.db.AppRepository.queryMessages(main, "POSTOFFICE", "account", "zhangsan").isEmpty());

        click(main, R.id.modules_commons_navigation_postmsg_tab);
        Activity centre = tab();
        ListView list = (ListView) centre.findViewById(R.id.message_category_listview);
        // All of the account's messages fall under a single category row.
        assertEquals(1, list.getAdapter().getCount());
        Shadows.shadowOf(list).performItemClick(0);
        ChatUI chat = (ChatUI) follow();
        assertEquals("手机邮局", text(chat, R.id.modules_titlebar_title));
        LinearLayout messages = (LinearLayout) chat.findViewById(R.id.message_chat_list);
        assertEquals(2, messages.getChildCount());   // the news for the user above the text for everybody
        assertEquals("春节期间营业时间调整为09:00-16:00。",
                ((TextView) messages.getChildAt(1).findViewById(R.id.chat_item_text)).getText().toString());
    }

    @Test
    public void moreOpensItsPagesAndTheUpdateCheckOffersTheNewVersion() {
        startHost();
        click(main, R.id.modules_commons_navigation_more_tab);
        Activity more = tab();
        click(more, R.id.modules_morenav_help_item);
        // Help opens a web page screen, passing its address in the WEBPAGE_URL extra.
        assertEquals("https://app.example/site/help.html", nextStarted().getStringExtra("WEBPAGE_URL"));
        click(more, R.id.modules_morenav_callservice_item);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:11185", dial.getDataString());

        click(more, R.id.modules_morenav_update_item);
        // The update check answers with a dialog shown later, so the test waits for an AlertDialog
        // that is showing.
        waitUntil(() -> dialog() instanceof AlertDialog && dialog().isShowing());
        // The check stores the newest version seen, 117 against the app's 116.
        assertEquals("117", AppConfig.getValue("CONF_APP_LASTVERSION_NO", more));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts the download service; version-check starts left on the queue
        // come first and are skipped.
        Intent download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while ("ACTION_QUERY_APPVERSION".equals(download.getAction())) {   // the splash's version check
            download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("ACTION_SERVICE_APP_DOWNLOAD", download.getAction());
    }

    @Test
    public void feedbackNeedsContentAndIsSent() {
        startHost();
        click(main, R.id.modules_commons_navigation_more_tab);
        click(tab(), R.id.modules_morenav_feedback_item);
        FeedbackUI feedback = (FeedbackUI) follow();
        // Sending with no content shows a toast and keeps the screen open.
        click(feedback, R.id.modules_titlebar_button_right);
        assertEquals(feedback.getString(R.string.feedback_tip_inputcontent), toast());
        type(feedback, R.id.modules_feedback_content, "营业时间能否延长？");
        type(feedback, R.id.modules_feedback_contact, "13800138000");
        click(feedback, R.id.modules_titlebar_button_right);
        // The screen finishes after sending; then the success toast and the first entry of the
        // server's received feedback are checked.
        waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_tip_success), toast());
        assertEquals("营业时间能否延长？", HostServer.feedback().get(0).optString("content"));
    }

    @Test
    public void aboutShowsTheVersionAndTheServiceContacts() {
        startHost();
        click(main, R.id.modules_commons_navigation_more_tab);
        click(tab(), R.id.modules_morenav_about_item);
        AboutUI about = (AboutUI) follow();
        assertEquals("1.0", text(about, R.id.framework_about_versionName_text));
        assertEquals("service@app.example", text(about, R.id.app_service_email_call_text));
        click(about, R.id.app_service_email_call_area);
        assertEquals("mailto:service@app.example", nextStarted().getDataString());
        click(about, R.id.framework_about_termsofservice_text);
        assertEquals("https://app.example/site/terms.html", nextStarted().getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void theTestScreenOpensDiscountsAndLaunchesAppsById() {
        startHost();
        // TestUI is built directly, outside the tab host and not through launch, so it has no
        // parent and no entry in the controller map.
        TestUI test = Robolectric.buildActivity(TestUI.class).setup().get();
        click(test, R.id.modules_index_title_right_button);
        assertEquals(DiscountUI.class.getName(), nextStarted().getComponent().getClassName());
        click(test, R.id.modules_index_zyyz);                  // 70004: no app answers its action
        assertEquals("未安装[zyyz]", toast());
        // When no app answers, the item shows only the toast and stays in place.
        assertTrue(test.findViewById(R.id.modules_index_zyyz).isShown());
    }
}
