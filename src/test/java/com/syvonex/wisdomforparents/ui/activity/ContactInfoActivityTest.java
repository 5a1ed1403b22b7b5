/*
 * Tests for the contact profile screen, reached the way a user gets there. Each test opens the
 * address book, clicks the second teacher row and builds ContactInfoActivity from the intent that
 * click started. The tests read the name, role and phone fields and the grid of recent post
 * pictures, then check the launches for the posts page and the dialer. The last test edits the
 * stub server's state before opening, so the teacher has no number, no account and no posts.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.bean.DynamicLately;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactInfoActivityTest extends ServerTest {

    /** 王丽's profile, opened from her row in the address book. */
    private static ContactInfoActivity openWangLi() {
        ContactActivity contacts = ContactActivityTest.openContacts();
        // Index 1 is the second teacher after the pinyin sort that ContactActivityTest checks.
        ContactActivityTest.clickRow(contacts.findViewById(R.id.listView_teacher), 1);
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        return Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
    }

    private static String text(ContactInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTeacherAndOpensHerPosts() {
        ContactInfoActivity info = openWangLi();
        assertEquals("王丽", text(info, R.id.textView_contactname));
        assertEquals("教师", text(info, R.id.textView_role));
        assertEquals("13900000001", text(info, R.id.textView_phone));
        // the pictures of her latest posts, newest first, four at most
        GridView grid = info.findViewById(R.id.gridView_dynamic);
        // The pictures come from a separate asynchronous request, so the grid adapter is awaited
        // before it is counted.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("posts/pic1.png", ((DynamicLately.DataEntity) grid.getAdapter().getItem(0)).getImgPath());
        assertEquals(View.VISIBLE, grid.getVisibility());

        click(info, R.id.relativeLayout_dynamic);
        Intent posts = shadowOf(info).getNextStartedActivity();
        assertEquals(MyDynamicActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("2001", posts.getStringExtra("user_id"));
        assertEquals("avatar/teacher-wangli.png", posts.getStringExtra("imghead"));
        assertEquals("王丽", posts.getStringExtra("name"));
        // Clicking any picture, here the third, opens the author's posts page; only the user id is
        // checked.
        grid.performItemClick(null, 2, 2);
        assertEquals("2001", shadowOf(info).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void callsTheTeachersNumber() {
        ContactInfoActivity info = openWangLi();
        click(info, R.id.textView_dial);
        Intent dial = shadowOf(info).getNextStartedActivity();
        // ACTION_CALL places the call directly rather than opening the dialer with the number
        // filled in.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:13900000001"), dial.getData());
    }

    @Test
    public void hidesCallMessageAndPicturesForATeacherWithoutNumberAccountOrPosts() {
        // These edits must come before openWangLi, because the profile and posts are fetched when
        // it opens. Blanking mobileNum and username and moving every post to another user covers
        // all three hide cases in one run.
        server.state.find("teachers", "userId", "2001").addProperty("mobileNum", "");
        server.state.find("teachers", "userId", "2001").addProperty("username", "");
        server.state.table("posts").forEach(p -> p.getAsJsonObject().addProperty("userId", "4001"));
        ContactInfoActivity info = openWangLi();
        // The grid hides only after the empty posts reply arrives, so it is awaited; the dial and
        // message views are then checked directly.
        waitFor(() -> info.findViewById(R.id.gridView_dynamic).getVisibility() == View.GONE);
        assertEquals(View.GONE, info.findViewById(R.id.textView_dial).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.textView_message).getVisibility());
    }
}
