/*
 * Starts the user's support contact from an activity. openTicket first updates the support SDK's
 * read state for a request, then falls through to openSupport, which opens a mail app addressed to
 * the app's support address with the app name as subject.
 */
package com.norvotix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norvotix.japanese.R;

import zendesk.support.Support;

/**
 * Opens the user's support request: a ticket with a reply is marked read first, then the support
 * mail is opened.
 */
public class SupportHelper {
    private final Context context;

    public SupportHelper(Context context) {
        this.context = context;
    }

    public void openTicket(Activity activity, String requestId, int commentCount) {
        // When the support SDK gives no provider, the read marking is skipped, but the mail still
        // opens.
        if (Support.INSTANCE.provider() != null) {
            Support.INSTANCE.provider().requestProvider().markRequestAsRead(requestId, commentCount);
        }
        openSupport(activity);
    }

    public void openSupport(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles mailto links, nothing opens and the failure is only logged.
            Log.w("Support", e);
        }
    }
}
