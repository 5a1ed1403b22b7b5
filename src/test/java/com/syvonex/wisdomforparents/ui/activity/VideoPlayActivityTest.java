/*
 * Opens post 7003's detail screen with the extras DynamicDetailActivity reads and taps the first
 * media tile. VideoPlayActivity is then built from the intent that tap started. The test checks
 * that its VideoView points at the post's video on the stub server and has been started.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.VideoView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayActivityTest extends PostsTest {

    @Test
    public void playsAPostsVideoFromTheServer() {
        signIn("zhangwei", "zw123456");
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, new Intent()
                .setClassName("com.syvonex.wisdomforparents", DynamicDetailActivity.class.getName())
                .putExtra("dynamic_id", "7003").putExtra("dynamic_type", "0")).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.gridView1);
        // The grid gets its adapter only after the post has loaded.
        waitFor(() -> grid.getAdapter() != null);
        // getView builds the first tile afresh, and clicking its image starts the player.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_iamge).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(Constants.SERVER + "posts/video.mp4", video.getVideoURIString());
        // START only records that start() was called; Robolectric plays no media.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
