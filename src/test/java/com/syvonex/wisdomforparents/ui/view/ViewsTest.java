/*
 * Runs two custom views inside a bare Activity and checks them through Robolectric's shadows.
 * CameraView must report exactly one stop when the record button is held past its countdown.
 * StateSwitch must start on the unselected drawable and swap it on a click.
 */
package com.syvonex.wisdomforparents.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syvonex.wisdomforparents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Controls that no screen of the build shows yet, run on their own. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void aRecordingHeldToTheEndOfTheCountdownStopsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView camera = new CameraView(activity);
        activity.setContentView(camera);
        // Runs what is queued on the main looper, such as layout, before the start button's place
        // and size are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Both removeVideo and stopVideo add to one counter, so a second stop by either path makes
        // the count 2.
        final int[] stops = new int[1];
        camera.setOnCameraChangeListener(new CameraView.OnCameraChangeListener() {
            public void playVideo() {
            }

            public void removeVideo() {
                stops[0]++;
            }

            public void stopVideo() {
                stops[0]++;
            }
        });
        ImageView start = camera.findViewById(R.id.start);
        int[] at = new int[2];
        start.getLocationOnScreen(at);
        float x = at[0] + start.getWidth() / 2f;
        float y = at[1] + start.getHeight() / 2f;
        camera.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main-looper clock 12 seconds ahead with the finger still down, so the
        // countdown runs out before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // A release after the countdown has already ended must not stop the recording a second
        // time.
        camera.onTouchEvent(MotionEvent.obtain(0, 12000, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, stops[0]);
    }

    @Test
    public void aStateSwitchStartsShowingUnselected() {
        StateSwitch state = new StateSwitch(Robolectric.buildActivity(Activity.class).setup().get());
        // getCreatedFromResId tells which drawable resource the view is showing, before and after
        // the click.
        assertEquals(R.drawable.state_disselect, shadowOf(state.getDrawable()).getCreatedFromResId());
        state.performClick();
        assertTrue(state.isSelect());
        assertEquals(R.drawable.state_select, shadowOf(state.getDrawable()).getCreatedFromResId());
    }
}
