/*
 * getItemOffsets reserves a strip of mSize pixels to the right of and below every cell, and onDraw
 * paints those strips, so the lines sit in gaps the layout leaves rather than over cell content.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin grey lines on the right and bottom edge of every cell of a grid RecyclerView, 1dp wide.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;

    public DividerGridItemDecoration(Context context) {
        mPaint.setColor(0xFFE0E0E0);
        // One dp in pixels, at least 1: density 2.75 gives 3 px, and 0.75 gives 1.
        mSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getRight();
            int bottom = child.getBottom();
            // The vertical strip runs down to bottom + mSize, so it also fills the corner square
            // the horizontal strip leaves out.
            c.drawRect(right, child.getTop(), right + mSize, bottom + mSize, mPaint);
            c.drawRect(child.getLeft(), bottom, right, bottom + mSize, mPaint);
        }
    }
}
