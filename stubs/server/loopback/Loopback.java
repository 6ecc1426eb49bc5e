package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The loopback listeners shared by the stand-in servers of stubs/server: one server per port on
 * 127.0.0.1 (HTTP, or HTTPS with the key in loopback.p12 that the test JVM trusts through
 * truststore.p12), each stand-in adding its contexts by path. A busy port is waited for (2 min). The hosts file (stubs/server/hosts)
 * points the names the code uses at this machine.
 */
public final class Loopback {
    private static final Map<Integer, HttpServer> SERVERS = new HashMap<Integer, HttpServer>();
    private static final Map<String, FileLock> CLAIMS = new HashMap<String, FileLock>();

    /**
     * Claims the fixed ports of a stand-in for this JVM: runs of several checkouts on one machine
     * take turns (a file lock in the temp folder, held until the JVM ends) instead of failing.
     */
    public static synchronized void claim(String name) throws IOException {
        if (!CLAIMS.containsKey(name)) {
            FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "loopback-" + name + ".lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            CLAIMS.put(name, channel.lock());
        }
    }

    private static void bind(HttpServer server, int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                return;
            } catch (BindException busy) {
                if (attempt == 120) {
                    throw busy;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
    }

    public static synchronized HttpServer http(int port) throws IOException {
        HttpServer server = SERVERS.get(port);
        if (server == null) {
            server = HttpServer.create();
            bind(server, port);
            start(port, server);
        }
        return server;
    }

    public static synchronized HttpServer https(int port) throws IOException {
        HttpServer server = SERVERS.get(port);
        if (server == null) {
            HttpsServer https = HttpsServer.create();
            bind(https, port);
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
