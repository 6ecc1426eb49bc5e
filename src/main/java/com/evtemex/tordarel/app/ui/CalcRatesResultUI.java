/*
 * Shows the result of a postage rate calculation. onCreate sets the layout and injects views, then
 * showResultByType reads the calcType and calculateArgs intent extras and routes to one of six
 * query methods. Each query method builds a ServiceRequest from the args and sends it through a
 * new ServiceClient with a type-specific response callback, which is given this activity and the
 * args. It then shows a loading dialog whose listener holds that same client. The public show
 * methods each reveal one result section and fill its text views from an args object, while
 * showNoResult hides the result view and shows a message panel instead.
 */
package com.evtemex.tordarel.app.ui;

import android.os.Bundle;
import android.view.View;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewHelper;
import com.evtemex.android.common.view.TextViewUtils;
import com.evtemex.android.common.view.ViewUtils;
import com.evtemex.tordarel.app.model.HkmctwCalcArgs;
import com.evtemex.tordarel.app.model.HkmctwGeijiArgs;
import com.evtemex.tordarel.app.model.InternalCalcArgs;
import com.evtemex.tordarel.app.model.InternalGeijiArgs;
import com.evtemex.tordarel.app.model.InternationalCalcArgs;
import com.evtemex.tordarel.app.model.InternationalGeijiArgs;
import com.evtemex.tordarel.app.net.service.ServiceClient;
import com.evtemex.tordarel.app.net.service.ServiceRequest;
import com.evtemex.tordarel.app.util.RequestFactory;
import com.talvilix.tordarel.android.R;

