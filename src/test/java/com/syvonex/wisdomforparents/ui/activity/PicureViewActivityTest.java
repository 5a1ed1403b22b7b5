/*
 * Tests the picture viewer's touch handling. Events are built with explicit pointer ids and
 * coordinates and passed to the activity's onTouchEvent. The ImageControl's matrix is then read
 * back to check the scale a pinch produces and the translation a drag produces.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.view.ImageControl;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PicureViewActivityTest extends PostsTest {

    private static float[] values(ImageControl view) {
        float[] v = new float[9];
        // Reads the nine values from a copy of the image matrix.
        new Matrix(view.getImageMatrix()).getValues(v);
        return v;
    }

    private static MotionEvent event(int action, float... xy) {
        // xy holds x,y pairs, so four floats make two pointers with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchesAndDragsOnePicture() {
        Intent intent = new Intent().setClassName("com.syvonex.wisdomforparents", PicureViewActivity.class.getName())
                .putExtra("image_path", Constants.SERVER + "posts/pic1.png");
        PicureViewActivity activity = Robolectric.buildActivity(PicureViewActivity.class, intent).setup().get();
        ImageControl picture = (ImageControl) activity.findViewById(R.id.iv_picture);
        waitFor(() -> picture.getDrawable() != null);
        // The scale after the picture is fitted to the view, used as the baseline for the pinch.
        float fitted = values(picture)[Matrix.MSCALE_X];

        activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 300));
        // The index 1 is shifted into the action, so this reports the second finger going down.
        activity.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300));
        // The fingers go from 100px apart (100 to 200) to 200px apart (50 to 250). The distance
        // doubles, so the scale is expected to double.
        activity.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 300, 250, 300));
        assertEquals(fitted * 2, values(picture)[Matrix.MSCALE_X], 0.01f);
        activity.onTouchEvent(event(MotionEvent.ACTION_UP, 50, 300));

        float x = values(picture)[Matrix.MTRANS_X];
        activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 300));
        activity.onTouchEvent(event(MotionEvent.ACTION_MOVE, 190, 300));
        // A one-finger drag from 150 to 190 should shift the translation by exactly 40.
        assertEquals(x + 40, values(picture)[Matrix.MTRANS_X], 0.01f);
        activity.onTouchEvent(event(MotionEvent.ACTION_UP, 190, 300));
        // The zoom from the pinch is still above the fitted scale after the drag ends.
        assertTrue(values(picture)[Matrix.MSCALE_X] > fitted);
    }
}
