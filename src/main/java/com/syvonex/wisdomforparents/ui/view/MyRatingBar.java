/*
 * Draws five star paths in a row, filled with one paint up to mStar and the other after it.
 * setStar clamps the count and redraws, onMeasure asks for 20 dp per star, and onDraw fits the
 * stars to whatever size is given.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars, the first setStar(n) of them filled; read only.
 */
public class MyRatingBar extends View {

    private static final int MAX = 5;
    private final Paint mOn = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOff = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mStar;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOn.setColor(0xFFFFB400);
        mOff.setColor(0xFFDDDDDD);
    }

    /** Fills star stars, kept within 0..5. */
    public void setStar(int star) {
        // Example: setStar(7) shows 5 stars and setStar(-1) shows 0; the clamped count also
        // becomes the content description.
        mStar = Math.max(0, Math.min(MAX, star));
        setContentDescription(mStar + "星");
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        // At density 2 a cell is 40 pixels, so wrap_content gives 200 by 40; resolveSize lets an
        // exact or smaller parent size win.
        setMeasuredDimension(resolveSize(size * MAX, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are square and as large as both the width share and the height allow. Stars start
        // at the left edge, so any spare width stays on the right.
        float cell = Math.min(getWidth() / (float) MAX, getHeight());
        float r = cell * 0.45f;
        for (int i = 0; i < MAX; i++) {
            float cx = cell * i + cell / 2;
            float cy = getHeight() / 2f;
            mPath.reset();
            // Ten points 36 degrees apart, starting straight up and alternating between the outer
            // radius and 0.45 of it, make the five tips and the five inner corners.
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 5 * k - Math.PI / 2;
                float rr = k % 2 == 0 ? r : r * 0.45f;
                float x = cx + (float) (rr * Math.cos(a));
                float y = cy + (float) (rr * Math.sin(a));
                if (k == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            canvas.drawPath(mPath, i < mStar ? mOn : mOff);
        }
    }
}
