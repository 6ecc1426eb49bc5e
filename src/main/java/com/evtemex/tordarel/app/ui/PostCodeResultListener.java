/*
 * Callback for one page of the postcode query; it hides the loading view, records the total,
 * parses each entry of "items" into a PostCodeItem, and either replaces or extends the list.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.bean.PostCodeItem;
import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A page of postcodes ("total", "items"): the first fills the list, later ones are appended. */
class PostCodeResultListener implements ResponseCallback {
    private final QPostCodeResultUI ui;

    PostCodeResultListener(QPostCodeResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.hideLoading();
        // optInt gives 0 when "total" is missing.
        ui.totalCount = reply.optInt("total");
        List<PostCodeItem> items = new ArrayList<PostCodeItem>();
        JSONArray list = reply.optJSONArray("items");
        // A missing "items" array gives an empty page; missing fields become "".
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            PostCodeItem item = new PostCodeItem();
            item.name = o.optString("name");
            item.code = o.optString("code");
            item.district = o.optString("district");
            items.add(item);
        }
        // loadedCount 0 marks the first page: a first page of 20 replaces the list, while with
        // loadedCount at 20 a further page is appended.
        if (ui.loadedCount == 0) {
            ui.showResults(items);
        } else {
            ui.appendResults(items);
        }
    }

    @Override
    public void onFailure(String message) {
        ui.hideLoading();
        ui.showNoResult(message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
