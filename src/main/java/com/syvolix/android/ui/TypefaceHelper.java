package com.syvolix.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper function for loading and setting fonts for specific elements within your application.
 */
public class TypefaceHelper {

    /**
     * Process-wide cache keyed by asset path. Only successfully loaded typefaces are stored, so no
     * entry is ever null.
     */
    private static Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * Get a specific {@link Typeface} by asset path.
     *
     * @param context Context of the application.
     * @param path Path to the {@link Typeface} file.
     * @return The {@link Typeface} or {@code null} if there was an issue loading the {@link Typeface}.
     */
    public static Typeface getTypeface(Context context, final String path) {
        Typeface tf;
        if (sTypefaces.containsKey(path)) {
            tf = sTypefaces.get(path);
        }
        else {
            // A failure is logged and returns null without caching, so the same bad path is
            // retried on every call.
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
                // Don't cache bad typefaces.
                if (tf != null)
                    sTypefaces.put(path, tf);
            }
            catch (Exception e) {
                Log.e("Typeface", String.format("Failed to load typeface \"%s\" due to %s", path, e.toString()));
                tf = null;
            }
        }
        return tf;
    }

    /**
     * Sets a {@link TextView} to the specified typeface.
     *
     * @param textView {@link TextView} to be typeface should be set on.
     * @param path Path to the {@link Typeface} to set on the {@link TextView}.
     */
    public static void setTypface(TextView textView, final String path) {
        // If the load fails, the view keeps its current typeface.
        Typeface tf = getTypeface(textView.getContext(), path);
        if (tf != null)
            textView.setTypeface(tf);
    }
}
