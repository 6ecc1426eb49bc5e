/*
 * Parses office replies and feeds PostOfficeDetailsUI. The callback dismisses the dialog, sets
 * ui.postOffice and calls showOfficeDetails in both outcomes, leaving postOffice null after a
 * failure or a reply without "office". parseOffice and parseOffices are static and
 * package-visible, so other screens in the package can parse single offices and office lists the
 * same way.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.model.PostOffice;
import com.evtemex.tordarel.app.net.client.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The details of one office ("office"), shown by the details screen; none when it failed. */
class DetailsResponseListener implements ResponseCallback {
    private final PostOfficeDetailsUI ui;

    DetailsResponseListener(PostOfficeDetailsUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        JSONObject office = reply.optJSONObject("office");
        ui.postOffice = office == null ? null : parseOffice(office);
        ui.showOfficeDetails();
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ui.postOffice = null;
        ui.showOfficeDetails();
    }

    /** An office of a reply, under both the search's and the map's field names. */
    static PostOffice parseOffice(JSONObject o) {
        PostOffice office = new PostOffice();
        // Each value is written under both names, so code reading code or officeCode, type or
        // officeType, and name or officeName gets the same string.
        office.code = office.officeCode = o.optString("code");
        office.type = office.officeType = o.optString("type");
        office.name = office.officeName = o.optString("name");
        office.address = o.optString("address");
        // Missing coordinates become 0, not NaN.
        office.latitude = o.optDouble("latitude", 0);
        office.longitude = o.optDouble("longitude", 0);
        // The null fallback keeps an absent phone, business or business hours null rather than an
        // empty string, so callers can tell a missing value from a blank one.
        office.phone = o.optString("phone", null);
        office.business = o.optString("business", null);
        office.businessHours = o.optString("businessHours", null);
        // information is created only when the key is present; otherwise it is not set here.
        if (o.has("information")) {
            office.information = new PostOffice.Information();
            office.information.text = o.optString("information");
        }
        return office;
    }

    /** The offices of a reply ("offices"). */
    static List<PostOffice> parseOffices(JSONObject reply) {
        List<PostOffice> offices = new ArrayList<PostOffice>();
        JSONArray list = reply.optJSONArray("offices");
        // A missing "offices" array gives an empty list, and the offices keep the reply's order.
        for (int i = 0; list != null && i < list.length(); i++) {
            offices.add(parseOffice(list.optJSONObject(i)));
        }
        return offices;
    }
}
