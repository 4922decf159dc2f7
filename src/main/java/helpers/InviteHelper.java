/*
 * Stores the value under "invited_by" in the private "invites" preferences, replacing any earlier
 * value.
 */
package helpers;

import android.content.Context;

/**
 * Keeps who invited the user (the "invitedby" value of an invitation link).
 */
public class InviteHelper {

    public void saveInviter(Context context, String credentials) {
        context.getSharedPreferences("invites", Context.MODE_PRIVATE).edit().putString("invited_by", credentials).apply();
    }
}
