/*
 * Exercises the subscription plug-in's screens under Robolectric against its stub server. Some
 * tests build single activities with a session taken from login(). Others, run under the host's
 * POApp, go through the host's own start and login first. Starting, resolving and answering
 * activities is done by hand: open resolves an intent through the manifest and builds the
 * activity, next takes the oldest recorded start, and answer hands a finished screen's result to
 * its caller, then settles. State shared between steps lives in the UserSession singleton, the
 * static FirstActivity.goodsList and the cart database.
 */
package com.veltelio.android.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtemex.android.util.codec.TokenEncoder;
import com.evtemex.tordarel.app.ui.LoginUI;
import com.talvilix.tordarel.android.start.ShadowSdkSandboxActivityAuthority;
import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.ui.activity.Addr_add_activity;
import com.veltelio.android.subscription.ui.activity.Addr_manage_activity;
import com.veltelio.android.subscription.ui.activity.CartActivity;
import com.veltelio.android.subscription.ui.activity.FillOrderActivity;
import com.veltelio.android.subscription.ui.activity.FirstActivity;
import com.veltelio.android.subscription.ui.activity.MagazineDetailActivity;
import com.veltelio.android.subscription.ui.activity.MainActivity;
import com.veltelio.android.subscription.ui.activity.MyAccountActivity;
import com.veltelio.android.subscription.ui.activity.MyBroadcastReceiver;
import com.veltelio.android.subscription.ui.activity.MyOrderActivity;
import com.veltelio.android.subscription.ui.activity.OrderDetailActivity;
import com.veltelio.android.subscription.ui.activity.SearchActivity;
import com.veltelio.android.subscription.ui.activity.SpecialActivity;
import com.veltelio.android.subscription.ui.activity.SpecialDetailActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import subscription.SubscriptionServer;

