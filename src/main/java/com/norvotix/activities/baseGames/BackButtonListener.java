/*
 * Handles a click on the toolbar back button. When the task's appId is 1 it posts an AlphabetEvent
 * on the default EventBus. Otherwise it first runs the game-exit routine when the stored game's
 * play mode is 1, then posts a NavigationEvent carrying the appId and the activity's gameId.
 */
package com.norvotix.activities.baseGames;

import android.view.View;

import app.core.models.GameSettings;
import app.core.ui.games.alphabet.events.AlphabetEvent;
import app.core.ui.games.words.events.NavigationEvent;
import app.core.utils.AppUtils;
import app.core.utils.ClickHelper;

import org.greenrobot.eventbus.EventBus;

public class BackButtonListener implements ClickHelper.Listener {

    public final ToolbarSetupTask toolbarTask;

    public BackButtonListener(ToolbarSetupTask toolbarTask) {
        this.toolbarTask = toolbarTask;
    }

    @Override
    public boolean onClick(View view) {
        if (toolbarTask.appId == 1) {
            EventBus.getDefault().post(new AlphabetEvent(1));
        } else {
            GameSettings gameFromDb = toolbarTask.activity.gameInfo;
            // gameInfo may be null; then the exit routine is skipped, but the NavigationEvent is
            // still posted.
            if (gameFromDb != null && gameFromDb.getPlayMode() == 1) {
                AppUtils.onGameExit(toolbarTask.activity);
            }

            EventBus.getDefault().post(new NavigationEvent(toolbarTask.appId, toolbarTask.activity.gameId, 1));
        }
        return false;
    }
}
