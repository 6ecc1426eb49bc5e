package bow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the plug-in bar's web host (DevUtils.apiHost()/webHost(), port 18180, reached through
 * the hosts file): the plug-in API (/pluginfo/view, /pluginfo/check, /page/query/menu,
 * /auth/tacLogon, /tac/apply, /auth/logout), the host app's auth-code endpoints that an EMP page
 * names (/app/getCode, /app/bindCode), and the H5 pages the bar opens (h5/index.html, /board/ID.html
 * built from the data, /img/*.png). Its data is bow-data.json beside this file; the codes it issues
 * and the tokens it gives live in memory. Started by the tests and the EMP start that need it.
 */
public final class BowHostServer {
    public static final int PORT = 18180;
    private static final Path DIR = Paths.get("stubs/server/bow");
    private static HttpServer server;
    private static JSONObject data;
    private static int version;
    /** tempAuthCode -> "userId/boardSysId"; token -> userId; H5 codes issued. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private BowHostServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        data = JSON.parseObject(new String(Files.readAllBytes(DIR.resolve("bow-data.json")), StandardCharsets.UTF_8));
        version = 1;
        codes.clear();
        tokens.clear();
        long until = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
                break;
            } catch (BindException e) { // another test JVM holds the port for a moment
                if (System.currentTimeMillis() > until) throw e;
                Thread.sleep(500);
            }
        }
        server.createContext("/", BowHostServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Replaces a board's plug-in config (null: the board has no plug-ins); the content version moves on. */
    public static synchronized void setView(String boardSysId, JSONObject view) {
        data.getJSONObject("boards").getJSONObject(boardSysId).put("view", view);
        version++;
    }

    /** The user id a plug-in token belongs to, or null. */
    public static String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JSONObject body = "POST".equals(ex.getRequestMethod())
                    ? JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
            if (body == null) body = new JSONObject();
            String token = ex.getRequestHeaders().getFirst("token");
            JSONObject boards = data.getJSONObject("boards");
            switch (path) {
                case "/pluginfo/view": {
                    JSONObject board = boards.getJSONObject(q.get("boardSysId"));
                    JSONObject view = board == null ? null : board.getJSONObject("view");
                    send(ex, 200, "application/json", ok(view == null ? "" : view));
                    return;
                }
                case "/pluginfo/check":
                    send(ex, 200, "text/plain", String.valueOf(version));
                    return;
                case "/page/query/menu": {
                    JSONObject board = boards.getJSONObject(q.get("boardSysId"));
                    send(ex, 200, "application/json", ok(board == null ? "[]" : board.getJSONArray("menu")));
                    return;
                }
                case "/app/getCode":
                case "/app/bindCode": {
                    JSONObject user = data.getJSONObject("appUsers").getJSONObject(token == null ? "" : token);
                    if (user == null) {
                        send(ex, 200, "application/json", result("100401", "用户未登录", null));
                        return;
                    }
                    String board = body.getString("boardSysId");
                    JSONObject state = user.getJSONObject("boards").getJSONObject(board);
                    if (state == null) user.getJSONObject("boards").put(board, state = new JSONObject());
                    boolean bind = path.endsWith("bindCode");
                    if (bind) state.put("bindStatus", 1);
                    JSONObject out = new JSONObject();
                    if (state.getIntValue("bindStatus") == 1) {
                        String code = "tac-" + UUID.randomUUID();
                        codes.put(code, user.getString("userId") + "/" + board);
                        out.put("tempAuthCode", code);
                    }
                    out.put(bind ? "bindResult" : "bindStatus", state.getIntValue("bindStatus"));
                    out.put("mandateStatus", state.getIntValue("mandateStatus"));
                    JSONObject wrapped = new JSONObject();
                    wrapped.put("data", result("000000", "成功", out));
                    send(ex, 200, "application/json", wrapped.toJSONString());
                    return;
                }
                case "/auth/tacLogon": {
                    String owner = codes.remove(String.valueOf(body.getString("tempAuthCode")));
                    if (owner == null || !owner.endsWith("/" + body.getString("boardSysId"))) {
                        send(ex, 200, "application/json", result("200101", "授权码无效", null));
                        return;
                    }
                    String newToken = "bow-" + UUID.randomUUID();
                    tokens.put(newToken, owner.substring(0, owner.indexOf('/')));
                    JSONObject out = new JSONObject();
                    out.put("token", newToken);
                    send(ex, 200, "application/json", result("000000", "成功", out));
                    return;
                }
                case "/tac/apply": {
                    String userId = userOfToken(token);
                    if (userId == null) {
                        send(ex, 200, "application/json", result("200401", "登录已失效", null));
                        return;
                    }
                    JSONObject out = new JSONObject();
                    out.put("mandateStatus", mandate(userId, body.getString("targetBoardSysId")) ? "1" : "0");
                    if ("1".equals(out.getString("mandateStatus"))) out.put("tempAuthCode", "h5-" + UUID.randomUUID());
                    send(ex, 200, "application/json", result("000000", "成功", out));
                    return;
                }
                case "/auth/logout":
                    if (token != null) tokens.remove(token);
                    send(ex, 200, "application/json", result("000000", "成功", null));
                    return;
                default:
                    page(ex, path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** A user's authorisation of a target board: from the data, granted when the data says nothing. */
    private static boolean mandate(String userId, String target) {
        for (Object u : data.getJSONObject("appUsers").values()) {
            JSONObject user = (JSONObject) u;
            if (userId.equals(user.getString("userId"))) {
                JSONObject state = user.getJSONObject("boards").getJSONObject(target);
                return state == null || state.getIntValue("mandateStatus") == 1;
            }
        }
        return false;
    }

    /** H5 pages: the page app, the board pages of the data, plain images; a missing page is a 500. */
    private static void page(HttpExchange ex, String path) throws IOException {
        if (path.equals("/") || path.equals("/index.html")) {
            send(ex, 200, "text/html; charset=utf-8", read("h5/index.html"));
        } else if (path.startsWith("/board/") && path.endsWith(".html")) {
            String id = path.substring(7, path.length() - 5);
            JSONObject p = data.getJSONObject("pages").getJSONObject(id);
            if (p == null) {
                send(ex, 500, "text/plain", "no page " + id);
                return;
            }
            send(ex, 200, "text/html; charset=utf-8", read("h5/board.html")
                    .replace("{{title}}", p.getString("title")).replace("{{text}}", p.getString("text")));
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            // 1x1 opaque grey PNG
            send(ex, 200, "image/png", Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOoqKgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
        } else {
            send(ex, 500, "text/plain", "no page " + path);
        }
    }

    private static String ok(Object dataValue) {
        return result("000000", "成功", dataValue).toJSONString();
    }

    private static JSONObject result(String code, String msg, Object dataValue) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        if (dataValue != null) r.put("data", dataValue);
        return r;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(DIR.resolve(file)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
