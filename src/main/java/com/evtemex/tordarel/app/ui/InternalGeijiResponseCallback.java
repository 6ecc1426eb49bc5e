/*
 * Fills an InternalGeijiArgs for CalcRatesResultUI from the rate reply. On success, the from and
 * to places and the package type take the names picked on the form, and every fee plus the
 * description comes from the reply. showInternalGeiji then renders the object; on failure, a
 * message replaces the result.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.model.InternalGeijiArgs;
import com.evtemex.tordarel.app.net.service.ServiceListener;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The domestic letter/parcel rate: the form's names and the fees of the reply go into the arguments, then shown. */
class InternalGeijiResponseCallback implements ServiceListener {
    private final CalcRatesResultUI ui;
    private final InternalGeijiArgs args;

    InternalGeijiResponseCallback(CalcRatesResultUI ui, InternalGeijiArgs args) {
        this.ui = ui;
        this.args = args;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        // Each place field is overwritten with its name counterpart, so the result shows names
        // rather than what the field held before.
        args.fromProvince = args.fromProvinceName;
        args.fromCity = args.fromCityName;
        args.fromDistrict = args.fromCountyName;
        args.toProvince = args.toProvinceName;
        args.toCity = args.toCityName;
        args.toDistrict = args.toCountyName;
        // Unlike the EMS reply, this one carries register, insurance and total amounts; any
        // missing one becomes an empty string.
        args.registerFee = reply.optString("registerFee");
        args.insureFee = reply.optString("insureFee");
        args.totalAmount = reply.optString("totalAmount");
        args.packageType = args.packageTypeName;
        args.basicFee = reply.optString("basicFee");
        args.rateDesc = reply.optString("rateDesc");
        ui.showInternalGeiji(args);
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ui.showNoResult(message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
