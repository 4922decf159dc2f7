/*
 * close removes an overlay and announces it on the default EventBus; closeOnBack sends the back
 * key to the overlay's close control.
 */
package helpers;

import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import events.MainEvent;

/**
 * Closing of the main screen's overlays: the overlay is removed and the bottom bar shown again
 * (MainEvent 7).
 */
public final class Overlays {

    public static void close(Fragment fragment) {
        // commitNow would throw after state is saved, so the close is skipped then, and also when
        // the fragment is already removed.
        if (fragment.isAdded() && !fragment.getParentFragmentManager().isStateSaved()) {
            // commitNow removes the fragment before the event is posted, so listeners already see
            // it gone.
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
            EventBus.getDefault().post(new MainEvent(7));
        }
    }

    /**
     * While the overlay is added, the back key taps its close control. Overlays are added after
     * the screen set up its own back handling, so theirs goes first.
     */
    public static void closeOnBack(Fragment fragment, View close) {
        // The callback is tied to the fragment's lifecycle: it acts only while the fragment is
        // started and is removed when the fragment is destroyed.
        fragment.requireActivity().getOnBackPressedDispatcher().addCallback(fragment, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close.performClick();
            }
        });
    }
}
