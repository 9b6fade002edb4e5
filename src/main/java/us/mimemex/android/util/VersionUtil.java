/*
 * Reports whether the device's API level is at least the given one.
 */
package us.mimemex.android.util;

import android.os.Build;

public class VersionUtil {

    public static boolean canUseFeature(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }
}
