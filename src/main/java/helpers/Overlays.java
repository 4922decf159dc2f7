package helpers;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import events.MainEvent;

/**
 * Closing of the main screen's overlays: the overlay is removed and the bottom bar shown again
 * (MainEvent 7).
 */
public final class Overlays {

    public static void close(Fragment fragment) {
        if (fragment.isAdded() && !fragment.getParentFragmentManager().isStateSaved()) {
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
            EventBus.getDefault().post(new MainEvent(7));
        }
    }
}
