package com.syvolix.android.ui.roboto;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.syvolix.android.ui.TypefaceHelper;

import java.io.File;

/**
 * Bundled Roboto faces, each resolved to an asset under the fonts directory and loaded through
 * TypefaceHelper's cache.
 */
public enum RobotoTypeface {
    BLACK("Roboto-Black.ttf"),
    BLACK_ITALIC("Roboto-BlackItalic.ttf"),
    BOLD("Roboto-Bold.ttf"),
    BOLD_ITALIC("Roboto-BoldItalic.ttf"),
    ITALIC("Roboto-Italic.ttf"),
    LIGHT("Roboto-Light.ttf"),
    LIGHT_ITALIC("Roboto-LightItalic.ttf"),
    MEDIUM("Roboto-Medium.ttf"),
    MEDIUM_ITALIC("Roboto-MediumItalic.ttf"),
    REGULAR("Roboto-Regular.ttf"),
    THIN("Roboto-Thin.ttf"),
    THIN_ITALIC("Roboto-ThinItalic.ttf"),
    CONDENSED_BOLD("RobotoCondensed-Bold.ttf"),
    CONDENSED_BOLD_ITALIC("RobotoCondensed-BoldItalic.ttf"),
    CONDENSED_ITALIC("RobotoCondensed-Italic.ttf"),
    CONDENSED_LIGHT("RobotoCondensed-Light.ttf"),
    CONDENSED_LIGHT_ITALIC("RobotoCondensed-LightItalic.ttf"),
    CONDENSED_REGULAR("RobotoCondensed-Regular.ttf");

    private final String mPath;

    /**
     * Creates a new {@link RobotoTypeface} with the given file name.
     *
     * @param fileName Name of the Roboto {@link Typeface} file.
     */
    RobotoTypeface(final String fileName) {
        // For example, BLACK gets "fonts/Roboto-Black.ttf", where the separator is '/'.
        this.mPath = "fonts" + File.separatorChar + fileName;
    }

    /**
     * Gets the current {@link Typeface} specified by the caller.
     *
     * @param context Context of the application.
     * @return The {@link Typeface} or {@code null} if the {@link Typeface} could not be loaded.
     */
    public Typeface getTypeface(Context context) {
        return TypefaceHelper.getTypeface(context, this.mPath);
    }

    /**
     * The int is the ordinal, so reordering or inserting constants changes what stored ints map
     * to.
     */
    public int toInt() {
        return this.ordinal();
    }

    /**
     * An index outside 0..17 throws ArrayIndexOutOfBoundsException.
     */
    public static RobotoTypeface fromInt(int index) {
        return values()[index];
    }

    /**
     * A failed load passes null to the view rather than skipping the call.
     */
    public static void setTypeface(TextView view, RobotoTypeface tf) {
        view.setTypeface(tf.getTypeface(view.getContext()));
    }
}
