/*
 * Shows a message dialog with the easy-hint info text and no title; ToolbarSetupTask attaches this
 * to the easy hint container of the standard games toolbar.
 */
package com.norvotix.activities.baseGames;

import android.view.View;

import com.norvotix.japanese.R;

import app.core.utils.ClickHelper;
import app.core.utils.dialogs.MessageDialog;

public class EasyHintInfoListener implements ClickHelper.Listener {

    public final ToolbarSetupTask toolbarTask;

    public EasyHintInfoListener(ToolbarSetupTask toolbarTask) {
        this.toolbarTask = toolbarTask;
    }

    @Override
    public boolean onClick(View view) {
        new MessageDialog().show(toolbarTask.activity, null, toolbarTask.activity.getResources().getString(R.string.info_dialog_easy_hint_message));
        return false;
    }
}
