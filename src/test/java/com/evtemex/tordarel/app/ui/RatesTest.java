/*
 * Covers the area pickers, the postage calculator for domestic, international and Hong
 * Kong–Macao–Taiwan items, EMS rates, and the tariff page in the web screen. pickPlace walks the
 * three-level province, city and county picker. pickType chooses a package type. calculate submits
 * a form and returns the result screen only once it has finished loading. list() is the common
 * wait for any list whose rows come asynchronously. The postage test reuses a single form across
 * all three category tabs, so each part relies on the tab clicked just before it.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.talvilix.tordarel.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs 11-15: the area pickers, postage for letters and parcels, EMS rates, the tariff web page. */
public class RatesTest extends HostFlow {
    /**
     * Returns only once the list has an adapter, because rows arrive after the request answers.
     */
    static ListView list(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Province, city and county of the three-level picker, by row. */
    static void pickPlace(Activity caller, int button, int province, int city, int county) {
        click(caller, button);
        QPccMultiUI picker = (QPccMultiUI) followForResult(caller);
        // The same list is reused for the province, city and county rows, one level per pass.
        for (int row : new int[] {province, city, county}) {
            // The list is fetched again each pass, and list() waits until it has an adapter.
            ListView list = list(picker, R.id.modules_cpcc_list);
            // Keeps the adapter shown before the click so the wait below can tell when the next
            // level has replaced it.
            Object shown = list.getAdapter();
            Shadows.shadowOf(list).performItemClick(row);
            // A city or province click swaps in the next level's adapter. The county click
            // finishes the picker, which may leave the adapter unchanged, so isFinishing also ends
            // the wait. Without this wait the next pass could click rows of the level just left.
            waitUntil(() -> picker.isFinishing() || list.getAdapter() != shown);
        }
        answer(caller, picker);
    }

    static void pickType(Activity caller, int button, int row) {
        click(caller, button);
        Activity types = followForResult(caller);
        // The package-type screen lists its types asynchronously. The row is clicked once they are
        // shown and the choice is returned to the form.
        Shadows.shadowOf(list(types, R.id.postrates_calc_packagetype_listview)).performItemClick(row);
        answer(caller, types);
    }

    static CalcRatesResultUI calculate(Activity form, int button) {
        click(form, button);
        CalcRatesResultUI result = (CalcRatesResultUI) follow();
        // Waits for four things together: the result view is visible, calcType is set, a dialog
        // exists, and that dialog is no longer showing. Checking only visibility could read fees
        // before they are filled.
        waitUntil(() -> result.findViewById(R.id.postrates_calc_result_view).getVisibility() == android.view.View.VISIBLE
                && result.calcType != null && dialog() != null && !dialog().isShowing());
        return result;
    }

    @Test
    public void anAreaPickerListsFromTheServerThenFromTheLocalStore() {
        startHost();
        // Builds a country picker directly with the "countries" type. On this first run list()
        // must wait for the 5 rows to arrive.
        Activity first = Robolectric.buildActivity(QPccSingleUI.class,
                new android.content.Intent().putExtra("type", "countries")).setup().get();
        assertEquals(5, list(first, R.id.modules_cpcc_list).getAdapter().getCount());
        QPccSingleUI again = Robolectric.buildActivity(QPccSingleUI.class,
                new android.content.Intent().putExtra("type", "countries")).setup().get();
        // The second picker's list is read without any wait. Its 5 rows must already be there,
        // filled from what the first run stored.
        ListView stored = (ListView) again.findViewById(R.id.modules_cpcc_list);
        assertEquals(5, stored.getAdapter().getCount());   // at once: no request
        // The stored rows keep their pinyin order, so the first row is the one sorting first.
        assertEquals("AODALIYA", again.adapter.getItems().get(0).pinyin);
    }

    @Test
    public void postageForDomesticInternationalAndHongKongMacaoTaiwanItems() {
        startHost();
        click(tab(), R.id.item_posttariff);
        Activity category = follow();
        click(category, R.id.category_calculate_mailPacket);
        CalcRatesUI form = (CalcRatesUI) follow();

        pickPlace(form, R.id.postrates_calc_internal_arg_from, 0, 0, 1);   // 北京市 北京市 东城区
        assertEquals("北京市--北京市--东城区", text(form, R.id.postrates_calc_internal_arg_fromvalue_textview));
        pickPlace(form, R.id.postrates_calc_internal_arg_to, 0, 0, 0);     // 北京市 北京市 朝阳区
        pickType(form, R.id.postrates_calc_internal_arg_packtype, 3);      // 包裹
        // A 2.5 kg parcel insured for 100 gives a basic fee of 12.00 and a total of 13.00, so the
        // other charges add 1.00 here.
        type(form, R.id.postrates_calc_internal_arg_packageweight, "2.5");
        type(form, R.id.postrates_calc_internal_arg_insurefee, "100");
        CalcRatesResultUI internal = calculate(form, R.id.postrates_calc_button_calc);
        assertEquals("12.00", text(internal, R.id.postrates_calc_result_internal_basicfee));
        assertEquals("13.00", text(internal, R.id.postrates_calc_result_internal_totalamount));

        // Switching to the international tab reuses the same form, so the earlier domestic inputs
        // are not re-entered.
        click(form, R.id.postrates_calc_category_international);
        OfficeTest.pick(form, R.id.postrates_calc_international_arg_to, 2);   // AODALIYA DEGUO MEIGUO: 美国
        pickType(form, R.id.postrates_calc_international_arg_packtype, 2);   // 航空包裹: asks the limit
        // Choosing air parcel makes the form fetch a weight limit. The label can only be checked
        // once maxWeight is set.
        waitUntil(() -> form.internationalArgs.maxWeight != null);
        assertEquals("最大重量30.0千克", text(form, R.id.postrates_calc_international_packageWeight_limit));
        // 40 kg is over the 30 kg limit, so the calculation is refused with the over-weight toast
        // and no result screen opens.
        type(form, R.id.postrates_calc_international_arg_packageweight, "40");
        click(form, R.id.postrates_calc_button_calc);
        assertEquals(form.getString(R.string.postrates_calc_tip_overmaxweight), toast());
        // 3 kg is within the limit. The result names the destination and shows a basic fee of
        // 420.00.
        type(form, R.id.postrates_calc_international_arg_packageweight, "3");
        CalcRatesResultUI international = calculate(form, R.id.postrates_calc_button_calc);
        assertEquals("美国", text(international, R.id.postrates_calc_result_international_mailto));
        assertEquals("420.00", text(international, R.id.postrates_calc_result_international_basicfee));

        // The Hong Kong–Macao–Taiwan tab has its own picker and type list. For a 1 kg parcel to
        // the first region the basic fee is 60.00.
        click(form, R.id.postrates_calc_category_hkmctw);
        OfficeTest.pick(form, R.id.postrates_calc_hkmctw_arg_to, 0);         // 香港, 澳门, 台湾: 香港
        pickType(form, R.id.postrates_calc_hkmctw_arg_packtype, 2);          // 包裹
        type(form, R.id.postrates_calc_hkmctw_arg_packageweight, "1");
        CalcRatesResultUI hkmctw = calculate(form, R.id.postrates_calc_button_calc);
        assertEquals("香港", text(hkmctw, R.id.postrates_calc_result_hkmctw_mailto));
        assertEquals("60.00", text(hkmctw, R.id.postrates_calc_result_hkmctw_basicfee));
    }

    @Test
    public void emsRatesDependOnDistanceAndInsurance() {
        startHost();
        click(tab(), R.id.item_posttariff);
        Activity category = follow();
        click(category, R.id.category_calculate_ems);
        CalcRatesEMSUI form = (CalcRatesEMSUI) follow();
        pickPlace(form, R.id.postrates_calc_ems_internal_arg_arr, 0, 0, 1);     // 北京 东城区
        pickPlace(form, R.id.postrates_calc_ems_internal_arg_place, 2, 0, 0);   // 上海 黄浦区
        pickType(form, R.id.postrates_calc_ems_internal_arg_packagetype, 0);    // 文件
        // A 1.2 kg document insured for 200 gives an insurance amount of 2.00 and a basic fee of
        // 47.00 between the two picked places.
        type(form, R.id.postrates_calc_ems_internal_arg_packageweight, "1.2");
        type(form, R.id.postrates_calc_ems_internal_arg_insurefee, "200");
        CalcRatesResultUI result = calculate(form, R.id.postrates_calc_ems_calculate_button);
        assertEquals("2.00", text(result, R.id.postrates_calc_ems_result_internal_insureAmount));
        assertEquals("47.00", text(result, R.id.postrates_calc_ems_result_internal_basicfee));
    }

    @Test
    public void theTariffPageOpensInTheWebScreen() {
        startHost();
        click(tab(), R.id.item_posttariff);
        Activity category = follow();
        click(category, R.id.category_calculate_tariffquery);
        WebUI web = (WebUI) follow();
        // The tariff choice opens the web screen, and its WebView must have loaded the tariff page
        // address.
        assertEquals("https://app.example/site/tariff.html", Shadows.shadowOf(web.webView).getLastLoadedUrl());
        // The web screen's intent carries no "none" extra.
        assertNull(web.getIntent().getStringExtra("none"));
    }
}