/** The subscription plug-in's jobs against its stand-in server (stubs/server/subscription). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowSdkSandboxActivityAuthority.class)
public class SubscriptionJobsTest {
    /**
     * The application of the current test, which is POApp for the tests configured with it and a
     * plain Application otherwise.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // The stub server is started before every test; the catalogue counts, search hits and
        // order answers asserted below are its data.
        SubscriptionServer.start();
    }

    /** The extras the host's Home tile (or its LOGIN answer) gives the plug-in for user U1001. */
    private static Intent login() {
        // These extras are used both as the plug-in's start intent and for UserSession.init; Uid
        // U1001 and LoginToken T1 are the values the tests later check for.
        return new Intent("com.veltelio.android.subscription_MAIN").putExtra("Uid", "U1001").putExtra("LoginToken", "T1")
                .putExtra("ExtUid", "E1001").putExtra("Sign", "S").putExtra("Mobile", "13800138000");
    }

    /**
     * Only a BindException is ignored; any other failure to start the server still fails the test.
     */
    private static void hostServer() throws Exception {
        try {
            loopback.HostServer.start();
        } catch (java.net.BindException e) {
            // another test's copy of the host's server (another sandbox or run) already answers
        }
    }

    /** Lets the tasks' replies arrive and their results run. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 50 ms sleep followed by draining the main looper, about 1 s in all.
        // Background replies land during the sleeps and their results run during the drains. A
        // reply that takes longer shows up only at a later settle.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the screen has no view with that id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The database and its tables are created first so that addToCart finds them. The item has a
     * count of 1 and belongs to uid U1001, the user from login().
     */
    private void cartWith(String pressCode, String name, String money) throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.createDatabase();
        db.createTables();
        HashMap<String, String> item = new HashMap<String, String>();
        String[][] values = { { "pressCode", pressCode }, { "pressName", name }, { "businessMoney", money }, { "year", "2025" },
                { "validYears", "2025,2026" }, { "itemCount", "1" }, { "issueCount", "24" }, { "startDate", "2025-01-01" },
                { "endDate", "2025-12-31" }, { "uid", "U1001" } };
        for (String[] v : values) {
            item.put(v[0], v[1]);
        }
        MagazineDetailActivity.addToCart(item, app);
    }

    /**
     * The map that an address book returns under "addr_map"; its detailAddress is what the order
     * detail is later checked for.
     */
    private static HashMap<String, String> address(Activity a) {
        HashMap<String, String> map = new HashMap<String, String>();
        String[][] values = { { "userAddressId", "A1" }, { "name", "张三" }, { "tel", "13800138000" }, { "provinceName", "北京市" },
                { "cityName", "北京市" }, { "countyName", "东城区" }, { "detailAddress", "东长安街1号" } };
        for (String[] v : values) {
            map.put(v[0], v[1]);
        }
        return map;
    }

    /**
     * MainActivity is started directly with the login extras, without the host's start.
     */
    @Test
    public void catalogueDetailCartAndSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
        settle();
        // After settle the catalogue list holds the six presses the stub server lists.
        assertEquals(6, FirstActivity.goodsList.getAdapter().getCount());

        // Row 2 of the catalogue is the press 读者, as the next assertion shows.
        Shadows.shadowOf(FirstActivity.goodsList).performItemClick(2);
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("读者", ((HashMap) detail.getSerializableExtra("para")).get("pressName"));
        MagazineDetailActivity page = Robolectric.buildActivity(MagazineDetailActivity.class, detail).setup().get();
        page.findViewById(R.id.btn_add_cart).performClick();
        settle();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // Adding to the cart updates the badge on the plug-in's main screen as well as showing a
        // toast.
        assertEquals("1", text(main, R.id.cart_num));

        ((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
        // Checking a tab's radio button shows that tab's activity in the main screen's
        // LocalActivityManager, under the id used here. One press at 144.00 gives the total
        // ￥144.00.
        CartActivity cart = (CartActivity) main.getLocalActivityManager().getActivity("CartActivity");
        assertEquals("￥144.00", text(cart, R.id.cart_list_total));

        ((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        SearchActivity search = (SearchActivity) main.getLocalActivityManager().getActivity("SearchActivity");
        ((EditText) search.findViewById(R.id.deal_search_txt)).setText("参考");
        // The keyword 参考 matches exactly one press; an unknown keyword gives no list, only a
        // toast.
        search.findViewById(R.id.deal_search_go_btn).performClick();
        settle();
        assertEquals(1, ((ListView) search.findViewById(R.id.search_list)).getAdapter().getCount());
        ((EditText) search.findViewById(R.id.deal_search_txt)).setText("没有这份报");
        search.findViewById(R.id.deal_search_go_btn).performClick();
        settle();
        assertEquals("没有找到相关报刊", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderNeedsAnAddressAndAddressesAValidPhone() throws Exception {
        // The activity passed to init is built but never set up; init only needs it together with
        // the login extras.
        UserSession.init(Robolectric.buildActivity(Activity.class).get(), login());
        cartWith("2-5", "读者", "144.00");
        Intent order = new Intent(app, FillOrderActivity.class).putExtra("totalAmount", "￥144.00")
                .putStringArrayListExtra("pressCodes", new ArrayList<String>(Arrays.asList("2-5")));
        FillOrderActivity fill = Robolectric.buildActivity(FillOrderActivity.class, order).setup().get();
        // Submitting before an addressee is chosen only shows a toast, and no payment screen is
        // started.
        fill.findViewById(R.id.fill_order_submit).performClick();
        settle();
        assertEquals("请先确定收报人信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(fill).getNextStartedActivity());

        // action_type 0 opens an empty form for a new address.
        Addr_add_activity form = Robolectric.buildActivity(Addr_add_activity.class, new Intent().putExtra("action_type", 0)).setup().get();
        ((EditText) form.findViewById(R.id.addr_user_name)).setText("王五");
        ((EditText) form.findViewById(R.id.addr_user_tel)).setText("1380013");
        ((EditText) form.findViewById(R.id.addr_user_info)).setText("东四北大街5号");
        // A seven-digit phone number such as 1380013 is rejected with a toast, and the form stays
        // open.
        form.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void orderWithAnAddressIsSubmittedPaidAndListed() throws Exception {
        UserSession.init(Robolectric.buildActivity(Activity.class).get(), login());
        cartWith("1-19", "参考消息", "288.00");
        Intent order = new Intent(app, FillOrderActivity.class).putExtra("totalAmount", "￥288.00")
                .putStringArrayListExtra("pressCodes", new ArrayList<String>(Arrays.asList("1-19")));
        FillOrderActivity fill = Robolectric.buildActivity(FillOrderActivity.class, order).setup().get();
        fill.findViewById(R.id.fill_order_addressee_rl).performClick();
        // The addressee row opens the address book for a result; the test answers for it directly
        // with address() instead of running the book.
        Intent book = Shadows.shadowOf(fill).getNextStartedActivity();
        assertEquals(Addr_manage_activity.class.getName(), book.getComponent().getClassName());
        Shadows.shadowOf(fill).receiveResult(book, Activity.RESULT_OK, new Intent().putExtra("addr_map", address(fill)));
        settle();
        // Once an address arrives, the order is sent, and after settle the payment screen is
        // started with the amount. replace strips ".00" so that "288" matches whether the amount
        // has decimals or not.
        Intent pay = Shadows.shadowOf(fill).getNextStartedActivity();
        assertEquals("288", pay.getStringExtra("amount").replace(".00", ""));

        // the payment service answers unpaid: the orders open on the unpaid ones
        Shadows.shadowOf(fill).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("PAY_RESULT", "{\"ResultCode\":\"000001\",\"ResultDesc\":\"未支付\"}"));
        // After an unpaid answer the order list is started with status "1", the unpaid orders.
        Intent orders = Shadows.shadowOf(fill).getNextStartedActivity();
        assertEquals("1", orders.getStringExtra("status"));
        MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class, orders).setup().get();
        settle();
        ListView rows = (ListView) list.findViewById(R.id.my_order_list_view);
        // The one order listed is the one just placed; its detail is opened with the same order
        // number the payment screen received.
        assertEquals(1, rows.getAdapter().getCount());
        Shadows.shadowOf(rows).performItemClick(0);
        Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(pay.getStringExtra("orderNo"), detail.getStringExtra("orderNo"));
        OrderDetailActivity page = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        settle();
        assertEquals("未支付", text(page, R.id.order_detail_item_status));
        assertTrue(text(page, R.id.order_detail_address_info).contains("东长安街1号"));
    }

    @Test
    public void loginFromThePlugin() throws Exception {
        // The user is logged out first, so the address book cannot list addresses and asks the
        // host to log in instead.
        UserSession.handleLogout(app, null);
        hostServer();
        // The host's app list from the stub data file is stored before the address book opens and
        // asks for a login.
        com.evtemex.tordarel.app.db.AppRepository.saveApps(new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/host-data.json")), StandardCharsets.UTF_8)).getJSONArray("apps"), app);
        Addr_manage_activity book = Robolectric.buildActivity(Addr_manage_activity.class).setup().get();
        Intent ask = Shadows.shadowOf(book).getNextStartedActivity();
        assertEquals("com.talvilix.tordarel.android.action.LOGIN", ask.getAction());

        // The login request is implicit, so the test gives it LoginUI as its component and keeps
        // the request's extras.
        LoginUI login = Robolectric.buildActivity(LoginUI.class,
                new Intent(ask).setComponent(new ComponentName(app, LoginUI.class))).setup().get();
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_password)).setText("abc123");
        // The host's stub server accepts the account zhangsan with password abc123, as the later
        // uid U1001 shows.
        login.findViewById(com.talvilix.tordarel.android.R.id.login_submit).performClick();
        settle();
        assertTrue(login.isFinishing());
        // The login's result goes back to the address book under the original request, after which
        // the book loads the user's one address.
        Shadows.shadowOf(book).receiveResult(ask, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
        settle();
        assertEquals("U1001", UserSession.getInstance(app).getUid());
        assertEquals(1, ((ListView) book.findViewById(R.id.addrlist)).getAdapter().getCount());
    }

    /** The host's start: SplashUI, MainUI's Home tile 报刊订阅, the host's login, the tile again: the plug-in. */
    private MainActivity fromHostStart() throws Exception {
        // Runs the host's start, then opens the plug-in from the Home tile. SplashUI is polled up
        // to 50 times, each a 50 ms sleep and a 200 ms clock advance, for the screen it starts
        // next. The first tile click, while logged out, asks for the host's login. After the login
        // answers, the Home tab is pressed again and the tile is clicked in the then current
        // activity, which starts the plug-in's MAIN action.
        hostServer();
        com.evtemex.tordarel.app.ui.SplashUI splash = Robolectric.buildActivity(com.evtemex.tordarel.app.ui.SplashUI.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        com.evtemex.tordarel.app.ui.MainUI host = Robolectric.buildActivity(com.evtemex.tordarel.app.ui.MainUI.class, next).setup().get();
        settle();
        // The Home screen is the activity the host's LocalActivityManager currently shows.
        Activity home = host.getLocalActivityManager().getCurrentActivity();
        home.findViewById(com.talvilix.tordarel.android.R.id.item_bkdy).performClick();
        Intent ask = Shadows.shadowOf(host).getNextStartedActivity();
        LoginUI login = Robolectric.buildActivity(LoginUI.class, ask).setup().get();
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_password)).setText("abc123");
        login.findViewById(com.talvilix.tordarel.android.R.id.login_submit).performClick();
        settle();
        // The login's result is handed to the host under the request it made, so the host is
        // logged in for the tile's second click.
        Shadows.shadowOf(host).receiveResult(ask, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
        host.findViewById(com.talvilix.tordarel.android.R.id.modules_commons_navigation_homepage_tab).performClick();
        host.getLocalActivityManager().getCurrentActivity().findViewById(com.talvilix.tordarel.android.R.id.item_bkdy).performClick();
        Intent tile = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals("com.veltelio.android.subscription_MAIN", tile.getAction());
        MainActivity plugin = Robolectric.buildActivity(MainActivity.class, tile).setup().get();
        settle();
        // The queue of recorded starts is cleared so that later next() calls see only the starts
        // the test itself causes.
        Shadows.shadowOf(app).clearNextStartedActivities();
        return plugin;
    }

    /** Starts what the intent asks for, as the manifest resolves it (nothing declared for it fails). */
    private Activity open(Intent intent) throws Exception {
        // Resolving through the package manager uses the manifest's intent filters, so an implicit
        // intent opens whatever activity declares its action. An intent that nothing takes fails
        // here with that intent in the message.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity takes " + intent, info);
        // The copy keeps the action and extras and only adds the resolved class, so the built
        // activity sees the request as sent.
        Intent explicit = new Intent(intent).setClassName(app, info.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), explicit).setup().get();
    }

    /** The next activity started (for a result or not), started. */
    private Activity next() throws Exception {
        // Takes the oldest start recorded for the application, whichever screen made it, and opens
        // it.
        return open(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** Hands a finished screen's answer to the one that asked for it with the request. */
    private static void answer(Activity caller, Intent request, Activity child) throws InterruptedException {
        // The child must already have finished; its result code and data then go to the caller
        // under the original request, and the caller's follow-up work is settled.
        assertTrue(child.isFinishing());
        Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        settle();
    }

    /** Opens a catalogue press's detail and adds it to the cart. */
    private void addToCart(MainActivity plugin, String pressName) throws Exception {
        ((RadioButton) plugin.findViewById(R.id.radio_button1)).setChecked(true);
        // The catalogue tab is selected, then rows are clicked from the top until a started detail
        // names the wanted press. Details of other presses are taken from the queue and dropped.
        // The loop has no bound of its own, so the name must be among the catalogue's rows.
        Intent detail = null;
        for (int i = 0; detail == null || !pressName.equals(((HashMap) detail.getSerializableExtra("para")).get("pressName")); i++) {
            Shadows.shadowOf(FirstActivity.goodsList).performItemClick(i);
            detail = Shadows.shadowOf(app).getNextStartedActivity();
        }
        // The detail intent is resolved and opened as the manifest declares it, then its add
        // button is pressed.
        open(detail).findViewById(R.id.btn_add_cart).performClick();
        settle();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = com.evtemex.tordarel.app.POApp.class)
    public void homeTileStartsThePluginWithTheHostsLogin() throws Exception {
        fromHostStart();
        // The plug-in's session carries the uid of the host's login, and the catalogue has loaded
        // its six presses.
        assertEquals("U1001", UserSession.getInstance(app).getUid());
        assertEquals(6, FirstActivity.goodsList.getAdapter().getCount());
    }

    @Test
    @Config(application = com.evtemex.tordarel.app.POApp.class)
    public void newAddressWithItsRegionFromTheWheels() throws Exception {
        MainActivity plugin = fromHostStart();
        ((RadioButton) plugin.findViewById(R.id.radio_button5)).setChecked(true);
        // The fifth tab shows MoreActivity, whose address-management entry opens the address book.
        plugin.getLocalActivityManager().getActivity("MoreActivity").findViewById(R.id.more_addressmanage).performClick();
        Addr_manage_activity book = (Addr_manage_activity) next();
        settle();
        // The count is taken after settle, once the book has loaded the user's addresses from the
        // server.
        int before = ((ListView) book.findViewById(R.id.addrlist)).getAdapter().getCount();
        book.findViewById(R.id.btn_right).performClick();
        Intent ask = Shadows.shadowOf(app).getNextStartedActivity();
        Addr_add_activity form = (Addr_add_activity) open(ask);
        // The city field opens a dialog; pressing its positive button without turning the wheels
        // takes the region shown below.
        form.findViewById(R.id.addr_user_city).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("北京 北京市 东城区", text(form, R.id.addr_user_city));
        ((EditText) form.findViewById(R.id.addr_user_name)).setText("王五");
        ((EditText) form.findViewById(R.id.addr_user_tel)).setText("13900139000");
        ((EditText) form.findViewById(R.id.addr_user_info)).setText("东四北大街5号");
        form.findViewById(R.id.btn_right).performClick();
        settle();
        // Saving must have finished the form; its result then goes back to the book, which lists
        // one address more.
        answer(book, ask, form);
        assertEquals(before + 1, ((ListView) book.findViewById(R.id.addrlist)).getAdapter().getCount());
    }

    @Test
    @Config(application = com.evtemex.tordarel.app.POApp.class)
    public void orderIsPaidThroughThePaymentScreen() throws Exception {
        MainActivity plugin = fromHostStart();
        addToCart(plugin, "读者");
        ((RadioButton) plugin.findViewById(R.id.radio_button3)).setChecked(true);
        plugin.getLocalActivityManager().getActivity("CartActivity").findViewById(R.id.cart_list_clearing).performClick();
        FillOrderActivity fill = (FillOrderActivity) next();
        fill.findViewById(R.id.fill_order_addressee_rl).performClick();
        Intent ask = Shadows.shadowOf(app).getNextStartedActivity();
        Addr_manage_activity book = (Addr_manage_activity) open(ask);
        // The book is given the order form as its caller, so picking a row answers with that
        // address and finishes the book, which answer() asserts.
        Shadows.shadowOf(book).setCallingActivity(fill.getComponentName());
        settle();
        Shadows.shadowOf((ListView) book.findViewById(R.id.addrlist)).performItemClick(0);
        answer(fill, ask, book);

        // the payment screen answers unpaid: the orders open on the unpaid ones
        Intent pay = Shadows.shadowOf(app).getNextStartedActivity();
        // The payment screen declared in the manifest answers unpaid, which the order form shows
        // as a toast.
        answer(fill, pay, open(pay));
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        MyOrderActivity orders = (MyOrderActivity) next();
        // The order list opens on status "1", the unpaid orders.
        assertEquals("1", orders.getIntent().getStringExtra("status"));
        settle();
        Shadows.shadowOf((ListView) orders.findViewById(R.id.my_order_list_view)).performItemClick(0);
        OrderDetailActivity detail = (OrderDetailActivity) next();
        settle();
        // The toast record is cleared so that the next check sees only the toast of the second
        // payment.
        ShadowToast.reset();
        detail.findViewById(R.id.order_detail_submit).performClick();
        pay = Shadows.shadowOf(app).getNextStartedActivity();
        answer(detail, pay, open(pay));
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        // An unpaid answer leaves the order detail open.
        assertFalse(detail.isFinishing());
    }

    @Test
    @Config(application = com.evtemex.tordarel.app.POApp.class)
    public void scannedPressAndSpecialTicket() throws Exception {
        MainActivity plugin = fromHostStart();
        FirstActivity first = (FirstActivity) plugin.getLocalActivityManager().getActivity("FirstActivity");
        // The scan button starts a scanner screen resolved through the manifest. The test types
        // the scanned text into its input field and presses its first button.
        first.findViewById(R.id.scan_code).performClick();
        Intent scan = Shadows.shadowOf(app).getNextStartedActivity();
        Activity scanner = open(scan);
        ((EditText) scanner.findViewById(android.R.id.input)).setText("http://press.example/p?keywords=读者");
        scanner.findViewById(android.R.id.button1).performClick();
        answer(first, scan, scanner);
        // The keywords parameter of the scanned address picks the press whose detail is opened.
        assertEquals("读者", ((HashMap) Shadows.shadowOf(app).getNextStartedActivity().getSerializableExtra("para")).get("pressName"));

        ((RadioButton) plugin.findViewById(R.id.radio_button4)).setChecked(true);
        SpecialActivity special = (SpecialActivity) plugin.getLocalActivityManager().getActivity("SpecialActivity");
        // On the special tab the scan result's id parameter fills the ticket account field.
        special.findViewById(R.id.btn_return).performClick();
        scan = Shadows.shadowOf(app).getNextStartedActivity();
        scanner = open(scan);
        ((EditText) scanner.findViewById(android.R.id.input)).setText("http://press.example/t?id=ZY20240001");
        scanner.findViewById(android.R.id.button1).performClick();
        answer(special, scan, scanner);
        assertEquals("ZY20240001", text(special, R.id.specialAccount));
    }

    @Test
    @Config(application = com.evtemex.tordarel.app.POApp.class)
    public void loginFromMyAccount() throws Exception {
        MainActivity plugin = fromHostStart();
        ((RadioButton) plugin.findViewById(R.id.radio_button5)).setChecked(true);
        plugin.getLocalActivityManager().getActivity("MoreActivity").findViewById(R.id.more_my_account).performClick();
        MyAccountActivity account = (MyAccountActivity) next();
        // Logging out clears the session's uid to an empty string at once, without settling.
        account.findViewById(R.id.my_account_logout).performClick();
        assertEquals("", UserSession.getInstance(app).getUid());

        account.findViewById(R.id.my_account_login).performClick();
        Intent ask = Shadows.shadowOf(app).getNextStartedActivity();
        LoginUI login = (LoginUI) open(ask);
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_password)).setText("abc123");
        login.findViewById(com.talvilix.tordarel.android.R.id.login_submit).performClick();
        settle();
        answer(account, ask, login);
        assertEquals("U1001", UserSession.getInstance(app).getUid());
        // After the login answers, the account screen shows its logout button again.
        assertEquals(View.VISIBLE, account.findViewById(R.id.my_account_logout).getVisibility());
    }

    @Test
    public void aGuestsCartIsKeptAfterLoggingInFromTheCart() throws Exception {
        hostServer();
        com.evtemex.tordarel.app.db.AppRepository.saveApps(new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/host-data.json")), StandardCharsets.UTF_8)).getJSONArray("apps"), app);
        // The plug-in is started without login extras, so the cart is filled as a guest.
        MainActivity plugin = Robolectric.buildActivity(MainActivity.class, new Intent("com.veltelio.android.subscription_MAIN")).setup().get();
        settle();
        // Starts recorded while the plug-in opened are cleared so that addToCart's loop reads only
        // its own detail intents.
        Shadows.shadowOf(app).clearNextStartedActivities();
        addToCart(plugin, "读者");
        addToCart(plugin, "少年科学");
        ((RadioButton) plugin.findViewById(R.id.radio_button3)).setChecked(true);
        CartActivity cart = (CartActivity) plugin.getLocalActivityManager().getActivity("CartActivity");
        ListView rows = (ListView) cart.findViewById(R.id.cart_list_view);
        assertEquals(2, rows.getAdapter().getCount());

        // The cart's left button asks the host for a login.
        cart.findViewById(R.id.btn_cart_left).performClick();
        Intent ask = Shadows.shadowOf(app).getNextStartedActivity();
        LoginUI login = (LoginUI) open(ask);
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_password)).setText("abc123");
        login.findViewById(com.talvilix.tordarel.android.R.id.login_submit).performClick();
        settle();
        answer(cart, ask, login);
        // The login's result goes back to the cart, and the two guest items stay in the cart
        // afterwards.
        assertEquals("U1001", UserSession.getInstance(app).getUid());

        // the second press is deleted; the first stays in the cart
        Shadows.shadowOf(rows).performItemClick(0);
        cart.findViewById(R.id.btn_cart_delete).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        // The badge on the plug-in's main screen follows the deletion.
        assertEquals("1", text(plugin, R.id.cart_num));
    }

    @Test
    @Config(application = com.evtemex.tordarel.app.POApp.class)
    public void cartTotalIsWhatTheServerCharges() throws Exception {
        MainActivity plugin = fromHostStart();
        // The same press is added twice and another press once; the cart total, the order form's
        // total and the payment amount must all be 576.
        addToCart(plugin, "中国国家地理");
        addToCart(plugin, "中国国家地理");
        addToCart(plugin, "少年科学");
        ((RadioButton) plugin.findViewById(R.id.radio_button3)).setChecked(true);
        CartActivity cart = (CartActivity) plugin.getLocalActivityManager().getActivity("CartActivity");
        assertEquals("￥576.00", text(cart, R.id.cart_list_total));
        cart.findViewById(R.id.cart_list_clearing).performClick();
        FillOrderActivity fill = (FillOrderActivity) next();
        assertEquals("￥576.00", text(fill, R.id.fill_order_total));
        fill.findViewById(R.id.fill_order_addressee_rl).performClick();
        // The address book's request is answered directly with address(), without running the
        // book.
        Shadows.shadowOf(fill).receiveResult(Shadows.shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("addr_map", address(fill)));
        settle();
        assertEquals("576", Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("amount").replace(".00", ""));
    }

    @Test
    public void specialTicketOrder() throws Exception {
        // A ticket account and password are looked up; the stub server's answer opens the ticket's
        // detail screen.
        UserSession.init(Robolectric.buildActivity(Activity.class).get(), login());
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class).setup().get();
        ((EditText) special.findViewById(R.id.specialAccount)).setText("ZY20240001");
        ((EditText) special.findViewById(R.id.specialPassword)).setText("888888");
        special.findViewById(R.id.getSpecialDetail).performClick();
        settle();
        Intent next = Shadows.shadowOf(special).getNextStartedActivity();
        SpecialDetailActivity detail = Robolectric.buildActivity(SpecialDetailActivity.class, next).setup().get();
        assertEquals("1", text(detail, R.id.cart_list_quantity));
        // The order button stays disabled until an addressee is chosen.
        assertFalse(detail.findViewById(R.id.cart_list_clearing).isEnabled());

        detail.findViewById(R.id.fill_order_addressee_rl).performClick();
        Shadows.shadowOf(detail).receiveResult(Shadows.shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("addr_map", address(detail)));
        settle();
        assertTrue(detail.findViewById(R.id.cart_list_clearing).isEnabled());
        detail.findViewById(R.id.cart_list_clearing).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("订单提交成功，订单号：D"));
    }

    @Test
    public void logoutBroadcastNeedsTheUsersToken() {
        // The logout broadcast must carry the session's own token, encoded with TokenEncoder. The
        // encoded "other" is ignored, while the encoded "T1", the token from login(), clears the
        // uid to an empty string.
        UserSession.init(Robolectric.buildActivity(Activity.class).get(), login());
        Intent logout = new Intent("com.talvilix.tordarel.android.logout");
        new MyBroadcastReceiver().onReceive(app, new Intent(logout).putExtra("LoginToken", TokenEncoder.encode("other")));
        assertEquals("U1001", UserSession.getInstance(app).getUid());
        new MyBroadcastReceiver().onReceive(app, new Intent(logout).putExtra("LoginToken", TokenEncoder.encode("T1")));
        assertEquals("", UserSession.getInstance(app).getUid());
    }
}
