/*
 * Three HTTPS contexts on the shared loopback port each hand the request to a handler that parses
 * the raw query, reads or changes the loaded data and the token map under the class lock, and
 * replies in JSON, so start must run before any request is served.
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import loopback.Loopback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in web APIs the EMP bridges call over HTTPS on 443 (hosts api.weixin.qq.com
 * and api.weibo.com in stubs/server/hosts), from its own data, signin-data.json:
 * WeChat's OAuth (/sns/oauth2/access_token trades an app's id and secret and a code its users gave
 * for an access token and open id, once per code; /sns/userinfo answers the user of a token) and
 * Weibo's /2/users/show.json (the user of a uid, for that user's access token).
 * Errors answer {"errcode", "errmsg"} (WeChat) or HTTP 403 {"error", "error_code"} (Weibo).
 */
public final class SignInServer {
    private static JSONObject data;
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static boolean started;

    /** Starts the listener once and (re)loads the data, forgetting the tokens given. */
    public static synchronized void start() throws IOException {
        String path = System.getProperty("signin.data", "stubs/server/signin-data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(path, e);
        }
        tokens.clear();
        if (started) {
            return;
        }
        Loopback.claim("host"); // 443 is shared with the native host's server: runs take turns with its users
        Loopback.https(443).createContext("/sns/oauth2/access_token", x -> answer(x, SignInServer::weixinToken));
        Loopback.https(443).createContext("/sns/userinfo", x -> answer(x, SignInServer::weixinUser));
        Loopback.https(443).createContext("/2/users/show.json", x -> answer(x, SignInServer::weiboUser));
        started = true;
    }

    private interface Service {
        void answer(HttpExchange exchange) throws IOException, JSONException;
    }

    private static void answer(HttpExchange exchange, Service service) throws IOException {
        try {
            service.answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static synchronized void weixinToken(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> q = query(exchange);
        JSONObject wx = data.getJSONObject("weixin");
        String openid = wx.getJSONObject("codes").optString(q.get("code"), null);
        JSONObject reply = new JSONObject();
        if (!q.getOrDefault("secret", "").equals(wx.getJSONObject("apps").optString(q.get("appid"), null))) {
            reply.put("errcode", 40125).put("errmsg", "invalid appsecret");
        } else if (openid == null || !"authorization_code".equals(q.get("grant_type"))) {
            reply.put("errcode", 40029).put("errmsg", "invalid code");
        } else {
            // A code stays valid until it is used or the data is reloaded, unlike WeChat, whose
            // OAuth codes also expire a few minutes after they are issued.
            wx.getJSONObject("codes").remove(q.get("code"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, openid);
            // The token keeps working until the next start even though expires_in promises 7200
            // seconds, unlike WeChat, whose OAuth access tokens stop working once that time has
            // passed.
            reply.put("access_token", token).put("expires_in", 7200).put("openid", openid).put("scope", "snsapi_userinfo");
        }
        Loopback.reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void weixinUser(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> q = query(exchange);
        String openid = tokens.get(q.get("access_token"));
        JSONObject reply;
        if (openid == null || !openid.equals(q.get("openid"))) {
            reply = new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential, access_token is invalid");
        } else {
            reply = new JSONObject(data.getJSONObject("weixin").getJSONObject("users").getJSONObject(openid).toString()).put("openid", openid);
        }
        Loopback.reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void weiboUser(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> q = query(exchange);
        JSONObject wb = data.getJSONObject("weibo");
        // Only uid selects the user here, unlike Weibo's users/show, which also accepts
        // screen_name.
        JSONObject user = wb.getJSONObject("users").optJSONObject(q.getOrDefault("uid", ""));
        if (user == null || !user.getString("token").equals(q.get("access_token"))) {
            JSONObject error = new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
            Loopback.reply(exchange, 403, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject reply = new JSONObject(user.toString()).put("id", Long.parseLong(q.get("uid"))).put("idstr", q.get("uid"));
        reply.remove("token");
        Loopback.reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
