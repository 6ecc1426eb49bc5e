// Stand-in for the scan SDK's server (device parameters, identify and scene parameters, remote
// licence), listening on this machine at the port of the SDK's base URL (scan-sdk.example:18480,
// pointed here by stubs/server/hosts). It answers from scan-sdk.properties, signature-checked, with
// the data AES-encrypted the way the SDK decrypts it. It issues no licence: every licence request
// is refused.
package scan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ScanSdkServer {
    public static final int PORT = 18480;
    private static HttpServer server;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        Properties data = ServerSupport.data("scan-sdk.properties");
        server = ServerSupport.listen(PORT);
        server.createContext("/v1/phone/group/parameters/open/encryption/findByPhoneModelAndTenantCode",
                ex -> answer(ex, data, p -> data.getProperty("device." + p.get("model"))));
        server.createContext("/v1/codeValues/open/encryption/findIdentifyParamByNoValue",
                ex -> answer(ex, data, p -> data.getProperty("identify." + p.get("noValue"))));
        server.createContext("/v1/codeValues/open/encryption/findSceneDetailsByNoValue",
                ex -> answer(ex, data, p -> {
                    String scene = data.getProperty("scene." + p.get("noValue"));
                    return scene == null ? null : "items:" + scene;
                }));
        server.createContext("/v1/license/open/encryption/findLicenseByAppId",
                ex -> ServerSupport.send(ex, 200, "application/json",
                        resp(120001, false, null, "no licence is issued for this app")));
    }

    /** Stops the server, so that another run can have the port. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("scan SDK server stand-in on 127.0.0.1:" + PORT);
    }

    private interface Lookup {
        String find(Map<String, String> params);
    }

    private static void answer(HttpExchange ex, Properties data, Lookup lookup) throws IOException {
        Map<String, String> params = ServerSupport.params(ex);
        String body;
        if (!ServerSupport.signed(params, data)) {
            body = resp(401, false, null, "signature check failed");
        } else {
            String found = lookup.find(params);
            body = found == null ? resp(0, true, null, "not found") : resp(0, true, encrypt(json(found), data), "ok");
        }
        ServerSupport.send(ex, 200, "application/json", body);
    }

    /** "k=v;k=v" as a name/value list; "items:k=v;..." as {"items": [...]}. */
    private static String json(String entry) {
        boolean wrapped = entry.startsWith("items:");
        List<Map<String, String>> items = new ArrayList<>();
        for (String kv : (wrapped ? entry.substring(6) : entry).split(";")) {
            int i = kv.indexOf('=');
            Map<String, String> item = new LinkedHashMap<>();
            item.put("name", kv.substring(0, i));
            item.put("value", kv.substring(i + 1));
            items.add(item);
        }
        return GSON.toJson(wrapped ? Map.of("items", items) : items);
    }

    private static String encrypt(String text, Properties data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(data.getProperty("aes.key").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(data.getProperty("aes.iv").getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resp(int code, boolean success, String data, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("timestamp", System.currentTimeMillis());
        map.put("code", code);
        map.put("success", success);
        map.put("data", data);
        map.put("message", message);
        map.put("errorMessage", success ? null : message);
        return GSON.toJson(map);
    }
}
