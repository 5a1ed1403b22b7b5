/*
 * Draws the image normally into an offscreen layer, then erases everything outside a circle
 * centred in the padded content area. The mask paint and path are created once, and the path is
 * rebuilt on each draw, so size changes need no extra handling.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle fitting inside the padding. The image
 * is placed by the usual scale type, which is centerCrop unless the layout sets android:scaleType.
 */
public class CircleImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutsidePath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        // Everything outside the circle is erased from the layer the image was drawn into.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // With inverse fill, the path covers everything outside the circle, which is exactly the
        // area DST_OUT erases.
        mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no drawable or no room inside the padding there is nothing to clip, so the plain
        // ImageView drawing is used.
        if (getDrawable() == null || width <= getPaddingLeft() + getPaddingRight()
                || height <= getPaddingTop() + getPaddingBottom()) {
            super.onDraw(canvas);
            return;
        }
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int left = scrollX + getPaddingLeft();
        int top = scrollY + getPaddingTop();
        int contentW = width - left - getPaddingRight();
        int contentH = height - top - getPaddingBottom();
        // With no scroll, a 100×80 view with padding 10 on every side gives an 80×60 content box,
        // radius 30 and centre (50, 40).
        float radius = Math.min(contentW, contentH) / 2f;

        // The layer spans the view's visible area, so DST_OUT erases only the image's pixels and
        // not what lies beneath the view. restoreToCount then composites the clipped layer back.
        int save = canvas.saveLayer(scrollX, scrollY, scrollX + width, scrollY + height, null);
        super.onDraw(canvas);
        mOutsidePath.reset();
        mOutsidePath.addCircle(left + contentW / 2f, top + contentH / 2f, radius, Path.Direction.CW);
        canvas.drawPath(mOutsidePath, mMaskPaint);
        canvas.restoreToCount(save);
    }
}
