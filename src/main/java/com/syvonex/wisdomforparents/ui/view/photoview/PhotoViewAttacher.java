/*
 * Draws the picture through mDraw, which is the fit matrix mBase followed by the user's zoom and
 * pan in mSupp. update rebuilds mBase and clears mSupp, and the scale and gesture detectors change
 * only mSupp. Every change goes through apply, which pulls the picture back into view by adding a
 * shift to mSupp and then sets mDraw on the ImageView. Because onTouch consumes every event, long
 * press is forwarded by hand.
 */
package com.syvonex.wisdomforparents.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom (1x to 4x), drag while zoomed, double tap to zoom in and out,
 * and reports single taps on the picture. The picture is fitted to the view and centred.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /** A single tap on the picture; x and y are fractions (0..1) of the picture's width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;

    private final ImageView mImageView;
    /**
     * mBase fits the drawable to the padded view size, mSupp holds zoom and pan in view
     * coordinates, and mDraw is their product and is what the view shows.
     */
    private final Matrix mBase = new Matrix();
    private final Matrix mSupp = new Matrix();
    private final Matrix mDraw = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float next = getScale() * factor;
                        // Clamps to 1 to 4 times the fitted size. For example, at 3.5 with a
                        // factor of 1.5 the target of 5.25 is too large, so the factor becomes 4 /
                        // 3.5.
                        if (next < 1f) {
                            factor = 1f / getScale();
                        } else if (next > MAX_SCALE) {
                            factor = MAX_SCALE / getScale();
                        }
                        mSupp.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector see the rest of the gesture, which taps and
                // scrolls need.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only when zoomed. dx and dy are the distance moved since the last call, in
                // the opposite sense to the finger, hence the minus signs. The parent is asked not
                // to intercept so that a pager does not take the swipe while panning.
                if (getScale() > 1f) {
                    mSupp.postTranslate(-dx, -dy);
                    apply();
                    mImageView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the picture goes to 2x around the tap; anything else goes back to 1x,
                // and apply then recentres it.
                float target = getScale() < 2f ? 2f : 1f;
                float factor = target / getScale();
                mSupp.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // onTouch consumes every event, so this is the only way the view's long-click
                // listener is reached.
                mImageView.performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /** The zoom beyond the fitted size (1 = fitted). */
    public float getScale() {
        float[] v = new float[9];
        mSupp.getValues(v);
        // mSupp only ever gets uniform scales and translations, so its x scale is the zoom.
        return v[Matrix.MSCALE_X];
    }

    /** Fits the picture to the view again, zoom dropped; call when the picture or the size changes. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int w = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int h = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBase.reset();
        mSupp.reset();
        // Without a drawable that has a size, or before layout, mBase stays identity and the
        // picture draws unscaled.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDraw.mapRect(rect);
        return rect;
    }

    /** Keeps the zoomed picture covering the view where it can, then draws with base × zoom. */
    private void apply() {
        // The product is built first so that the shown bounds are known before they are corrected.
        mDraw.set(mBase);
        mDraw.postConcat(mSupp);
        RectF rect = getDisplayRect();
        if (rect != null) {
            int w = mImageView.getWidth();
            int h = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Each axis is centred when the picture is no larger than the view; otherwise it is
            // shifted so no gap shows at an edge. Example: in a view 1000 wide, a picture 2000
            // wide whose right edge is at 900 moves by 100.
            if (rect.width() <= w) {
                dx = (w - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < w) {
                dx = w - rect.right;
            }
            if (rect.height() <= h) {
                dy = (h - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < h) {
                dy = h - rect.bottom;
            }
            // The shift goes into mSupp, so it stays part of the pan and later gestures start from
            // the corrected place; mDraw is then rebuilt with it.
            mSupp.postTranslate(dx, dy);
            mDraw.set(mBase);
            mDraw.postConcat(mSupp);
        }
        mImageView.setImageMatrix(mDraw);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, and returning true keeps the event stream coming to this
        // listener.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
