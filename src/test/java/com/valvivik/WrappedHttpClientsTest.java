/*
 * Sends one POST through each of the security SDK's two wrapped HTTP clients, the async-http
 * flavour and the Apache flavour, to a JDK HttpServer on loopback. The server echoes each body
 * back and records the token header of each request. The test then checks that both answers return
 * unchanged and that every request carried a non-empty token.
 */
package com.valvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.valvivik.net.asynchttp.PDefaultHttpClient;
import com.valvivik.net.httpclient.DefaultHttpClient;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests through the security SDK's wrapped HTTP clients (MSecClient, started by the App, on the
 *  msec stand-in) reach a loopback server with the SDK's token header, and bring its answer back. */
@RunWith(RobolectricTestRunner.class)
public class WrappedHttpClientsTest {
    @Test
    public void postsThroughBothWrappedClientsReachALoopbackServer() throws Exception {
        // The handler runs on the server's thread and adds one entry per request, null when the
        // header is missing.
        List<String> tokens = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            tokens.add(ex.getRequestHeaders().getFirst("X-MSec-Token"));
            // The answer is "got " followed by the request body, so "a=1" comes back as "got a=1".
            byte[] answer = ("got " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the client reads exactly the
            // answer.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
            // The first request goes through PDefaultHttpClient with the cz.msebera httpclient
            // request and entity types; EntityUtils reads the reply body as a string.
            cz.msebera.android.httpclient.client.methods.HttpPost async = new cz.msebera.android.httpclient.client.methods.HttpPost(url);
            async.setEntity(new cz.msebera.android.httpclient.entity.StringEntity("a=1"));
            assertEquals("got a=1", cz.msebera.android.httpclient.util.EntityUtils.toString(
                    new PDefaultHttpClient(null, null).execute(async).getEntity()));

            org.apache.http.client.methods.HttpPost apache = new org.apache.http.client.methods.HttpPost(url);
            apache.setEntity(new org.apache.http.entity.StringEntity("b=2"));
            // BasicResponseHandler returns the body as a string for a 2xx status and throws for
            // anything else.
            assertEquals("got b=2", new DefaultHttpClient().execute(apache, new org.apache.http.impl.client.BasicResponseHandler()));

            // Two requests were sent, so exactly two tokens must have been recorded, and none of
            // them may be null or empty.
            assertEquals(2, tokens.size());
            for (String t : tokens) assertFalse(tokens.toString(), t == null || t.isEmpty());
        } finally {
            // stop(0) runs even after a failed assertion, so the port is released without waiting.
            server.stop(0);
        }
    }
}
