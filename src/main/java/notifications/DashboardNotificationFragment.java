/*
 * Builds the notices overlay with a visible close control. Closing removes the overlay and posts
 * MainEvent(25), the same event that NotificationHelper.dispatch posts.
 */
package notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;

import org.greenrobot.eventbus.EventBus;

import events.MainEvent;
import helpers.Overlays;

/**
 * The user's notices, opened from the bag; closing it shows the bar and the bag badge again.
 */
public class DashboardNotificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overlay, container, false);
        TextView title = view.findViewById(R.id.overlayTitle_tv);
        View close = view.findViewById(R.id.overlayClose_tv);
        title.setText(R.string.notices_title);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> {
            // The overlay is closed before the event goes out, so subscribers react with the
            // overlay already gone.
            Overlays.close(this);
            EventBus.getDefault().post(new MainEvent(25));
        });
        // The close view is handed to Overlays for back handling.
        Overlays.closeOnBack(this, close);
        return view;
    }
}
