/*
 * Checks the week-recipe screen against the server's stored posts. Each test signs in as the same
 * parent and adds or removes type '3' posts in server.state before building WeekRecipe, so the
 * activity's first load sees them. The tests cover how a row binds its text, author, pictures and
 * agrees, and that a reused row view drops pictures the new post lacks. They also check that a
 * second page survives a failed pull-up and a later comment, the delete key of the face panel, and
 * the empty-list view.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeekRecipeTest extends PostsTest {

    @Test
    public void showsTheRecipesOfTheChildsClass() {
        signIn("zhangwei", "zw123456");
        // This post already carries 张伟's agree. The list then shows two rows: a stored recipe with
        // one picture first, and this post second.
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
        // Reads post 7006 back from the server state, so the wait ends only once the agree has
        // been stored there as one entry.
        waitFor(() -> post("7006").getAsJsonArray("agreeList").size() == 1);
        // the picture row recycled for the post without pictures shows none of them
        ListView list = list(activity);
        // Asks the adapter for row 1's view while passing row 0's view as the one to reuse.
        // Adapter positions count the list's header views, so the header count is added.
        View recycled = list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
        ListAdapter pictures = ((GridView) recycled.findViewById(R.id.gridView1)).getAdapter();
        // Either no picture adapter or an empty one passes; only pictures of row 0 left in the
        // reused view fail.
        assertTrue(pictures == null || pictures.getCount() == 0);
    }

    @Test
    public void aFailedPullUpAndACommentOnTheSecondPageKeepEveryRow() throws Exception {
        signIn("zhangwei", "zw123456");
        for (int i = 1; i <= 11; i++) {
            // Dates run from 2025-12-11 to 2025-12-21 (i = 1 gives 10 + 1 = 11), so each post has
            // its own time.
            server.state.insert("posts", new Gson().fromJson("{type: '3', userId: '2001', classIds: ['101'],"
                    + " createTime: '2025-12-" + (10 + i) + " 08:00', content: '旧食谱" + i + "', imgList: [],"
                    + " commentList: [], agreeList: []}", JsonObject.class));
        }
        WeekRecipe activity = Robolectric.buildActivity(WeekRecipe.class).setup().get();
        // The first page holds 10 rows, which leaves the eleventh post and anything older for a
        // second page.
        waitFor(() -> rows(activity) == 10);
        pullUpRefusedThenCutOff(activity, "queryDietDynamic_app.kq");
        // pulls again once the failed pull-up has ended: page 2 comes
        waitFor(() -> {
            if (rows(activity) == 12) {
                return true;
            }
            // Each check that still finds fewer than 12 rows pulls up once more, so the wait ends
            // only after a pull-up has loaded page 2.
            pullUp(activity);
            return false;
        });

        // Row 11 is the last row, so the comment goes to a post of page 2.
        row(activity, 11).findViewById(R.id.iv_send_message).performClick();
        type(activity, R.id.et_comment, "好吃");
        click(activity, R.id.btn_send);
        waitForToast("评论成功");
        waitFor(() -> "张伟:好吃".equals(allText(row(activity, 11).findViewById(R.id.conmment))));
        // Still 12 rows: sending the comment did not drop page 2 from the list.
        assertEquals(12, rows(activity));
    }

    @Test
    public void theFaceDeleteKeyAfterALoneClosingBracketTakesOneCharacter() {
        signIn("zhangwei", "zw123456");
        WeekRecipe activity = Robolectric.buildActivity(WeekRecipe.class).setup().get();
        EditText comment = activity.findViewById(R.id.et_comment);
        comment.setText("好]");
        // The cursor sits after the ']', which has no '[' before it.
        comment.setSelection(2);
        ViewPager pager = activity.findViewById(R.id.vp_contains);
        GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 1);
        // The face grid's last cell is the delete key; its position is passed as both position and
        // id.
        int delete = faces.getAdapter().getCount() - 1;
        faces.performItemClick(null, delete, delete);
        // The lone ']' is deleted as a single character, not as the end of a face code.
        assertEquals("好", comment.getText().toString());
    }

    @Test
    public void anEmptyWeekSaysSo() {
        signIn("zhangwei", "zw123456");
        // Removing every type '3' post leaves no recipe for the week, whatever was stored before.
        server.state.delete("posts", "type", "3");
        WeekRecipe activity = Robolectric.buildActivity(WeekRecipe.class).setup().get();
        View empty = ((com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView)
                activity.findViewById(R.id.lv_dynamic)).getEmptydataProcessView();
        // The test passes once the list's empty-data view is shown; it has no assertion besides
        // this wait.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
