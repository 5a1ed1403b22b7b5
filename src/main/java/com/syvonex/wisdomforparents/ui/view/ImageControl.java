/*
 * Keeps one Matrix that maps the bitmap into the view and rebuilds it from touch input. imageInit
 * fits and centres the picture and records the fitted scale. mouseDown and mousePointDown save the
 * matrix and the gesture start into mSavedMatrix and the start fields, mouseMove rebuilds the
 * matrix from that saved state on every move, and mouseUp clamps zoom and position and reports
 * zoom changes. Moves before any down do nothing, because mMode stays MODE_NONE. All touch methods
 * ignore input until a bitmap is set.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView for one picture that can be dragged with one finger and pinched with two. The owner
 * passes its touch events in through mouseDown, mousePointDown, mouseMove and mouseUp, so the
 * coordinates may come from the whole window; they are turned into this view's coordinates here.
 */
public class ImageControl extends ImageView {

    /** Called from mouseUp when the picture goes from fitted to zoomed in (true) or back (false). */
    public interface ICustomMethod {
        void customMethod(Boolean currentStatus);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /** How far past the fitted size a pinch may zoom. */
    private static final float MAX_ZOOM = 4f;
    /** A pinch may shrink the picture to this part of the fitted size; it springs back on release. */
    private static final float MIN_ZOOM = 0.5f;

    /**
     * The matrix on screen. Each move is applied to the saved start copy rather than to this one,
     * so rounding errors do not pile up over a gesture.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mSavedMatrix = new Matrix();
    /**
     * Scratch buffers reused by scaleOf, viewX and viewY, so touch handling allocates nothing per
     * event.
     */
    private final float[] mValues = new float[9];
    private final int[] mLocation = new int[2];

    private Bitmap mBitmap;
    private ICustomMethod mCustomMethod;
    private int mAreaWidth;
    private int mAreaHeight;
    /**
     * Scale at which the whole bitmap fits the area; MIN_ZOOM and MAX_ZOOM are multiples of it.
     */
    private float mFitScale = 1f;
    /**
     * Last zoom state reported to mCustomMethod, so the callback fires only when the state
     * changes.
     */
    private boolean mZoomed;

    private int mMode = MODE_NONE;
    private float mStartX;
    private float mStartY;
    private float mStartDistance;
    private float mMidX;
    private float mMidY;

    public ImageControl(Context context) {
        super(context);
    }

