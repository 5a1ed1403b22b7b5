/*
 * Adds no behaviour to Button: each constructor only passes its arguments on, and the two-argument
 * one is the form that layout inflation uses.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A text button that may carry a compound icon (set in the layout or by setCompoundDrawables).
 */
public class IconButton extends Button {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
