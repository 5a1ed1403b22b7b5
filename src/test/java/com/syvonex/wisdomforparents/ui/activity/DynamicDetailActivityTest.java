/*
 * Tests the post detail screen against the posts held by PostsTest's stub server. They cover the
 * text with its emoji span, the pictures, the likers and comments, liking and taking it back,
 * commenting with an emoji, replying, and the face panel's delete entry. open builds the activity
 * with the extras the feeds send and waits until the author name is filled, which shows the detail
 * reply has been applied. Most tests check both the screen and the stored post through post(), so
 * the request sent and the rendering of its reply are both covered.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.ChatEmoji;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Reply;

public class DynamicDetailActivityTest extends PostsTest {

    /** Opened as MyDynamicActivity and the feeds open it. */
    private DynamicDetailActivity open(String id, String type) {
        Intent intent = new Intent().putExtra("dynamic_id", id).putExtra("dynamic_type", type);
        // setClassName pins the component to the app package and activity class, as a started
        // intent would carry it.
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class,
                intent.setClassName("com.syvonex.wisdomforparents", DynamicDetailActivity.class.getName())).setup().get();
        // The author name is empty until the detail reply is applied, so a non-empty name shows
        // loading has finished.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        return activity;
    }

    @Test
    public void showsThePostAsStored() {
        signIn("zhangwei", "zw123456");
        DynamicDetailActivity activity = open("7001", "");

        assertEquals("王丽", text(activity.getWindow().getDecorView(), R.id.tv_name));
        TextView message = (TextView) activity.findViewById(R.id.tv_massage);
        assertEquals("今天小朋友们学习了折纸，大家都很认真[表情1]", message.getText().toString());
        // The emoji token stays in the text and is drawn by exactly one ImageSpan over it.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), ImageSpan.class).length);
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertEquals("李娜", allText(activity.findViewById(R.id.agree_list)));
        assertEquals("李娜:老师辛苦了", allText(activity.findViewById(R.id.conmment)));
        // The delete control stays INVISIBLE because the signed-in user is not the post's author.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_del).getVisibility());
    }

    /** The face panel's first page of emojis (the pager keeps blank pages at both ends). */
    private static GridView firstFacePage(ViewPager pager) {
        // This scans the pager's child views rather than its current item, and tells the first
        // emoji page apart by its first entry. If no page matches, it throws AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView && "[表情1]".equals(
                    ((ChatEmoji) ((GridView) page).getAdapter().getItem(0)).getCharacter())) {
                return (GridView) page;
            }
        }
        throw new AssertionError("no face page");
    }

    @Test
    public void agreesAndTakesItBack() {
        signIn("zhangwei", "zw123456");
        DynamicDetailActivity activity = open("7001", "");
        LinearLayout names = (LinearLayout) activity.findViewById(R.id.agree_list);

        // The agree icon toggles: the first click appends the signed-in user after the existing
        // liker and grows the stored agreeList to 2, and the second click brings it back to 1.
        click(activity, R.id.iv_agree);
        waitFor(() -> "李娜,张伟".equals(allText(names)));
        assertEquals(2, post("7001").getAsJsonArray("agreeList").size());

        click(activity, R.id.iv_agree);
        waitFor(() -> "李娜".equals(allText(names)));
        assertEquals(1, post("7001").getAsJsonArray("agreeList").size());
    }

    @Test
    public void commentsWithEmojiThenRepliesButNotToItself() {
        signIn("zhangwei", "zw123456");
        DynamicDetailActivity activity = open("7001", "");
        LinearLayout comments = (LinearLayout) activity.findViewById(R.id.conmment);

        // The send-message icon opens the input bar, and the face button then shows the emoji
        // panel. Position 2 is the third emoji, inserted as its token after the typed text.
        click(activity, R.id.iv_send_message);
        type(activity, R.id.et_comment, "谢谢老师");
        click(activity, R.id.btn_face);
        GridView faces = firstFacePage((ViewPager) activity.findViewById(R.id.vp_contains));
        faces.performItemClick(null, 2, 2);
        assertEquals("谢谢老师[表情3]", ((TextView) activity.findViewById(R.id.et_comment)).getText().toString());
        click(activity, R.id.btn_send);
        waitForToast("评论成功");
        waitFor(() -> comments.getChildCount() == 2);
        assertEquals("张伟:谢谢老师[表情3]", allText(comments.getChildAt(1)));
        JsonObject stored = post("7001").getAsJsonArray("commentList").get(1).getAsJsonObject();
        assertEquals("谢谢老师[表情3]", stored.get("content").getAsString());
        assertEquals("2001", stored.get("byUserId").getAsString());

        // a reply to 李娜's comment
        comments.getChildAt(0).performClick();
        // Clicking another user's comment turns the input into a reply, shown by its hint, and the
        // stored comment gets msgType 1.
        assertEquals("回复给李娜：", ((TextView) activity.findViewById(R.id.et_comment)).getHint().toString());
        type(activity, R.id.et_comment, "同意");
        click(activity, R.id.btn_send);
        waitFor(() -> comments.getChildCount() == 3);
        assertEquals("张伟回复李娜:同意", allText(comments.getChildAt(2)));
        assertEquals(1, post("7001").getAsJsonArray("commentList").get(2).getAsJsonObject().get("msgType").getAsInt());

        // one's own comment is no one to reply to
        comments.getChildAt(1).performClick();
        waitForToast("自己不能回复自己");
    }

    private static int background(DynamicDetailActivity activity, int id) {
        // getCreatedFromResId tells which drawable resource the background was loaded from, so the
        // liked and unliked icons can be told apart.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void anAuthorWithNoHeadImageAndRepliesWithoutAListStillWork() {
        signIn("zhangwei", "zw123456");
        JsonObject detail = post("7001").deepCopy();
        detail.addProperty("userName", "王丽"); // and no head image
        // Fixed replies replace the stateful ones: a copy of the detail with no head image, and
        // agree and comment replies that carry only a message and no updated list. The screen must
        // then switch the icon and show the new comment by itself.
        server.route("queryDynamicDetailById_app.kq", r -> Reply.ok(detail));
        server.route("addTeachAgree_app.kq", r -> Reply.done("点赞成功"));
        server.route("cancelTeachAgree_app.kq", r -> Reply.done("取消成功"));
        server.route("addTeachComment_app.kq", r -> Reply.done("评论成功"));
        DynamicDetailActivity activity = open("7001", "");
        LinearLayout names = (LinearLayout) activity.findViewById(R.id.agree_list);

        click(activity, R.id.iv_agree);
        waitFor(() -> background(activity, R.id.iv_agree) == R.drawable.dz_c);
        click(activity, R.id.iv_agree);
        waitFor(() -> background(activity, R.id.iv_agree) == R.drawable.dz_n);
        // With no list in either reply, the likers stay as the copied detail had them.
        assertEquals("李娜", allText(names));

        // a ']' typed with no '[': the delete face takes that one character
        click(activity, R.id.iv_send_message);
        EditText input = (EditText) activity.findViewById(R.id.et_comment);
        input.setText("谢谢]");
        // The cursor sits after the ']', so the delete entry acts on the character before index 3.
        input.setSelection(3);
        click(activity, R.id.btn_face);
        GridView faces = firstFacePage((ViewPager) activity.findViewById(R.id.vp_contains));
        int del = 0;
        // The delete entry is found by its drawable id rather than by a fixed position. If the
        // page has no such entry, getItem runs past the end and throws.
        while (((ChatEmoji) faces.getAdapter().getItem(del)).getId() != R.drawable.face_del_icon) {
            del++;
        }
        faces.performItemClick(null, del, del);
        assertEquals("谢谢", input.getText().toString());

        click(activity, R.id.btn_send);
        waitForToast("评论成功");
        // Even though the comment reply carries no list, the first comment row is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment1).getVisibility());
    }
}
