/*
 * Drives the post-office screens of the host app from the host's tab bar: the map of offices near
 * a location fix, the timeout when there is no fix, and the search by region that leads to a list,
 * an office's details and a map of that office. Each step clicks a control and casts the screen
 * that follow() returns to the expected activity class. Office data and images arrive
 * asynchronously, so the tests poll shown state with waitUntil before asserting. markers() counts
 * pins however the map groups them. pick() is the shared step for a single-level area picker, and
 * PostcodeTest and RatesTest call it too.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.talvilix.tordarel.android.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 4-7: offices near the user on the map, offices by region, an office's details and its map. */
public class OfficeTest extends HostFlow {
    /**
     * The location fix handed to LocationClient.setLocation by the tests that need a position.
     * withoutALocationFixTheSearchTimesOut never sets it.
     */
    private static final BDLocation DONGCHENG = new BDLocation(39.915, 116.404, "北京", "110000", "北京市东城区");

    /**
     * Adds up the item counts of every ItemizedOverlay on the map and counts every other overlay
     * as zero. The result is the number of pins however they are split across overlays. For
     * example, an overlay of 4 items plus one non-itemized overlay gives 4.
     */
    static int markers(MapView map) {
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            n += o instanceof ItemizedOverlay ? ((ItemizedOverlay<?>) o).size() : 0;
        }
        return n;
    }

    @Test
    public void nearbyOfficesShowOnTheMapAndAWiderRangeFindsMore() {
        LocationClient.setLocation(DONGCHENG);
        startHost();
        click(tab(), R.id.item_postofficemap);
        QOfficeMapResultUI ui = (QOfficeMapResultUI) follow();
        MapView map = (MapView) ui.findViewById(R.id.postoffice_query_map_mapview);
        // The nearby search answers asynchronously, so the test polls until the default range has
        // placed its 4 office pins.
        waitUntil(() -> markers(map) == 4);

        // Opens the range dialog and picks its second option, which widens the search. The dialog
        // is then dismissed by hand.
        click(ui, R.id.postoffice_query_map_action_setvia);
        dialog().findViewById(R.id.postoffice_query_map_setvia_two).performClick();
        dialog().dismiss();
        // The wider range must add exactly one office, taking the count from 4 to 5.
        waitUntil(() -> markers(map) == 5);

        // Takes the first item of the overlay at index 1 as the office to tap. This depends on
        // that overlay's position in the map's overlay list.
        OverlayItem office = ((ItemizedOverlay<?>) map.getOverlays().get(1)).getItem(0);
        Point at = map.toPixels(office.getPoint());
        // Sends a touch-up a few pixels above the pin's projected screen point. The test then
        // expects the marker title to show the office that the screen recorded as selected.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        assertEquals(ui.selectedOffice.officeName, text(ui, R.id.postoffice_query_result_map_markertitle_officename));
        // Tapping the title's content must start the details screen. Only the class named in the
        // started intent is checked.
        click(ui, R.id.postoffice_query_result_map_markertitle_content);
        assertEquals(PostOfficeDetailsUI.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutALocationFixTheSearchTimesOut() {
        startHost();
        click(tab(), R.id.item_postofficemap);
        QOfficeMapResultUI ui = (QOfficeMapResultUI) follow();
        // No fix is set, so the test advances the main looper's clock by 61 seconds. After that,
        // the location-failed tip must be the toast on screen.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ui.getString(R.string.postoffice_query_location_failed_tip), toast());
    }

    @Test
    public void officesByRegionListAndOpenTheirDetailsAndMap() {
        LocationClient.setLocation(DONGCHENG);
        startHost();
        click(tab(), R.id.item_postofficemap);
        Activity nearby = follow();
        // The title bar's right button on the nearby map leads to the search-by-region form.
        click(nearby, R.id.modules_titlebar_button_right);
        QOfficeUI query = (QOfficeUI) follow();

        // A search before any province is chosen is refused with the select-province tip, and no
        // result screen is followed.
        click(query, R.id.postoffice_query_search_button);
        assertEquals(query.getString(R.string.postoffice_query_tip_select_province), toast());
        pick(query, R.id.postoffice_query_arg_province_button, 0);   // 北京市 (by pinyin: BEIJING first)
        pick(query, R.id.postoffice_query_arg_city_button, 0);
        pick(query, R.id.postoffice_query_arg_county_button, 1);     // 东城区 (CHAOYANG, DONGCHENG)
        // The county text confirms that the picker's answer reached the form before the search
        // runs.
        assertEquals("东城区", text(query, R.id.postoffice_query_arg_county_textview));
        click(query, R.id.postoffice_query_search_button);
        QOfficeResultUI result = (QOfficeResultUI) follow();
        ListView list = (ListView) result.findViewById(R.id.postoffice_query_result_listview);
        // The result list has no adapter until the reply arrives, so the test waits for the
        // adapter before counting the 4 offices.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(4, result.officeItems.size());

        Shadows.shadowOf(list).performItemClick(0);
        PostOfficeDetailsUI details = (PostOfficeDetailsUI) follow();
        // Details load after the screen opens. postOffice stays null until they arrive, so the
        // text fields are read only after it is set.
        waitUntil(() -> details.postOffice != null);
        assertEquals("北京东城邮政营业厅", text(details, R.id.postoffice_query_details_officename_textview));
        assertEquals("010-65120001", text(details, R.id.postoffice_query_details_phone_textview));
        ImageView staticMap = (ImageView) details.findViewById(R.id.postoffice_query_details_address_staticmap);
        // The static map image is fetched separately. The wait ends once the image view holds a
        // BitmapDrawable.
        waitUntil(() -> staticMap.getDrawable() instanceof BitmapDrawable);

        // Tapping the address opens the single-office map. It must show exactly one pin at zoom
        // level 16.
        click(details, R.id.postoffice_query_details_address_textview);
        QOfficeMapUI officeMap = (QOfficeMapUI) follow();
        MapView map = (MapView) officeMap.findViewById(R.id.postoffice_query_map_mapview);
        assertEquals(1, markers(map));
        assertEquals(16, map.getZoomLevel());
    }

    /** Opens a one-area picker from the button and picks the row. */
    static void pick(Activity caller, int button, int row) {
        // The button starts the picker for a result, and followForResult ties the picker to the
        // caller so the choice can be returned.
        click(caller, button);
        QPccSingleUI picker = (QPccSingleUI) followForResult(caller);
        ListView list = (ListView) picker.findViewById(R.id.modules_cpcc_list);
        // The picker's rows load asynchronously, so the row is clicked only once the adapter is
        // set.
        waitUntil(() -> list.getAdapter() != null);
        Shadows.shadowOf(list).performItemClick(row);
        // answer hands the picker's result back to the caller. Only after this step does the
        // caller's form show the chosen area.
        answer(caller, picker);
    }
}
