/*
 * Posts a NavigationEvent with the activity's gameId and the value 4 on the default EventBus.
 * ToolbarSetupTask attaches it only to the skip button of the screen 27 toolbar.
 */
package com.norvotix.activities.baseGames;

import android.view.View;

import app.core.ui.games.words.events.NavigationEvent;
import app.core.utils.ClickHelper;

import org.greenrobot.eventbus.EventBus;

public class SkipButtonListener implements ClickHelper.Listener {

    public final ToolbarSetupTask toolbarTask;

    public SkipButtonListener(ToolbarSetupTask toolbarTask) {
        this.toolbarTask = toolbarTask;
    }

    @Override
    public boolean onClick(View view) {
        EventBus.getDefault().post(new NavigationEvent(toolbarTask.activity.gameId, 4));
        return false;
    }
}
