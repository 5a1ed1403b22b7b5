package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.syvonex.wisdomforparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_del).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.tv_del).getVisibility());

        mine.findViewById(R.id.tv_del).performClick();
        confirm();
        waitForToast("删除成功");
        assertEquals(1, rows(activity));
        assertNull(post("7008"));
    }
}
