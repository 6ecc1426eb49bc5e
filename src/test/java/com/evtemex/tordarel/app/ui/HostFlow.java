/*
 * Runs the app under Robolectric from its launcher entry and drives its screens through static
 * helpers that tap views, type text and pump the main looper. Each test first starts the loopback
 * HostServer, then calls startHost, which launches SplashUI and follows the start it makes into
 * MainUI. Every screen brought up through launch keeps its ActivityController in the shared
 * CONTROLLERS map, so followForResult can pause a caller and answer can resume it after handing
 * back a child's result. Starts are taken off Robolectric's queue of started activities one by
 * one, so each follow or nextStarted call sees the next start in order.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvilix.tordarel.android.start.ShadowSdkSandboxActivityAuthority;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import loopback.HostServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the native host from its start (launcher SplashUI, against the stand-in host server) and
 * drives it as a person would: taps, typed text, the screens each tap starts and their results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class HostFlow {
    /**
     * The MainUI reached by startHost; tab() reads the current tab from it, so startHost must run
     * first.
     */
    MainUI main;

    @Before
    public void startServer() throws Exception {
        HostServer.start();
        // Clears the location client's stored location before each test.
        com.baidu.location.LocationClient.setLocation(null);
        // Robolectric answers getParent() from its shadow: a tab (started by the tab host's
        // LocalActivityManager) gets its real parent there, as on a device.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // Reads the platform's private parent field, which is set when an activity is
                // attached; the tab host's LocalActivityManager sets it, while activities started
                // on their own have none and are left alone.
                Activity parent = ReflectionHelpers.getField(activity, "mParent");
                if (parent != null) {
                    // With the shadow's parent set, calls a tab makes through its parent reach
                    // MainUI, which is why flows pass main as the caller of screens a tab opens.
                    Shadows.shadowOf(activity).setParent(parent);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The program's start: SplashUI's first-run initialisation, then MainUI on its Home tab. */
    MainUI startHost() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashUI.class));
        // Empties the controller map left by an earlier start, so pause and resume only reach
        // activities of this run.
        CONTROLLERS.clear();
        // setup() runs create, start and resume; the splash then starts MainUI, which follow picks
        // up from the start queue and launches.
        SplashUI splash = Robolectric.buildActivity(SplashUI.class, launcher).setup().get();
        main = (MainUI) follow();
        assertNotNull(splash);
        return main;
    }

    /** The tab activity shown by the tab host. */
    Activity tab() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
    static void waitUntil(BooleanSupplier condition) {
        // Each round advances the looper clock by 100 ms and sleeps 50 ms of real time for work on
        // other threads, so 200 rounds give 10 s of real waiting and 20 s of looper time; the
        // condition is checked after each idle, so one that already holds returns after a single
        // round.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("not reached in time");
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity an action started and starts it. */
    static Activity follow() {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, which cannot assign a local;
        // the start is taken off the queue in the same call that tests it.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return launch(next[0]);
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
        try {
            // The class is loaded by the component name, so only explicit starts can be followed;
            // starts by action are checked with nextStarted instead.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            // Keeping the controller lets followForResult pause this activity and answer resume it
            // later.
            CONTROLLERS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keyed by the activity object; holds only activities brought up through launch, so the splash
     * and activities built directly are never paused or resumed.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** Starts the activity the caller started for a result; the caller pauses meanwhile. */
    static Activity followForResult(Activity caller) {
        // A caller not started through launch is simply not paused.
        if (CONTROLLERS.containsKey(caller)) {
            CONTROLLERS.get(caller).pause();
        }
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (next[0] = Shadows.shadowOf(caller).getNextStartedActivityForResult()) != null);
        // A start for a result also sits in the application-wide queue; taking it off keeps a
        // later follow or nextStarted from seeing this child again.
        nextStarted(); // the same start, in the list of all starts
        return launch(next[0].intent);
    }

    /** Hands a finished child's result back to its caller. */
    static void answer(Activity caller, Activity child) {
        // The child must already have set its result and called finish.
        assertTrue(child.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(child);
        Intent request = new Intent(child.getIntent());
        // Delivers the child's result code and data to the caller, matched by the child's intent
        // against the caller's earlier start for a result.
        Shadows.shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        if (CONTROLLERS.containsKey(caller)) {
            // Resuming after delivery mirrors a device, where onActivityResult runs before the
            // caller resumes.
            CONTROLLERS.get(caller).resume();
        }
        idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        // performClick returns false when the view has no click listener, so a tap that does
        // nothing fails the test here.
        assertTrue(view.performClick());
        idle();
    }

    /**
     * Sets the text directly; unlike click it does not idle the looper.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // INVISIBLE and GONE both count as not shown; an id missing from the layout throws.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        // The latest toast of the test, which may be left over from an earlier action if the last
        // one showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        // The latest dialog created, whether or not it is still showing.
        return ShadowDialog.getLatestDialog();
    }

    /** Logs the user in through the login screen the caller opened (request 2004 or the caller's own). */
    static void login(Activity caller, String account, String password) {
        // The login screen must be a start for a result from caller; after submission the wait
        // lasts until the screen finishes itself, and only then does its result go back.
        LoginUI login = (LoginUI) followForResult(caller);
        type(login, com.talvilix.tordarel.android.R.id.login_account, account);
        type(login, com.talvilix.tordarel.android.R.id.login_password, password);
        click(login, com.talvilix.tordarel.android.R.id.login_submit);
        waitUntil(login::isFinishing);
        answer(caller, login);
    }
}
