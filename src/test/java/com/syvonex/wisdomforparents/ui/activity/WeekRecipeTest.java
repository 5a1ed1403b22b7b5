package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.syvonex.wisdomforparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeekRecipeTest extends PostsTest {

    @Test
    public void showsTheRecipesOfTheChildsClass() {
        signIn("zhangwei", "zw123456");
        WeekRecipe activity = Robolectric.buildActivity(WeekRecipe.class).setup().get();
        waitFor(() -> rows(activity) >= 0);

        assertEquals(1, rows(activity));
        View row = row(activity, 0);
        assertEquals("本周食谱：周一 小米南瓜粥，周二 番茄鸡蛋面", text(row, R.id.tv_massage));
        assertEquals("王丽", text(row, R.id.tv_name));
        assertEquals(1, ((android.widget.GridView) row.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void anEmptyWeekSaysSo() {
        signIn("zhangwei", "zw123456");
        server.state.delete("posts", "type", "3");
        WeekRecipe activity = Robolectric.buildActivity(WeekRecipe.class).setup().get();
        View empty = ((com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView)
                activity.findViewById(R.id.lv_dynamic)).getEmptydataProcessView();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
