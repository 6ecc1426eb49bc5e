/*
 * Drives the mail tracking screens: QPostMailUI takes a number and a mail class, QPostMailResultUI
 * shows its track or a no-result view, and QPostMailHistoryUI lists earlier numbers. The form
 * stays alive while a result screen is followed, so tests keep typing into it and tracking again.
 * History screens are opened for a result, and their picks come back through answer, either to the
 * form, which then starts a new result screen, or to a result screen, which reloads itself.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.evtemex.android.capture.CaptureActivity;
import com.evtemex.tordarel.app.db.AppRepository;
import com.talvilix.tordarel.android.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 8-9: tracking a mail item by typed, scanned and history number; the history and its clearing. */
public class MailTest extends HostFlow {
    /**
     * Taps Query, launches the result screen it starts, and waits until the lookup has settled: an
     * adapter set on the track list or the no-result view shown. Either end returns, so callers
     * check which one they got.
     */
    static QPostMailResultUI track(Activity form) {
        click(form, R.id.modules_mailquery_queryButton);
        QPostMailResultUI result = (QPostMailResultUI) follow();
        ListView list = (ListView) result.findViewById(R.id.postmail_query_result_listview);
        waitUntil(() -> list.getAdapter() != null || shown(result, R.id.modules_result_no_result));
        return result;
    }

    @Test
    public void aTypedNumberShowsItsTrackAndAnEmptyOneAsksForIt() {
        startHost();
        click(tab(), R.id.item_postmail);
        QPostMailUI form = (QPostMailUI) follow();
        click(form, R.id.modules_mailquery_queryButton);
        // With no number typed, no result screen starts; the form shows the number hint as a
        // toast.
        assertEquals(form.getString(R.string.postmail_query_input_hint_mailnumber), toast());

        // The three class buttons pick the kind of mail; the same number gives three track rows
        // under the middle one and none under the left one.
        click(form, R.id.postmail_query_class_button_middle);
        type(form, R.id.postmail_query_arg_mailnum, "EA123456789CN");
        QPostMailResultUI result = track(form);
        assertEquals(3, ((ListView) result.findViewById(R.id.postmail_query_result_listview)).getAdapter().getCount());
        assertEquals("EMS", text(result, R.id.postmail_query_result_mailType));
        // The history is written asynchronously after a found track, so the test waits for the
        // single entry.
        waitUntil(() -> AppRepository.getHistory(result).size() == 1);

        // the same number as a domestic parcel is not known
        click(form, R.id.postmail_query_class_button_left);
        type(form, R.id.postmail_query_arg_mailnum, "EA123456789CN");
        assertTrue(shown(track(form), R.id.modules_result_no_result));
    }

    @Test
    public void aScannedNumberIsTracked() {
        startHost();
        click(tab(), R.id.item_postmail);
        QPostMailUI form = (QPostMailUI) follow();
        click(form, R.id.postmail_query_arg_scanbtn);
        // The scan button starts CaptureActivity for a result; typing into its input and pressing
        // button1 finishes it with the number, which answer hands to the form.
        CaptureActivity scanner = (CaptureActivity) followForResult(form);
        type(scanner, android.R.id.input, "1122334455667");
        click(scanner, android.R.id.button1);
        answer(form, scanner);
        // The form starts the result screen itself on receiving the number, with no tap on Query.
        QPostMailResultUI result = (QPostMailResultUI) follow();
        assertEquals("1122334455667", text(result, R.id.postmail_query_result_mailnumber));
        waitUntil(() -> ((ListView) result.findViewById(R.id.postmail_query_result_listview)).getAdapter() != null);
    }

    @Test
    public void theHistoryTracksAgainAndClears() {
        startHost();
        click(tab(), R.id.item_postmail);
        QPostMailUI form = (QPostMailUI) follow();
        click(form, R.id.postmail_query_class_button_right);
        type(form, R.id.postmail_query_arg_mailnum, "RR987654321CN");
        QPostMailResultUI first = track(form);
        waitUntil(() -> AppRepository.getHistory(first).size() == 1);

        click(form, R.id.modules_titlebar_button_right);
        QPostMailHistoryUI history = (QPostMailHistoryUI) followForResult(form);
        ListView list = (ListView) history.findViewById(R.id.postmail_query_hisotory_listview);
        // Exactly one entry, since this run has tracked one number from a fresh start.
        assertEquals(1, list.getAdapter().getCount());
        // Picking a row finishes the history screen with that number, and the form then tracks it
        // again.
        Shadows.shadowOf(list).performItemClick(0);
        answer(form, history);
        QPostMailResultUI again = (QPostMailResultUI) follow();
        assertEquals("RR987654321CN", text(again, R.id.postmail_query_result_mailnumber));

        click(form, R.id.modules_titlebar_button_right);
        QPostMailHistoryUI clearing = (QPostMailHistoryUI) followForResult(form);
        // The history screen's title bar button asks to confirm; the positive button empties both
        // the list and storage.
        click(clearing, R.id.modules_titlebar_button_right);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(clearing, R.id.postmail_query_hisotory_listview));
        assertTrue(shown(clearing, R.id.postmail_query_history_noResultTip));
        assertTrue(AppRepository.getHistory(clearing).isEmpty());
    }

    @Test
    public void aHistoryPickAfterANumberWithoutTrackShowsTheTrack() {
        startHost();
        click(tab(), R.id.item_postmail);
        QPostMailUI form = (QPostMailUI) follow();
        click(form, R.id.postmail_query_class_button_right);
        type(form, R.id.postmail_query_arg_mailnum, "RR987654321CN");
        QPostMailResultUI first = track(form);
        waitUntil(() -> AppRepository.getHistory(first).size() == 1);
        click(form, R.id.postmail_query_class_button_left);
        // The second number, under the left class, reaches the no-result view.
        type(form, R.id.postmail_query_arg_mailnum, "EA123456789CN");
        QPostMailResultUI result = track(form);
        assertTrue(shown(result, R.id.modules_result_no_result));

        click(result, R.id.modules_titlebar_button_right);
        // Here the result screen itself is the caller, so the pick comes back to it rather than to
        // the form.
        QPostMailHistoryUI history = (QPostMailHistoryUI) followForResult(result);
        ListView entries = (ListView) history.findViewById(R.id.postmail_query_hisotory_listview);
        int row = 0;
        // Rows are maps keyed by mail_number; the loop finds the row of the tracked number instead
        // of relying on the history's order.
        while (!"RR987654321CN".equals(((Map) entries.getAdapter().getItem(row)).get("mail_number"))) {
            row++;
        }
        Shadows.shadowOf(entries).performItemClick(row);
        // After the pick, the same result screen loads the picked number's track: one row, list
        // shown, no-result view hidden.
        answer(result, history);
        ListView tracks = (ListView) result.findViewById(R.id.postmail_query_result_listview);
        waitUntil(() -> tracks.getAdapter() != null);
        assertEquals(1, tracks.getAdapter().getCount());
        assertTrue(shown(result, R.id.postmail_query_result_listview));
        assertFalse(shown(result, R.id.modules_result_no_result));
    }
}
