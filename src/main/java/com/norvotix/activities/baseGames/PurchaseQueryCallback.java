/*
 * Turns a billing product query result into UI. On error it dismisses the loader and shows an
 * error dialog. On success it dismisses the loader and builds a HintsPurchaseDialog whose dismiss
 * and buy actions go to SkuDetailsCallback. UI is shown only while the weak activity reference
 * still resolves.
 */
package com.norvotix.activities.baseGames;

import com.android.billingclient.api.SkuDetails;
import com.norvotix.japanese.R;

import app.core.utils.BillingManager;
import app.core.utils.dialogs.HintsPurchaseDialog;
import app.core.utils.dialogs.LoadingDialog;
import app.core.utils.dialogs.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PurchaseQueryCallback implements BillingManager.QueryListener {

    public final AbstractActivity activity;
    public final WeakReference<AbstractActivity> activityRef;
    public final LoadingDialog loader;
    public final BillingManager billing;

    public PurchaseQueryCallback(AbstractActivity activity, WeakReference<AbstractActivity> weakActivity, LoadingDialog inAppLoader, BillingManager billing) {
        this.activity = activity;
        this.activityRef = weakActivity;
        this.loader = inAppLoader;
        this.billing = billing;
    }

    @Override
    public void onQueryError(String error) {
        // If the activity has been cleared, nothing happens, including no loader dismissal.
        if (activityRef.get() != null) {
            loader.dismiss();
            new MessageDialog().show(activityRef.get(), activity.getResources().getString(R.string.dialog_wrong_title), activity.getResources().getString(R.string.dialog_wrong_message, error));
        }

        String testString = "onQueryError: " + error;
    }

    @Override
    public void onQueryFinished(List<SkuDetails> inAppProductDetailsList) {
        // A null or empty product list is handled like a cleared activity: the loader stays up and
        // no dialog is built.
        if (inAppProductDetailsList != null && !inAppProductDetailsList.isEmpty() && activityRef.get() != null) {

            String testString = "onQueryInAppEnd: " + inAppProductDetailsList.size();

            loader.dismiss();

            // The list is copied into a new ArrayList, the dialog's selection is restored from
            // hintsByDialogState, and hintsByDialog is set to true.
            activity.hintsDialog = new HintsPurchaseDialog(activityRef.get(), new ArrayList<>(inAppProductDetailsList), activity.getDialogContainer());
            activity.hintsDialog.setSelectedState(activity.hintsByDialogState);
            activity.hintsDialog.setListener(new SkuDetailsCallback(this));
            activity.hintsByDialog = true;
        }
    }
}
