/*
 * Each request body is decoded as a URL-encoded form into a map, and call then dispatches on its
 * method while holding the class lock, so the counters and the in-memory JSON never change under
 * two requests at once. The catalogue calls and ticketDetail answer anyone, while every other call
 * only checks that uid and loginToken are non-empty, so any values pass. Per-user address and
 * order arrays are created in the loaded data the first time they are read, and edits stay in
 * memory only, so they are lost when the data is reloaded. Order numbers come from orderCounter
 * and new address ids from addressCounter, and both restart at zero on every start. A JSON or
 * runtime failure anywhere in a call becomes the 9000 error reply. If the port is already bound,
 * start leaves started false and serves nothing, and the process already holding the port answers
 * instead.
 */
package subscription;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the subscription plug-in's server: "/mobile.do" on port 7100 of this machine (the hosts
 * press.example, api.subscription.example and subscription.example) takes a form whose "method"
 * names the call and answers JSON, {"returnCode": "0000", ...} or an error code with errorDesc,
 * from its own data, subscription-data.json: the press catalogue, the regions, each user's
 * addresses and orders, and the special tickets. Addresses, orders and tickets change as
 * requests come. A call for a user needs uid and loginToken.
 */
public final class SubscriptionServer {
    public static final int PORT = 7100;
    private static JSONObject data;
    private static int orderCounter;
    private static int addressCounter;
    private static boolean started;

