// Stand-in for the trace service the EMP client's scan screen asks about a scanned code
// (trace.example:18481, pointed here by stubs/server/hosts): getTraceInfo answers the code's trace
// page from trace.properties, addScanTimes counts the code's scans, and /trace/NO is that page.
// Requests are signature-checked.
package scan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class TraceServer {
    public static final int PORT = 18481;
    private static HttpServer server;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Scans counted per product number. */
    public static final Map<String, Integer> SCANS = new ConcurrentHashMap<>();

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        Properties data = ServerSupport.data("trace.properties");
        server = ServerSupport.listen(PORT);
        server.createContext("/api/trace/getTraceInfo", ex -> {
            Map<String, String> p = ServerSupport.params(ex);
            String no = data.getProperty("code." + p.getOrDefault("fullNoValue", ""));
            Map<String, Object> body = new LinkedHashMap<>();
            if (!ServerSupport.signed(p, data)) {
                body.put("success", false);
                body.put("message", "签名校验失败");
            } else if (no == null) {
                body.put("success", false);
                body.put("message", "未查询到该码的溯源信息");
            } else {
                body.put("success", true);
                body.put("data", Map.of("traceUrl", "http://trace.example:" + PORT + "/trace/" + no + "?tenantCode="
                        + p.getOrDefault("tenantCode", ""), "noValue", no));
            }
            ServerSupport.send(ex, 200, "application/json", GSON.toJson(body));
        });
        server.createContext("/api/trace/addScanTimes", ex -> {
            Map<String, String> p = ServerSupport.params(ex);
            Map<String, Object> body = new LinkedHashMap<>();
            if (!"POST".equals(ex.getRequestMethod()) || !ServerSupport.signed(p, data)) {
                body.put("success", false);
                body.put("message", "签名校验失败");
            } else {
                Map<?, ?> json = GSON.fromJson(p.getOrDefault("json", "{}"), Map.class);
                String no = String.valueOf(json.get("noValue"));
                SCANS.merge(no, 1, Integer::sum);
                body.put("success", true);
                body.put("data", Map.of("noValue", no, "scanTimes", SCANS.get(no)));
            }
            ServerSupport.send(ex, 200, "application/json", GSON.toJson(body));
        });
        server.createContext("/trace/", ex -> {
            String no = ex.getRequestURI().getPath().substring("/trace/".length());
            ServerSupport.send(ex, 200, "text/html", "<html><body><h1>" + no + "</h1><p>扫码次数 "
                    + SCANS.getOrDefault(no, 0) + "</p></body></html>");
        });
    }

    /** Stops the server, so that another run can have the port. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("trace server stand-in on 127.0.0.1:" + PORT);
    }
}
