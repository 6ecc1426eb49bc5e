/*
 * Starts one launcher activity under Robolectric, follows the chain of activities it starts, and
 * records the screen it ends on as a PNG picture and a text list. start() builds the launch intent
 * from system properties that RunStart sets. launch() creates and resumes each activity and then
 * drains the main looper. The hop loop polls the current activity's started intents until none
 * arrives. Drawing the picture may fail on machines without native graphics; the text file is
 * written either way, so a run always leaves its texts behind.
 */
package com.talvilix.tordarel.android.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * One start of the program under Robolectric, with its real Application and manifest: the launcher
 * activity named by -Dstart.activity is started, each activity it starts in turn is followed, and
 * the last one's screen is written to DIR/NAME.png with its texts in DIR/NAME.txt
 * (DIR = -Dscreenshot.dir, NAME = -Dstart.name). Run through {@link RunStart}, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSdkSandboxActivityAuthority.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The name only labels the output files and the printed lines; without the property the
        // files are start.png and start.txt.
        String name = System.getProperty("start.name", "start");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                        System.getProperty("start.activity")));
        // launch() also drains the main looper, so any dialog the first screen shows in onCreate
        // or onResume is already up when it is looked for below.
        Activity activity = launch(intent);
        // the EMP launcher's first start asks for the privacy agreement: the user agrees
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // The check on the activity's class keeps the click to this one launcher, so a dialog from
        // any other launcher is left untouched.
        if (activity instanceof com.peldelia.emp.client.core.StartUpActivity && asked != null && asked.isShowing()) {
            asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // At most five hops, so the chain followed is at most six activities long; the loop ends
        // early at the first activity that starts nothing within the wait.
        for (int hop = 0; hop < 5; hop++) {
            // Waits up to 5 s (on the clock of the main looper too) for the activity to start
            // the next one: a start may wait for a server's answer or a delayed step.
            Intent next = null;
            for (int wait = 0; wait < 50 && next == null; wait++) {
                // Sleeping lets other threads, such as a request waiting on a server's answer,
                // progress in real time, while idleFor moves the looper's clock by the same 100 ms
                // so posted delays also come due.
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                // Intents without a component are skipped, because launch() can only build an
                // activity from an explicit class name.
                while (next != null && next.getComponent() == null) {
                    next = Shadows.shadowOf(activity).getNextStartedActivity();
                }
            }
            if (next == null) break;
            System.out.println("start " + name + ": " + activity.getClass().getName() + " started "
                    + next.getComponent().getClassName());
            activity = launch(next);
        }
        // Drains anything the last activity posted while resuming, so the drawn screen and the
        // collected texts show its settled state.
        idle();
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        try {
            // The bitmap takes the decor view's measured size; a zero width or height makes
            // createBitmap throw, which the catch below turns into a printed note instead of a
            // failed run.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (RuntimeException | LinkageError e) {
            System.out.println("start " + name + ": no picture on this machine (" + e + ")");
        }
        // Texts are gathered even when no picture could be made, so the .txt file always exists
        // after a run that gets this far.
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Files.write puts each collected text on its own line, in the depth-first order of the
        // view tree.
        Files.write(new File(dir, name + ".txt").toPath(), texts, StandardCharsets.UTF_8);
        System.out.println("start " + name + ": " + activity.getClass().getName() + " shows " + texts);
        System.out.println("start " + name + ": screen in " + new File(dir, name + ".png"));
    }

    /**
     * Loads the activity class named by the intent's component and runs it through create, start
     * and resume with that intent as its own. The unchecked cast means a named class that is not
     * an Activity fails only when Robolectric builds it.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs every task already due on the main looper without moving its clock, so delayed posts
     * stay pending.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped together with all of its
     * children, and TextViews with empty text add nothing, so the list holds only what is on
     * screen.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
