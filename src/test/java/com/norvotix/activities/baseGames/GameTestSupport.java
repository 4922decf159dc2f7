/*
 * Shared helpers for the game tests. An instance subscribes itself to the default EventBus when
 * built and records every event until close() unregisters it. The static helpers build intents,
 * start activities through Robolectric, and run the paused main looper for simulated time. They
 * also tap controls and read screen text inside a container, and render the window to a bitmap.
 * Each acting helper idles the looper afterwards, so posted screen changes and animations have run
 * before the caller asserts.
 */
package com.norvotix.activities.baseGames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvotix.activities.MainActivity;
import com.norvotix.japanese.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts game screens as the app does, runs their looper, records bus events and draws them. */
public class GameTestSupport {
    /**
     * Every event in posting order, never cleared; last() reads it from the end.
     */
    public final List<Object> events = new ArrayList<>();

    /**
     * Subscribing to Object receives every event type posted on the default bus, because EventBus
     * also delivers to subscribers of an event's superclasses.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    public GameTestSupport() {
        // Registering in the constructor subscribes a test class's field initialiser before any
        // test method runs.
        EventBus.getDefault().register(this);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T last(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return (T) events.get(i);
            }
        }
        return null;
    }

    public static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; 1000 ms of idle
        // then runs delayed start-up work.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the main screen's Learn tab, taps the lesson row with this label and returns the intent it starts. */
    public static Intent lessonFromLearnTab(String label) {
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        // Selecting the tab creates its fragment, tagged with "dash_bottom_fragment_" plus the
        // menu id, which is searched next.
        main.bottomNavigation.setSelectedItemId(R.id.dash_menu_learn);
        idle(300);
        ArrayList<View> rows = new ArrayList<>();
        main.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn).requireView()
                .findViewsWithText(rows, label, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        // The intent the click asked to start, recorded but not launched, or null if nothing was
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a control of the screen in the container (the game's or the pages') and lets the looper run. */
    public static void tap(Activity activity, int container, int control, long ms) {
        // The control is looked up only inside the container, so an id that also exists elsewhere
        // in the window resolves to the one on that screen.
        activity.findViewById(container).findViewById(control).performClick();
        idle(ms);
    }

    /** The text the game screen (or page) in the container shows. */
    public static String text(Activity activity, int container) {
        // Expects a TextView with id screen_text inside the container; otherwise the lookup or the
        // cast fails.
        return ((TextView) activity.findViewById(container).findViewById(R.id.screen_text)).getText().toString();
    }

    /** Draws the window (which also steps view animations) and, with a name, keeps it as target/game-NAME.png. */
    public static Bitmap draw(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        if (name != null) {
            // A relative path, so the PNG lands in target under the working directory.
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream("target/game-" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }
}
