/*
 * Applies a Roboto face chosen in XML. The constructor hands the view's attributes to
 * fromAttributes, which turns the integer typeface attribute into a RobotoTypeface, and
 * RobotoTypeface.setTypeface applies it. RobotoButton reuses the same reader.
 */
package com.syvolix.android.ui.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvolix.android.ui.R;

/**
 * TextView shown in the Roboto face named by the layout's typeface attribute, Regular by default.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoTypeface.setTypeface(this, fromAttributes(context, attrs));
    }

    /**
     * Reads the typeface attribute of a Roboto view.
     */
    static RobotoTypeface fromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Roboto);
        RobotoTypeface typeface = RobotoTypeface.fromInt(
                a.getInt(R.styleable.Roboto_typeface, RobotoTypeface.REGULAR.toInt()));
        // The value is read into a local first so the TypedArray can be recycled before returning;
        // the array must not be used after recycle.
        a.recycle();
        return typeface;
    }
}
