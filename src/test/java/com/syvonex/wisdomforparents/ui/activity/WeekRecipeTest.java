package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeekRecipeTest extends PostsTest {

    @Test
    public void showsTheRecipesOfTheChildsClass() {
        signIn("zhangwei", "zw123456");
        server.state.insert("posts", new Gson().fromJson("{type: '3', userId: '2001', classIds: ['101'],"
                + " createTime: '2026-01-05 08:00', content: '上周食谱', imgList: [], commentList: [],"
                + " agreeList: [{userId: '4001', name: '张伟'}]}", JsonObject.class));
        WeekRecipe activity = Robolectric.buildActivity(WeekRecipe.class).setup().get();
        waitFor(() -> rows(activity) >= 0);

        assertEquals(2, rows(activity));
        View row = row(activity, 0);
        assertEquals("本周食谱：周一 小米南瓜粥，周二 番茄鸡蛋面", text(row, R.id.tv_massage));
        assertEquals("王丽", text(row, R.id.tv_name));
        assertEquals(1, ((android.widget.GridView) row.findViewById(R.id.gridView1)).getAdapter().getCount());

        // bound after row 0, agreed by 张伟: one tap on row 0 still agrees it
        assertEquals("张伟", allText(row(activity, 1).findViewById(R.id.agree_list)));
        row.findViewById(R.id.iv_agree).performClick();
        waitFor(() -> post("7006").getAsJsonArray("agreeList").size() == 1);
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
