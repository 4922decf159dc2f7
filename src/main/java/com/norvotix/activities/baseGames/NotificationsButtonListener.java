/*
 * Opens the in-game menu for the task's appId, passing true, when the notifications button is
 * clicked. ToolbarSetupTask attaches it only outside hands-free mode and game type 11.
 */
package com.norvotix.activities.baseGames;

import android.view.View;

import app.core.utils.ClickHelper;

public class NotificationsButtonListener implements ClickHelper.Listener {

    public final ToolbarSetupTask toolbarTask;

    public NotificationsButtonListener(ToolbarSetupTask toolbarTask) {
        this.toolbarTask = toolbarTask;
    }

    @Override
    public boolean onClick(View view) {
        toolbarTask.activity.openMenuInGame(toolbarTask.appId, true);
        return false;
    }
}
