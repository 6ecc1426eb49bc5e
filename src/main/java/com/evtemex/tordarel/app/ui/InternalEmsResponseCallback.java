/*
 * Fills an InternalCalcArgs for CalcRatesResultUI from the rate reply. On success, the six from
 * and to place fields and the package type take the names picked on the form, and insureAmount,
 * basicFee and rateDesc come from the reply. showInternalEms then renders the object; on failure,
 * a message replaces the result.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.model.InternalCalcArgs;
import com.evtemex.tordarel.app.net.service.ServiceListener;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The domestic EMS rate: the form's names and the fees of the reply go into the arguments, then shown. */
class InternalEmsResponseCallback implements ServiceListener {
    private final CalcRatesResultUI ui;
    private final InternalCalcArgs args;

    InternalEmsResponseCallback(CalcRatesResultUI ui, InternalCalcArgs args) {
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
        // optString gives an empty string for any missing fee, never null.
        args.insureAmount = reply.optString("insureAmount");
        args.packageType = args.packageTypeName;
        args.basicFee = reply.optString("basicFee");
        args.rateDesc = reply.optString("rateDesc");
        ui.showInternalEms(args);
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ui.showNoResult(message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
