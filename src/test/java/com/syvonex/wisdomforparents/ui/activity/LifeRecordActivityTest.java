package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import com.syvonex.wisdomforparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Checks the child's life-record feed using the post helpers it inherits. open() starts the screen
 * with the extras the profile passes. One test checks the row contents and deletes the reader's
 * own entry. The other adds posts until the first page is full, makes a pull-up fail before a good
 * one adds the last row, then returns from a detail screen and checks the list is reloaded from
 * the first page.
 */
public class LifeRecordActivityTest extends PostsTest {

    /** Opened as the child's profile opens it. */
    static LifeRecordActivity open() {
        Intent intent = new Intent().setClassName("com.syvonex.wisdomforparents", LifeRecordActivity.class.getName())
                .putExtra("stuName", "张小明").putExtra("stuClass", "小一班");
        LifeRecordActivity activity = Robolectric.buildActivity(LifeRecordActivity.class, intent).setup().get();
        waitFor(() -> rows(activity) >= 0);
        return activity;
    }

    @Test
    public void browsesAndDeletesOwnEntry() {
        signIn("zhangwei", "zw123456");
        LifeRecordActivity activity = open();

        assertEquals(2, rows(activity));
        View mine = row(activity, 0);
        assertEquals("小明今天学会了骑自行车", text(mine, R.id.tv_massage));
        assertEquals("7岁8个月", text(mine, R.id.tv_age));
        assertEquals("1", text(mine, R.id.tv_agree_count));
        // Only the signed-in reader's own entry offers delete; the other row's button is
        // invisible.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_del).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.tv_del).getVisibility());

        mine.findViewById(R.id.tv_del).performClick();
        confirm();
        waitForToast("删除成功");
        assertEquals(1, rows(activity));
        assertNull(post("7008"));
    }

    @Test
    public void aFailedPullUpIsAskedAgainAndAReturnShowsThePagesFromTheFirst() throws Exception {
        signIn("zhangwei", "zw123456");
        for (int i = 1; i <= 9; i++) {
            // Each copy of 7009 drops its id, empties its text and takes 7008's pictures, making
            // nine picture posts without text.
            JsonObject post = post("7009").deepCopy();
            post.remove("id");
            // Prefixing a 0 gives two-digit hours 01:00 to 09:00 for i from 1 to 9.
            post.addProperty("createTime", "2026-12-01 0" + i + ":00");
            post.addProperty("content", "");
            post.add("imgList", post("7008").get("imgList").deepCopy());
            server.state.insert("posts", post);
        }
        LifeRecordActivity activity = open();
        // Two existing entries plus nine added make 11; the first page shows 10, and the eleventh
        // arrives by pull-up.
        assertEquals(10, rows(activity));
        // a picture post without text keeps its picture grid
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row(activity, 2).findViewById(R.id.gridView1).getLayoutParams().height);

        pullUpRefusedThenCutOff(activity, "queryFamilyDynamic_app.kq");
        pullUp(activity);
        waitFor(() -> rows(activity) == 11);

        row(activity, 0).performClick();
        // The adapter in place before the return is kept so the wait can tell when a reloaded list
        // has replaced it.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        Object shown = list(activity).getAdapter();
        shadowOf(activity).receiveResult(detail, Activity.RESULT_CANCELED, null);
        waitFor(() -> list(activity).getAdapter() != shown);
        // After the return the list shows the first page again: 10 rows rather than 11.
        assertEquals(10, rows(activity));
        assertEquals("小明今天学会了骑自行车", text(row(activity, 0), R.id.tv_massage));
    }
}
