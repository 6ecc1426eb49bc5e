/*
 * Drives the shop's browsing screens end to end under Robolectric, and each test starts from a
 * logged-in main intent. The first test goes from the home list into a brand zone and then its
 * product detail. There it adds the product and waits for the cart count, opens the comments and
 * the description and comes back from each with container.Back(), and finally goes to the cart.
 * The second test opens a topic from home. Lists are driven through tap, so every item click has
 * its effects processed before the next screen is looked up.
 */
package com.norvavel.ule.post.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.AdapterView;

import com.norvavel.ule.post.sdk.ui.wgt.Cart;
import com.norvavel.ule.post.sdk.ui.wgt.FamousItem;
import com.norvavel.ule.post.sdk.ui.wgt.FeedBack;
import com.norvavel.ule.post.sdk.ui.wgt.Index;
import com.norvavel.ule.post.sdk.ui.wgt.PrdDetail;
import com.norvavel.ule.post.sdk.ui.wgt.ProductDetail;
import com.norvavel.ule.post.sdk.ui.wgt.SpecialItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home, brand zones, topics, product detail, comments, description and the cart badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class BrowseJobsTest extends ShopTestBase {
	/**
	 * Clicks the item at position with no item view and with an id equal to the position. The
	 * idle() call after it lets the click's effects run before the caller looks for the next
	 * screen.
	 */
	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void zoneToProductDetailCommentsDescriptionAndCart() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		Index index = front(Index.class);
		waitShows(index, "Tea week");
		tap((AdapterView<?>) index.findViewById(R.id.famous_listview_com_norvavel_ule_android_lib), 0);
		FamousItem zone = front(FamousItem.class);
		waitShows(zone, "Porcelain tea set");
		tap((AdapterView<?>) zone.findViewById(R.id.famous_item_gv_com_norvavel_ule_android_lib), 0);
		PrdDetail detail = front(PrdDetail.class);
		waitShows(detail, "Porcelain tea set");
		waitShows(detail, "88.00");

		click(detail, R.id.prdDetail_toPay_btn_com_norvavel_ule_android_lib);
		// The badge count is polled with until rather than read once, since the add may not have
		// landed when the click returns.
		until("cart holds 1", () -> Main.cartNumber == 1);

		click(detail, R.id.prdDetail_userComment_lly_com_norvavel_ule_android_lib);
		waitShows(front(FeedBack.class), "Arrived well packed.");
		// Back leaves the comments so the detail screen is in front again. Each later click
		// fetches that screen afresh with front before using it.
		container.Back();
		click(front(PrdDetail.class), R.id.prdDetail_itemsInfo_lly_com_norvavel_ule_android_lib);
		front(ProductDetail.class);
		container.Back();
		click(front(PrdDetail.class), R.id.prdDetail_toCart_rt_com_norvavel_ule_android_lib);
		waitShows(front(Cart.class), "Porcelain tea set");
	}

	@Test
	public void topicToProducts() {
		start(loginIntent("com.norvavel.ule.post.sdk.ui_MAIN"));
		Index index = front(Index.class);
		waitShows(index, "Breakfast table");
		tap((AdapterView<?>) index.findViewById(R.id.special_listView_com_norvavel_ule_android_lib), 0);
		waitShows(front(SpecialItem.class), "Mountain honey");
		// After the topic opens, the container is expected to report a current view total of one.
		assertEquals(1, container.getCurrentViewTotal());
	}
}
