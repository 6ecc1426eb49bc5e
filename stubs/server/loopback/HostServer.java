package loopback;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native host's servers: every "/ms/services" URL the host names (HTTPS on 443,
 * HTTP on 9999) takes {"method", "params"} and answers {"code": "0000" or an error code, "msg",
 * ...} from its own data, host-data.json (apps and configuration, users, post offices, mail
 * tracks, postcodes, areas, rate tables, discounts, cities, messages); users, verify codes,
 * orders and feedback change as requests come. It also serves pictures (/images/NAME on 9999)
 * and the static map of an office (/staticimage on 80: the map's ground with a marker at its
 * centre).
 */
public final class HostServer {
    private static JSONObject data;
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private static final List<JSONObject> reports = new ArrayList<JSONObject>();
    private static final Random random = new Random();
    private static int ridCounter;
    private static boolean started;

    /** Starts the listeners once and (re)loads the data, forgetting earlier changes. */
    public static synchronized void start() throws IOException {
        reset();
        if (started) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Loopback.claim("host");
        Loopback.https(443).createContext("/ms/services", HostServer::service);
        Loopback.http(9999).createContext("/ms/services", HostServer::service);
        Loopback.http(9999).createContext("/images/", HostServer::image);
        Loopback.http(9999).createContext("/apps/", HostServer::appPackage);
        Loopback.http(80).createContext("/staticimage", HostServer::staticMap);
        started = true;
    }

    public static synchronized void reset() throws IOException {
        String path = System.getProperty("host.data", "stubs/server/host-data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(path, e);
        }
        codes.clear();
        tokens.clear();
        feedback.clear();
        reports.clear();
    }

    /** The verify code last sent to the phone (the SMS a person would read). */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static synchronized List<JSONObject> feedback() {
        return new ArrayList<JSONObject>(feedback);
    }

    /** The reports devices sent (message status, location, crash logs), each with its "method". */
    public static synchronized List<JSONObject> reports() {
        return new ArrayList<JSONObject>(reports);
    }

    // ----- transport

