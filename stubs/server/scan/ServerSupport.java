// Helpers shared by the scan stand-in servers (ScanSdkServer, TraceServer): a loopback HTTP server,
// query and form parsing, the SDK's MD5 request signature, and the data files beside these sources.
package scan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

final class ServerSupport {
    private ServerSupport() {}

    /** Listens on the loopback port; while another test run holds it, waits for it (up to 2 minutes). */
    static HttpServer listen(int port) throws IOException {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
                server.start();
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    static Properties data(String name) throws IOException {
        Path file = Paths.get(System.getProperty("user.dir"), "stubs", "server", "scan", name);
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** Query string and, for a form POST, the body's fields. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new TreeMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), map);
            }
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** True when params carry the signature the key gives: MD5(appId + sorted k=v& + key). */
    static boolean signed(Map<String, String> params, Properties keys) {
        String appId = params.getOrDefault("appId", "");
        String key = keys.getProperty("sign." + appId);
        if (key == null) return false;
        String content = params.entrySet().stream()
                .filter(e -> !e.getValue().isBlank() && !e.getKey().equals("sign") && !e.getKey().equals("appId"))
                .map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining("&"));
        return md5(appId + content + key).equals(params.get("sign"));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
