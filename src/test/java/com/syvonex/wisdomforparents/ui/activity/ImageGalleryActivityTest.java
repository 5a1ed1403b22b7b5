/*
 * Checks the full-screen picture gallery, reached as a post's detail grid opens it. The first test
 * opens a post's detail screen, taps its second picture and starts the gallery with the intent
 * that tap produced. It checks the one-based counter, swipes to the first picture, long-presses it
 * and confirms saving. It then compares the saved file with the server's copy byte for byte and
 * removes it along with the folders it created. The second test builds the gallery from a
 * one-entry list and checks that a single tap closes it.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.view.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class ImageGalleryActivityTest extends PostsTest {

    @Test
    public void swipesThroughAPostsPicturesAndSavesOne() throws Exception {
        signIn("zhangwei", "zw123456");
        // a tap on the second picture of a post, as the detail screen's grid does it
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, new Intent()
                .setClassName("com.syvonex.wisdomforparents", DynamicDetailActivity.class.getName())
                .putExtra("dynamic_id", "7001").putExtra("dynamic_type", "")).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null);
        // getView builds a detached row for position 1. Clicking its image starts the gallery with
        // index 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_iamge).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("index", -1));

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        // Index 1 of two pictures is shown as 2/2, because the counter is one-based.
        assertEquals("2/2", text(gallery.getWindow().getDecorView(), R.id.tvCurrentPhoto));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.touch_viewpager);
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", text(gallery.getWindow().getDecorView(), R.id.tvCurrentPhoto));

        // The pager keeps more than one page as children, not necessarily in position order. The
        // page furthest left is the one at position 0, and each waits for its image to load.
        PhotoView first = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            PhotoView page = (PhotoView) pager.getChildAt(i);
            waitFor(() -> page.getDrawable() != null);
            if (first == null || page.getLeft() < first.getLeft()) {
                first = page;
            }
        }
        // The save path joins the gallery folder with the full SERVER URL and the picture's
        // relative path, so the URL's parts become nested folders.
        File saved = new File("/sdcard/wisdom/img/" + Constants.SERVER + "posts/pic1.png");
        // A file left by an earlier run is deleted first so that isFile() can only pass on a new
        // save.
        saved.delete();
        try {
            first.performLongClick();
            confirm();
            waitForToast("保存成功");
            assertTrue(saved.isFile());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/posts/pic1.png")),
                    Files.readAllBytes(saved.toPath()));
        } finally {
            // the folders the download made under the gallery's folder go too
            for (File f = saved; !f.getPath().equals("/sdcard/wisdom/img"); f = f.getParentFile()) {
                f.delete();
            }
        }
    }

    @Test
    public void aTapOnThePictureCloses() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("posts/pic1.png");
        Intent intent = new Intent().setClassName("com.syvonex.wisdomforparents", ImageGalleryActivity.class.getName())
                .putExtra("index", 0).putStringArrayListExtra("list", list);
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.touch_viewpager);
        PhotoView page = (PhotoView) pager.getChildAt(0);
        waitFor(() -> page.getDrawable() != null);
        // The tap lands in the middle of the picture.
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        waitFor(gallery::isFinishing);
    }

    /**
     * Sends a down and an up 50 ms apart at the same point, then idles the main looper for a
     * second so click handling that was posted with a delay also runs.
     */
    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
