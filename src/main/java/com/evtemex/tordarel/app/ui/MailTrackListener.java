/*
 * Callback for the mail tracking query; both paths hide the loading view first, then turn the
 * reply's "tracks" array into MailTrackItem entries or show a no-result text.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.bean.MailTrackItem;
import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The track of a mail item ("mailType", "tracks"); a failed query shows that nothing was found. */
class MailTrackListener implements ResponseCallback {
    private final QPostMailResultUI ui;

    MailTrackListener(QPostMailResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.hideLoading();
        List<MailTrackItem> items = new ArrayList<MailTrackItem>();
        JSONArray tracks = reply.optJSONArray("tracks");
        // A missing "tracks" array gives an empty list, and each missing field becomes "".
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject t = tracks.optJSONObject(i);
            MailTrackItem item = new MailTrackItem();
            item.time = t.optString("time");
            item.address = t.optString("address");
            item.status = t.optString("status");
            items.add(item);
        }
        // The null fallback makes a missing "mailType" arrive as null rather than "".
        ui.showTrackResults(items, reply.optString("mailType", null));
    }

    @Override
    public void onFailure(String message) {
        ui.hideLoading();
        // The message text itself is never shown: null picks the network text, any other message
        // the generic no-result text.
        ui.showNoResultById(message == null ? R.string.network_state_network_notfound
                : R.string.modules_commons_result_no_queryResult);
    }
}