    private static void service(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(Loopback.body(exchange), StandardCharsets.UTF_8));
            synchronized (HostServer.class) {
                reply = call(request.optString("method"), request.optJSONObject("params"));
            }
            if (!reply.has("code")) {
                reply.put("code", "0000").put("msg", "OK");
            }
        } catch (JSONException e) {
            reply = error("9000", "请求格式错误");
        }
        Loopback.reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Color color = new Color(0x404040 | (name.hashCode() & 0xBFBFBF));
        Loopback.reply(exchange, 200, "image/png", png(96, 64, color, null));
    }

    /** The package of an app version: its file name stands for the content. */
    private static void appPackage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apps/".length());
        Loopback.reply(exchange, 200, "application/vnd.android.package-archive", name.getBytes(StandardCharsets.UTF_8));
    }

    private static void staticMap(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int width = Math.max(1, Math.min(2000, Integer.parseInt(q.getOrDefault("width", "300"))));
        int height = Math.max(1, Math.min(2000, Integer.parseInt(q.getOrDefault("height", "150"))));
        Loopback.reply(exchange, 200, "image/png", png(width, height, new Color(232, 236, 224), new Color(200, 30, 30)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    private static byte[] png(int width, int height, Color ground, Color marker) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(ground);
        g.fillRect(0, 0, width, height);
        if (marker != null) {
            g.setColor(marker);
            g.fillRect(width / 2 - 6, height / 2 - 16, 12, 16);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ----- services

    static JSONObject call(String method, JSONObject params) throws JSONException {
        final JSONObject p = params == null ? new JSONObject() : params;
        switch (method) {
            case "ServiceList":
            case "Init":
                return new JSONObject().put("rid", p.isNull("rid") ? "RID" + (++ridCounter) : p.getString("rid"))
                        .put("apps", data.getJSONArray("apps")).put("config", data.getJSONObject("config"));
            case "AppInfo":
                return appInfo(p.optString("appId"));
            case "Login":
                return login(p.optString("account"), p.optString("password"));
            case "VerifyCode":
                return verifyCode(p.optString("type"), p.optString("phone"));
            case "Register":
            case "ResetPassword":
                return setPassword(method, p.optString("phone"), p.optString("code"), p.optString("password"));
            case "ChangePassword":
                return changePassword(p);
            case "UpdateUserInfo":
                return updateUserInfo(p);
            case "Feedback":
                feedback.add(p);
                return new JSONObject();
            case "NearbyOffices":
                return nearbyOffices(p);
            case "OfficeQuery":
                return officeQuery(p);
            case "OfficeDetails":
                return officeDetails(p.optString("officeCode"));
            case "MailTrack":
                return mailTrack(p.optString("mailType"), p.optString("mailNumber").trim());
            case "PostcodeByCode":
            case "PostcodeByAddress":
                return postcodes(method, p);
            case "Areas":
                List<JSONObject> areas = list(filter(data.getJSONArray("areas"), a -> a.optString("level").equals(p.optString("level"))
                        && a.optString("parent").equals(p.optString("parent"))));
                areas.sort(Comparator.comparing((JSONObject a) -> a.optString("pinyin")));
                return new JSONObject().put("level", p.optString("level")).put("parent", p.optString("parent"))
                        .put("areas", new JSONArray(areas));
            case "Postage":
                return Rates.postage(data.getJSONObject("rates"), p);
            case "EmsRates":
                return Rates.ems(data.getJSONObject("rates"), p);
            case "MaxWeight":
                return Rates.maxWeight(data.getJSONObject("rates"), p);
            case "Industries":
                return new JSONObject().put("industries", data.getJSONArray("industries"));
            case "Cities":
                return new JSONObject().put("cities", data.getJSONArray("cities"));
            case "Discounts":
                return discounts(p);
            case "DiscountDetail":
                return discountDetail(p.optString("idNo"));
            case "DiscountOrder":
                return discountOrder(p);
            case "DiscountOrders":
                return new JSONObject().put("orders", filter(data.getJSONArray("orders"),
                        o -> o.optString("account").equals(p.optString("account"))));
            case "Messages":
                return new JSONObject().put("messages", filter(data.getJSONArray("messages"),
                        m -> m.isNull("userId") && m.isNull("account") || m.optString("userId").equals(p.optString("userId"))
                                || m.optString("account").equals(p.optString("account"))));
            case "MessageStatus":
            case "ReportLocation":
            case "CrashReport":
                reports.add(new JSONObject(p.toString()).put("method", method));
                return new JSONObject();
            default:
                return error("9001", "未知的服务: " + method);
        }
    }

    interface Test {
        boolean ok(JSONObject o) throws JSONException;
    }

    static JSONArray filter(JSONArray all, Test test) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (test.ok(all.getJSONObject(i))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    static List<JSONObject> list(JSONArray all) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            out.add(all.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject page(List<JSONObject> items, int offset, int size, String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, offset); i < items.size() && out.length() < size; i++) {
            out.put(items.get(i));
        }
        return new JSONObject().put("total", items.size()).put(key, out);
    }

    private static JSONObject appInfo(String appId) throws JSONException {
        JSONArray apps = filter(data.getJSONArray("apps"), a -> a.optString("id").equals(appId));
        return apps.length() == 0 ? error("1010", "应用不存在") : new JSONObject().put("app", apps.get(0));
    }

    // ----- users

    private static JSONObject user(String account) throws JSONException {
        for (JSONObject u : list(data.getJSONArray("users"))) {
            if (u.optString("account").equals(account) || u.optString("mobile").equals(account)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject login(String account, String password) throws JSONException {
        JSONObject u = user(account);
        if (u == null || !u.optString("password").equals(password)) {
            return error("1001", "账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getString("userId"));
        JSONObject user = new JSONObject().put("userId", u.get("userId")).put("token", token).put("account", u.get("account"))
                .put("nickName", u.optString("nickName")).put("extUid", u.optString("extUid")).put("mobile", u.optString("mobile"));
        JSONObject profile = new JSONObject().put("id", u.get("userId")).put("account", u.get("account"));
        for (String f : new String[] {"nickName", "userName", "sex", "address", "email"}) {
            profile.put(f, u.opt(f));
        }
        return new JSONObject().put("user", user).put("profile", profile);
    }

    private static JSONObject verifyCode(String type, String phone) throws JSONException {
        boolean known = user(phone) != null;
        if ("password_set_registe".equals(type) && known) {
            return error("1002", "该手机号已注册");
        }
        if ("password_set_forgot".equals(type) && !known) {
            return error("1003", "该手机号未注册");
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject();
    }

    private static JSONObject setPassword(String method, String phone, String code, String password) throws JSONException {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return error("1004", "验证码不正确");
        }
        codes.remove(phone);
        JSONObject u = user(phone);
        if ("Register".equals(method)) {
            if (u != null) {
                return error("1002", "该手机号已注册");
            }
            u = new JSONObject().put("userId", "U" + (1001 + data.getJSONArray("users").length())).put("account", phone)
                    .put("mobile", phone).put("nickName", phone);
            data.getJSONArray("users").put(u);
        } else if (u == null) {
            return error("1003", "该手机号未注册");
        }
        u.put("password", password);
        return new JSONObject();
    }

    private static JSONObject userByToken(JSONObject p) throws JSONException {
        String userId = tokens.get(p.optString("token"));
        if (userId == null || !userId.equals(p.optString("userId"))) {
            return null;
        }
        for (JSONObject u : list(data.getJSONArray("users"))) {
            if (u.optString("userId").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject changePassword(JSONObject p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return error("1005", "请重新登录");
        }
        if (!u.optString("password").equals(p.optString("oldPassword"))) {
            return error("1006", "原密码不正确");
        }
        u.put("password", p.optString("newPassword"));
        return new JSONObject();
    }

    private static JSONObject updateUserInfo(JSONObject p) throws JSONException {
        JSONObject u = user(p.optString("account"));
        if (u == null || !u.optString("userId").equals(p.optString("id"))) {
            return error("1007", "用户不存在");
        }
        String key = p.optString("key");
        if (!key.matches("NickName|UserName|Sex|Address|Email")) {
            return error("1008", "不能修改的资料: " + key);
        }
        u.put(Character.toLowerCase(key.charAt(0)) + key.substring(1), p.optString("value"));
        return new JSONObject();
    }

    // ----- post offices, mail, postcodes

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean typeTicked(String types, String type) {
        int index = Integer.parseInt(type) - 1;
        return index >= 0 && index < types.length() && types.charAt(index) == '1';
    }

    private static JSONObject nearbyOffices(JSONObject p) throws JSONException {
        double lat = p.getDouble("latitude");
        double lon = p.getDouble("longitude");
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (JSONObject o : list(data.getJSONArray("offices"))) {
            if (typeTicked(p.optString("types"), o.getString("type"))
                    && distanceKm(lat, lon, o.getDouble("latitude"), o.getDouble("longitude")) <= p.optInt("range")) {
                near.add(o);
            }
        }
        near.sort(Comparator.comparingDouble(o -> distanceKm(lat, lon, o.optDouble("latitude"), o.optDouble("longitude"))));
        return page(near, 0, p.optInt("size", 80), "offices");
    }

    private static JSONObject officeQuery(JSONObject p) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        String name = p.optString("officeName");
        for (JSONObject o : list(data.getJSONArray("offices"))) {
            if (o.optString("countyCode").equals(p.optString("countyCode")) && typeTicked(p.optString("types"), o.getString("type"))
                    && (name.isEmpty() || o.getString("name").contains(name))) {
                found.add(o);
            }
        }
        return page(found, p.optInt("offset"), p.optInt("size", 20), "offices");
    }

    private static JSONObject officeDetails(String code) throws JSONException {
        JSONArray found = filter(data.getJSONArray("offices"), o -> o.optString("code").equals(code));
        return found.length() == 0 ? error("1011", "网点不存在") : new JSONObject().put("office", found.get(0));
    }

    private static JSONObject mailTrack(String type, String number) throws JSONException {
        JSONObject mail = data.getJSONObject("mails").optJSONObject(number);
        JSONArray tracks = mail != null && mail.optString("type").equals(type) ? mail.getJSONArray("tracks") : new JSONArray();
        return new JSONObject().put("mailType", type).put("mailNumber", number).put("tracks", tracks);
    }

    private static JSONObject postcodes(String method, JSONObject p) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : list(data.getJSONArray("postcodes"))) {
            boolean match;
            if ("PostcodeByCode".equals(method)) {
                match = c.getString("code").equals(p.optString("postcode"));
            } else {
                match = c.getString("kind").equals(p.optString("qType")) && c.getString("provinceCode").equals(p.optString("provinceCode"))
                        && (p.isNull("cityCode") || c.getString("cityCode").equals(p.optString("cityCode")))
                        && (p.isNull("countyCode") || c.getString("countyCode").equals(p.optString("countyCode")))
                        && c.getString("name").contains(p.optString("keyword"));
            }
            if (match) {
                found.add(c);
            }
        }
        return page(found, p.optInt("offset"), p.optInt("size", 20), "items");
    }

    // ----- discounts

    private static JSONObject discounts(JSONObject p) throws JSONException {
        String industry = p.optString("industryCode");
        String keywords = p.isNull("keywords") ? "" : p.optString("keywords").trim();
        boolean byDistance = ("2".equals(p.optString("qType")) || "4".equals(p.optString("qType"))) && !p.isNull("latitude");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject d : list(data.getJSONArray("discounts"))) {
            boolean ok = (p.isNull("cityCode") || d.getString("cityCode").equals(p.optString("cityCode")))
                    && ("00".equals(industry) || industry.isEmpty() || d.getString("industryCode").startsWith(industry))
                    && (keywords.isEmpty() || d.getString("name").contains(keywords) || d.getString("discount").contains(keywords))
                    && (!byDistance || distanceKm(p.getDouble("latitude"), p.getDouble("longitude"), d.getDouble("latitude"),
                            d.getDouble("longitude")) * 1000 <= p.optInt("distance"));
            if (ok) {
                found.add(d);
            }
        }
        String order = p.optString("orderBy");
        if ("10".equals(order) && !p.isNull("latitude")) {
            found.sort(Comparator.comparingDouble(d -> distanceKm(p.optDouble("latitude"), p.optDouble("longitude"),
                    d.optDouble("latitude"), d.optDouble("longitude"))));
        } else if ("20".equals(order)) {
            found.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("popularity")).reversed());
        } else if ("30".equals(order)) {
            found.sort(Comparator.comparing((JSONObject d) -> d.optString("published")).reversed());
        }
        int size = p.optInt("size", 20);
        return page(found, (p.optInt("page", 1) - 1) * size, size, "discounts");
    }

    private static JSONObject discountDetail(String idNo) throws JSONException {
        JSONArray found = filter(data.getJSONArray("discounts"), d -> d.optString("idNo").equals(idNo));
        return found.length() == 0 ? error("1012", "优惠不存在") : new JSONObject().put("discount", found.get(0));
    }

    private static JSONObject discountOrder(JSONObject p) throws JSONException {
        JSONObject u = userByToken(p);
        if (u == null) {
            return error("1005", "请重新登录");
        }
        JSONArray found = filter(data.getJSONArray("discounts"), d -> d.optString("idNo").equals(p.optString("id")));
        if (found.length() == 0) {
            return error("1012", "优惠不存在");
        }
        JSONObject discount = found.getJSONObject(0);
        JSONArray orders = data.getJSONArray("orders");
        String orderNo = "D" + (100000 + orders.length());
        orders.put(new JSONObject().put("orderNo", orderNo).put("account", u.get("account")).put("idNo", discount.get("idNo"))
                .put("name", discount.get("name")).put("orderTime", "2026-01-01 10:00").put("status", "已预订"));
        return new JSONObject().put("orderNo", orderNo);
    }

    /** The rate tables: fees by zone, first weight and each further step, with a description. */
    static final class Rates {
        static BigDecimal money(double value) {
            return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
        }

        /** first + ceil((weight - firstWeight) / step) * next, for weights over the first. */
        static BigDecimal fee(JSONObject t, double weight, double zoneFactor) {
            double steps = Math.max(0, Math.ceil((weight - t.optDouble("firstWeight")) / t.optDouble("step") - 1e-9));
            return money((t.optDouble("first") + steps * t.optDouble("next")) * zoneFactor);
        }

        static String desc(JSONObject t, double zoneFactor) {
            return "首重" + t.optDouble("firstWeight") + "千克" + money(t.optDouble("first") * zoneFactor) + "元，续重每"
                    + t.optDouble("step") + "千克" + money(t.optDouble("next") * zoneFactor) + "元";
        }

        /** The zone factor of a destination: domestic by province (same or other), else its zone. */
        static double zone(JSONObject rates, JSONObject p) throws JSONException {
            if ("internal".equals(p.optString("scope"))) {
                String from = p.optString("from");
                String to = p.optString("to");
                boolean same = from.length() >= 2 && to.length() >= 2 && from.substring(0, 2).equals(to.substring(0, 2));
                return same ? 1.0 : rates.getDouble("otherProvinceFactor");
            }
            JSONObject zones = rates.getJSONObject("zones");
            return zones.has(p.optString("to")) ? zones.getDouble(p.optString("to")) : 0;
        }

        static JSONObject postage(JSONObject rates, JSONObject p) throws JSONException {
            JSONObject t = rates.getJSONObject("postage").optJSONObject(p.optString("packageType"));
            double factor = zone(rates, p);
            double weight = parse(p.optString("weight"));
            if (t == null || factor == 0 || weight <= 0) {
                return error("1020", "无法计算该邮件的资费");
            }
            BigDecimal basic = fee(t, weight, factor);
            BigDecimal register = money(t.optDouble("registerFee"));
            BigDecimal insure = money(Math.max(0, parse(p.optString("insureFee"))) * rates.getDouble("insureRate"));
            return new JSONObject().put("basicFee", basic.toPlainString()).put("registerFee", register.toPlainString())
                    .put("insureFee", insure.toPlainString()).put("totalAmount", basic.add(register).add(insure).toPlainString())
                    .put("rateDesc", desc(t, factor));
        }

        static JSONObject ems(JSONObject rates, JSONObject p) throws JSONException {
            JSONObject t = rates.getJSONObject("ems").optJSONObject(p.optString("packageType"));
            double factor = zone(rates, p);
            double weight = parse(p.optString("weight"));
            if (t == null || factor == 0 || weight <= 0) {
                return error("1020", "无法计算该邮件的资费");
            }
            BigDecimal insure = money(Math.max(0, parse(p.optString("insureFee"))) * rates.getDouble("insureRate"));
            return new JSONObject().put("basicFee", fee(t, weight, factor).add(insure).toPlainString())
                    .put("insureAmount", insure.toPlainString()).put("rateDesc", desc(t, factor));
        }

        static JSONObject maxWeight(JSONObject rates, JSONObject p) throws JSONException {
            JSONObject country = rates.getJSONObject("maxWeights").optJSONObject(p.optString("countryCode"));
            if (country == null || !country.has(p.optString("packageType"))) {
                return error("1021", "该国家不收寄此类邮件");
            }
            return new JSONObject().put("maxWeight", country.getDouble(p.optString("packageType")));
        }

        static double parse(String number) {
            try {
                return Double.parseDouble(number.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