    /** Starts the listener once and (re)loads the data, forgetting earlier changes. */
    public static synchronized void start() throws IOException {
        String path = System.getProperty("subscription.data", "stubs/server/subscription-data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(path, e);
        }
        orderCounter = 0;
        addressCounter = 0;
        if (!started) {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 20);
            } catch (java.net.BindException e) {
                System.out.println("SubscriptionServer: port " + PORT + " in use, its server answers");
                return;
            }
            server.createContext("/mobile.do", SubscriptionServer::service);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "subscription-server");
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
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body(exchange), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            synchronized (SubscriptionServer.class) {
                reply = call(form.getOrDefault("method", ""), form);
            }
        } catch (JSONException | RuntimeException e) {
            reply = error("9000", "请求数据有误");
        }
        reply(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(String code, String desc) {
        try {
            return new JSONObject().put("returnCode", code).put("errorDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("returnCode", "0000");
    }

    static JSONObject call(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "pressList":
                return ok().put("cataSearch", data.getJSONArray("presses"));
            case "search":
            case "scanSearch":
                return new JSONObject().put("search", search(p.getOrDefault("keywords", "").trim()));
            case "cartQuote":
                return cartQuote(p.get("pressCode"));
            case "ticketDetail":
                return ticketDetail(p);
            default:
                break;
        }
        String uid = p.getOrDefault("uid", "");
        if (uid.isEmpty() || p.getOrDefault("loginToken", "").isEmpty()) {
            return error("1002", "请先登录");
        }
        switch (method) {
            case "addressList":
                return ok().put("addresses", addresses(uid));
            case "addressSave":
                return saveAddress(uid, p);
            case "addressDelete":
                return remove(list("addresses", uid), "userAddressId", p.get("userAddressId"), "地址不存在");
            case "orderSubmit":
                return submitOrder(uid, p);
            case "orderQuery":
                return queryOrders(uid, p.getOrDefault("period", "2"), p.getOrDefault("status", "3"));
            case "orderDetail":
                return orderDetail(uid, p.get("orderNo"));
            case "orderDelete":
                return remove(list("orders", uid), "orderNo", p.get("orderNo"), "订单不存在");
            case "ticketConfirm":
            case "ticketSubmit":
                return ticketOrder(method, uid, p);
            default:
                return error("9001", "不支持的请求：" + method);
        }
    }

    // ----- catalogue

    private static JSONObject search(String keywords) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray presses = data.getJSONArray("presses");
        for (int i = 0; keywords.length() > 0 && i < presses.length(); i++) {
            JSONObject press = presses.getJSONObject(i);
            if (press.getString("pressName").contains(keywords) || press.getString("pressCode").equals(keywords)) {
                result.put(press);
            }
        }
        if (result.length() == 0) {
            return error("1001", "没有找到相关报刊");
        }
        return ok().put("result", result);
    }

    private static JSONObject press(String pressCode) throws JSONException {
        JSONArray presses = data.getJSONArray("presses");
        for (int i = 0; i < presses.length(); i++) {
            if (presses.getJSONObject(i).getString("pressCode").equals(pressCode)) {
                return presses.getJSONObject(i);
            }
        }
        return null;
    }

    /** One copy for the whole of this year; this year or the next may be chosen. */
    private static JSONObject cartQuote(String pressCode) throws JSONException {
        JSONObject press = press(pressCode);
        if (press == null) {
            return error("1001", "报刊不存在");
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        JSONObject cart = new JSONObject().put("businessMoney", press.getString("yearRef"))
                .put("webPrefMoney", press.getString("yearRef")).put("year", String.valueOf(year))
                .put("validYears", "[" + year + "," + (year + 1) + "]").put("startDate", year + "-01-01")
                .put("endDate", year + "-12-31").put("itemCount", "1").put("issueCount", "12");
        return ok().put("carts", new JSONArray().put(cart));
    }

    // ----- addresses

    private static JSONArray list(String table, String uid) throws JSONException {
        JSONObject byUser = data.getJSONObject(table);
        if (!byUser.has(uid)) {
            byUser.put(uid, new JSONArray());
        }
        return byUser.getJSONArray(uid);
    }

    private static JSONObject district(String code) throws JSONException {
        JSONArray districts = data.getJSONArray("districts");
        for (int i = 0; i < districts.length(); i++) {
            if (districts.getJSONObject(i).getString("districtCode").equals(code)) {
                return districts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The stored addresses with the names and codes of their region. */
    private static JSONArray addresses(String uid) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray stored = list("addresses", uid);
        for (int i = 0; i < stored.length(); i++) {
            JSONObject a = new JSONObject(stored.getJSONObject(i).toString());
            JSONObject d = district(a.getString("districtCode"));
            for (String key : new String[] { "provinceCode", "provinceName", "cityCode", "cityName", "countyName" }) {
                a.put(key, d.getString(key));
            }
            out.put(a);
        }
        return out;
    }

    private static JSONObject saveAddress(String uid, Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("name", "").trim();
        String tel = p.getOrDefault("tel", "").trim();
        if (name.isEmpty()) {
            return error("1101", "请填写收报人姓名");
        }
        if (!tel.matches("1[0-9]{10}")) {
            return error("1102", "手机号码格式不正确");
        }
        if (district(p.getOrDefault("districtCode", "")) == null) {
            return error("1103", "请选择所在地区");
        }
        if (p.getOrDefault("detailAddress", "").trim().isEmpty()) {
            return error("1104", "请填写详细地址");
        }
        JSONArray stored = list("addresses", uid);
        String id = p.getOrDefault("userAddressId", "");
        JSONObject address = null;
        for (int i = 0; i < stored.length() && !id.isEmpty(); i++) {
            if (stored.getJSONObject(i).getString("userAddressId").equals(id)) {
                address = stored.getJSONObject(i);
            }
        }
        if (address == null) {
            address = new JSONObject().put("userAddressId", "N" + (++addressCounter)).put("isProceed", "1");
            stored.put(address);
        }
        address.put("name", name).put("tel", tel).put("districtCode", p.get("districtCode"))
                .put("detailAddress", p.get("detailAddress").trim()).put("zipCode", p.getOrDefault("zipCode", ""));
        return ok().put("userAddressId", address.getString("userAddressId"));
    }

    private static JSONObject address(String uid, String id) throws JSONException {
        JSONArray all = addresses(uid);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("userAddressId").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject remove(JSONArray rows, String key, String value, String missing) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                rows.remove(i);
                return ok();
            }
        }
        return error("1201", missing);
    }

    // ----- orders

    private static String newOrderNo() {
        return "D" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", 100 + (++orderCounter));
    }

    private static JSONObject submitOrder(String uid, Map<String, String> p) throws JSONException {
        JSONObject address = address(uid, p.getOrDefault("userAddressId", ""));
        if (address == null) {
            return error("1301", "请先确定收报人信息");
        }
        JSONArray items = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; p.containsKey("pressCodes[" + i + "]"); i++) {
            JSONObject press = press(p.get("pressCodes[" + i + "]"));
            if (press == null) {
                return error("1001", "报刊不存在");
            }
            int count = Integer.parseInt(p.get("itemCounts[" + i + "]"));
            BigDecimal amount = new BigDecimal(press.getString("yearRef")).multiply(BigDecimal.valueOf(count));
            total = total.add(amount);
            items.put(new JSONObject().put("pressCode", press.getString("pressCode")).put("pressName", press.getString("pressName"))
                    .put("itemCount", String.valueOf(count)).put("startDate", p.get("startDates[" + i + "]"))
                    .put("endDate", p.get("endDates[" + i + "]")).put("amount", amount.toPlainString()));
        }
        if (items.length() == 0) {
            return error("1302", "订单中没有报刊");
        }
        String orderNo = newOrderNo();
        list("orders", uid).put(new JSONObject().put("orderNo", orderNo).put("channel", "2")
                .put("orderCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("orderStatus", "未支付").put("orderPaymentType", "在线支付")
                .put("userAddressId", address.getString("userAddressId")).put("items", items));
        return ok().put("orderNo", orderNo).put("amount", total.toPlainString());
    }

    /** period 0: the last month, 1: the last three months, else all; status: the my_order_status index (3: all). */
    private static JSONObject queryOrders(String uid, String period, String status) throws JSONException {
        String[] statuses = { "已支付", "未支付", "已确认" };
        Calendar since = Calendar.getInstance();
        since.add(Calendar.MONTH, "0".equals(period) ? -1 : "1".equals(period) ? -3 : -1200);
        String from = new SimpleDateFormat("yyyy-MM-dd").format(since.getTime());
        JSONArray out = new JSONArray();
        JSONArray orders = list("orders", uid);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            int s = Integer.parseInt(status);
            if ((s < statuses.length && !statuses[s].equals(order.getString("orderStatus")))
                    || order.getString("orderCreateTime").compareTo(from) < 0) {
                continue;
            }
            BigDecimal amount = BigDecimal.ZERO;
            int quantity = 0;
            JSONArray items = order.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                amount = amount.add(new BigDecimal(items.getJSONObject(j).getString("amount")));
                quantity += Integer.parseInt(items.getJSONObject(j).getString("itemCount"));
            }
            JSONObject row = new JSONObject(order.toString());
            row.remove("items");
            out.put(row.put("amount", amount.toPlainString()).put("quantity", String.valueOf(quantity)));
        }
        return ok().put("orders", out);
    }

    private static JSONObject orderDetail(String uid, String orderNo) throws JSONException {
        JSONArray orders = list("orders", uid);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("orderNo").equals(orderNo)) {
                JSONObject a = address(uid, order.getString("userAddressId"));
                String text = a == null ? "" : a.getString("name") + " " + a.getString("tel") + " " + a.getString("provinceName")
                        + a.getString("cityName") + a.getString("countyName") + a.getString("detailAddress");
                return ok().put("address", text).put("userAddressId", order.getString("userAddressId"))
                        .put("items", order.getJSONArray("items"));
            }
        }
        return error("1201", "订单不存在");
    }

    // ----- special tickets

    private static JSONObject ticket(Map<String, String> p) throws JSONException {
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.getJSONObject(i);
            if (t.getString("ticketCode").equals(p.get("ticketCode")) && t.getString("ticketPassword").equals(p.get("ticketPassword"))) {
                return t;
            }
        }
        return null;
    }

    private static JSONObject ticketDetail(Map<String, String> p) throws JSONException {
        JSONObject t = ticket(p);
        if (t == null || t.getBoolean("used")) {
            return error("2001", t == null ? "专用单号或密码错误" : "专用单已使用");
        }
        return ok().put("dedicatedTicketInfo", new JSONObject().put("availableDistricts", t.getJSONArray("availableDistricts"))
                .put("details", t.getJSONArray("details").toString()));
    }

    /** ticketConfirm checks that the address lies in the ticket's districts; ticketSubmit also places the order. */
    private static JSONObject ticketOrder(String method, String uid, Map<String, String> p) throws JSONException {
        JSONObject t = ticket(p);
        if (t == null || t.getBoolean("used")) {
            return error("2001", t == null ? "专用单号或密码错误" : "专用单已使用");
        }
        JSONObject a = address(uid, p.getOrDefault("userAddressId", ""));
        boolean inRange = false;
        JSONArray districts = t.getJSONArray("availableDistricts");
        for (int i = 0; a != null && i < districts.length(); i++) {
            JSONObject d = districts.getJSONObject(i);
            inRange |= d.getString("provinceName").equals(a.getString("provinceName")) && d.getString("cityName").equals(a.getString("cityName"));
        }
        if (!inRange) {
            return error("2002", "该地址不在专用单的投递范围内");
        }
        if ("ticketConfirm".equals(method)) {
            return ok();
        }
        t.put("used", true);
        JSONArray items = new JSONArray();
        JSONArray details = t.getJSONArray("details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            items.put(new JSONObject().put("pressCode", d.getString("pressCode")).put("pressName", d.getString("pressName"))
                    .put("itemCount", d.getString("itemCount")).put("startDate", d.getString("validYear") + "-01-01")
                    .put("endDate", d.getString("validYear") + "-12-31").put("amount", d.getString("faceValue")));
        }
        String orderNo = newOrderNo();
        list("orders", uid).put(new JSONObject().put("orderNo", orderNo).put("channel", "1")
                .put("orderCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("orderStatus", "已确认").put("orderPaymentType", "专用单").put("userAddressId", a.getString("userAddressId"))
                .put("items", items));
        return ok().put("orderNo", orderNo);
    }
}
