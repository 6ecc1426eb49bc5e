package com.pfpj.mobile.push;

import android.content.Context;

/** Stand-in for the push SDK's manager: keeps the debug flag and the context it was started with. */
public class MessageMananger {
    private static final MessageMananger INSTANCE = new MessageMananger();
    static boolean debugMode;
    Context context;

    public static MessageMananger getInstance() { return INSTANCE; }

    public static void setDebugMode(boolean debug) { debugMode = debug; }

    public void init(Context c) { context = c.getApplicationContext(); }
}
