/*
 * Reads one flag, "tools_new_items", from the "settings" file that the constructor binds.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the tools tab has items the user has not seen yet, kept in the "settings"
 * SharedPreferences.
 */
public class ToolsNotifier {
    private final SharedPreferences prefs;

    public ToolsNotifier(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The context argument is not read, and the flag is false until it is stored.
     */
    public boolean hasNewItems(Context context) {
        return prefs.getBoolean("tools_new_items", false);
    }
}
