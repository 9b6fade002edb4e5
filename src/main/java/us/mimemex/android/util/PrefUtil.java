/*
 * Keeps a last-retrieved timestamp and an update-checked flag in the default shared preferences.
 * init must run before any other method, because sPrefs stays null until then; each init also
 * resets the flag to false.
 */
package us.mimemex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtil {

    private static final String KEY_LAST_RETRIEVED = "lr";
    private static final String KEY_HAS_CHECKED_FOR_UPDATES = "hcfu";

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        setHasCheckedForUpdates(false);
    }

    public static long getLastTime() {
        // Returns -1 when no time has been stored yet.
        return sPrefs.getLong(KEY_LAST_RETRIEVED, -1);
    }

    public static void setLastTime(long lastRetrievedTime) {
        // Passing -1 is ignored, so the "none" marker never overwrites a stored time.
        if (lastRetrievedTime != -1) {
            // apply() writes asynchronously.
            sPrefs.edit().putLong(KEY_LAST_RETRIEVED, lastRetrievedTime).apply();
        }
    }

    public static boolean hasCheckedForUpdates() {
        return sPrefs.getBoolean(KEY_HAS_CHECKED_FOR_UPDATES, false);
    }

    public static void setHasCheckedForUpdates(boolean hasCheckedForUpdates) {
        sPrefs.edit().putBoolean(KEY_HAS_CHECKED_FOR_UPDATES, hasCheckedForUpdates).apply();
    }
}
