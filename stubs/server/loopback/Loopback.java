package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The loopback listeners shared by the stand-in servers of stubs/server: one server per port on
 * 127.0.0.1 (HTTP, or HTTPS with the key in loopback.p12 that the test JVM trusts through
 * truststore.p12), each stand-in adding its contexts by path. The hosts file (stubs/server/hosts)
 * points the names the code uses at this machine.
 */
public final class Loopback {
    private static final Map<Integer, HttpServer> SERVERS = new HashMap<Integer, HttpServer>();

    public static synchronized HttpServer http(int port) throws IOException {
        HttpServer server = SERVERS.get(port);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            start(port, server);
        }
        return server;
    }

    public static synchronized HttpServer https(int port) throws IOException {
        HttpServer server = SERVERS.get(port);
        if (server == null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = https;
            start(port, server);
        }
        return server;
    }

    private static void start(int port, HttpServer server) {
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loopback-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        SERVERS.put(port, server);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("loopback.keystore", "stubs/server/loopback.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
