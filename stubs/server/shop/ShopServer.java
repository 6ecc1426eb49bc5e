package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the shopping plug-in's shop server (the vendor's server, which can't be had): a
 * loopback HTTP server that answers the form POSTs of the shop services (ConstData's paths under
 * /api/) with {"returnCode":"0000",...} replies worked out from its own catalogue, carts,
 * favourites, addresses, coupons, orders, cards and payments. It is reached as api.shop.example
 * through the hosts file stubs/server/hosts (-Djdk.net.hosts.file). Payments answer unpaid
 * (3001) unless a test's own call to setPaid(true) lets them through.
 */
public final class ShopServer {
    public static final String HOST = "api.shop.example";
    /** The port the start commands use; tests pass 0 for a free one. */
    public static final int PORT = 18090;

    private final HttpServer http;
    private int failing;
    private boolean paid;
    private final Random random = new Random();
    private int seq = 100;
    private String lastCode;

    // catalogue
    private final Map<String, Map<String, String>> stores = new LinkedHashMap<>();
    private final Map<String, Listing> listings = new LinkedHashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final List<Map<String, Object>> zones = new ArrayList<>();
    private final List<Map<String, Object>> topics = new ArrayList<>();
    private final Map<String, List<String>> indexPictures = new HashMap<>();
    private final List<String[]> offices = new ArrayList<>();
    // users
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private final Map<String, List<String[]>> favourites = new HashMap<>();
    private final Map<String, List<Map<String, String>>> addresses = new HashMap<>();
    private final Map<String, List<String[]>> coupons = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<String>> combined = new HashMap<>();
    private final Map<String, String[]> shopCards = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> bankCards = new HashMap<>();
    private final Map<String, String> payPasswords = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Map<String, String>> pageViews = new ArrayList<>();
    // the personal centre: regions for addresses, used coupons, messages, recommended apps
    private final List<String[]> regions = new ArrayList<>();
    private final Map<String, List<String[]>> usedCoupons = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    private final List<Map<String, Object>> apps = new ArrayList<>();

    static final class Listing {
        String listId, name, storeId, limitNum = "0", limitWay = "0", promoTag = "", promoTitle = "";
        final List<Item> items = new ArrayList<>();
        final List<Map<String, String>> comments = new ArrayList<>();
    }

    static final class Item {
        String itemId, listId, colorId, colorName, specId, specName;
        double salePrice, marketPrice;
        int storage;
    }

    static final class Order {
        String id, userId, storeId, created, status = "1"; // 1 unpaid, 2 paid, 3 received
        double amount, freight, prePaid;
        String packageId;
        final Map<String, Integer> items = new LinkedHashMap<>();
        final List<String> commented = new ArrayList<>();
        final List<String[]> steps = new ArrayList<>();
    }

