/*
 * Clips the drawing of a Volley NetworkImageView to a circle centred in the padded area, then lets
 * the parent draw. CENTER_CROP makes the image fill the square around that circle.
 */
package com.syvonex.wisdomforparents.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView drawn inside the largest circle that fits within its padding.
 */
public class CircleNetWorkImage extends NetworkImageView {

    /**
     * One Path is reused and rebuilt on every draw.
     */
    private final Path mCircle = new Path();

    public CircleNetWorkImage(Context context) {
        this(context, null);
    }

    public CircleNetWorkImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNetWorkImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room inside the padding, the image is drawn without a clip.
        if (contentW <= 0 || contentH <= 0) {
            super.onDraw(canvas);
            return;
        }
        mCircle.reset();
        // The scroll offsets are added because the canvas is in scrolled coordinates. Example: a
        // 100×80 view with no padding gives a centre of (50, 40) and a radius of 40.
        mCircle.addCircle(getScrollX() + getPaddingLeft() + contentW / 2f,
                getScrollY() + getPaddingTop() + contentH / 2f,
                Math.min(contentW, contentH) / 2f, Path.Direction.CW);
        // Saving and then restoring limits the clip to this one draw.
        int save = canvas.save();
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
