/*
 * Shows a message dialog with the smart-hint info text and no title; ToolbarSetupTask attaches
 * this to the smart hint container of the standard games toolbar.
 */
package com.norvotix.activities.baseGames;

import android.view.View;

import com.norvotix.japanese.R;

import app.core.utils.ClickHelper;
import app.core.utils.dialogs.MessageDialog;

public class SmartHintInfoListener implements ClickHelper.Listener {

    public final ToolbarSetupTask toolbarTask;

    public SmartHintInfoListener(ToolbarSetupTask toolbarTask) {
        this.toolbarTask = toolbarTask;
    }

    @Override
    public boolean onClick(View view) {
        new MessageDialog().show(toolbarTask.activity, null, toolbarTask.activity.getResources().getString(R.string.info_dialog_smart_hint_message));
        return false;
    }
}