    private ShopServer(int port) throws IOException {
        seed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.createContext("/apps/", ex -> {
            byte[] apk = ("package " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        http.start();
    }

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    /** The base URL the services are given (their first argument). */
    public String url() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Test control: the next n requests answer HTTP 500. */
    public synchronized void failNext(int n) {
        failing = n;
    }

    /** Test control: payments go through (they answer unpaid otherwise). */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized List<Map<String, String>> pageViews() {
        return new ArrayList<>(pageViews);
    }

    /** Test control: the SMS code sent last. */
    public synchronized String lastSmsCode() {
        return lastCode;
    }

    /** The SMS code last sent for a payment serial number. */
    public synchronized String smsCode(String serial) {
        return smsCodes.get(serial);
    }

    public synchronized String orderStatus(String escOrderId) {
        Order o = orders.get(escOrderId);
        return o == null ? null : o.status;
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> p = form(ex.getRequestBody());
        int status = 200;
        String reply;
        synchronized (this) {
            if (failing > 0) {
                failing--;
                status = 500;
                reply = "server busy";
            } else {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("returnCode", "0000");
                r.put("returnMessage", "success");
                try {
                    answer(name, p, r);
                } catch (Refusal e) {
                    r.clear();
                    r.put("returnCode", e.code);
                    r.put("returnMessage", e.getMessage());
                }
                reply = json(r);
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body as the services build it: not encoded, split on "&", then on the first "=". */
    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        Map<String, String> p = new HashMap<>();
        for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return p;
    }

    static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void answer(String name, Map<String, String> p, Map<String, Object> r) throws Refusal {
        switch (name) {
            // catalogue
            case "itemsByListId": product(listing(p.get("listId")), r); break;
            case "commentQuery": comments(p, r); break;
            case "mutipleItem": products(p, r); break;
            case "listingIndexGet": zoneListings(p, r); break;
            case "getSpecialZone": page(zones, "start", "size", p, "indexInfo", r); break;
            case "specialInfo": r.put("indexArray", topics); break;
            case "getIndex": index(p, r); break;
            // cart
            case "addCart": addCart(p); break;
            case "viewCart": viewCart(p, r); break;
            case "modifyCart": modifyCart(p); break;
            case "delCart": cart(p).remove(p.get("itemId")); break;
            case "orderConfirmInfo": orderConfirm(p, r); break;
            // favourites
            case "favoriteAdd": addFavourite(p); break;
            case "delFavorite": favourites(user(p.get("userID"))).removeIf(f -> f[1].equals(p.get("itemId"))); break;
            case "favoriteQuery": favouriteList(p, r); break;
            // addresses
            case "listAddress": r.put("addressInfo", addresses(user(p.get("userID")))); break;
            case "addAddress": saveAddress(p, true); break;
            case "modifyAdd": saveAddress(p, false); break;
            case "delAdd": addresses(user(p.get("userID"))).removeIf(a -> a.get("addressId").equals(p.get("addressId"))); break;
            case "setDefAdd": setDefault(p); break;
            case "getDefAdd": defaultAddress(p, r); break;
            // coupons, postage, orders
            case "selectCouponInfo": selectCoupons(p, r); break;
            case "checkCouponIsValid": checkCoupon(p, r); break;
            case "orderPLPostageFee": postage(p, r); break;
            case "createPLOrder": createOrders(p, r); break;
            case "sendSMSInfo": smsCodes.put(p.get("phone"), code()); break;
            case "orderCombine": combine(p, r); break;
            case "checkOrderCombineInfo": combinedInfo(p.get("combinOrderId"), r); break;
            case "listOrderConfirm": confirmReceipt(p); break;
            case "listOrders": listOrders(p, r); break;
            case "bigOrder": orderDetail(p, r); break;
            case "getLogistics": logistics(p, r); break;
            case "orderNumbersInfo": orderNumbers(p, r); break;
            case "commentAdd": addComment(p); break;
            // payments and cards
            case "getPostOffice": postOffices(p, r); break;
            case "getBankCards": r.put("cardsInfo", bankCards(user(p.get("userID")))); break;
            case "payPwdExist": r.put("isSetPaymentPwd", String.valueOf(payPasswords.containsKey(user(p.get("userID"))))); break;
            case "storePayPwd": payPasswords.put(user(p.get("userID")), p.get("password")); break;
            case "uerBalanceInfo": r.put("uleCardBalance", money(balance(user(p.get("userID"))))); break;
            case "getCards": r.put("cardsInfo", shopCardList(user(p.get("userID")), null)); break;
            case "getCardOverage": r.put("cardsInfo", cardBalance(p.getOrDefault("cardNum", ""))); break;
            case "bindUleCard": bindShopCard(p); break;
            case "bindUleCard2Pay": payByShopCard(user(p.get("userID")), p.get("orderNo"), p.get("cardNo"), null, r); break;
            case "uleCardBindPay": payByShopCard(null, p.get("combinOrderId"), p.get("cardNo"), p.get("cardPwd"), r); break;
            case "bindPayCodeNew": payCode(p.get("combinOrderId"), r); break;
            case "postPayCodeNew": payCode(p.get("orderId"), r); break;
            case "payCodeBankCard": r.put("payApySerNo", serial(p.get("orderId"))); break;
            case "postBindPayNew": bindBankCard(p); bankPay(p, r); break;
            case "postPayNew": bankPay(p, r); break;
            case "payBank": bankPay(p, r); break;
            case "getUnionPayTn": r.put("tn", "TN" + (++seq) + p.get("escOrderId")); break;
            case "sendUnionPayXml": pay(null, r); break;
            case "upLog": pageView(p); break;
            // the personal centre
            case "getProvince": r.put("provinceInfo", regions("", "provinceId", "provinceName")); break;
            case "getCity": r.put("cityInfo", regions(p.get("param4"), "cityId", "cityName")); break;
            case "getArea": r.put("areaInfo", regions(p.get("fifth"), "areaId", "areaName")); break;
            case "getCouponInfo": couponList(p, r); break;
            case "inMessageDetail": r.put("msgInfo", messages.getOrDefault(user(p.get("mobileid")), List.of())); break;
            default: throw new Refusal("404", "no service " + name);
        }
    }

    // ---- catalogue ----

    private Listing listing(String listId) throws Refusal {
        Listing l = listings.get(listId);
        if (l == null) {
            throw new Refusal("201", "product " + listId + " is not on sale");
        }
        return l;
    }

    private void product(Listing l, Map<String, Object> r) {
        r.put("listId", l.listId);
        r.put("listName", l.name);
        r.put("listDescUrl", "http://" + HOST + "/desc/" + l.listId + ".html");
        r.put("limitNum", l.limitNum);
        r.put("limitWay", l.limitWay);
        r.put("payments", "1 2 4 6");
        Map<String, Map<String, Object>> colors = new LinkedHashMap<>();
        List<Object> itemInfos = new ArrayList<>();
        for (Item i : l.items) {
            Map<String, Object> c = colors.computeIfAbsent(i.colorId, k -> obj("colorId", i.colorId, "colorName", i.colorName,
                    "specifications", new ArrayList<>()));
            ((List<Object>) c.get("specifications")).add(obj("specificationId", i.specId, "specificationName", i.specName));
            itemInfos.add(obj("itemId", i.itemId, "colorId", i.colorId, "colorName", i.colorName, "specificationId", i.specId,
                    "specificationName", i.specName, "salePrice", money(i.salePrice), "marketPrice", money(i.marketPrice),
                    "storage", String.valueOf(i.storage), "image", List.of(obj("imgUrl", picture(i.itemId)))));
        }
        r.put("colors", new ArrayList<>(colors.values()));
        r.put("itemInfos", itemInfos);
        List<Object> events = new ArrayList<>();
        if (!l.promoTag.isEmpty()) {
            events.add(obj("event", obj("promotag", l.promoTag, "eventtitle", l.promoTitle)));
        }
        r.put("promotionDescOBJ", obj("eventsArray", events));
    }

    private void comments(Map<String, String> p, Map<String, Object> r) throws Refusal {
        List<Map<String, String>> all = listing(p.get("listId")).comments;
        int start = Math.max(1, num(p.get("start"))), end = Math.min(all.size(), num(p.get("end")));
        r.put("commentInfo", start <= end ? all.subList(start - 1, end) : List.of());
        r.put("totalCount", String.valueOf(all.size()));
    }

    private Map<String, Object> productRow(Listing l) {
        Item first = l.items.get(0);
        return obj("listId", l.listId, "listName", l.name, "brandName", stores.get(l.storeId).get("storeName"),
                "imgUrl", picture(first.itemId), "salePrice", money(first.salePrice), "marcketPrice", money(first.marketPrice));
    }

    private void products(Map<String, String> p, Map<String, Object> r) {
        List<Object> rows = new ArrayList<>();
        String[] ids = p.getOrDefault("listIds", "").split(",");
        for (int i = Math.max(1, num(p.get("start"))); i <= Math.min(ids.length, num(p.get("end"))); i++) {
            Listing l = listings.get(ids[i - 1].trim());
            if (l != null) {
                rows.add(productRow(l));
            }
        }
        r.put("listInfos", rows);
    }

    private void zoneListings(Map<String, String> p, Map<String, Object> r) throws Refusal {
        Map<String, Object> zone = null;
        for (Map<String, Object> z : zones) {
            if (z.get("recommendId").equals(p.get("moduleKeys"))) {
                zone = z;
            }
        }
        if (zone == null) {
            throw new Refusal("1001", "no brand zone " + p.get("moduleKeys"));
        }
        List<Object> rows = new ArrayList<>();
        for (String id : ((String) zone.get("listings")).split(",")) {
            Listing l = listings.get(id);
            double min = Double.MAX_VALUE, max = 0;
            for (Item i : l.items) {
                min = Math.min(min, i.salePrice);
                max = Math.max(max, i.salePrice);
            }
            rows.add(obj("listingId", l.listId, "listingName", l.name, "imgUrl", picture(l.items.get(0).itemId),
                    "minPrice", money(min), "maxPrice", money(max)));
        }
        page(rows, "start", "size", p, "listingIndexInfos", r);
    }

    /** A page of rows from the 0-based offset p[startKey], at most p[sizeKey] long, and the total. */
    private static void page(List<?> rows, String startKey, String sizeKey, Map<String, String> p, String name,
                             Map<String, Object> r) {
        int from = Math.min(rows.size(), Math.max(0, num(p.get(startKey))));
        int to = Math.min(rows.size(), from + Math.max(0, num(p.get(sizeKey))));
        r.put(name, rows.subList(from, to));
        r.put("total", rows.size());
    }

    private void index(Map<String, String> p, Map<String, Object> r) {
        if ("apps".equals(p.get("appKey"))) {
            for (Map<String, Object> a : apps) {
                a.put("downloadUrl", url() + "/apps/" + a.get("packageName") + ".apk");
            }
            r.put("indexInfo", apps);
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (String url : indexPictures.getOrDefault(p.get("appKey"), indexPictures.get(""))) {
            rows.add(obj("imgUrl", url));
        }
        r.put("indexInfo", rows);
    }

    // ---- cart ----

    private static String user(String userId) throws Refusal {
        if (userId == null || userId.isEmpty() || "null".equals(userId)) {
            throw new Refusal("23", "please sign in");
        }
        return userId;
    }

    /** The cart of the signed-in user, or of the session before sign-in: itemId to count. */
    private Map<String, Integer> cart(Map<String, String> p) throws Refusal {
        String owner = p.get("userID");
        if (owner == null || owner.isEmpty() || "null".equals(owner)) {
            owner = "session:" + user(p.get("sessionId"));
        }
        return carts.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    private Item item(String itemId) throws Refusal {
        Item i = items.get(itemId);
        if (i == null) {
            throw new Refusal("202", "item " + itemId + " is not on sale");
        }
        return i;
    }

    private void checkCount(Item i, int count) throws Refusal {
        Listing l = listings.get(i.listId);
        if (i.storage == 0) {
            throw new Refusal("9999", i.itemId + " is sold out");
        }
        if (count > i.storage) {
            throw new Refusal("504", "only " + i.storage + " left");
        }
        // limitWay 0: no limit; 4: limitNum is the least to buy; any other way: the most
        if (!"0".equals(l.limitWay) && !"4".equals(l.limitWay) && count > num(l.limitNum)) {
            throw new Refusal("504", "at most " + l.limitNum + " per order");
        }
        if ("4".equals(l.limitWay) && count < num(l.limitNum)) {
            throw new Refusal("504", "at least " + l.limitNum + " per order");
        }
    }

    private void addCart(Map<String, String> p) throws Refusal {
        listing(p.get("listId"));
        Item i = item(p.get("itemId"));
        Map<String, Integer> cart = cart(p);
        int count = cart.getOrDefault(i.itemId, 0) + Math.max(1, num(p.get("itemCount")));
        checkCount(i, count);
        cart.put(i.itemId, count);
    }

    private void modifyCart(Map<String, String> p) throws Refusal {
        Item i = item(p.get("itemId"));
        int count = num(p.get("itemCount"));
        if (count <= 0) {
            cart(p).remove(i.itemId);
            return;
        }
        checkCount(i, count);
        cart(p).put(i.itemId, count);
    }

    private void viewCart(Map<String, String> p, Map<String, Object> r) throws Refusal {
        Map<String, Integer> cart = cart(p);
        if (cart.isEmpty()) {
            throw new Refusal("321", "the cart is empty");
        }
        Map<String, Map<String, Object>> byStore = new LinkedHashMap<>();
        double saved = 0, total = 0;
        int pieces = 0;
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            Item i = items.get(e.getKey());
            Listing l = listings.get(i.listId);
            int n = e.getValue();
            Map<String, Object> s = byStore.computeIfAbsent(l.storeId, k -> store(k));
            ((List<Object>) s.get("itemInfos")).add(obj("itemId", i.itemId, "listId", i.listId, "itemName", l.name,
                    "colorName", i.colorName, "specificationName", i.specName, "unitPrice", money(i.salePrice),
                    "price", money(i.marketPrice), "itemTotalPrice", money(i.salePrice * n), "imgUrl", picture(i.itemId),
                    "promotionIds", l.promoTag, "shopId", l.storeId, "shopName", s.get("storeName"), "dcCode", "DC1",
                    "itemCount", n, "limitNum", num(l.limitNum), "limitWay", num(l.limitWay), "storageNum", i.storage));
            s.put("storeTotal", (Double) s.get("storeTotal") + i.salePrice * n);
            s.put("storeSaved", (Double) s.get("storeSaved") + (i.marketPrice - i.salePrice) * n);
            saved += (i.marketPrice - i.salePrice) * n;
            total += i.salePrice * n;
            pieces += n;
        }
        List<Object> storeInfos = new ArrayList<>();
        for (Map<String, Object> s : byStore.values()) {
            s.put("storeTotalPrice", money((Double) s.remove("storeTotal")));
            s.put("storePrePrice", money((Double) s.remove("storeSaved")));
            storeInfos.add(s);
        }
        r.put("cartInfo", obj("total", String.valueOf(pieces), "prePrice", money(saved), "totalPrice", money(total),
                "storeInfos", storeInfos));
    }

    private Map<String, Object> store(String storeId) {
        Map<String, String> s = stores.get(storeId);
        return obj("storeId", storeId, "storeName", s.get("storeName"), "deliveryMarkName", s.get("delivery"),
                "fillDiscount", s.get("fillDiscount"), "buyGift", s.get("buyGift"), "itemInfos", new ArrayList<>(),
                "storeTotal", 0.0, "storeSaved", 0.0);
    }

    /** "itemId:listId:count:unitPrice,...": what the checked products cost, by store. */
    private void orderConfirm(Map<String, String> p, Map<String, Object> r) throws Refusal {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String row : p.getOrDefault("items", "").split(",")) {
            String[] f = row.split(":");
            if (f.length >= 3) {
                counts.merge(item(f[0]).itemId, num(f[2]), Integer::sum);
            }
        }
        if (counts.isEmpty()) {
            throw new Refusal("1101", "no products chosen");
        }
        Map<String, Map<String, Object>> byStore = new LinkedHashMap<>();
        double saved = 0, total = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Item i = items.get(e.getKey());
            Listing l = listings.get(i.listId);
            int n = e.getValue();
            Map<String, Object> s = byStore.computeIfAbsent(l.storeId, k -> obj("storeId", k, "storeName",
                    stores.get(k).get("storeName"), "merchantId", k, "itemList", new ArrayList<>(), "sum", 0.0, "shop", ""));
            ((List<Object>) s.get("itemList")).add(obj("itemId", i.itemId, "itemName", l.name, "itemNum", String.valueOf(n),
                    "itemPicUrl", picture(i.itemId), "itemSalePrice", money(i.salePrice), "colorName", i.colorName,
                    "specificationName", i.specName));
            s.put("sum", (Double) s.get("sum") + i.salePrice * n);
            s.put("shop", s.get("shop") + (((String) s.get("shop")).isEmpty() ? "" : "|") + i.itemId + ":" + n);
            saved += (i.marketPrice - i.salePrice) * n;
            total += i.salePrice * n;
        }
        List<Object> orderInfo = new ArrayList<>();
        for (Map<String, Object> s : byStore.values()) {
            double sum = (Double) s.remove("sum");
            s.put("storeTotalPrice", money(sum));
            s.put("freightAmount", money(freight(sum)));
            s.put("shopItem", s.remove("shop"));
            orderInfo.add(s);
        }
        r.put("orderInfo", orderInfo);
        r.put("prePrice", money(saved));
        r.put("totalPrice", money(total));
    }

    /** Postage of a store's parcel: free from 99.00 on, 10.00 below. */
    private static double freight(double sum) {
        return sum >= 99 ? 0 : 10;
    }

    // ---- favourites ----

    private List<String[]> favourites(String userId) {
        return favourites.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private void addFavourite(Map<String, String> p) throws Refusal {
        List<String[]> f = favourites(user(p.get("usrId")));
        Item i = item(p.get("itemId"));
        for (String[] row : f) {
            if (row[1].equals(i.itemId)) {
                throw new Refusal("9999", "already a favourite");
            }
        }
        f.add(new String[] {i.listId, i.itemId});
    }

    private void favouriteList(Map<String, String> p, Map<String, Object> r) throws Refusal {
        List<String[]> f = favourites(user(p.get("userID")));
        List<Object> rows = new ArrayList<>();
        for (int n = Math.max(1, num(p.get("start"))); n <= Math.min(f.size(), num(p.get("end"))); n++) {
            Item i = items.get(f.get(n - 1)[1]);
            rows.add(obj("listId", i.listId, "itemId", i.itemId, "itemName", listings.get(i.listId).name,
                    "imgUrl", picture(i.itemId), "salPrice", money(i.salePrice)));
        }
        r.put("favoriteInfo", rows);
        r.put("totalCount", String.valueOf(f.size()));
    }

    // ---- addresses ----

    private List<Map<String, String>> addresses(String userId) {
        return addresses.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static final String[] ADDRESS = {"addressId", "userName", "phoneNumber", "postalCode", "provinceId",
            "provinceName", "cityId", "cityName", "areaId", "areaName", "userAddress", "ismyprimaryaddress"};

    private void saveAddress(Map<String, String> p, boolean add) throws Refusal {
        List<Map<String, String>> list = addresses(user(p.get("userID")));
        if (p.getOrDefault("userName", "").isEmpty() || p.getOrDefault("phoneNumber", "").isEmpty()
                || p.getOrDefault("userAddress", "").isEmpty()) {
            throw new Refusal("1201", "name, phone and address are needed");
        }
        Map<String, String> a = null;
        for (Map<String, String> x : list) {
            if (x.get("addressId").equals(p.get("addressId"))) {
                a = x;
            }
        }
        if (add) {
            a = new LinkedHashMap<>();
            list.add(a);
        } else if (a == null) {
            throw new Refusal("1202", "no address " + p.get("addressId"));
        }
        String id = add ? "A" + (++seq) : a.get("addressId");
        String primary = add ? "0" : a.get("ismyprimaryaddress");
        for (String k : ADDRESS) {
            a.put(k, p.getOrDefault(k, ""));
        }
        for (String level : new String[] {"province", "city", "area"}) {
            a.put(level + "Name", regionName(a.get(level + "Id")));
        }
        a.put("addressId", id);
        a.put("ismyprimaryaddress", list.size() == 1 || "1".equals(p.get("ismyprimaryaddress")) ? "1" : primary);
        if ("1".equals(a.get("ismyprimaryaddress"))) {
            for (Map<String, String> x : list) {
                x.put("ismyprimaryaddress", x == a ? "1" : "0");
            }
        }
    }

    private void setDefault(Map<String, String> p) throws Refusal {
        boolean found = false;
        for (Map<String, String> a : addresses(user(p.get("userID")))) {
            boolean it = a.get("addressId").equals(p.get("addressId"));
            a.put("ismyprimaryaddress", it ? "1" : "0");
            found |= it;
        }
        if (!found) {
            throw new Refusal("1202", "no address " + p.get("addressId"));
        }
    }

    private void defaultAddress(Map<String, String> p, Map<String, Object> r) throws Refusal {
        for (Map<String, String> a : addresses(user(p.get("userID")))) {
            if ("1".equals(a.get("ismyprimaryaddress"))) {
                r.put("addressInfo", a);
            }
        }
    }

    // ---- coupons, postage, orders ----

    /** The user's unused coupons: {code, storeId, amount, minimum sum, from, until, description}. */
    /** The regions under a parent ("" for the provinces): {parent, id, name, post code}. */
    private List<Object> regions(String parent, String idKey, String nameKey) {
        List<Object> rows = new ArrayList<>();
        for (String[] g : regions) {
            if (g[0].equals(parent)) {
                rows.add(obj(idKey, g[1], nameKey, g[2], "postCode", g[3]));
            }
        }
        return rows;
    }

    /** The name of a region by its id (the form sends only the ids), "" for none. */
    private String regionName(String id) {
        for (String[] g : regions) {
            if (g[1].equals(id)) {
                return g[2];
            }
        }
        return "";
    }

    /** A user's (param4) coupons: state (param5) "0" those to use, "1" those used. */
    private void couponList(Map<String, String> p, Map<String, Object> r) throws Refusal {
        String userId = user(p.get("param4"));
        List<Object> rows = new ArrayList<>();
        for (String[] c : "1".equals(p.get("param5")) ? usedCoupons.getOrDefault(userId, List.of()) : coupons(userId)) {
            rows.add(obj("id", c[0], "couponCode", c[0], "storeId", c[1], "amount", c[2], "activeDate", c[4],
                    "expiredDate", c[5], "status", "1".equals(p.get("param5")) ? "2" : "1", "couponDesc", c[6]));
        }
        r.put("couponInfo", rows);
    }

    private List<String[]> coupons(String userId) {
        return coupons.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static double sumOf(String rows) {
        double sum = 0;
        for (String row : rows.split(",")) {
            String[] f = row.split(":");
            if (f.length >= 4) {
                sum += num(f[2]) * Double.parseDouble(f[3]);
            }
        }
        return sum;
    }

    /** "storeId#storeId:itemId:num:price,...;": the coupons the store's products allow. */
    private void selectCoupons(Map<String, String> p, Map<String, Object> r) throws Refusal {
        String req = p.getOrDefault("couponReq", "");
        String storeId = req.substring(0, Math.max(0, req.indexOf('#')));
        double sum = sumOf(req.substring(req.indexOf('#') + 1).replace(";", ""));
        List<Object> usable = new ArrayList<>();
        for (String[] c : coupons(user(p.get("userID")))) {
            if (c[1].equals(storeId) && sum >= Double.parseDouble(c[3])) {
                usable.add(obj("id", c[0], "couponCode", c[0], "amount", c[2], "activeDate", c[4], "expiredDate", c[5],
                        "status", "1", "storeId", c[1], "couponDesc", c[6]));
            }
        }
        r.put("couponInfoArray", List.of(obj("storeId", storeId, "couponArray", usable)));
    }

    private String[] coupon(String userId, String code) {
        for (String[] c : coupons(userId)) {
            if (c[0].equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    /** validInfo "storeId:itemId:num:price,...": whether the coupon applies to these products. */
    private void checkCoupon(Map<String, String> p, Map<String, Object> r) throws Refusal {
        String info = p.getOrDefault("validInfo", "");
        String[] c = coupon(user(p.get("userID")), p.get("couponInfo"));
        boolean valid = c != null && info.startsWith(c[1] + ":") && sumOf(info) >= Double.parseDouble(c[3]);
        // an unusable code comes back as an empty list, which OrderComfirm reads as not usable
        r.put("couponList", valid ? List.of(obj("couponCode", p.get("couponInfo"), "status", "1", "amount", c[2])) : List.of());
    }

    /** "storeId#merchantId#itemId:num|itemId:num;...": the postage of each store's parcel. */
    private void postage(Map<String, String> p, Map<String, Object> r) throws Refusal {
        List<Object> rows = new ArrayList<>();
        for (String parcel : p.getOrDefault("postageInfo", "").split(";")) {
            String[] f = parcel.split("#");
            if (f.length < 3) {
                continue;
            }
            double sum = 0;
            for (String row : f[2].split("\\|")) {
                String[] x = row.split(":");
                sum += item(x[0]).salePrice * num(x[1]);
            }
            rows.add(obj("storeId", f[0], "freightAmount", money(freight(sum))));
        }
        r.put("freightInfo", rows);
    }

    /** itemInfo "itemId:num,...", couponInfo "storeId:code,...": one unpaid order per store. */
    private void createOrders(Map<String, String> p, Map<String, Object> r) throws Refusal {
        String userId = user(p.get("userID"));
        if (p.getOrDefault("userAddress", "").isEmpty()) {
            throw new Refusal("1201", "choose a delivery address");
        }
        Map<String, Order> byStore = new LinkedHashMap<>();
        for (String row : p.getOrDefault("itemInfo", "").split(",")) {
            String[] f = row.split(":");
            if (f.length < 2) {
                continue;
            }
            Item i = item(f[0]);
            checkCount(i, num(f[1]));
            String storeId = listings.get(i.listId).storeId;
            Order o = byStore.computeIfAbsent(storeId, k -> newOrder(userId, k));
            o.items.merge(i.itemId, num(f[1]), Integer::sum);
            o.amount += i.salePrice * num(f[1]);
        }
        if (byStore.isEmpty()) {
            throw new Refusal("1101", "no products chosen");
        }
        for (String use : p.getOrDefault("couponInfo", "").split(",")) {
            String[] f = use.split(":");
            Order o = f.length == 2 ? byStore.get(f[0]) : null;
            String[] c = o == null ? null : coupon(userId, f[1]);
            if (c != null && c[1].equals(f[0]) && o.amount >= Double.parseDouble(c[3])) {
                o.amount -= Double.parseDouble(c[2]);
                coupons(userId).remove(c);
                usedCoupons.computeIfAbsent(userId, k -> new ArrayList<>()).add(c);
            }
        }
        List<Object> rows = new ArrayList<>();
        Map<String, Integer> cart = carts.getOrDefault(userId, new HashMap<>());
        for (Order o : byStore.values()) {
            o.freight = freight(o.amount);
            o.amount += o.freight;
            orders.put(o.id, o);
            o.items.keySet().forEach(cart::remove);
            rows.add(obj("esc_orderid", o.id, "orderAmount", money(o.amount)));
        }
        r.put("orderArray", rows);
    }

    private Order newOrder(String userId, String storeId) {
        Order o = new Order();
        o.id = "E" + (++seq);
        o.userId = userId;
        o.storeId = storeId;
        o.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        o.packageId = "P" + o.id.substring(1);
        return o;
    }

    private void combine(Map<String, String> p, Map<String, Object> r) throws Refusal {
        List<String> ids = new ArrayList<>();
        for (String id : p.getOrDefault("escOrderIds", "").split(",")) {
            Order o = orders.get(id.trim());
            if (o == null || !"1".equals(o.status)) {
                throw new Refusal("1301", "order " + id + " can't be paid");
            }
            ids.add(o.id);
        }
        String id = "C" + (++seq);
        combined.put(id, ids);
        r.put("combinOrderId", id);
    }

    private List<Order> combined(String id) throws Refusal {
        List<String> ids = combined.get(id);
        if (ids == null) {
            throw new Refusal("1302", "no combined order " + id);
        }
        List<Order> list = new ArrayList<>();
        for (String o : ids) {
            list.add(orders.get(o));
        }
        return list;
    }

    private void combinedInfo(String id, Map<String, Object> r) throws Refusal {
        double amount = 0, prePaid = 0;
        List<Object> rows = new ArrayList<>();
        for (Order o : combined(id)) {
            amount += o.amount;
            prePaid += o.prePaid;
            rows.add(obj("escOrderId", o.id, "orderAmount", money(o.amount)));
        }
        r.put("combinOrderId", id);
        r.put("OrderAmount", money(amount));
        r.put("prePay", money(prePaid));
        r.put("supportBuyType", "1:Postal bank card,2:UnionPay,4:Pay at a post office,6:Shop card");
        r.put("OrderInfo", rows);
    }

    private Order order(Map<String, String> p, String key) throws Refusal {
        Order o = orders.get(p.get(key));
        if (o == null) {
            throw new Refusal("1303", "no order " + p.get(key));
        }
        return o;
    }

    private void confirmReceipt(Map<String, String> p) throws Refusal {
        Order o = order(p, "escOrderId");
        if (!"2".equals(o.status)) {
            throw new Refusal("1304", "order " + o.id + " is not on its way");
        }
        o.status = "3";
        o.steps.add(new String[] {o.created, "Receiver", "Received"});
    }

    /** coOrderStatus: "1" unpaid, "2" paid (on its way), "3" received; other values list all. */
    private void listOrders(Map<String, String> p, Map<String, Object> r) throws Refusal {
        String userId = user(p.get("userID"));
        String status = p.getOrDefault("coOrderStatus", "");
        List<Object> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(userId) && (!status.matches("[123]") || status.equals(o.status))) {
                List<Object> prd = new ArrayList<>();
                for (Map.Entry<String, Integer> e : o.items.entrySet()) {
                    prd.add(obj("product_pic", picture(e.getKey()), "product_num", String.valueOf(e.getValue()),
                            "is_comment", String.valueOf(o.commented.contains(e.getKey()))));
                }
                rows.add(obj("order_id", o.id, "esc_orderid", o.id, "create_time", o.created, "order_amount", money(o.amount),
                        "isConfirmOrder", String.valueOf("2".equals(o.status)), "delevery", List.of(obj("delevery_order_id",
                                "D" + o.id, "package_id", o.packageId, "package_status", packageStatus(o), "prd", prd))));
            }
        }
        int size = Math.max(1, num(p.get("pageSize"))), from = Math.max(0, num(p.get("pageIndex")) - 1) * size;
        r.put("orderInfo", obj("order_count", String.valueOf(rows.size()),
                "orders", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
    }

    private static String packageStatus(Order o) {
        return o.steps.isEmpty() ? "" : o.steps.get(o.steps.size() - 1)[2];
    }

    private void orderDetail(Map<String, String> p, Map<String, Object> r) throws Refusal {
        Order o = order(p, "orderId");
        List<Object> prd = new ArrayList<>();
        for (Map.Entry<String, Integer> e : o.items.entrySet()) {
            Item i = items.get(e.getKey());
            prd.add(obj("item_id", i.itemId, "listing_id", i.listId, "product_name", listings.get(i.listId).name,
                    "product_pic", picture(i.itemId), "attribute", i.colorName + "," + i.specName, "sal_price", money(i.salePrice),
                    "product_num", e.getValue(), "is_comment", String.valueOf(o.commented.contains(i.itemId))));
        }
        r.put("orderInfo", obj("esc_orderid", o.id, "big_order_amount", money(o.amount), "create_time", o.created,
                "delevery", List.of(obj("delevery_order_id", "D" + o.id, "package_id", o.packageId,
                        "package_status", packageStatus(o), "trans_amount", money(o.freight), "prd", prd))));
    }

    private void logistics(Map<String, String> p, Map<String, Object> r) throws Refusal {
        for (Order o : orders.values()) {
            if (o.packageId.equals(p.get("packageId")) && !o.steps.isEmpty()) {
                List<Object> steps = new ArrayList<>();
                for (String[] s : o.steps) {
                    steps.add(obj("processTime", s[0], "processAddress", s[1], "packageStatus", s[2]));
                }
                r.put("packageInfo", obj("logisticType", "Post parcel", "logistics", steps));
                return;
            }
        }
        throw new Refusal("507", "no tracking for package " + p.get("packageId") + " yet");
    }

    private void orderNumbers(Map<String, String> p, Map<String, Object> r) throws Refusal {
        String userId = user(p.get("userID"));
        int toPay = 0, toSign = 0, toComment = 0;
        for (Order o : orders.values()) {
            if (o.userId.equals(userId)) {
                toPay += "1".equals(o.status) ? 1 : 0;
                toSign += "2".equals(o.status) ? 1 : 0;
                toComment += "3".equals(o.status) && o.commented.size() < o.items.size() ? 1 : 0;
            }
        }
        r.put("numbersInfo", obj("toPayNum", toPay, "toSignOrderNum", toSign, "toCommentOrderNum", toComment));
    }

    private void addComment(Map<String, String> p) throws Refusal {
        Item i = item(p.get("productId"));
        Order o = order(p, "deliveryOrderId");
        if (!o.items.containsKey(i.itemId) || o.commented.contains(i.itemId)) {
            throw new Refusal("1401", "nothing to comment on");
        }
        if (p.getOrDefault("content", "").trim().isEmpty()) {
            throw new Refusal("1402", "write a comment");
        }
        o.commented.add(i.itemId);
        listings.get(i.listId).comments.add(0, comment(p.get("usrName"), p.get("content"),
                p.get("productQuality"), p.get("serviceQuality"), p.get("logisticsQuality")));
    }

    private static Map<String, String> comment(String user, String text, String product, String service, String logistics) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("usrName", user);
        c.put("commentContent", text);
        c.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.put("productQuality", product);
        c.put("serviceQuality", service);
        c.put("logisticsSpeed", logistics);
        return c;
    }

    // ---- payments and cards ----

    /** Post offices within range km of lat/lng, nearest first. */
    private void postOffices(Map<String, String> p, Map<String, Object> r) {
        double lat = Double.parseDouble(p.getOrDefault("lat", "0")), lng = Double.parseDouble(p.getOrDefault("lng", "0"));
        double range = Double.parseDouble(p.getOrDefault("range", "5"));
        List<Object[]> near = new ArrayList<>();
        for (String[] o : offices) {
            double d = km(lat, lng, Double.parseDouble(o[3]), Double.parseDouble(o[2]));
            if (d <= range) {
                near.add(new Object[] {d, obj("name", o[0], "address", o[1], "longitude", o[2], "latitude", o[3])});
            }
        }
        near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        List<Object> rows = new ArrayList<>();
        near.forEach(x -> rows.add(x[1]));
        r.put("postoffice", rows);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private List<Map<String, String>> bankCards(String userId) {
        return bankCards.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Shop cards: number -> {password, owner, face value, balance}. */
    private List<Object> shopCardList(String owner, String number) throws Refusal {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, String[]> e : shopCards.entrySet()) {
            String[] c = e.getValue();
            if (owner != null ? owner.equals(c[1]) : e.getKey().equals(number)) {
                rows.add(obj("cardNum", e.getKey(), "cardAmount", c[2], "cardBalance", c[3], "cardtype", 1));
            }
        }
        if (number != null && rows.isEmpty()) {
            throw new Refusal("1501", "no shop card " + number);
        }
        return rows;
    }

    /** The balance of a card given as "number:password", the way the bind screen asks for it. */
    private List<Object> cardBalance(String numberAndPassword) throws Refusal {
        String[] f = numberAndPassword.split(":", 2);
        String[] c = shopCards.get(f[0]);
        if (c == null || f.length == 2 && !c[0].equals(f[1])) {
            throw new Refusal("1502", "wrong card number or password");
        }
        return shopCardList(null, f[0]);
    }

    private double balance(String userId) {
        double sum = 0;
        for (String[] c : shopCards.values()) {
            sum += userId.equals(c[1]) ? Double.parseDouble(c[3]) : 0;
        }
        return sum;
    }

    private void bindShopCard(Map<String, String> p) throws Refusal {
        String userId = user(p.get("userID"));
        String[] c = shopCards.get(p.get("cardNo"));
        if (c == null || !c[0].equals(p.get("cardPwd"))) {
            throw new Refusal("1502", "wrong card number or password");
        }
        if (!c[1].isEmpty()) {
            throw new Refusal("1503", "the card is bound already");
        }
        c[1] = userId;
    }

    /**
     * Pays the combined order (or single order) from a shop card, given its password or bound to
     * the owner; PRE_PAY when it covers a part.
     */
    private void payByShopCard(String owner, String orderId, String cardNo, String password, Map<String, Object> r)
            throws Refusal {
        String[] c = shopCards.get(cardNo);
        if (c == null || (password != null ? !c[0].equals(password) : !c[1].equals(owner))) {
            throw new Refusal("1502", "wrong card number or password");
        }
        List<Order> list = combined.containsKey(orderId) ? combined(orderId) : List.of(order(Map.of("o", orderId), "o"));
        double due = 0;
        for (Order o : list) {
            due += "1".equals(o.status) ? o.amount - o.prePaid : 0;
        }
        double take = Math.min(due, Double.parseDouble(c[3]));
        if (!paid) {
            throw new Refusal("3001", "payment not completed");
        }
        c[3] = money(Double.parseDouble(c[3]) - take);
        double left = take;
        for (Order o : list) {
            double part = "1".equals(o.status) ? Math.min(left, o.amount - o.prePaid) : 0;
            o.prePaid += part;
            left -= part;
        }
        r.put("amount", money(take));
        r.put("operateType", take < due ? "PRE_PAY" : "PAY");
        if (take >= due) {
            list.forEach(this::markPaid);
        }
    }

    private void markPaid(Order o) {
        if (!"1".equals(o.status)) {
            return;
        }
        o.status = "2";
        o.steps.add(new String[] {o.created, "Shop warehouse", "Shipped"});
    }

    private void payCode(String orderId, Map<String, Object> r) throws Refusal {
        double due = 0;
        for (Order o : combined.containsKey(orderId) ? combined(orderId) : List.of(order(Map.of("o", orderId), "o"))) {
            due += o.amount;
        }
        r.put("amount", money(due));
        r.put("serialNoReq", serial(orderId));
    }

    /** A payment serial number for the order; its SMS code is "sent" to the card's phone. */
    private String serial(String orderId) {
        String serial = "S" + (++seq);
        smsCodes.put(serial, code());
        smsCodes.put(serial + ":order", orderId);
        return serial;
    }

    private String code() {
        return lastCode = String.format("%06d", random.nextInt(1000000));
    }

    private void bindBankCard(Map<String, String> p) throws Refusal {
        String userId = user(p.get("userID"));
        for (Map<String, String> c : bankCards(userId)) {
            if (c.get("cardNo").equals(p.get("cardNo"))) {
                return;
            }
        }
        bankCards(userId).add(bankCard(userId, p.get("userName"), p.get("mobile"), p.get("certNo"), p.get("cardNo")));
    }

    private Map<String, String> bankCard(String userId, String name, String mobile, String certNo, String cardNo) {
        Map<String, String> c = new LinkedHashMap<>();
        String[] v = {"cardId", "K" + (++seq), "userId", userId, "userName", name, "mobileNumber", mobile, "certType", "1",
                "certNo", certNo, "cardType", "1", "cardKind", "debit", "cardProvinceCode", "11", "cardProvince", "Beijing",
                "signNo", "G" + seq, "bankCode", "PSBC", "bankEnAbbr", "PSBC", "bankRemark", "", "smartpayStatus", "1",
                "cardNo", cardNo};
        for (int i = 0; i < v.length; i += 2) {
            c.put(v[i], v[i + 1]);
        }
        return c;
    }

    /** A bank payment: the SMS code of its serial number must match; then it is unpaid unless setPaid. */
    private void bankPay(Map<String, String> p, Map<String, Object> r) throws Refusal {
        String serial = p.get("serialNoReq");
        String sent = serial == null ? null : smsCodes.get(serial);
        String given = p.containsKey("smsCode") ? p.get("smsCode") : p.get("checkCode");
        if (sent == null || !sent.equals(given)) {
            throw new Refusal("3002", "wrong SMS code");
        }
        pay(smsCodes.get(serial + ":order"), r);
    }

    private void pay(String orderId, Map<String, Object> r) throws Refusal {
        if (!paid) {
            throw new Refusal("3001", "payment not completed");
        }
        if (orderId != null) {
            List<Order> list = combined.containsKey(orderId) ? combined(orderId) : List.of(order(Map.of("o", orderId), "o"));
            list.forEach(this::markPaid);
        }
        r.put("operateType", "PAY");
    }

    private void pageView(Map<String, String> p) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String k : new String[] {"clmID", "viewName", "uuid", "targetName", "pushType"}) {
            v.put(k, p.getOrDefault(k, ""));
        }
        pageViews.add(v);
    }

    // ---- data ----

    private void seed() {
        storeOf("S1", "Post Mall", "Post parcel", "100 off from 500", "");
        storeOf("S2", "Green Farm", "Express", "", "Gift with two");
        Listing tea = listingOf("1001", "Porcelain tea set", "S1", "0", "0", "", "");
        itemOf(tea, "100101", "C1", "White", "P4", "4 cups", 88, 120, 20);
        itemOf(tea, "100102", "C1", "White", "P6", "6 cups", 118, 150, 5);
        itemOf(tea, "100103", "C2", "Blue", "P4", "4 cups", 92, 120, 0);
        Listing rice = listingOf("1002", "Rice 5 kg", "S2", "5", "1", "", "");
        itemOf(rice, "100201", "C0", "Standard", "K5", "5 kg", 39.9, 45, 100);
        Listing honey = listingOf("1003", "Mountain honey", "S2", "0", "0", "4", "A jar of jam with two");
        itemOf(honey, "100301", "C0", "Standard", "G500", "500 g", 58, 68, 30);
        tea.comments.add(comment("Han Mei", "Thin and even porcelain.", "5", "4", "5"));
        tea.comments.add(comment("Li Lei", "Arrived well packed.", "4", "5", "5"));
        rice.comments.add(comment("Li Lei", "Good rice.", "5", "5", "4"));
        zones.add(obj("recommendId", "Z1", "title", "Tea week", "brand", "Post Mall", "description", "Tea sets for less",
                "discount", "7.3", "imgUrl", picture("Z1"), "logo", picture("Z1-logo"), "startTime", "2024年01月01日",
                "endTime", "2030年12月31日", "listings", "1001"));
        zones.add(obj("recommendId", "Z2", "title", "Farm fresh", "brand", "Green Farm", "description", "From the farm",
                "discount", "8.5", "imgUrl", picture("Z2"), "logo", picture("Z2-logo"), "startTime", "2024年01月01日",
                "endTime", "2030年12月31日", "listings", "1002,1003"));
        topics.add(obj("id", "T1", "imgUrl", picture("T1"), "actTitle", "Breakfast table", "actDesc", "Rice and honey",
                "actTime", "All year", "actPic1", picture("T1-1"), "actPic2", picture("T1-2"), "listings", "1002,1003"));
        indexPictures.put("", List.of(picture("index-1"), picture("index-2"), picture("index-3")));
        regions.add(new String[] {"", "11", "Beijing", ""});
        regions.add(new String[] {"", "31", "Shanghai", ""});
        regions.add(new String[] {"11", "1101", "Beijing", ""});
        regions.add(new String[] {"31", "3101", "Shanghai", ""});
        regions.add(new String[] {"1101", "110101", "Dongcheng", "100010"});
        regions.add(new String[] {"1101", "110102", "Xicheng", "100032"});
        regions.add(new String[] {"3101", "310101", "Huangpu", "200001"});
        apps.add(obj("imgUrl", picture("app-news"), "appName", "Post News", "appDescription", "Postal news every day",
                "packageName", "com.example.postnews"));
        offices.add(new String[] {"Central Post Office", "1 Main Street", "116.3975", "39.9087"});
        offices.add(new String[] {"East Post Office", "8 East Road", "116.4340", "39.9110"});
        offices.add(new String[] {"Airport Post Office", "Terminal 3", "116.6031", "40.0799"});
        String u = "u1001";
        messages.put(u, new ArrayList<>(List.of(
                obj("sendUsrOnlyid", "0", "msgSubject", "Welcome to the shop", "msgContent", "Your first order ships free.",
                        "msgStatus", "0", "createTime", "2024-05-01 09:00:00"),
                obj("sendUsrOnlyid", "0", "msgSubject", "Order shipped", "msgContent", "Your rice is on its way.",
                        "msgStatus", "1", "createTime", "2024-05-01 10:00:00"))));
        Map<String, String> home = new LinkedHashMap<>();
        String[] a = {"A1", "Li Lei", "13800000000", "100000", "11", "Beijing", "1101", "Beijing", "110101", "Dongcheng",
                "1 Main Street", "1"};
        for (int i = 0; i < ADDRESS.length; i++) {
            home.put(ADDRESS[i], a[i]);
        }
        addresses(u).add(home);
        coupons(u).add(new String[] {"CP100001", "S1", "10.00", "80", "2024-01-01 00:00:00", "2030-12-31 23:59:59", "10 off from 80"});
        coupons(u).add(new String[] {"CP200002", "S2", "5.00", "30", "2024-01-01 00:00:00", "2030-12-31 23:59:59", "5 off from 30"});
        shopCards.put("8800000000000001", new String[] {"123456", u, "200.00", "150.00"});
        shopCards.put("8800000000000002", new String[] {"654321", "", "100.00", "100.00"});
        Order done = newOrder(u, "S2");
        done.items.put("100201", 2);
        done.amount = 79.8 + 10;
        done.freight = 10;
        done.status = "3";
        done.steps.add(new String[] {"2024-05-01 09:00:00", "Shop warehouse", "Shipped"});
        done.steps.add(new String[] {"2024-05-02 14:30:00", "Beijing sorting centre", "In transit"});
        done.steps.add(new String[] {"2024-05-03 10:15:00", "Dongcheng post office", "Received"});
        orders.put(done.id, done);
        Order coming = newOrder(u, "S1");
        coming.items.put("100101", 1);
        coming.amount = 88 + 10;
        coming.freight = 10;
        markPaid(coming);
        orders.put(coming.id, coming);
        bankCards(u).add(bankCard(u, "Li Lei", "13800000000", "110101199001010011", "6221880000000001"));
    }

    private void storeOf(String id, String name, String delivery, String fillDiscount, String buyGift) {
        Map<String, String> s = new HashMap<>();
        s.put("storeName", name);
        s.put("delivery", delivery);
        s.put("fillDiscount", fillDiscount);
        s.put("buyGift", buyGift);
        stores.put(id, s);
    }

    private Listing listingOf(String id, String name, String storeId, String limitNum, String limitWay, String tag, String title) {
        Listing l = new Listing();
        l.listId = id;
        l.name = name;
        l.storeId = storeId;
        l.limitNum = limitNum;
        l.limitWay = limitWay;
        l.promoTag = tag;
        l.promoTitle = title;
        listings.put(id, l);
        return l;
    }

    private void itemOf(Listing l, String id, String colorId, String color, String specId, String spec, double sale,
                        double market, int storage) {
        Item i = new Item();
        i.itemId = id;
        i.listId = l.listId;
        i.colorId = colorId;
        i.colorName = color;
        i.specId = specId;
        i.specName = spec;
        i.salePrice = sale;
        i.marketPrice = market;
        i.storage = storage;
        l.items.add(i);
        items.put(id, i);
    }

    private static String picture(String name) {
        return "http://" + HOST + "/img/" + name + ".png";
    }

    // ---- helpers ----

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object v) {
        StringBuilder s = new StringBuilder();
        write(v, s);
        return s.toString();
    }

    private static void write(Object v, StringBuilder s) {
        if (v instanceof Map) {
            s.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.append(sep);
                write(String.valueOf(e.getKey()), s);
                s.append(':');
                write(e.getValue(), s);
                sep = ",";
            }
            s.append('}');
        } else if (v instanceof List) {
            s.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                s.append(sep);
                write(o, s);
                sep = ",";
            }
            s.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            s.append(v);
        } else if (v == null) {
            s.append("null");
        } else {
            s.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    s.append('\\').append(c);
                } else if (c < 0x20) {
                    s.append(String.format("\\u%04x", (int) c));
                } else {
                    s.append(c);
                }
            }
            s.append('"');
        }
    }
}
