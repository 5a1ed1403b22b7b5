/*
 * Makes a GridView report the full height of all its rows instead of scrolling.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView inside a list row: it measures all its rows, so the row shows every picture and the
 * grid never scrolls by itself.
 */
public class ShowGridView extends GridView {

    public ShowGridView(Context context) {
        super(context);
    }

    public ShowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes GridView measure every row. The value is shifted
        // right by two because a measure spec keeps its mode in the top two bits.
        int all = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, all);
    }
}
