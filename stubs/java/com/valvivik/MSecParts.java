package com.valvivik;

import android.content.Context;
import android.util.Log;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-ins for the security SDK's internal parts that MSecClient calls: the reporter, the detector,
 *  the stream wrappers and the network-library hooks. Detection is off (see stubs/native/msec.c), so
 *  nothing is collected or sent; the hooks have nothing to hook. */
final class MSecParts {
    private MSecParts() {}
}

class Reporter {
    private static String serverUrl = "";
    final String dataDir;

    Reporter(Context context, String dataDir) {
        this.dataDir = dataDir;
    }

    static String getServerUrl() { return serverUrl; }

    static void setServerUrl(String url) { serverUrl = url; }

    /** nothing is ever queued by the stand-in */
    void sendPending() {}

    void report(String title, String detail, String file) {
        Log.w("MSec", title + ": " + detail);
    }

    String formatStack(String stack) { return stack == null ? "" : stack.trim(); }
}

class Detector {
    static String userId;

    static String prepareToken(String token) { return token; }

    static void start(Context context, String token, boolean pending) {}

    static void resumeCollection() {}

    static void reportUrl(String url, boolean fromHeader) {}

    static void setUserId(String id) { userId = id; }
}

class Helper {}

class CollectionConfig {
    static int behaviour;

    static void update(int b) { behaviour = b; }
}

class TSInputStream extends FilterInputStream {
    TSInputStream(InputStream in, MSecClient client) { super(in); }
}

class TSOutputStream extends FilterOutputStream {
    TSOutputStream(OutputStream out, MSecClient client) { super(out); }
}

class WebViewHook { static void install(Context c) {} }

class UrlConnectionHook { static void install() {} }

class ReactNativeHook { static void install() {} }

class MsHook { static void install(Context c) {} }

class ApacheHttpClientHook { static void install(Context c) {} }

class OkHttp3Hook { static void install(Context c) {} }

class DCloudOkHttp3Hook { static void install(Context c) {} }

class AsyncHttpClientHook { static void install() {} }

class AndroidAsyncHook { static void install() {} }