    public ImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows bitmap scaled to fit and centred in an area of screenW by (screenH - statusBarH)
     * pixels (or this view's size, where that is smaller), and resets any zoom.
     */
    public void imageInit(Bitmap bitmap, int screenW, int screenH, int statusBarH,
                          ICustomMethod customMethod) {
        mBitmap = bitmap;
        mCustomMethod = customMethod;
        mAreaWidth = screenW;
        mAreaHeight = screenH - statusBarH;
        // Before layout the view's size is 0, so only the passed screen size is used.
        if (getWidth() > 0 && getHeight() > 0) {
            mAreaWidth = Math.min(mAreaWidth, getWidth());
            mAreaHeight = Math.min(mAreaHeight, getHeight());
        }
        mMode = MODE_NONE;
        mZoomed = false;
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(bitmap);
        // An empty bitmap or area would divide by zero below, so the matrix is left as it was.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0
                || mAreaWidth <= 0 || mAreaHeight <= 0) {
            return;
        }
        // Example: an area of 1080 by 1800 and a bitmap of 2160 by 1440 give min(0.5, 1.25) = 0.5.
        // The picture becomes 1080 by 720 and moves down (1800 - 720) / 2 = 540 to be centred.
        mFitScale = Math.min((float) mAreaWidth / bitmap.getWidth(),
                (float) mAreaHeight / bitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((mAreaWidth - bitmap.getWidth() * mFitScale) / 2f,
                (mAreaHeight - bitmap.getHeight() * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    /** First finger down: starts a drag. With two fingers already down it starts a pinch instead. */
    public void mouseDown(MotionEvent event) {
        if (mBitmap == null) {
            return;
        }
        // If the owner's first event already has two pointers, it goes straight to a pinch.
        if (event.getPointerCount() >= 2) {
            mousePointDown(event);
            return;
        }
        mSavedMatrix.set(mMatrix);
        mStartX = viewX(event, 0);
        mStartY = viewY(event, 0);
        mMode = MODE_DRAG;
    }

    /** Another finger down: starts a pinch around the midpoint of the first two fingers. */
    public void mousePointDown(MotionEvent event) {
        if (mBitmap == null || event.getPointerCount() < 2) {
            return;
        }
        float distance = spacing(event);
        // A pinch starts only with the fingers more than 10 pixels apart, so mStartDistance is
        // never near zero when mouseMove divides by it.
        if (distance > 10f) {
            mStartDistance = distance;
            mSavedMatrix.set(mMatrix);
            // The midpoint is fixed for the whole pinch, so the picture scales about this point
            // rather than following the fingers.
            mMidX = (viewX(event, 0) + viewX(event, 1)) / 2f;
            mMidY = (viewY(event, 0) + viewY(event, 1)) / 2f;
            mMode = MODE_ZOOM;
        }
    }

    /** Moves or scales the picture from where the drag or pinch began. */
    public void mouseMove(MotionEvent event) {
        if (mBitmap == null) {
            return;
        }
        if (mMode == MODE_DRAG) {
            mMatrix.set(mSavedMatrix);
            // The offset is measured from the down position against the saved matrix, so it is the
            // total movement, not the change since the last event.
            mMatrix.postTranslate(viewX(event, 0) - mStartX, viewY(event, 0) - mStartY);
            setImageMatrix(mMatrix);
        } else if (mMode == MODE_ZOOM && event.getPointerCount() >= 2) {
            float distance = spacing(event);
            if (distance <= 10f) {
                return;
            }
            // Example: a fitted scale of 0.5 allows scales from 0.25 to 2. With a saved scale of
            // 1.5 and the fingers twice as far apart, the target of 3 is too large, so factor
            // becomes 2 / 1.5, about 1.33.
            float factor = distance / mStartDistance;
            float saved = scaleOf(mSavedMatrix);
            float target = saved * factor;
            float min = mFitScale * MIN_ZOOM;
            float max = mFitScale * MAX_ZOOM;
            if (target < min) {
                factor = min / saved;
            } else if (target > max) {
                factor = max / saved;
            }
            mMatrix.set(mSavedMatrix);
            mMatrix.postScale(factor, factor, mMidX, mMidY);
            setImageMatrix(mMatrix);
        }
    }

    /**
     * Last finger up: a picture smaller than fitted springs back to fitted, and the picture is
     * kept on screen (centred on an axis where it is smaller than the area, otherwise without a
     * gap at the edges).
     */
    public void mouseUp() {
        mMode = MODE_NONE;
        if (mBitmap == null) {
            return;
        }
        float scale = scaleOf(mMatrix);
        // Only below-fit scales spring back. Scaling about the area centre keeps the picture
        // roughly in place, and keepInArea then centres it exactly.
        if (scale < mFitScale) {
            float factor = mFitScale / scale;
            mMatrix.postScale(factor, factor, mAreaWidth / 2f, mAreaHeight / 2f);
            scale = mFitScale;
        }
        keepInArea();
        setImageMatrix(mMatrix);

        // The 1% margin keeps rounding after a spring-back from counting as zoomed.
        boolean zoomed = scale > mFitScale * 1.01f;
        if (zoomed != mZoomed) {
            mZoomed = zoomed;
            if (mCustomMethod != null) {
                mCustomMethod.customMethod(zoomed);
            }
        }
    }

    /**
     * Maps the bitmap bounds through mMatrix and shifts them on each axis. Example: with an area
     * 1000 wide, a picture 1500 wide whose left edge is at 200 moves by -200, so that edge sits at
     * 0.
     */
    private void keepInArea() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= mAreaWidth) {
            dx = (mAreaWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < mAreaWidth) {
            dx = mAreaWidth - rect.right;
        }
        if (rect.height() <= mAreaHeight) {
            dy = (mAreaHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < mAreaHeight) {
            dy = mAreaHeight - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Reads the x scale only; this class only ever applies uniform scales and translations, so the
     * x and y scales are equal.
     */
    private float scaleOf(Matrix matrix) {
        matrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Uses the delivered coordinates without viewX, because the distance between two points is the
     * same in any frame that differs only by a shift.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** x of a pointer in this view's coordinates, whatever view the event was delivered to. */
    private float viewX(MotionEvent event, int index) {
        // getRawX minus getX is the screen offset of the view that received the event, taken from
        // the first pointer. Adding it gives screen x, and subtracting this view's screen position
        // gives view x. Example: x 250 in a view at screen x 0, with this view at screen x 100,
        // gives 150.
        getLocationOnScreen(mLocation);
        return event.getX(index) + (event.getRawX() - event.getX()) - mLocation[0];
    }

    private float viewY(MotionEvent event, int index) {
        getLocationOnScreen(mLocation);
        return event.getY(index) + (event.getRawY() - event.getY()) - mLocation[1];
    }
}
