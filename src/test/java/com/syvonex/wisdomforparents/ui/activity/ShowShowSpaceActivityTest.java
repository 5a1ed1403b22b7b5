/*
 * Covers the class space feed screen: agreeing, commenting, paging with pull-up, and refusing bad
 * comments. It extends PostsTest, whose rows, row, text, allText, post and pullUp helpers read the
 * feed list and the stub server's stored posts. Agrees, comments and pages land asynchronously, so
 * each check polls with waitFor before it asserts.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Reply;

public class ShowShowSpaceActivityTest extends PostsTest {

    /** Opened as the teaching tab opens it, for the current child's class. */
    private ShowShowSpaceActivity open() {
        ShowShowSpaceActivity activity = Robolectric.buildActivity(ShowShowSpaceActivity.class).setup().get();
        waitFor(() -> rows(activity) >= 0);
        return activity;
    }

    @Test
    public void browsesAgreesAndComments() {
        signIn("zhangwei", "zw123456");
        ShowShowSpaceActivity activity = open();
        assertEquals(2, rows(activity));
        // bound before row 0, which 张伟 has agreed: each row keeps its own agree state
        View row = row(activity, 1);
        assertEquals("音乐 上学期 小一班", text(row(activity, 0), R.id.tv_type));
        assertEquals("张伟", allText(row(activity, 0).findViewById(R.id.agree_list)));

        assertEquals("小一班的手工作品展", text(row, R.id.tv_massage));
        row.findViewById(R.id.iv_agree).performClick();
        waitFor(() -> "张伟".equals(allText(row.findViewById(R.id.agree_list))));
        // The server's stored post gains exactly one agree entry.
        assertEquals(1, post("7004").getAsJsonArray("agreeList").size());

        row.findViewById(R.id.iv_send_message).performClick();
        type(activity, R.id.et_comment, "真漂亮[表情5]");
        click(activity, R.id.btn_send);
        waitForToast("评论成功");
        // The row is fetched again rather than reusing row, so the check reads whatever the list
        // shows after the comment reply.
        waitFor(() -> "张伟:真漂亮[表情5]".equals(allText(row(activity, 1).findViewById(R.id.conmment))));
    }

    @Test
    public void aPullUpAfterAFailedOneAsksForTheSamePage() throws Exception {
        signIn("zhangwei", "zw123456");
        ShowShowSpaceActivity activity = open();
        // Pointing the server address at an unreachable port makes this pull-up fail; the address
        // is restored right after the pull-up is started.
        Constants.SERVER = "http://127.0.0.1:1/";
        pullUp(activity);
        Constants.SERVER = server.url();
        List<String> pages = new CopyOnWriteArrayList<>();
        server.route("queryShowShowSpaceDynamic_app.kq", r -> {
            pages.add(r.p("pageNum"));
            return Reply.fail(-1, "x");
        });
        // pulls again once the failed pull-up has ended
        waitFor(() -> {
            if (pages.isEmpty()) {
                pullUp(activity);
            }
            return !pages.isEmpty();
        });
        // The failed pull-up did not move past the first page, so the next request still asks for
        // page 2.
        assertEquals("[2]", pages.toString());
        // the refused one ends as well, and the next pull-up asks for the same page
        waitFor(() -> {
            if (pages.size() < 2) {
                pullUp(activity);
            }
            return pages.size() == 2;
        });
        // A refused reply does not advance the page either, so both requests ask for page 2.
        assertEquals("[2, 2]", pages.toString());
    }

    @Test
    public void emptyOrOverlongCommentsAreNotSent() throws Exception {
        signIn("zhangwei", "zw123456");
        ShowShowSpaceActivity activity = open();
        row(activity, 1).findViewById(R.id.iv_send_message).performClick();

        // A comment of only spaces is dropped without a toast, as the final toast count of one
        // shows.
        type(activity, R.id.et_comment, "   ");
        click(activity, R.id.btn_send);
        StringBuilder longText = new StringBuilder();
        // 201 characters is one more than the screen accepts.
        for (int i = 0; i < 201; i++) {
            longText.append('好');
        }
        type(activity, R.id.et_comment, longText.toString());
        click(activity, R.id.btn_send);
        assertEquals("评论字数超过限制", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any request time to reach the server before the test checks that
        // no comment was stored.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, post("7004").getAsJsonArray("commentList").size());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
