/*
 * Command-line entry that checks whether the application class named in the manifest and the
 * chosen launcher are in the build, starts the local stub servers the start needs, and then runs
 * AppStart.start through JUnit. The launcher choice and the start name reach AppStart only through
 * system properties, so they must be set before the JUnit run. The process exits 0 when the start
 * succeeded and 1 otherwise.
 */
package com.talvilix.tordarel.android.start;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * A start of the program from the command line (see the README):
 *   mvn -q test-compile exec:exec@start-emp    the EMP client, launcher StartUpActivity
 *   mvn -q test-compile exec:exec@start-host   the native host, launcher SplashUI
 * It says how far the start got: a class that is not in the build yet, or the screen it reached.
 */
public final class RunStart {
    public static void main(String[] args) throws Exception {
        // The first argument is required; "emp" picks the EMP launcher and any other value picks
        // the host's SplashUI.
        String name = args[0];
        String activity = "emp".equals(name) ? "com.peldelia.emp.client.core.StartUpActivity"
                : "com.evtemex.tordarel.app.ui.SplashUI";
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")),
                StandardCharsets.UTF_8);
        // Takes the first android:name inside the application tag; with no match, the plain
        // Application class is checked instead.
        Matcher app = Pattern.compile("<application\\s[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        for (String cls : new String[] {app.find() ? app.group(1) : "android.app.Application", activity}) {
            try {
                // Passing false for initialize checks only that the class exists, without running
                // its static initializers.
                Class.forName(cls, false, RunStart.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("start " + name + ": " + cls + " is not in the build yet;"
                        + " the start stops here (README: files still out of the build)");
                return;
            }
        }
        // A failed shop server only prints a note; the start goes on without it.
        try {
            shop.ShopServer.start(shop.ShopServer.PORT); // the shopping plug-in's server (stubs/server)
        } catch (java.io.IOException e) {
            System.out.println("start " + name + ": shop server not started on port " + shop.ShopServer.PORT + ": " + e);
        }
        // The native host's servers start only for the host start; the EMP start runs without
        // them.
        if ("host".equals(name)) {
            loopback.HostServer.start(); // the native host's servers (stubs/server)
        }
        try {
            subscription.SubscriptionServer.start(); // the plug-ins' servers (stubs/server)
            delivery.DeliveryServer.start();
        } catch (java.io.IOException e) {
            System.out.println("start " + name + ": plug-in servers not started: " + e);
        }
        // AppStart reads these two properties, so they are set right before the JUnit run.
        System.setProperty("start.name", name);
        System.setProperty("start.activity", activity);
        Result r = new JUnitCore().run(Request.method(AppStart.class, "start"));
        for (Failure f : r.getFailures()) {
            System.out.println("start " + name + ": stopped with " + f.getTrace());
        }
        // The exit code tells a calling script whether the start got through.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
