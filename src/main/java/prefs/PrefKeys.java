/*
 * Holds the preference key for the last opened tab.
 */
package prefs;

/**
 * Keys of the app's stored settings.
 */
public final class PrefKeys {
    public static final String LAST_TAB = "last_tab";
}