public class CalcRatesResultUI extends BaseActivity {
	/**
	 * Holds the calcType intent extra read in showResultByType; its value selects which query, and
	 * so which callback and result section, is used.
	 */
	public String calcType;
	public static InternalCalcArgs internalEmsArgs = null;
	public static InternationalCalcArgs internationalEmsArgs = null;
	public static HkmctwCalcArgs hkmctwEmsArgs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posttariff_result);
		// The layout is set and injected first because showResultByType immediately writes the
		// title and reveals views by id.
		ViewHelper.inject(this);
		this.showResultByType();
	}

	/**
	 * Swaps the result view for the no-result panel and shows the message text as given; being
	 * package-private, it is reachable from other classes in this package.
	 */
	void showNoResult(String noResultMessage) {
		ViewUtils.hide(this, R.id.postrates_calc_result_view);
		TextViewUtils.setText(this, R.id.modules_commons_result_no_result_text, noResultMessage);
		ViewUtils.show(this, R.id.modules_result_no_result);
	}

	/**
	 * Resolves a string resource id with getString and reuses showNoResult, so both paths produce
	 * the same panel.
	 */
	private void showMessageById(int noCargoMessage) {
		this.showNoResult(getString(noCargoMessage));
	}

	/**
	 * Reveals the internal section and copies each field of the args into it; values are set as
	 * given, with no formatting done here.
	 */
	public void showInternalGeiji(InternalGeijiArgs args) {
		ViewUtils.show(this, R.id.postrates_calc_result_internal);

		// Address parts are joined with "--": province A, city B, district C shows "A--B--C", and
		// a null part is printed as the text "null" by string concatenation.
		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_mailfrom,
				args.fromProvince + "--" + args.fromCity + "--" + args.fromDistrict);

		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_mailto,
				args.toProvince + "--" + args.toCity + "--" + args.toDistrict);

		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_packagetype, args.packageType);
		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_packageweight, args.packageWeight);
		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_basicfee, args.basicFee);
		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_registerfee, args.registerFee);
		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_insurefee, args.insureFee);
		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_totalamount, args.totalAmount);
		TextViewUtils.setText(this, R.id.postrates_calc_result_internal_ratedesc, args.rateDesc);
	}

	/**
	 * Unlike the internal section, the sender here is a fixed string resource and only the
	 * receiver, mailTo, comes from the args.
	 */
	public void showInternationalGeiji(InternationalGeijiArgs args) {
		ViewUtils.show(this, R.id.postrates_calc_result_international);
		TextViewUtils.setText(this, R.id.postrates_calc_result_international_mailfrom,
				R.string.postrates_calc_china);
		TextViewUtils.setText(this, R.id.postrates_calc_result_international_mailto, args.mailTo);
		TextViewUtils.setText(this, R.id.postrates_calc_result_international_packagetype, args.packageType);
		TextViewUtils.setText(this, R.id.postrates_calc_result_international_packageweight,
				args.packageWeight);
		TextViewUtils.setText(this, R.id.postrates_calc_result_international_basicfee, args.basicFee);
		TextViewUtils.setText(this, R.id.postrates_calc_result_international_ratedesc, args.rateDesc);
	}

	/**
	 * Same steps as showInternationalGeiji, with its own section and a different fixed sender
	 * string.
	 */
	public void showHkmctwGeiji(HkmctwGeijiArgs args) {
		ViewUtils.show(this, R.id.postrates_calc_result_hkmctw);
		TextViewUtils.setText(this, R.id.postrates_calc_result_hkmctw_mailfrom,
				R.string.postrates_calc_chinainside);
		TextViewUtils.setText(this, R.id.postrates_calc_result_hkmctw_mailto, args.mailTo);
		TextViewUtils.setText(this, R.id.postrates_calc_result_hkmctw_packagetype, args.packageType);
		TextViewUtils.setText(this, R.id.postrates_calc_result_hkmctw_packageweight, args.packageWeight);
		TextViewUtils.setText(this, R.id.postrates_calc_result_hkmctw_basicfee, args.basicFee);
		TextViewUtils.setText(this, R.id.postrates_calc_result_hkmctw_ratedesc, args.rateDesc);
	}

	/**
	 * This section shows an insured amount instead of the register, insure and total fees of
	 * showInternalGeiji, and has no rate description.
	 */
	public void showInternalEms(InternalCalcArgs args) {
		ViewUtils.show(this, R.id.postrates_calc_ems_result_internal);

		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_internal_mailfrom,
				args.fromProvince + "--" + args.fromCity + "--" + args.fromDistrict);

		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_internal_mailto,
				args.toProvince + "--" + args.toCity + "--" + args.toDistrict);

		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_internal_packagetype, args.packageType);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_internal_packageweight, args.packageWeight);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_internal_insureAmount, args.insureAmount);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_internal_basicfee, args.basicFee);
	}

	/**
	 * The sender comes from the args here, unlike showInternationalGeiji, while the receiver is
	 * the single mailTo string.
	 */
	public void showInternationalEms(InternationalCalcArgs args) {
		ViewUtils.show(this, R.id.postrates_calc_ems_result_international);

		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_international_mailfrom,
				args.fromProvince + "--" + args.fromCity + "--" + args.fromDistrict);

		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_international_mailto, args.mailTo);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_international_packagetype,
				args.packageType);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_international_packageweight,
				args.packageWeight);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_international_insureAmount,
				args.insureAmount);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_international_basicfee,
				args.basicFee);
	}

	public void showHkmctwEms(HkmctwCalcArgs args) {
		ViewUtils.show(this, R.id.postrates_calc_ems_result_hkmctw);

		// Gives the same "A--B--C" text as concatenation, but a null fromProvince makes the
		// StringBuilder constructor throw NullPointerException, while a null city or district is
		// appended as "null".
		StringBuilder fromAddr = new StringBuilder(args.fromProvince);
		fromAddr.append("--").append(args.fromCity).append("--").append(args.fromDistrict);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_hkmctw_mailfrom,
				fromAddr.toString());

		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_hkmctw_mailto, args.mailTo);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_hkmctw_packagetype, args.packageType);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_hkmctw_packageweight,
				args.packageWeight);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_hkmctw_insureAmount,
				args.insureAmount);
		TextViewUtils.setText(this, R.id.postrates_calc_ems_result_hkmctw_basicfee,
				args.basicFee);
	}

	/**
	 * Sets the title and back button, then dispatches on calcType; each branch casts the
	 * calculateArgs extra to the class it expects, so an extra of another type throws
	 * ClassCastException.
	 */
	private void showResultByType() {
		TextViewUtils.setText(this, R.id.modules_titlebar_title,
				R.string.postrates_calc_result_title);
		ViewUtils.show(this, R.id.modules_titlebar_button_left);
		calcType = getIntent().getStringExtra("calcType");
		// Calling equals on the literal keeps a missing extra (null calcType) from throwing; a
		// null or unknown value matches no branch, so no request is sent.
		if ("internal_geiji".equals(calcType)) {
			this.queryInternalGeiji((InternalGeijiArgs) getIntent()
					.getSerializableExtra("calculateArgs"));
		} else if ("international_geiji".equals(calcType)) {
			this.queryInternationalGeiji((InternationalGeijiArgs) getIntent()
					.getSerializableExtra("calculateArgs"));
		} else if ("hkmctw_geiji".equals(calcType)) {
			this.queryHkmctwGeiji((HkmctwGeijiArgs) getIntent()
					.getSerializableExtra("calculateArgs"));
		} else if ("internal_ems".equals(calcType)) {
			this.queryInternalEms((InternalCalcArgs) getIntent()
					.getSerializableExtra("calculateArgs"));
		} else if ("international_ems".equals(calcType)) {
			this.queryInternationalEms((InternationalCalcArgs) getIntent()
					.getSerializableExtra("calculateArgs"));
		} else if ("hkmctw_ems".equals(calcType)) {
			this.queryHkmctwEms((HkmctwCalcArgs) getIntent()
					.getSerializableExtra("calculateArgs"));
		}
	}

	/**
	 * Bound to the left title bar button that showResultByType makes visible; it finishes this
	 * activity.
	 */
	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View view) {
		finish();
	}

    /**
     * Every query method follows this order: build the request from the args, send it, then show
     * the loading dialog. requestContext and loadingContext are not declared in this class and
     * come from BaseActivity.
     */
    private void queryHkmctwGeiji(HkmctwGeijiArgs hkmctwGeijiArgs) {
        ServiceRequest request = RequestFactory.create(hkmctwGeijiArgs);
        // A new client is created for each query, so nothing is shared between requests.
        ServiceClient client = new ServiceClient(requestContext,
                "http://app.rates.example:9999/ms/services");
        client.send(request, new HkmctwGeijiResponseCallback(this,
                hkmctwGeijiArgs));
        // The dialog is shown after send returns, and its listener is handed the client that sent
        // this request.
        showLoadingDialog(R.string.modules_commons_tip_loading, this.loadingContext,
                new HkmctwGeijiLoadingListener(this, client));
    }

    private void queryHkmctwEms(HkmctwCalcArgs hkmctwCalcArgs) {
        ServiceRequest request = RequestFactory.create(hkmctwCalcArgs);
        ServiceClient client = new ServiceClient(requestContext,
                "http://app.rates.example:9999/ms/services");
        client.send(request, new HkmctwEmsResponseCallback(this,
                hkmctwCalcArgs));
        showLoadingDialog(R.string.modules_commons_tip_loading, loadingContext,
                new HkmctwEmsLoadingListener(this, client));
    }

    private void queryInternalGeiji(InternalGeijiArgs internalGeijiArgs) {
        ServiceRequest request = RequestFactory.create(internalGeijiArgs);
        ServiceClient client = new ServiceClient(requestContext,
                "http://app.rates.example:9999/ms/services");
        client.send(request, new InternalGeijiResponseCallback(this,
                internalGeijiArgs));
        showLoadingDialog(R.string.modules_commons_tip_loading, this.loadingContext,
                new InternalGeijiLoadingListener(this, client));
	}

    /**
     * Same steps as queryHkmctwEms, with the internal args, callback and listener.
     */
    private void queryInternalEms(InternalCalcArgs internalCalcArgs) {
        ServiceRequest request = RequestFactory.create(internalCalcArgs);
        ServiceClient client = new ServiceClient(requestContext,
                "http://app.rates.example:9999/ms/services");
        client.send(request, new InternalEmsResponseCallback(this,
                internalCalcArgs));
        showLoadingDialog(R.string.modules_commons_tip_loading, loadingContext,
                new InternalEmsLoadingListener(this, client));
    }

    private void queryInternationalGeiji(
            InternationalGeijiArgs internationalCalcArgs) {
        ServiceRequest request = RequestFactory.create(internationalCalcArgs);
        ServiceClient client = new ServiceClient(requestContext,
                "http://app.rates.example:9999/ms/services");
        client.send(request, new InternationalGeijiResponseCallback(this,
                internationalCalcArgs));
        showLoadingDialog(R.string.modules_commons_tip_loading, this.loadingContext,
                new InternationalGeijiLoadingListener(this, client));
    }

	/**
	 * Same steps again, with the international args, callback and listener.
	 */
	private void queryInternationalEms(InternationalCalcArgs internationalCalcArgs) {
        ServiceRequest request = RequestFactory.create(internationalCalcArgs);
        ServiceClient client = new ServiceClient(requestContext,
                "http://app.rates.example:9999/ms/services");
        client.send(request, new InternationalEmsResponseCallback(this,
                internationalCalcArgs));
        this.showLoadingDialog(R.string.modules_commons_tip_loading, this.loadingContext,
                new InternationalEmsLoadingListener(this, client));
	}
}
