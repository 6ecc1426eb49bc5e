/*
 * Runs the delivery plug-in's screens one after another against DeliveryServer. The tests cover
 * the mail list, moving mail to an outlet picked on a map, by region or near a kept address,
 * pickup history, phone binding and login again through the host. Further tests check PubData's
 * parsing and writing of head and value strings, and BaseImgEdit's state restore. Screens hand
 * work on through started intents: next takes the intent a screen started, checks its class and
 * builds it, and receiveResult gives a picker's answer back to the screen that asked. settle lets
 * server replies reach the screens, and message reads the plug-in's latest message toast.
 */
package com.welvotec.yztdplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.ui.BaseImgEdit;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.UipsysClient;

import delivery.DeliveryServer;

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
import org.robolectric.util.ReflectionHelpers;

/** The delivery plug-in's jobs against its stand-in server (stubs/server/delivery). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliveryJobsTest {
    /**
     * Context for PubData, for the BaseImgEdit fields and for the request intents passed back with
     * results.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        DeliveryServer.start();
        // each test has a new app: its database and the client's configuration start again
        ReflectionHelpers.setStaticField(MainDb.class, "mMainDb", null);
        ReflectionHelpers.setStaticField(UipsysClient.class, "mFirstSign", false);
        UipsysClient.deleteClient();
    }

    /** Lets the screens' requests run and their replies show. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 50 ms, about 1 s, each idling the main looper so replies that arrive on
        // other threads reach the screens.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the plug-in's last message (MessageDialog). */
    private static String message() {
        // The plug-in's message dialog shows as a toast, so the text is read from the
        // message_string view of the latest toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message_string)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The class is checked before setup, so a wrong screen fails with both names instead of
        // failing inside another screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void mailIsMovedToAnOutletPickedOnTheMap() throws Exception {
        // A numeric user id with the login key; the later test with a non-numeric id is sent to
        // log in first.
        Intent home = new Intent("com.welvotec.yztdplug_MAIN").putExtra("Uid", "10080").putExtra("Mobile", "13800138000")
                .putExtra("LOGIN_SECKEY", "K70003");
        YjxzActivity mails = Robolectric.buildActivity(YjxzActivity.class, home).setup().get();
        settle();
        ListView list = (ListView) mails.findViewById(R.id.yjxz_listview);
        // The server lists two mails for this user; the first one opens the feedback screen with
        // its mail number.
        assertEquals(2, list.getAdapter().getCount());
        Shadows.shadowOf(list).performItemClick(0);
        settle();
        TdfkActivity feedback = next(mails, TdfkActivity.class);
        settle();
        assertEquals("EA123456789CN", text(feedback, R.id.tdfk_yjhm));

        // The location fix and the registered address point are set before the nearby button, so
        // the map screen opened from it can place the user and the address.
        LocationClient.setLocation(new BDLocation(39.914, 116.416, "北京", "131", "北京市东城区"));
        MKSearch.addPlace("北京市北京市东城区东长安街1号", new GeoPoint(39913000, 116418000));
        feedback.findViewById(R.id.tdfk_zqwd_button).performClick();
        settle();
        // With no matching pickup history the plug-in says so and goes on to the map.
        assertEquals("没有匹配的历史自提点信息。", message());
        WdmapActivity map = next(feedback, WdmapActivity.class);
        settle();
        // The map shows five overlay items. Tapping item 1 fills the shared tap view, whose click
        // opens that outlet's details.
        assertEquals(5, map.ov.size());
        map.ov.onTap(1);
        OverlayTest.mTapView.performClick();
        WdxqActivity outlet = next(map, WdxqActivity.class);
        assertEquals("东单邮政支局(自提)", text(outlet, R.id.wdxq_wdmc));
        outlet.findViewById(R.id.wdxq_titlebar_button_right).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("该邮件已成功转入东单邮政支局进行自提。", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Bundle user = new Bundle();
        user.putString("V_YHID", "10080");
        YjztActivity state = Robolectric.buildActivity(YjztActivity.class, new Intent().putExtras(user)).setup().get();
        ((EditText) state.findViewById(R.id.yjzt_yjhm)).setText("EA123456789CN");
        state.findViewById(R.id.yjzt_query_button).performClick();
        settle();
        // The status query for the same mail number shows that it now waits at the chosen outlet.
        assertEquals("已转东单邮政支局自提", text(state, R.id.yjzt_yjzt));
        LscxActivity history = Robolectric.buildActivity(LscxActivity.class, new Intent().putExtras(user)).setup().get();
        ListView rows = (ListView) history.findViewById(R.id.lscx_listview);
        // Exactly one history row: the move made above.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void aUserIdNotOfDigitsLogsInAgainThroughTheHost() throws Exception {
        try {
            // A BindException means the port is already served by another copy of the host's
            // server, so the test uses that one.
            loopback.HostServer.start();
        } catch (java.net.BindException e) {
            // another test's copy of the host's server (another sandbox or run) already answers
        }
        // The host's app list from the data file is saved so the host's login screen can serve
        // this plug-in's request.
        com.evtemex.tordarel.app.db.AppRepository.saveApps(new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/host-data.json")), "UTF-8")).getJSONArray("apps"), app);
        Intent home = new Intent("com.welvotec.yztdplug_MAIN").putExtra("Uid", "U1001").putExtra("Mobile", "13800138000")
                .putExtra("LOGIN_SECKEY", "K70003");
        YjxzActivity mails = Robolectric.buildActivity(YjxzActivity.class, home).setup().get();
        // The mail screen starts the login request as soon as it is created, because the user id
        // is not all digits.
        Intent ask = Shadows.shadowOf(mails).getNextStartedActivity();
        assertEquals("70003", ask.getStringExtra("APP_ID"));
        // The request is given LoginUI as its class, so Robolectric builds that screen with the
        // request's extras.
        com.evtemex.tordarel.app.ui.LoginUI login = Robolectric.buildActivity(com.evtemex.tordarel.app.ui.LoginUI.class,
                new Intent(ask).setClass(app, com.evtemex.tordarel.app.ui.LoginUI.class)).setup().get();
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(com.talvilix.tordarel.android.R.id.login_password)).setText("abc123");
        login.findViewById(com.talvilix.tordarel.android.R.id.login_submit).performClick();
        settle();
        // The login screen's result goes back to the mail screen, which then loads the same two
        // mails.
        Shadows.shadowOf(mails).receiveResult(ask, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
        settle();
        assertEquals(2, ((ListView) mails.findViewById(R.id.yjxz_listview)).getAdapter().getCount());
    }

    @Test
    public void outletsByRegionAndTheSameCityRule() throws Exception {
        TjcxActivity query = Robolectric.buildActivity(TjcxActivity.class, new Intent().putExtras(mailExtras())).setup().get();
        query.findViewById(R.id.tjcx_query_button).performClick();
        // Querying with no province chosen is refused with a message.
        assertEquals("请选择省份。", message());
        // Each row names a field to click and the list position to pick there: the first province,
        // the first city and the second district.
        int[][] picks = { { R.id.tjcx_line_sf, 0 }, { R.id.tjcx_line_ds, 0 }, { R.id.tjcx_line_qx, 1 } };
        for (int[] pick : picks) {
            query.findViewById(pick[0]).performClick();
            Intent ask = Shadows.shadowOf(query).getNextStartedActivity();
            DzxzActivity choose = Robolectric.buildActivity(DzxzActivity.class, ask).setup().get();
            settle();
            Shadows.shadowOf((ListView) choose.findViewById(R.id.dzxz_listview)).performItemClick(pick[1]);
            // Each picker's result is handed back to the query screen before the next field is
            // clicked, since each level's list depends on the one above.
            Shadows.shadowOf(query).receiveResult(ask, Shadows.shadowOf(choose).getResultCode(), Shadows.shadowOf(choose).getResultIntent());
        }
        assertEquals("西城区", text(query, R.id.tjcx_qx));
        query.findViewById(R.id.tjcx_query_button).performClick();
        DzxzActivity outlets = next(query, DzxzActivity.class);
        settle();
        ListView list = (ListView) outlets.findViewById(R.id.dzxz_listview);
        // The chosen district has one outlet.
        assertEquals(1, list.getAdapter().getCount());
        // the mail is at its delivery office 100010: an outlet of office 100032 cannot take it
        Shadows.shadowOf(list).performItemClick(0);
        assertEquals("友情提示：该邮件已经到局准备投递，您只能选择同局自提服务点，谢谢合作。", message());
    }

    @Test
    public void nearbyOutletsNeedTheAddressKeptByAddressUpkeep() throws Exception {
        ZqwdActivity outlets = Robolectric.buildActivity(ZqwdActivity.class, new Intent().putExtras(mailExtras())).setup().get();
        // The nearby screen warns at start, since the user has no stored coordinates yet.
        assertEquals("请先设置地址经纬度信息。", message());
        outlets.findViewById(R.id.zqwd_titlebar_button_right).performClick();
        DzwhActivity upkeep = next(outlets, DzwhActivity.class);
        ((EditText) upkeep.findViewById(R.id.dzwh_jd)).setText("116.4160");
        ((EditText) upkeep.findViewById(R.id.dzwh_wd)).setText("39.9140");
        upkeep.findViewById(R.id.dzwh_titlebar_button_right).performClick();
        // next already took the request intent from the queue, so an intent naming DzwhActivity
        // serves as the request; only the result code is passed.
        Shadows.shadowOf(outlets).receiveResult(new Intent(app, DzwhActivity.class), Shadows.shadowOf(upkeep).getResultCode(), null);
        settle();
        ListView list = (ListView) outlets.findViewById(R.id.zqwd_listview);
        assertEquals(6, list.getAdapter().getCount()); // two headings and the four outlets near by
        // Picking an outlet sends the feedback; on success the screen finishes itself.
        Shadows.shadowOf(list).performItemClick(2);
        settle();
        assertEquals("邮件信息反馈成功。", message());
        assertTrue(outlets.isFinishing());
    }

    @Test
    public void myLocationIsWhereTheUserIsNow() throws Exception {
        Bundle mail = mailExtras();
        mail.putString("V_CSMC", "北京市");
        LocationClient.setLocation(new BDLocation(39.914, 116.416, "北京", "131", "北京市东城区"));
        MKSearch.addPlace("北京市北京市东城区东长安街1号", new GeoPoint(39913000, 116418000));
        WdmapActivity map = Robolectric.buildActivity(WdmapActivity.class, new Intent().putExtras(mail)).setup().get();
        settle();
        // the user walks on: the client's next fix
        LocationClient.setLocation(new BDLocation(39.924, 116.417, "北京", "131", "北京市东城区"));
        // requestLocation makes the client deliver the second fix, 39.924 / 116.417, which the
        // button shows with six decimals each.
        map.mLocClient.requestLocation();
        settle();
        map.findViewById(R.id.wdmap_wdwz_button).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("纬度：39.924000 经度：116.417000\r\n"));
    }

    @Test
    public void aParcelLockerNearByIsRecordedAsALocker() throws Exception {
        // the mail went to a pickup outlet before
        Bundle outlet = mailExtras();
        outlet.putString("C_LX", "2");
        // The mail is first moved to an outlet, so the nearby choice that follows is a second move
        // of the same mail.
        outlet.putString("V_ZQWDJGBH", "100011");
        outlet.putString("V_WDMC", "东单邮政支局");
        WdxqActivity pick = Robolectric.buildActivity(WdxqActivity.class, new Intent().putExtras(outlet)).setup().get();
        pick.findViewById(R.id.wdxq_titlebar_button_right).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        ZqwdActivity outlets = Robolectric.buildActivity(ZqwdActivity.class, new Intent().putExtras(mailExtras())).setup().get();
        outlets.findViewById(R.id.zqwd_titlebar_button_right).performClick();
        DzwhActivity upkeep = next(outlets, DzwhActivity.class);
        ((EditText) upkeep.findViewById(R.id.dzwh_jd)).setText("116.4160");
        ((EditText) upkeep.findViewById(R.id.dzwh_wd)).setText("39.9140");
        upkeep.findViewById(R.id.dzwh_titlebar_button_right).performClick();
        Shadows.shadowOf(outlets).receiveResult(new Intent(app, DzwhActivity.class), Shadows.shadowOf(upkeep).getResultCode(), null);
        settle();
        // the farthest of the four near by is the parcel locker of 建国门
        Shadows.shadowOf((ListView) outlets.findViewById(R.id.zqwd_listview)).performItemClick(5);
        settle();
        assertEquals("邮件信息反馈成功。", message());

        Bundle user = new Bundle();
        user.putString("V_YHID", "10080");
        LscxActivity history = Robolectric.buildActivity(LscxActivity.class, new Intent().putExtras(user)).setup().get();
        ListView rows = (ListView) history.findViewById(R.id.lscx_listview);
        // The newest history row's result line names the parcel locker.
        TextView result = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.lscx_item_cljg);
        assertEquals("处理结果：转包裹箱", result.getText().toString());
    }

    @Test
    public void bindingAPhoneChecksTheNumber() throws Exception {
        Bundle user = new Bundle();
        user.putString("V_YHID", "102702");
        SjbdActivity bind = Robolectric.buildActivity(SjbdActivity.class, new Intent().putExtras(user)).setup().get();
        ((EditText) bind.findViewById(R.id.sjbd_sjhm)).setText("139000");
        bind.findViewById(R.id.sjbd_titlebar_button_right).performClick();
        settle();
        assertEquals("手机号码格式不正确", message());
        ((EditText) bind.findViewById(R.id.sjbd_sjhm)).setText("13900139000");
        bind.findViewById(R.id.sjbd_titlebar_button_right).performClick();
        settle();
        assertEquals("手机绑定成功！", message());
        Intent mails = Shadows.shadowOf(bind).getNextStartedActivity();
        assertEquals("1", mails.getStringExtra("MODE"));
    }

    @Test
    public void collectionsAfterCollectionsParse() {
        // the second collection and the field after it sit at other value than head positions
        PubData data = new PubData("#*C=2#|X#|Y#*#|#*D=1#|W#*#|Z", "#*2#|x1#|y1#|x2#|y2#*#|#*3#|w1#|w2#|w3#*#|z");
        assertEquals("y2", data.GetValue("C", 1, 1));
        assertEquals("w3", data.GetValue("D", 2, 0));
        assertEquals("z", data.GetValue("Z"));
    }

    @Test
    public void flatDataOfTheContextConstructorReadsByRowAndColumn() {
        PubData data = new PubData(app);
        data.SetCode("610204", "HV_YDM#|HV_ERR");
        data.SetValue("0000#|");
        assertEquals("", data.GetValue(0, 0));
    }

    @Test
    public void aCloneIsACopyOfItsOwn() throws Exception {
        PubData data = new PubData("A#|B", "a#|b");
        assertEquals("a", data.GetValue("A"));
        // Changing the clone leaves the original's value "a" as it was.
        PubData copy = data.clone();
        copy.SetValue("A", "c");
        assertEquals("c", copy.GetValue("A"));
        assertEquals("a", data.GetValue("A"));
    }

    @Test
    public void rowsHoldingACollectionAreWrittenAsTheyAreRead() {
        // C has columns A, the nested collection N and B, with two rows, so row 1, column 2 is b2.
        // After writing b3 the head is unchanged, and parsing the written head and values again
        // reads b3.
        PubData data = new PubData("#*C=3#|A#|#*N=1#|X#*#|B#*", "#*2#|a1#|#*1#|x1#*#|b1#|a2#|#*1#|x2#*#|b2#*");
        assertEquals("b2", data.GetValue("C", 1, 2));
        data.SetValue("C", 1, 2, "b3");
        assertEquals("#*C=3#|A#|#*N=1#|X#*#|B#*", data.GetHead());
        assertEquals("b3", new PubData(data.GetHead(), data.GetValue()).GetValue("C", 1, 2));
    }

    @Test
    public void twoFieldsOfAScreenBuiltAgainGetBackTheirOwnTexts() {
        SparseArray<Parcelable> saved = new SparseArray<>();
        // saveHierarchyState stores each view's state under its id; fields gives ids 1 and 2, so
        // the new layout with the same ids gets its texts back in order.
        fields("2026-01-02", "2026-03-04").saveHierarchyState(saved);
        LinearLayout again = fields("", "");
        again.restoreHierarchyState(saved);
        assertEquals("2026-01-02", ((BaseImgEdit) again.getChildAt(0)).getText());
        assertEquals("2026-03-04", ((BaseImgEdit) again.getChildAt(1)).getText());
    }

    private LinearLayout fields(String... texts) {
        LinearLayout screen = new LinearLayout(app);
        for (int i = 0; i < texts.length; i++) {
            BaseImgEdit field = new BaseImgEdit(app) {
                {
                    // The subclass's initializer calls init(0, 0, 0) before the text is set.
                    init(0, 0, 0);
                }
            };
            // Ids start at 1, so each field has an id and its state is saved.
            field.setId(i + 1);
            field.setText(texts[i]);
            screen.addView(field);
        }
        return screen;
    }

    private static Bundle mailExtras() {
        Bundle b = new Bundle();
        // The mail's fields as the screens read them: user 10080, the same mail number the server
        // lists, and delivery office 100010, which the same-office rule checks when an outlet is
        // picked.
        String[][] values = { { "V_YHID", "10080" }, { "N_YJLSH", "900001" }, { "V_YJHM", "EA123456789CN" }, { "C_TDJH", "100010" },
                { "V_SJHM", "13800138000" }, { "V_KHXM", "张三" }, { "V_SJDZ", "北京市东城区东长安街1号" }, { "C_XTBZ", "1" },
                { "C_YJLX", "1" }, { "V_XZQH", "110101" }, { "V_ZZQBZ", "0" } };
        for (String[] v : values) {
            b.putString(v[0], v[1]);
        }
        return b;
    }
}
