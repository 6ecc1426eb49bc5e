package delivery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the delivery plug-in's server: "/uips.do" on port 7200 of this machine (the hosts
 * uips.yztd.example for the configuration, yztd.example after it) takes
 * "HEAD=code#|...#|BODYDATA=body" and answers "HEAD=HV_YDM#|HV_LSH#|HV_ERR#|HV_BWCD#|BODYDATA=body",
 * the body's fields in the order of the reply heads of tab_config (bean/MainDb), joined by "#|",
 * a collection as "#*rows#|values...#*". HV_YDM "0000" is success; an empty answer is one row
 * whose first field is "00". It answers 610204 (configuration), 620002 (bind a phone), 620004
 * (the mails of the user's phone), 620005, 620007, 620008, 620009, 600086 (delivery feedback),
 * 610002-4 (regions), 610208 (outlets near a point, or the user's history), 610209 (outlets of
 * a region, paged) and 610212, from its own data, delivery-data.json, which changes as requests
 * come.
 */
public final class DeliveryServer {
    private static final String[] MAIL = { "V_YJLSH", "C_TDJH", "V_SJRXM", "V_SJRDZ", "D_TDSJ", "C_ZJBZ", "V_TSXX", "V_YJHM",
            "V_SJHM", "C_XTBZ", "C_LX", "V_SJRXZQH", "V_SJRSFDM", "C_CQBZ", "C_CKBZ", "D_YJRQ", "V_CSMC", "V_ZZQBZ" };
    private static final String[] NEAR = { "V_JGBH", "V_ZQDMC", "V_GPSJD", "V_GPSWD", "V_LXDZ", "V_LXFS", "C_LX", "C_WDCYBZ",
            "V_YYSJ", "V_XZQH", "V_TDJGBH" };
    private static final String[] REGION = { "V_JGBH", "V_ZQDMC", "V_LXDZ", "V_LXFS", "C_LX", "V_YYSJ", "V_XZQH", "V_TDJGBH" };
    public static final int PORT = 7200;
    private static JSONObject data;
    private static boolean started;

    /** Starts the listener once and (re)loads the data, forgetting earlier changes. */
    public static synchronized void start() throws IOException {
        String path = System.getProperty("delivery.data", "stubs/server/delivery-data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(path, e);
        }
        if (!started) {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 20);
            } catch (java.net.BindException e) {
                System.out.println("DeliveryServer: port " + PORT + " in use, its server answers");
                return;
            }
            server.createContext("/uips.do", DeliveryServer::service);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "delivery-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            started = true;
        }
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void service(HttpExchange exchange) throws IOException {
        String message = new String(body(exchange), StandardCharsets.UTF_8);
        int split = message.indexOf("#|BODYDATA=");
        String[] head = message.substring("HEAD=".length(), split < 0 ? message.length() : split).split("#\\|", -1);
        String body = split < 0 ? "" : message.substring(split + "#|BODYDATA=".length());
        String[] reply;
        try {
            synchronized (DeliveryServer.class) {
                reply = call(head[0], body.split("#\\|", -1));
            }
        } catch (JSONException | RuntimeException e) {
            reply = new String[] { "9000", "报文数据有误", "" };
        }
        String out = "HEAD=" + reply[0] + "#|" + (head.length > 2 ? head[2] : "") + "#|" + reply[1] + "#|" + reply[2].length()
                + "#|BODYDATA=" + reply[2];
        reply(exchange, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static String[] ok(String body) {
        return new String[] { "0000", "", body };
    }

    private static String[] error(String code, String err) {
        return new String[] { code, err, "" };
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].replace("#*", "") : "";
    }

    /** rows as a collection: "#*n#|v#|...#*"; none gives one row of "00" and empty fields. */
    private static String collection(List<String[]> rows, int columns) {
        if (rows.isEmpty()) {
            String[] none = new String[columns];
            java.util.Arrays.fill(none, "");
            none[0] = "00";
            rows = java.util.Collections.singletonList(none);
        }
        StringBuilder out = new StringBuilder("#*" + rows.size());
        for (String[] row : rows) {
            for (String value : row) {
                out.append("#|").append(value);
            }
        }
        return out.append("#*").toString();
    }

    private static String[] row(JSONObject o, String[] keys) {
        String[] row = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            row[i] = o.optString(keys[i]);
        }
        return row;
    }

    static String[] call(String code, String[] f) throws JSONException {
        switch (code) {
            case "610204": {
                List<String[]> rows = new ArrayList<String[]>();
                JSONArray config = data.getJSONArray("config");
                for (int i = 0; i < config.length(); i++) {
                    JSONArray c = config.getJSONArray(i);
                    rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
                }
                return ok(collection(rows, 3));
            }
            case "620002":
                return bind(field(f, 0), field(f, f.length - 1));
            case "620004":
                return mails(field(f, 0), field(f, 1));
            case "620005":
                return remember("frequent", field(f, 0), field(f, 1));
            case "610212":
                return remember("history", field(f, 0), field(f, 1));
            case "620007":
                return mailState(field(f, 0), field(f, 1), field(f, 2));
            case "620008": {
                JSONObject mail = mail(field(f, 0));
                if (mail == null) {
                    return error("0101", "邮件不存在");
                }
                mail.put("C_CKBZ", "1");
                return ok("0");
            }
            case "620009": {
                String uid = data.getJSONObject("messages").optString(field(f, 0));
                return uid.isEmpty() ? error("0102", "消息不存在") : ok(uid);
            }
            case "600086":
                return feedback(f);
            case "610002":
                return regions(data.getJSONArray("provinces"), 3);
            case "610003":
                return regions(data.getJSONObject("cities").optJSONArray(field(f, 0)), 2);
            case "610004":
                return regions(data.getJSONObject("districts").optJSONArray(field(f, 0)), 4);
            case "610208":
                return nearby(f);
            case "610209":
                return byRegion(f);
            default:
                return error("0999", "不支持的交易：" + code);
        }
    }

    // ----- users and mails

    private static String[] bind(String uid, String phone) throws JSONException {
        if (uid.isEmpty()) {
            return error("0201", "用户信息不能为空");
        }
        if (!phone.matches("1[0-9]{10}")) {
            return error("0202", "手机号码格式不正确");
        }
        data.getJSONObject("users").put(uid, phone);
        return ok("0");
    }

    private static JSONObject mail(String yjhm) throws JSONException {
        JSONArray mails = data.getJSONArray("mails");
        for (int i = 0; i < mails.length(); i++) {
            if (mails.getJSONObject(i).getString("V_YJHM").equals(yjhm)) {
                return mails.getJSONObject(i);
            }
        }
        return null;
    }

    /** The mails to the phone bound to uid; with a mail number, only that mail. */
    private static String[] mails(String uid, String yjhm) throws JSONException {
        String phone = data.getJSONObject("users").optString(uid);
        if (phone.isEmpty()) {
            return error("0203", "请先绑定手机号码");
        }
        List<String[]> rows = new ArrayList<String[]>();
        JSONArray mails = data.getJSONArray("mails");
        for (int i = 0; i < mails.length(); i++) {
            JSONObject m = mails.getJSONObject(i);
            if (m.getString("V_SJHM").equals(phone) && (yjhm.isEmpty() || m.getString("V_YJHM").equals(yjhm))) {
                rows.add(row(m, MAIL));
            }
        }
        return ok(collection(rows, MAIL.length));
    }

    private static String[] remember(String table, String uid, String outlet) throws JSONException {
        if (outlet(outlet) == null) {
            return error("0301", "网点不存在");
        }
        JSONObject lists = data.getJSONObject(table);
        if (!lists.has(uid)) {
            lists.put(uid, new JSONArray());
        }
        JSONArray ids = lists.getJSONArray(uid);
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(outlet)) {
                return ok("0");
            }
        }
        ids.put(outlet);
        return ok("0");
    }

    /** flag 0: delivery booked for the date; 1: moved to the outlet for pickup. */
    private static String[] mailState(String yjhm, String value, String flag) throws JSONException {
        JSONObject mail = mail(yjhm);
        if (mail == null) {
            return error("0101", "邮件不存在");
        }
        if ("1".equals(flag)) {
            JSONObject outlet = outlet(value);
            mail.put("V_TSXX", "已转" + (outlet == null ? value : outlet.getString("V_ZQDMC")) + "自提").put("V_ZZQBZ", "1");
        } else {
            mail.put("V_TSXX", "已预约" + value + "投递");
        }
        return ok("0");
    }

    /** yjlsh#|yjhm#|tdjh#|lx#|ytrq#|outlet#|box#|sxw: lx 1 books a delivery date, 2 and 3 a pickup outlet. */
    private static String[] feedback(String[] f) throws JSONException {
        JSONObject mail = mail(field(f, 1));
        if (mail == null || !mail.getString("V_YJLSH").equals(field(f, 0))) {
            return error("0101", "邮件不存在");
        }
        String lx = field(f, 3);
        if ("1".equals(lx) && field(f, 4).isEmpty()) {
            return error("0401", "请选择预约时间");
        }
        if (!"1".equals(lx) && outlet(field(f, 5)) == null) {
            return error("0301", "网点不存在");
        }
        mail.put("D_TDSJ", "1".equals(lx) ? field(f, 4) + field(f, 7) : "");
        return ok("0");
    }

    // ----- regions and outlets

    private static String[] regions(JSONArray list, int columns) throws JSONException {
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONArray r = list.getJSONArray(i);
            String[] row = new String[columns];
            for (int c = 0; c < columns; c++) {
                row[c] = r.getString(c);
            }
            rows.add(row);
        }
        return ok(collection(rows, columns));
    }

    private static JSONObject outlet(String id) throws JSONException {
        JSONArray outlets = data.getJSONArray("outlets");
        for (int i = 0; i < outlets.length(); i++) {
            if (outlets.getJSONObject(i).getString("V_JGBH").equals(id)) {
                return outlets.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean listed(String table, String uid, String outlet) throws JSONException {
        JSONArray ids = data.getJSONObject(table).optJSONArray(uid);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getString(i).equals(outlet)) {
                return true;
            }
        }
        return false;
    }

    /**
     * jd#|wd#|uid#|flag: flag 1 gives the user's earlier outlets; otherwise the outlets within
     * 0.03 degrees of the point, nearest first, C_WDCYBZ "1" for the user's frequent ones.
     */
    private static String[] nearby(String[] f) throws JSONException {
        String uid = field(f, 2);
        boolean history = "1".equals(field(f, 3));
        double jd = 0;
        double wd = 0;
        if (!history) {
            try {
                jd = Double.parseDouble(field(f, 0));
                wd = Double.parseDouble(field(f, 1));
            } catch (NumberFormatException e) {
                return error("0302", "位置信息有误");
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray outlets = data.getJSONArray("outlets");
        for (int i = 0; i < outlets.length(); i++) {
            JSONObject o = outlets.getJSONObject(i);
            if (history ? listed("history", uid, o.getString("V_JGBH")) : distance(o, jd, wd) <= 0.03) {
                found.add(new JSONObject(o.toString()).put("C_WDCYBZ", listed("frequent", uid, o.getString("V_JGBH")) ? "1" : "0"));
            }
        }
        final double x = jd;
        final double y = wd;
        found.sort((a, b) -> Double.compare(distance(a, x, y), distance(b, x, y)));
        List<String[]> rows = new ArrayList<String[]>();
        for (JSONObject o : found) {
            rows.add(row(o, NEAR));
        }
        return ok(collection(rows, NEAR.length));
    }

    private static double distance(JSONObject o, double jd, double wd) {
        return Math.hypot(Double.parseDouble(o.optString("V_GPSJD")) - jd, Double.parseDouble(o.optString("V_GPSWD")) - wd);
    }

    /** sfmc#|dsmc#|qxmc#|name#|#|jd#|wd#|start#|end: the outlets of the county (name contained), rows start..end. */
    private static String[] byRegion(String[] f) throws JSONException {
        String county = districtCode(field(f, 2));
        int start = Integer.parseInt(field(f, 7));
        int end = Integer.parseInt(field(f, 8));
        List<String[]> rows = new ArrayList<String[]>();
        JSONArray outlets = data.getJSONArray("outlets");
        int n = 0;
        for (int i = 0; i < outlets.length(); i++) {
            JSONObject o = outlets.getJSONObject(i);
            if (o.getString("V_XZQH").equals(county) && o.getString("V_ZQDMC").contains(field(f, 3)) && ++n >= start && n <= end) {
                rows.add(row(o, REGION));
            }
        }
        return ok(collection(rows, REGION.length));
    }

    private static String districtCode(String name) throws JSONException {
        JSONObject districts = data.getJSONObject("districts");
        for (Iterator<String> it = districts.keys(); it.hasNext();) {
            JSONArray list = districts.getJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONArray(i).getString(1).equals(name)) {
                    return list.getJSONArray(i).getString(3);
                }
            }
        }
        return "";
    }
}
