/*
 * Calls the shop SDK's Async service classes as the shopping screens would, against a ShopServer
 * started before each test. call() finds the named listener setter, installs a Proxy that records
 * the Start, Success and Failure handlers, and runs getData. It then pumps the main looper until
 * an answer arrives. ok() also requires Success and returns the model. Within a test, calls build
 * on each other through the server's state. Cart contents, addresses, orders, payment status and
 * cards set by one call are read back by later ones, so their order matters.
 */
package com.norvavel.ule.api.service.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingAddCommentService;
import com.norvavel.ule.api.service.ShoppingPayBankService;
import com.norvavel.ule.api.service.baseservice;
import com.norvavel.ule.common.domain.*;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shop.ShopServer;

/**
 * The shop services as the shopping screens call them (their Async classes, the same arguments,
 * the listener set, getData) against the stand-in shop server: the request goes out, the Start
 * and then the Success or Failure handler fire on the main looper and the reply is read into the
 * model the screen reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopServicesTest {
    private ShopServer server;
    private String url;
    /**
     * The AppInfo and UserInfo are shared by every service call. setUp fills in the user id used
     * in the requests.
     */
    private final AppInfo app = new AppInfo();
    private final UserInfo user = new UserInfo();
    private DeviceInfo device;
    /**
     * The device-info JSON from setUp. Every service receives it as its base argument.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown. url points each service at it.
        server = ShopServer.start(0);
        url = server.url();
        user.userID = "u1001";
        user.userName = "Li Lei";
        device = new DeviceInfo(RuntimeEnvironment.getApplication());
        base = device.deviceinfojson();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sets a recording listener through the screen's setter, runs getData, waits for the answer. */
    private Object[] call(baseservice svc, String setter) throws Exception {
        // Slots: 0 is the handler name, 1 is its first argument (the request result), 2 is its
        // second argument (the model), and 3 becomes true once Start has fired.
        Object[] out = new Object[4];
        Method set = null;
        // Keeps the last public method with the setter's name and ignores parameter types. With no
        // match, set stays null.
        for (Method m : svc.getClass().getMethods()) {
            set = m.getName().equals(setter) ? m : set;
        }
        // The listener interface is the setter's single parameter type. The Proxy is built for
        // that interface.
        Class<?> type = set.getParameterTypes()[0];
        // Calls other than Start, Success and Failure are ignored. Returning null suits handlers
        // with no return value.
        set.invoke(svc, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getName().equals("Start")) {
                out[3] = true;
            } else if (m.getName().equals("Success") || m.getName().equals("Failure")) {
                out[0] = m.getName();
                out[1] = a[0];
                // Handlers called with one argument leave slot 2 null.
                out[2] = a.length > 1 ? a[1] : null;
            }
            return null;
        }));
        svc.getData();
        // Idles the main looper, where the handlers are posted, for up to 10 seconds, sleeping 5
        // ms between rounds. The loop stops as soon as Success or Failure records a name.
        for (long end = System.currentTimeMillis() + 10000; out[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The message names the setter, so the failing call can be identified.
        assertNotNull(setter + " got no answer", out[0]);
        return out;
    }

    @SuppressWarnings("unchecked")
    private <T extends ResultViewModle> T ok(baseservice svc, String setter) throws Exception {
        // Requires Success. The model is then cast to whatever type the caller assigns it to, so a
        // wrong type shows up as a ClassCastException at the call site.
        Object[] out = call(svc, setter);
        assertEquals("Success", out[0]);
        return (T) out[2];
    }

    @Test
    public void catalogueDetailAndComments() throws Exception {
        Object[] out = call(new AsyncShoppingItemsByListIdService(url, app, user, device, "prddetail&msgid=", "m1", base,
                "1001"), "setItemsByListIdServiceLinstener");
        // Start must have fired as well as the final handler.
        assertEquals(Boolean.TRUE, out[3]);
        ProductViewModle p = (ProductViewModle) out[2];
        assertEquals(0, p.returnCode);
        assertEquals("Porcelain tea set", p.listName);
        assertEquals(2, p.colors.size());
        assertEquals(3, p.itemInfos.size());
        assertEquals("118.00", ((PrdIteminfo) p.itemInfos.get(1)).salePrice);
        // An unknown listing, 999, still reaches Success. The server's error comes back as
        // returnCode 201 in the model, not as Failure.
        assertEquals(201, ((ResultViewModle) ok(new AsyncShoppingItemsByListIdService(url, app, user, device,
                "prddetail&msgid=", "m1", base, "999"), "setItemsByListIdServiceLinstener")).returnCode);

        ProductDetailListViewModle list = ok(new AsyncShoppingMutipleItemService(url, app, user, device, "&msgid=", "m1",
                base, "1001,1002,1003", 2, 3, "client", "", "", ""), "setMutipleItemServiceLinstener");
        // The ids 1001, 1002 and 1003 with arguments 2 and 3 give two listings, the first of them
        // 1002.
        assertEquals("1002", list.listInfos.get(0).listId + "");
        assertEquals(2, list.listInfos.size());
        SpecialZoneViewModle zones = ok(new AsyncShoppingGetSpecialZoneService(url, app, user, device, "famous&msgid=",
                "m1", base, "1", "1", "10"), "setGetSpecialZoneServiceLinstener");
        // The special-zone list has 2 zones. The first is Z2, which the next call opens.
        assertEquals("Z2", zones.indexInfo.get(0).recommendId);
        assertEquals("2", zones.total);
        ListingIndexViewModle zone = ok(new AsyncShoppingListingIndexGetService(url, app, user, device, "famous&msgid=",
                "m1", base, "Z2", "1", "0", "10"), "setListingIndexGetServiceLinstener");
        assertEquals(2, zone.total);
        assertEquals("Mountain honey", zone.listingIndexInfos.get(1).listingName);
        IndexViewModleV4 index = ok(new AsyncShoppingGetIndexService(url, app, user, "ppj", device, "clmID", "m1", base),
                "setGetIndexServiceLinstener");
        assertEquals(3, index.indexInfo.size());

        // a comment on a received order's product heads its listing's comments
        CommentsViewModle before = ok(new AsyncShoppingCommentQueryService(url, app, user, device, "feedback&msgid=", "m1",
                base, "1002", 1, 3), "setCommentQueryServiceLinstener");
        // Listing 1002 has one comment before the new one is added.
        assertEquals("1", before.totalCount);
        ResultViewModle added = ok(new AsyncShoppingAddCommentService(url, app, user, device, "comment&msgid=", "m1", base,
                new ShoppingAddCommentService.CommentInfo("100201", "Rice 5 kg", "u1001", "Li Lei", "Cooks well", "5", "4",
                        "3", "E101")), "setAddCommentServiceLinstener");
        assertEquals(0, added.returnCode);
        CommentsViewModle after = ok(new AsyncShoppingCommentQueryService(url, app, user, device, "feedback&msgid=", "m1",
                base, "1002", 1, 3), "setCommentQueryServiceLinstener");
        assertEquals("2", after.totalCount);
        // The count rises to 2, and the new comment comes first.
        assertEquals("Cooks well", after.commentInfo.get(0).commentContent);
    }

    @Test
    public void cartAndFavourites() throws Exception {
        // One session id from the device is used for every cart and favourites call, so they all
        // act on the same cart.
        String sid = device.getSessionID();
        // The empty cart still reaches Success, with returnCode 321.
        assertEquals(321, ((CartInfoViewModle) ok(new AsyncPLViewCartService(url, app, user, device, "&msgid=", "m1", base,
                "u1001", sid), "setPLViewCartServiceLinstener")).returnCode);
        ResultViewModle add = ok(new AsyncShoppingAddCartService(url, app, user, device, "prddetail&msgid=", "m1", base,
                "1001", "100101", "2", sid, "u1001", ""), "setAddCartServiceLinstener");
        assertEquals(0, add.returnCode);
        ok(new AsyncShoppingAddCartService(url, app, user, device, "prddetail&msgid=", "m1", base, "1002", "100201", "1",
                sid, "u1001", ""), "setAddCartServiceLinstener");
        // Item 100103 cannot be added, so call is used instead of ok. The model carries 9999, and
        // the request result's Config.URL is the add-to-cart API address.
        Object[] soldOut = call(new AsyncShoppingAddCartService(url, app, user, device, "prddetail&msgid=", "m1", base,
                "1001", "100103", "1", sid, "u1001", ""), "setAddCartServiceLinstener");
        assertEquals(9999, ((ResultViewModle) soldOut[2]).returnCode);
        assertEquals(ConstData.API_URL_addCart, ((httptaskresult) soldOut[1]).Config.URL);

        CartInfoViewModle cart = ok(new AsyncPLViewCartService(url, app, user, device, "&msgid=", "m1", base, "u1001", sid),
                "setPLViewCartServiceLinstener");
        assertEquals(3, cart.cartInfo.total);
        // Two of 100101 at 88.00 plus one of 100201 at 39.90 gives 176.00 + 39.90 = 215.90, from 3
        // pieces across 2 products.
        assertEquals("215.90", cart.cartInfo.totalPrice);
        assertEquals(2, cart.cartInfo.storeInfos.size());
        // The two items sit in two stores, and the first store has a promotion discount.
        assertTrue(cart.cartInfo.storeInfos.get(0).hasPromotionDisCount());
        assertEquals(2, cart.cartInfo.getAllCartCheckedProductCount());
        assertEquals(3, cart.cartInfo.getAllCartCheckedProductNum());

        // Cuts 100101 to one piece and removes 100201. That leaves 1 piece at 88.00.
        ok(new AsyncShoppingModifyCartService(url, app, user, device, "&msgid=", "m1", base, "1001", "100101", "1", sid,
                "u1001", ""), "setModifyCartServiceLinstener");
        ok(new AsyncShoppingDelCartService(url, app, user, device, "&msgid=", "m1", base, "1002", "100201", sid, "u1001",
                "", ""), "setDelCartServiceLinstener");
        cart = ok(new AsyncPLViewCartService(url, app, user, device, "&msgid=", "m1", base, "u1001", sid),
                "setPLViewCartServiceLinstener");
        assertEquals(1, cart.cartInfo.total);
        assertEquals("88.00", cart.cartInfo.totalPrice);

        ok(new AsyncShoppingAddFavoriteService(url, app, user, device, "prddetail&msgid=", "m1", base, "u1001", "1003",
                "100301", sid), "setAddFavoriteServiceLinstener");
        // Adding the same favourite a second time reaches Success but returns 9999.
        assertEquals(9999, ((ResultViewModle) ok(new AsyncShoppingAddFavoriteService(url, app, user, device,
                "prddetail&msgid=", "m1", base, "u1001", "1003", "100301", sid), "setAddFavoriteServiceLinstener")).returnCode);
        FavoriteQueryModle fav = ok(new AsyncShoppingFavoriteQueryService(url, app, user, device, "farivote&msgid=", "m1",
                base, "u1001", sid, 1, 10), "setFavoriteQueryServiceLinstener");
        assertEquals("1", fav.totalCount);
        assertEquals("58.00", fav.favoriteInfo.get(0).salPrice);
        ok(new AsyncShoppingDelFavoriteService(url, app, user, device, "farivote&msgid=", "m1", base, "u1001", "1003",
                "100301", sid), "setDelFavoriteServiceLinstener");
        // Deleting the only favourite brings the count back to "0".
        assertEquals("0", ((FavoriteQueryModle) ok(new AsyncShoppingFavoriteQueryService(url, app, user, device,
                "farivote&msgid=", "m1", base, "u1001", sid, 1, 10), "setFavoriteQueryServiceLinstener")).totalCount);
    }

    @Test
    public void addressesCouponsAndCheckout() throws Exception {
        Address a = new Address();
        a.userName = "Han Mei";
        a.phoneNumber = "13900000000";
        a.provinceName = "Beijing";
        a.userAddress = "2 West Road";
        // call is used, so the add-address reply is not required to be Success. Only the request's
        // URL is checked.
        Object[] added = call(new AsyncShoppingAddAddressService(url, app, user, device, "newaddress&msgid=", "m1", base, a),
                "setAddAddressServiceLinstener");
        assertEquals(ConstData.API_URL_addAddress, ((httptaskresult) added[1]).Config.URL);
        AddressListViewModle list = ok(new AsyncShoppingListAddressService(url, app, user, device, "address&msgid=", "m1",
                base, "u1001"), "setListAddressServiceLinstener");
        // The list then holds two addresses, with the one just added second.
        assertEquals(2, list.addressInfo.size());
        Address mine = list.addressInfo.get(1);
        ok(new AsyncShoppingSetDefAddService(url, app, user, device, "", "m1", base, "u1001", mine.addressId),
                "setSetDefAddServiceLinstener");
        // The changed street must come back through the default-address query. This shows that
        // both the set-default and the modify calls took effect.
        mine.userAddress = "3 West Road";
        ok(new AsyncShoppingModifyAddService(url, app, user, device, "newaddress&msgid=", "m1", base, mine),
                "setModifyAddServiceLinstener");
        AddressViewModle def = ok(new AsyncShoppingGetDefAddService(url, app, user, device, "orderconfirm&msgid=", "m1",
                base, "u1001"), "setGetDefAddServiceLinstener");
        assertEquals("3 West Road", def.addressInfo.userAddress);
        // Deletes address A1, the first of the two listed.
        ok(new AsyncShoppingDelAddService(url, app, user, device, "", "m1", base, "u1001", "A1"), "setDelAddServiceLinstener");

        // the cart's checked products, priced by store, with a coupon and postage, become orders
        OrderConfirmInfo confirm = ok(new AsyncShoppingOrderConfirmInfoService(url, app, user, device, "&msgid=", "m1",
                base, "100101:1001:1:88.00,100201:1002:1:39.90"), "setOnOrderConfirmInfoServiceLinstener");
        // Each entry is item id, listing id, count and price joined by colons, and entries are
        // joined by commas. 88.00 + 39.90 = 127.90.
        assertEquals("127.90", confirm.totalPrice);
        OrderConfirmInfo.orderInfo tea = confirm.orderInfo.get(0);
        assertEquals("10.00", tea.freightAmount);
        // The first store's entries are sent with the store id and the item. Coupon CP100001 is
        // offered, and the validity check marks it with status "1".
        SelectCouponInfo select = ok(new AsyncShoppingSelectCouponInfoService(url, app, user, device,
                "orderconfirm&msgid=", "m1", base, "S1#S1:100101:1:88.00;"), "setOnSelectCouponInfoServiceLinstener");
        assertEquals("CP100001", select.couponInfoArray.get(0).couponArray.get(0).couponCode);
        ResultCoupon valid = ok(new AsyncShoppingCheckCouponIsValidService(url, app, user, device, "orderconfirm&msgid=",
                "m1", base, "S1:100101:1:88.00", "CP100001"), "setcheckCouponValidServiceLinstener");
        assertEquals("1", valid.couponList.get(0).status);
        // The postage request joins the order's storeId, merchantId and shopItem with "#".
        PostageFee postage = ok(new AsyncShoppingOrderPLPostageFeeService(url, app, user, device, "paidorderlist&msgid=",
                "m1", base, tea.storeId + "#" + tea.merchantId + "#" + tea.shopItem, "Beijing"), "onPostageFeeServiceLinstener");
        assertEquals(1, postage.freightArray.size());
        assertEquals(0, ((ResultViewModle) ok(new AsyncShoppingSendSMSInfoService(url, app, user, device,
                "orderconfirm&msgid=", "m1", base, "13900000000", "post1", "yzyj"), "onSendSMSServiceLinstener")).returnCode);
        // The order is created with the default address and coupon S1:CP100001. It is split into 2
        // orders, the first for 88.00.
        createOrderPl created = ok(new AsyncShoppingCreatePLOrderService(url, app, user, device, "orderconfirm&msgid=", "m1",
                base, def.addressInfo, "0", "", "", "3", "pay1", "", "S1:CP100001", "yzyj", "100101:1,100201:1"),
                "oncreatePLOrderServiceLinstener");
        assertEquals(2, created.orderArray.size());
        assertEquals("88.00", created.orderArray.get(0).orderAmount);
        // The ids of both orders are joined by a comma into one combined order.
        OrderCombine combine = ok(new AsyncShoppingOrderCombineService(url, app, user, device, "paidorderlist&msgid=", "m1",
                base, created.orderArray.get(0).esc_orderid + "," + created.orderArray.get(1).esc_orderid),
                "setOnListOrdersCombineServiceLinstener");
        CombinOrderInfo info = ok(new AsyncShoppingCheckOrderCombineInfoService(url, app, user, device,
                "paidorderlist&msgid=", "m1", base, combine.combinOrderId), "setOnCheckCombineOrderDetailServiceLinstener");
        // The combined amount 137.90 is the 127.90 of goods plus the 10.00 freight.
        assertEquals("137.90", info.OrderAmount);
        assertEquals(2, info.OrderInfo.size());
        assertTrue(info.supportBuyType.contains("6:"));
    }

    @Test
    public void paymentsAnswerUnpaidUnlessSetPaidAndCards() throws Exception {
        Address home = new Address();
        home.userAddress = "1 Main Street";
        // Creates a single order for 100301 and combines it on its own. The card payments below
        // act on that combined order.
        createOrderPl created = ok(new AsyncShoppingCreatePLOrderService(url, app, user, device, "orderconfirm&msgid=", "m1",
                base, home, "0", "", "", "3", "pay1", "", "", "yzyj", "100301:1"), "oncreatePLOrderServiceLinstener");
        String order = created.orderArray.get(0).esc_orderid;
        String combined = ((OrderCombine) ok(new AsyncShoppingOrderCombineService(url, app, user, device,
                "paidorderlist&msgid=", "m1", base, order), "setOnListOrdersCombineServiceLinstener")).combinOrderId;

        assertEquals("150.00", ((UserBalanceInfo) ok(new AsyncShoppingUerBalanceInfoService(url, app, user, device,
                "paidorderlist&msgid=", "m1", base), "setOnUserBalanceInfoServiceLinstener")).uleCardBalance);
        // No payment password exists at first. After the store call, the same query reports one.
        assertTrue(!((ResultHaspwdModle) ok(new AsyncShoppingPayPwdExistService(url, app, user, device,
                "paidorderlist&msgid=", "m1", base, "u1001", "s"), "setPayPwdExistServiceLinstener")).isSetPaymentPwd);
        ok(new AsyncShoppingStorePayPwdService(url, app, user, device, "setulepaypassword&msgid=", "m1", base, "u1001",
                "pw", "s"), "setStorePayPwdServiceLinstener");
        assertTrue(((ResultHaspwdModle) ok(new AsyncShoppingPayPwdExistService(url, app, user, device,
                "paidorderlist&msgid=", "m1", base, "u1001", "s"), "setPayPwdExistServiceLinstener")).isSetPaymentPwd);

        // With the server not set to paid, paying by card and password returns 3001, and the order
        // stays at status "1".
        BindUleCardResult unpaid = ok(new AsyncShoppingUleCardBindPayService(url, app, user, device, "paidorderlist&msgid=",
                "m1", base, combined, "8800000000000001", "123456", ""), "setOnBindUleCardResultServiceLinstener");
        assertEquals(3001, unpaid.returnCode);
        assertEquals("1", server.orderStatus(order));
        // Once the server is set to paid, the second card payment pays 68.00 and moves the order
        // to status "2".
        server.setPaid(true);
        BindUleCardResult paid = ok(new AsyncShoppingBindUleCard2PayService(url, app, user, device, "paidorderlist&msgid=",
                "m1", base, combined, "8800000000000001"), "setOnBindUleCardResultServiceLinstener");
        assertEquals("PAY", paid.operateType);
        assertEquals("68.00", paid.amount);
        assertEquals("2", server.orderStatus(order));

        // bank card: a payment code, then a payment that needs the SMS code sent with it
        PostCardsModle banks = ok(new AsyncShoppingGetBankCardsService(url, app, user, device, "ordertopay&msgid=", "m1",
                base, "u1001"), "setGetBankCardsServiceLinstener");
        // The first bank card supplies the card id and number for the payment code. The payment
        // code carries the 68.00 amount and a serial number.
        PostCard card = (PostCard) banks.cardsInfo.get(0);
        BindPayCodeViewNewModle code = ok(new AsyncShoppingPostPayCodeNewService(url, app, user, device,
                "paybypostbankcard&msgid=", "m1", base, "u1001", order, card.cardId, "ch"), "setPostPayCodeNewServiceLinstener");
        assertEquals("68.00", code.amount);
        // A wrong SMS code sent with the serial number is refused with 3002.
        assertEquals(3002, ((ResultViewModle) ok(new AsyncShoppingPayBankService(url, app, user, device,
                "paybypostbankcard&msgid=", "m1", base, new ShoppingPayBankService.BankPayOrderInfo("u1001", order,
                card.cardId, code.amount, code.serialNoReq, "000000x", card.cardNo, "pw")), "setPayBankServiceLinstener"))
                .returnCode);
        // The code the server issued for that serial number lets the payment succeed with 0.
        assertEquals(0, ((ResultViewModle) ok(new AsyncShoppingPostPayNewService(url, app, user, device,
                "paybypostbankcard&msgid=", "m1", base, "u1001", code.amount, server.smsCode(code.serialNoReq),
                code.serialNoReq, card.cardNo, "pw"), "setPostPayNewServiceLinstener")).returnCode);
        // The UnionPay transaction number must end with the order id.
        assertTrue(((UnionPayTnViewModle) ok(new AsyncShoppingGetUinonPayTnService(url, app, user, device,
                "ordertopay&msgid=", "m1", base, "u1001", order, "ch", ""), "setGetUnionPayTnServiceLinstener")).tn
                .endsWith(order));

        // shop cards: bind one with its password, then read its balance
        assertEquals(1502, ((ResultViewModle) ok(new AsyncShoppingBindUleCardService(url, app, user, device,
                "ulecardbind&msgid=", "m1", base, "u1001", "8800000000000002", "000000"), "setBindUleCardServiceLinstener"))
                .returnCode);
        // Binding card 8800000000000002 with the wrong password 000000 returned 1502 in the call
        // just before. With 654321 it binds, so 2 cards are then listed.
        ok(new AsyncShoppingBindUleCardService(url, app, user, device, "ulecardbind&msgid=", "m1", base, "u1001",
                "8800000000000002", "654321"), "setBindUleCardServiceLinstener");
        CardsViewModle cards = ok(new AsyncShoppingGetCardsService(url, app, user, device, "ulecardlist&msgid=", "m1", base,
                "u1001", "1"), "setGetCardsServiceLinstener");
        assertEquals(2, cards.cardsInfo.size());
        CardsViewModle one = ok(new AsyncShoppingGetCardOverageService(url, app, user, device, "paybyulecard&msgid=", "m1",
                base, "u1001", "8800000000000001", "1"), "setGetCardOverageServiceLinstener");
        // 82.0 equals the 150.00 balance read earlier less the 68.00 paid with this card.
        assertEquals(82.0, one.cardsInfo.get(0).cardBalance, 0.001);
    }

    @Test
    public void ordersLogisticsAndPageViewLog() throws Exception {
        OrderListViewModle received = ok(new AsyncShoppingListOrdersService(url, app, user, device, "paidorderlist&msgid=",
                "m1", base, "u1001", 1, 10, "3", "", "", "client"), "setListOrdersServiceLinstener");
        // The orders with status "3" number one, and its first parcel's package id drives the
        // logistics query.
        assertEquals("1", received.orderInfo.order_count);
        Order.Delevery parcel = received.orderInfo.orders.get(0).delevery.get(0);
        LogisticsViewModle track = ok(new AsyncShoppingGetLogisticsService(url, app, user, device,
                "LogisticsStatusDetail&msgid=", "m1", base, "u1001", parcel.package_id), "setGetLogisticsServiceLinstener");
        // The parcel has three logistics steps, and the last one is "Received". The unknown
        // package P0 reaches Success with returnCode 507.
        assertEquals(3, track.packageInfo.logistics.size());
        assertEquals("Received", track.packageInfo.logistics.get(2).packageStatus);
        assertEquals(507, ((ResultViewModle) ok(new AsyncShoppingGetLogisticsService(url, app, user, device,
                "LogisticsStatusDetail&msgid=", "m1", base, "u1001", "P0"), "setGetLogisticsServiceLinstener")).returnCode);

        OrderNumbersModle counts = ok(new AsyncShoppingOrderNumersInfoService(url, app, user, device, "personal&msgid=",
                "m1", base, "client"), "setonListOrderNumbersInfoServiceLinstener");
        // One order is waiting to be signed for. The first order with status "2" is then read in
        // detail and confirmed.
        assertEquals(1, counts.numbersInfo.toSignOrderNum);
        String coming = ((OrderListViewModle) ok(new AsyncShoppingListOrdersService(url, app, user, device,
                "paidorderlist&msgid=", "m1", base, "u1001", 1, 10, "2", "", "", "client"), "setListOrdersServiceLinstener"))
                .orderInfo.orders.get(0).esc_orderid;
        BigOrderDetailViewModle detail = ok(new AsyncShoppingBigOrderService(url, app, user, device, "orderdetail&msgid=",
                "m1", base, "u1001", "w", coming), "setBigOrderServiceLinstener");
        assertEquals(1, detail.orderInfo.delevery.get(0).prd.get(0).product_num);
        ok(new AsyncShoppingListOrdersConfirmService(url, app, user, device, "paidorderlist&msgid=", "m1", base, coming),
                "onListOrdersConfirmServiceLinstener");
        // Confirming receipt moves the order to status "3" on the server.
        assertEquals("3", server.orderStatus(coming));

        // The page-view log has no listener and needs no looper pumping. The test polls the server
        // for up to about 2 seconds (400 × 5 ms).
        new AsyncShoppingUpLogService(url, app, user, device, "prddetail", "m1", base, "PrdDetail", device.getUUID(),
                "Cart", "0").getData();
        for (int i = 0; i < 400 && server.pageViews().isEmpty(); i++) {
            Thread.sleep(5);
        }
        assertEquals("PrdDetail", server.pageViews().get(0).get("viewName"));
    }

    @Test
    public void serverErrorReachesFailureAfterTheRetries() throws Exception {
        // uleapi.properties gives this service two retries: one failure is retried away...
        server.failNext(1);
        // The service is created after failNext is queued, so its first request meets the queued
        // failure.
        AsyncShoppingListingIndexGetService svc = new AsyncShoppingListingIndexGetService(url, app, user, device,
                "famous&msgid=", "m1", base, "Z1", "1", "0", "10");
        svc._delay = 10;
        // One failed attempt is absorbed by a retry, and zone Z1's listing count of 1 still
        // arrives as Success.
        assertEquals(1, ((ListingIndexViewModle) ok(svc, "setListingIndexGetServiceLinstener")).total);
        // ...three are not: the listener hears Failure with the server's status
        server.failNext(3);
        svc = new AsyncShoppingListingIndexGetService(url, app, user, device, "famous&msgid=", "m1", base, "Z2", "1", "0",
                "10");
        svc._delay = 10;
        Object[] out = call(svc, "setListingIndexGetServiceLinstener");
        assertEquals("Failure", out[0]);
        // The request result passed to Failure carries the server's 500 status.
        assertEquals(500, ((httptaskresult) out[1]).responseCode);
    }

    @Test
    public void cachedReplyIsServedFromTheCache() throws Exception {
        AsyncShoppingSpecialInfoService first = new AsyncShoppingSpecialInfoService(url, app, user, device,
                "orderlist&msgid=", "m1", base, "client");
        // The fresh reply is stored under the service's key in the database cache.
        ResultSpecialInfo fresh = ok(first, "setonResultSpecialInfoServiceLinstener");
        assertEquals("1002,1003", fresh.indexArray.get(0).listings);
        assertNotNull(DataDbCacheProvider.get(first.key));
        // with the server failing, the same request is answered from memory, then from the
        // database level once memory has dropped it
        server.failNext(100);
        // With 100 failures queued the server cannot answer, so this Success must come from the
        // cache.
        ResultSpecialInfo cached = ok(new AsyncShoppingSpecialInfoService(url, app, user, device, "orderlist&msgid=", "m1",
                base, "client"), "setonResultSpecialInfoServiceLinstener");
        assertEquals("Breakfast table", cached.indexArray.get(0).actTitle);
        // After the memory entry is removed, the reply comes from the database level, and the
        // memory entry is filled again.
        DataMemoryCacheProvider.remove(first.key);
        assertEquals(1, ((ResultSpecialInfo) ok(new AsyncShoppingSpecialInfoService(url, app, user, device,
                "orderlist&msgid=", "m1", base, "client"), "setonResultSpecialInfoServiceLinstener")).indexArray.size());
        assertNotNull(DataMemoryCacheProvider.get(first.key));
        // release() empties the database level, so a lookup with the same key finds nothing.
        DataDbCacheProvider.release();
        assertNull(DataDbCacheProvider.get(first.key));
    }
}
