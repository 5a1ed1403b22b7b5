/*
 * Checks the per-user post feed opened from an avatar. open() passes the feed's extras: query
 * type, user id, avatar and name. addPosts stores extra posts for a user in class 101. The tests
 * cover the user's own feed paged ten at a time with pull-ups that fail before one succeeds,
 * another user's feed without delete or header action, deleting after a cancelled and then a
 * confirmed dialog, and the server refusing to delete someone else's post.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.DeleteDynamic;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class MyDynamicActivityTest extends PostsTest {

    /** Opened as the class feed opens it from an avatar (ContactActivity passes the same extras). */
    private MyDynamicActivity open(String queryType, String userId, String imghead, String name) {
        Intent intent = new Intent().setClassName("com.syvonex.wisdomforparents", MyDynamicActivity.class.getName())
                .putExtra("query_type", queryType).putExtra("user_id", userId).putExtra("imghead", imghead)
                .putExtra("name", name).putExtra("class_data", "小一班");
        MyDynamicActivity activity = Robolectric.buildActivity(MyDynamicActivity.class, intent).setup().get();
        waitFor(() -> rows(activity) >= 0);
        return activity;
    }

    /**
     * Each post gets a distinct November date and empty picture, like and comment lists, so only
     * its text and date tell posts apart.
     */
    private static void addPosts(String userId, int count) {
        for (int i = 1; i <= count; i++) {
            JsonObject post = new JsonObject();
            post.addProperty("type", "0");
            post.addProperty("userId", userId);
            JsonArray classes = new JsonArray();
            classes.add("101");
            post.add("classIds", classes);
            // %02d makes the day two digits, so count must stay at or below 30 to give real
            // November dates.
            post.addProperty("createTime", String.format("2026-11-%02d 09:00", i));
            post.addProperty("content", "旧动态" + i);
            post.add("imgList", new JsonArray());
            post.add("agreeList", new JsonArray());
            post.add("commentList", new JsonArray());
            server.state.insert("posts", post);
        }
    }

    @Test
    public void ownPostsPageByPage() throws Exception {
        signIn("zhangwei", "zw123456");
        addPosts("4001", 11);
        // Query type 1 opens the user's own feed, and the title becomes the own-posts heading
        // rather than the name.
        MyDynamicActivity activity = open("1", "4001", "avatar/parent-zhangwei.png", "张伟");

        assertEquals("我的动态", text(activity.getWindow().getDecorView(), R.id.head_text));
        // Two existing posts plus eleven added make 13; the first page holds 10.
        assertEquals(10, rows(activity));
        View first = row(activity, 0);
        assertEquals("小明在家练习跳绳", text(first, R.id.tv_massage));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_del).getVisibility());

        // a refused or failed pull-up's page is the one the next pull-up asks for
        pullUpRefusedThenCutOff(activity, "queryDynamicByUserId_app.kq");
        pullUp(activity);
        // The later pull-up brings the last 3 rows, and the earliest-dated added post ends up last
        // at index 12.
        waitFor(() -> rows(activity) == 13);
        assertEquals("旧动态1", text(row(activity, 12), R.id.tv_massage));
    }

    @Test
    public void anotherUsersPostsWithoutAvatar() {
        signIn("zhangwei", "zw123456");
        // Query type 0 opens another user's feed: the title is the passed name, and a null avatar
        // must not stop the screen.
        MyDynamicActivity activity = open("0", "2001", null, "王丽");

        assertEquals("王丽", text(activity.getWindow().getDecorView(), R.id.head_text));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.head_search_action).getVisibility());
        assertEquals(3, rows(activity));
        View first = row(activity, 0);
        assertEquals("今天小朋友们学习了折纸，大家都很认真[表情1]", text(first, R.id.tv_massage));
        assertEquals("1", text(first, R.id.tv_agree_count));
        assertEquals("1", text(first, R.id.tv_massage_count));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_del).getVisibility());
    }

    @Test
    public void deletesOwnPostAfterConfirming() {
        signIn("zhangwei", "zw123456");
        MyDynamicActivity activity = open("1", "4001", "avatar/parent-zhangwei.png", "张伟");
        assertEquals(2, rows(activity));

        row(activity, 1).findViewById(R.id.tv_del).performClick();
        // Answering no leaves the post in place, so the same row's button is clicked again before
        // confirming.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        row(activity, 1).findViewById(R.id.tv_del).performClick();
        confirm();
        waitForToast("删除成功");
        assertEquals(1, rows(activity));
        assertNull(post("7002"));
        assertEquals("小明在家练习跳绳", text(row(activity, 0), R.id.tv_massage));
    }

    @Test
    public void onlyTheAuthorDeletes() {
        signIn("zhangwei", "zw123456");
        Map<String, String> params = new HashMap<String, String>();
        params.put("dynamicId", "7001");
        // The delete endpoint is called directly, bypassing the screen. Post 7001 is not the
        // signed-in user's, so the server answers -1 and keeps it.
        DeleteDynamic reply = call(Constants.DELETE_DYNAMIC, params, DeleteDynamic.class);
        assertEquals(-1, reply.code);
        assertEquals("只能删除自己的动态", reply.msg);
        assertEquals("7001", post("7001").get("id").getAsString());
    }
}
