/*
 * Robolectric flows through the discount screens, built on HostFlow's helpers. Each test opens the
 * discount home from the host's home tab and waits until its list holds more than the category
 * bar. Row 0 of the home list is always that bar, so discounts start at row 1 and every count
 * includes it. Filter pickers open as popup windows, found as the application's latest popup, and
 * chosen cities and searches come back to the home through answer.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.evtemex.tordarel.app.model.CityInfo;
import com.evtemex.tordarel.app.ui.adapter.DiscountItem;
import com.talvilix.tordarel.android.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 16-21: the discount home, the filtered list, a discount and its order, my orders, cities, search. */
public class DiscountTest extends HostFlow {
    DiscountUI openDiscounts() {
        startHost();
        click(tab(), R.id.home_item_discount);
        DiscountUI home = (DiscountUI) follow();
        // More than one row means the discounts have loaded behind the category bar.
        waitUntil(() -> ((ListView) home.findViewById(R.id.discount_listview)).getAdapter().getCount() > 1);
        return home;
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    @Test
    public void theHomeShowsTheCitysDiscountsAndItsCategoriesOpenTheList() {
        DiscountUI home = openDiscounts();
        // The home opens on the default city.
        assertEquals("北京", text(home, R.id.discount_title_cityname));
        ListView listView = list(home, R.id.discount_listview);
        assertEquals(1 + 5, listView.getAdapter().getCount());      // the category bar, then 5 discounts
        click(home, R.id.discount_title_location);                   // literal id 2131427691
        assertEquals(CitiesUI.class.getName(), nextStartedForResult(home));
        click(home, R.id.discount_title_search);                     // literal id 2131427693
        assertEquals(DiscountSearchUI.class.getName(), nextStartedForResult(home));

        // The adapter builds the category bar, so its row view is fetched to reach the food
        // button.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.discount_navbar_meishi).performClick();
        DiscountListUI food = (DiscountListUI) follow();
        // Only two discounts fall in the food category.
        waitUntil(() -> food.listAdapter.getItems().size() == 2);
        assertEquals("美食", text(food, R.id.discount_list_filter_categories_tab_text));
    }

    static String nextStartedForResult(Activity caller) {
        // Reads which screen the caller started for a result without following it; nextStarted
        // then moves past that start.
        String cls = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent.getComponent().getClassName();
        nextStarted();
        return cls;
    }

    @Test
    public void theListFiltersByCategoryDistanceAndOrder() {
        // Sets the location the SDK will report before the home asks for it, so distances are
        // measured from this point.
        LocationClient.setLocation(new BDLocation(39.915, 116.404, "北京", "110000", "北京市东城区"));
        DiscountUI home = openDiscounts();
        home.requestLocation();
        // idle lets the location callback run before the list is opened.
        idle();
        // Opens the unfiltered list, all categories in default order, which holds all five
        // discounts.
        home.startListActivity(null, DiscountUI.allCategory, DiscountOrderBy.ORDERBY_DEFAULT);
        DiscountListUI list = (DiscountListUI) follow();
        waitUntil(() -> list.listAdapter.getItems().size() == 5);

        click(list, R.id.discount_list_filter_distance_tab);
        // The newest popup is the one the tab just opened.
        PopupWindow distance = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Shadows.shadowOf((ListView) distance.getContentView().findViewById(R.id.discount_list_filter_dist_listview)).performItemClick(2);
        waitUntil(() -> list.listAdapter.getItems().size() == 3);   // within 1 km
        assertEquals("1千米", text(list, R.id.discount_list_filter_distance_tab_text));

        click(list, R.id.discount_list_filter_orderby_tab);
        PopupWindow order = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Shadows.shadowOf((ListView) order.getContentView().findViewById(R.id.discount_list_filter_orderby_listview)).performItemClick(2);
        // The count is already 3, so the wait also checks the first id to be sure the list has
        // been reordered.
        waitUntil(() -> list.listAdapter.getItems().size() == 3 && ((DiscountItem) list.listAdapter.getItem(0)).info.idNo.equals("D001"));
        assertEquals("D003", ((DiscountItem) list.listAdapter.getItem(1)).info.idNo);   // by popularity

        click(list, R.id.discount_list_filter_categories_tab);
        PopupWindow categories = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The category popup has two lists, and picking in the top one fills the sub-category
        // list.
        ListView top = (ListView) categories.getContentView().findViewById(R.id.discount_list_filter_categories_category_listview);
        Shadows.shadowOf(top).performItemClick(1);                    // 美食: its sub-categories show
        ListView sub = (ListView) categories.getContentView().findViewById(R.id.discount_list_filter_categories_subcategory_listview);
        Shadows.shadowOf(sub).performItemClick(0);                    // 火锅
        // One discount remains with this sub-category.
        waitUntil(() -> list.listAdapter.getItems().size() == 1);
        assertEquals("火锅", text(list, R.id.discount_list_filter_categories_tab_text));
    }

    @Test
    public void aDiscountIsOrderedAfterLoginAndShowsInMyOrders() {
        DiscountUI home = openDiscounts();
        Shadows.shadowOf(list(home, R.id.discount_listview)).performItemClick(1);
        DiscountDetailUI detail = (DiscountDetailUI) follow();
        // The stars row shows once the detail data has loaded.
        waitUntil(() -> shown(detail, R.id.discount_detail_info_stars_row));
        assertEquals("老北京涮肉", text(detail, R.id.discount_detail_merchantname));
        assertTrue(shown(detail, R.id.discount_detail_info_transit_row));

        click(detail, R.id.discount_detail_ordernow);
        // Ordering before login is refused at once with a toast.
        assertEquals(detail.getString(R.string.login_please_login), toast());
        login(detail, "zhangsan", "abc123");
        // After login, the same button places the order and opens my orders.
        click(detail, R.id.discount_detail_ordernow);
        DiscountOrderListUI orders = (DiscountOrderListUI) follow();
        assertEquals(detail.getString(R.string.discount_order_success), toast());
        ListView list = list(orders, R.id.discount_orderlist_listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aCityIsChosenFromTheListOrByLocation() {
        DiscountUI home = openDiscounts();
        click(home, R.id.discount_title_location);
        CitiesUI cities = (CitiesUI) followForResult(home);
        ListView list = list(cities, R.id.discount_cities_listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1 + 3 + 5, list.getAdapter().getCount());      // located city, hot cities, all

        LocationClient.setLocation(new BDLocation(31.23, 121.48, "上海", "310000", "上海市黄浦区"));
        Shadows.shadowOf(list).performItemClick(0);                  // not located yet: locates
        // The first row gets its city once location finishes.
        waitUntil(() -> cities.cityAdapter.getItems().get(0).city != null);
        // A second click on the located row picks it and closes the picker.
        Shadows.shadowOf(list).performItemClick(0);
        answer(home, cities);
        waitUntil(() -> "上海".equals(text(home, R.id.discount_title_cityname)));
        // The home reloads for the new city, showing the category bar and one discount.
        waitUntil(() -> list(home, R.id.discount_listview).getAdapter().getCount() == 2);

        click(home, R.id.discount_title_location);
        CitiesUI search = (CitiesUI) followForResult(home);
        // Typing filters the city list without a search button, and one character here matches a
        // single city.
        type(search, R.id.topcities_search_input, "南");
        ListView found = list(search, R.id.discount_cities_listview);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("南京", ((CityInfo) search.cityAdapter.getItems().get(0).city).cityName);
    }

    @Test
    public void aCityWithoutDiscountsListsNoneOfTheOldCitys() {
        DiscountUI home = openDiscounts();
        click(home, R.id.discount_title_location);
        CitiesUI cities = (CitiesUI) followForResult(home);
        ListView found = list(cities, R.id.discount_cities_listview);
        waitUntil(() -> found.getAdapter() != null);
        type(cities, R.id.topcities_search_input, "南");
        waitUntil(() -> found.getAdapter().getCount() == 1);
        Shadows.shadowOf(found).performItemClick(0);
        answer(home, cities);
        // The city name and the no-result view must both show, which proves the old city's
        // discounts are gone.
        waitUntil(() -> "南京".equals(text(home, R.id.discount_title_cityname)) && shown(home, R.id.modules_result_no_result));
        assertEquals(1, list(home, R.id.discount_listview).getAdapter().getCount());   // the category bar only
    }

    @Test
    public void aSearchListsTheDiscountsWithItsKeywords() {
        DiscountUI home = openDiscounts();
        click(home, R.id.discount_title_search);
        DiscountSearchUI search = (DiscountSearchUI) followForResult(home);
        // Clearing leaves the input empty, so the first submit is refused with the input hint as a
        // toast.
        click(search, R.id.discount_search_bar_search_clear_button);
        search.submitSearch();
        assertEquals(search.getString(R.string.discount_search_bar_search_input_hint), toast());
        type(search, R.id.discount_search_bar_search_input, "西餐");
        // Typing brings the clear button back.
        assertTrue(shown(search, R.id.discount_search_bar_search_clear_button));
        search.submitSearch();
        // The search hands its keyword back to the home, which then opens the list.
        answer(home, search);
        DiscountListUI list = (DiscountListUI) follow();
        waitUntil(() -> list.listAdapter.getItems().size() == 1);
        // Only D002 matches the keyword.
        assertEquals("D002", ((DiscountItem) list.listAdapter.getItem(0)).info.idNo);
    }
}
