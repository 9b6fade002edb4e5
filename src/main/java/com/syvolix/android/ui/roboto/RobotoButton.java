/*
 * Button whose constructor reads the typeface attribute through RobotoTextView.fromAttributes and
 * applies the resulting RobotoTypeface with RobotoTypeface.setTypeface.
 */
package com.syvolix.android.ui.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button shown in the Roboto face named by the layout's typeface attribute, Regular by default.
 */
public class RobotoButton extends Button {

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoTypeface.setTypeface(this, RobotoTextView.fromAttributes(context, attrs));
    }
}
