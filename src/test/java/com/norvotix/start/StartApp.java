/*
 * Runs the app's entry path inside Robolectric from the command line. launchIntent turns the
 * activity, action, data and extras system properties into an Intent, and start builds the named
 * activity and takes it through its lifecycle. The test then alternates run, which advances the
 * main looper, with starting whatever activity the front one launched. After at most five hops the
 * front activity's decor view is drawn into a bitmap and saved as a PNG.
 */
package com.norvotix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the app as Android does from the launcher — the manifest's
 * Application, then the launcher activity, or with -Ddata alone the activity the manifest's filters
 * give that link — or the activity named by -Dactivity with -Daction, -Ddata and
 * -Dextras=key=value,..., lets the main looper run, follows the activities each one
 * starts, prints the one in front and writes a PNG of its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static Intent launchIntent() {
        String activity = System.getProperty("activity", "");
        Intent intent;
        // With no activity named, the package manager picks this package's launcher activity;
        // otherwise the class name is used as given and only loaded later in start.
        if (activity.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        }
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String data = System.getProperty("data", "");
        // When a class was named, the data is simply attached; only without one is the intent
        // rebuilt from the link, replacing the launcher intent built above, and resolveActivity
        // picks the target so start can load it by name.
        if (activity.isEmpty() && !data.isEmpty()) {
            // A link reaches the app as Android delivers it: a VIEW intent matched against the manifest's filters.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).addCategory(Intent.CATEGORY_BROWSABLE);
            ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        } else if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        // The empty default splits into a single empty entry, which has no '=' and is skipped, so
        // no extras are added.
        for (String pair : System.getProperty("extras", "").split(",")) {
            // Splits at the first '=' only, so a value may itself contain '='.
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            // Values are typed by their shape. [1;2] becomes the String array {1, 2}, true or
            // false a boolean, and up to nine digits with an optional minus an int; nine digits
            // always fit, since 999999999 is below Integer.MAX_VALUE. Anything else stays a
            // String, so 1234567890 is a String and [] gives an array holding one empty string.
            if (kv[1].startsWith("[") && kv[1].endsWith("]")) {
                intent.putExtra(kv[0], kv[1].substring(1, kv[1].length() - 1).split(";"));
            } else if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv[1].matches("-?\\d{1,9}")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, which both launch paths set; the class is loaded by
        // that name so any activity in the app can be started.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and makes the activity visible before the
        // instance is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Lets the main looper run for ten seconds of app time while background work finishes.
    private static void run() throws InterruptedException {
        // 50 steps of 200 ms make up the ten seconds of looper time, and the 20 ms sleeps give
        // real background threads about one second of wall time in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        Activity front = start(launchIntent());
        // At most five hops; the loop stops early when nothing was started or the started intent
        // has no component, since start needs a class name.
        for (int hops = 0; hops < 5; hops++) {
            run();
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            front = start(next);
        }
        // The last front activity gets its own run before it is drawn.
        run();

        View screen = front.getWindow().getDecorView();
        // Width and height are floored at 1 because Bitmap.createBitmap rejects zero sizes, which
        // a decor view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The file goes under target relative to the working directory and is named after the
        // front activity's simple class name.
        File png = new File("target", "start-" + front.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("In front: " + front.getClass().getName() + " (screen: " + png.getPath() + ")");
    }
}
