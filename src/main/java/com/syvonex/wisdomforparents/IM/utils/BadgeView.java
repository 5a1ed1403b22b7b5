/*
 * Draws an unread count as white 11 sp centred text on a rounded, coloured background set through
 * setBackground(int, int), and ties its visibility to the text on every setText.
 */
package com.syvonex.wisdomforparents.IM.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 未读数角标：文字为空或"0"时隐藏
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
    }

    /** A rounded background of radiusDp in color. */
    public void setBackground(int radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // Converts dp to pixels for this screen, e.g. 8 dp at density 2.0 gives a 16 px corner
        // radius.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                getResources().getDisplayMetrics()));
        drawable.setColor(color);
        setBackground(drawable);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // TextView's other setText(CharSequence) forms end up here, so every text change sets
        // visibility: "3" shows the badge, and "0" or "" hides it with GONE, taking no space.
        setVisibility(text == null || text.length() == 0 || "0".equals(text.toString()) ? View.GONE : View.VISIBLE);
    }
}
