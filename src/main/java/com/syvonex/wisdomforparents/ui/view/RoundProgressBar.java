/*
 * Keeps max and progress and draws a full ring in a track colour, with an arc over it whose sweep
 * is progress / max of 360 degrees. Each setter redraws.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setMax(int max) {
        mMax = Math.max(0, max);
        invalidate();
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setProgress(int progress) {
        // Example: with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the width, at least 2 pixels, and the oval is inset by half
        // of it so the stroke is not cut at the edges. A width of 120 gives a stroke of 10 and an
        // oval from 5 to 115.
        float stroke = Math.max(2f, getWidth() / 12f);
        mPaint.setStrokeWidth(stroke);
        float half = stroke / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        if (mMax > 0) {
            mPaint.setColor(Color.parseColor("#2E9E6B"));
            // The sweep starts at -90 degrees, the top, and runs clockwise: 25 of 100 sweeps 90
            // degrees to the right-hand side. With max 0 only the track is drawn.
            canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
        }
    }
}
