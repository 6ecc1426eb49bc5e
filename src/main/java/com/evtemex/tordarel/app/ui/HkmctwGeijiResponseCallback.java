/*
 * Fills an HkmctwGeijiArgs for CalcRatesResultUI from the rate reply. The destination and package
 * type take the form's chosen names, the fee and description come from the reply, and
 * showHkmctwGeiji renders the result.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.model.HkmctwGeijiArgs;
import com.evtemex.tordarel.app.net.service.ServiceListener;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The Hong Kong, Macao, Taiwan letter/parcel rate: the form's names and the fees of the reply go into the arguments, then shown. */
class HkmctwGeijiResponseCallback implements ServiceListener {
    private final CalcRatesResultUI ui;
    private final HkmctwGeijiArgs args;

    HkmctwGeijiResponseCallback(CalcRatesResultUI ui, HkmctwGeijiArgs args) {
        this.ui = ui;
        this.args = args;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        // mailTo and packageType are overwritten with the names picked on the form, so the result
        // shows names.
        args.mailTo = args.areaName;
        args.packageType = args.packageTypeName;
        // A missing fee or description becomes an empty string, never null.
        args.basicFee = reply.optString("basicFee");
        args.rateDesc = reply.optString("rateDesc");
        ui.showHkmctwGeiji(args);
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ui.showNoResult(message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
