/*
 * Exercises MainActivity's four tabs after signing in the fixture parent, using feed helpers
 * inherited from PostsTest (rows, row, pullUp, allText). Fixtures are put into server.state before
 * the activity starts: post inserts class-circle posts, and an IM message is sent from another
 * account. The tests then wait for the UI to reflect those fixtures and read server tables back to
 * confirm that taps reached the server. The child picker, the add-child form, the carousel and the
 * tile navigation are driven through Robolectric shadows of dialogs, the main looper and started
 * intents.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static com.syvonex.wisdomforparents.ui.activity.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.IM.utils.LoginBusiness;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.fragment.Dynamicfm;
import com.syvonex.wisdomforparents.ui.fragment.Msgfm;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.Reply;
import stubserver.State;
import stubserver.StubServer;

/** The four tabs of the main screen, the child picker and the carousel. */
public class TabsTest extends PostsTest {

    /**
     * Ignores both outcomes, for IM log-ins whose result these tests never check.
     */
    private static final TIMCallBack NONE = new TIMCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String desc) {
        }
    };

    /**
     * Signs in through the stub server first so MainActivity finds a session, then waits for its
     * fragments because they are added after setup returns.
     */
    private static MainActivity main() {
        signIn("zhangwei", "zw123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        return main;
    }

    /**
     * Builds a row in the shape the posts table holds: type "0", author 2002, visible to one
     * class, with empty image, agree and comment lists. No id is set here; tests read ids back
     * from the table after the insert.
     */
    private static void post(String classId, String content) {
        JsonObject post = new JsonObject();
        post.addProperty("type", "0");
        post.addProperty("userId", "2002");
        JsonArray classes = new JsonArray();
        classes.add(classId);
        post.add("classIds", classes);
        post.addProperty("createTime", "2026-12-11 09:00");
        post.addProperty("content", content);
        post.add("imgList", new JsonArray());
        post.add("agreeList", new JsonArray());
        post.add("commentList", new JsonArray());
        server.state.insert("posts", post);
    }

    @Test
    public void messagesShowTheConversationsAndTheUnreadCount() {
        // the teacher writes to the parent before the parent is signed in to the IM
        LoginBusiness.loginIm("wangli", "sig", NONE);
        // A single text element sent one-to-one to the parent's IM identity, with its outcome
        // ignored.
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("明天春游，请带水杯");
        message.addElement(text);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "zhangwei").sendMessage(message,
                new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onSuccess(TIMMessage value) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
        MainActivity main = main();
        ListView conversations = main.findViewById(R.id.listView_msg);
        // While the list has no adapter the list view itself is searched. After that, listed
        // rebuilds every row so that rows off screen are searched as well.
        waitFor(() -> allText(conversations.getAdapter() == null ? conversations
                : listed(conversations)).contains("明天春游，请带水杯"));
        Msgfm msgfm = (Msgfm) main.getSupportFragmentManager().getFragments().get(0);
        // The badge must equal the fragment's own unread count, so the two are compared instead of
        // a fixed number.
        waitFor(() -> ((TextView) main.findViewById(R.id.badge_unread)).getText().toString()
                .equals(String.valueOf(msgfm.getUnreadCount())));
        assertTrue(msgfm.getUnreadCount() >= 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge_unread).getVisibility());
        assertTrue(allText(listed(conversations)).contains("小一班"));

        // a new message whose conversation answers after the tab has gone
        msgfm.processNewMsg(message);
        // commitNow removes the fragment immediately, and idling the main looper then lets any
        // answer to processNewMsg arrive after the tab is gone; the test only needs this not to
        // throw.
        main.getSupportFragmentManager().beginTransaction().remove(msgfm).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of a list, bound afresh. */
    private static View listed(ListView list) {
        android.widget.LinearLayout all = new android.widget.LinearLayout(list.getContext());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.addView(list.getAdapter().getView(i, null, list));
        }
        return all;
    }

    @Test
    public void classFeedPagesAgreesCommentsAndPublishes() throws Exception {
        // Fourteen extra posts for class 101 plus the fixture's three give 17. The first page
        // shows 15, and a successful pull-up brings the remaining 2.
        for (int i = 0; i < 14; i++) {
            post("101", "小一班旧动态" + i);
        }
        MainActivity main = main();
        click(main, R.id.radioButton_dynamic);
        waitFor(() -> rows(main) == 15);
        // a pull-up that is refused or fails is asked for again by the next one
        pullUpRefusedThenCutOff(main, "queryClassDynamic_app.kq");
        // pullUp is repeated on every poll until the last two rows have arrived.
        waitFor(() -> {
            pullUp(main);
            return rows(main) == 17;
        });

        View row = row(main, 0);
        View next = row(main, 1);
        // The two most recently inserted posts are the table's last entries, and the feed lists
        // them at rows 0 and 1.
        String id = server.state.table("posts").get(server.state.table("posts").size() - 1).getAsJsonObject().get("id").getAsString();
        String nextId = server.state.table("posts").get(server.state.table("posts").size() - 2).getAsJsonObject().get("id").getAsString();
        row.findViewById(R.id.iv_agree).performClick();
        waitFor(() -> server.state.find("posts", "id", id).getAsJsonArray("agreeList").size() == 1);
        // one tap agrees the next post too
        next.findViewById(R.id.iv_agree).performClick();
        waitFor(() -> server.state.find("posts", "id", nextId).getAsJsonArray("agreeList").size() == 1);
        row.findViewById(R.id.iv_send_message).performClick();
        // An empty comment is not sent, and the send button stays enabled.
        click(main, R.id.btn_send);
        assertTrue(main.findViewById(R.id.btn_send).isEnabled());
        type(main, R.id.et_comment, "好");
        click(main, R.id.btn_send);
        waitFor(() -> server.state.find("posts", "id", id).getAsJsonArray("commentList").size() == 1);
        // The image grid and the delete row must each hold their own LayoutParams object rather
        // than share one.
        assertTrue(row.findViewById(R.id.gridView1).getLayoutParams() != row.findViewById(R.id.rl_del).getLayoutParams());

        // a refused comment gives the send button back
        server.route("addTeachComment_app.kq", r -> Reply.fail(-1, "x"));
        row.findViewById(R.id.iv_send_message).performClick();
        type(main, R.id.et_comment, "好");
        click(main, R.id.btn_send);
        waitFor(() -> main.findViewById(R.id.btn_send).isEnabled());
        // the emoji delete key after a "]" typed with no "["
        EditText comment = main.findViewById(R.id.et_comment);
        comment.setText("好]");
        // Puts the caret after the "]" so that the delete key acts on it.
        comment.setSelection(2);
        Fragment feed = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Dynamicfm).findFirst().get();
        // The second of the fragment's reflectively read pages is the face grid, and its last item
        // is the delete key.
        GridView faces = (GridView) ReflectionHelpers.<List<View>>getField(feed, "pageViews").get(1);
        faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
        // With no matching "[" only the single "]" is removed.
        assertEquals("好", comment.getText().toString());

        click(main, R.id.fl_add_dynamicFm);
        // The publish screen is started for a result. The test builds it from that intent and
        // hands its result back through receiveResult, as the system would.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PublishDynamicFmActivity publish = Robolectric.buildActivity(PublishDynamicFmActivity.class, started.intent).setup().get();
        type(publish, R.id.et_content, "班级圈新动态");
        click(publish, R.id.tv_publish);
        waitFor(publish::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        // Publishing reloads the first page: 15 rows again, with the new post on top.
        waitFor(() -> rows(main) == 15 && text(row(main, 0), R.id.tv_massage).equals("班级圈新动态"));
    }

    @Test
    public void teachingAndMeOpenTheirScreensAndTheCarouselItsPage() {
        MainActivity main = main();
        click(main, R.id.radioButton_teach);
        ViewFlipper flipper = main.findViewById(R.id.viewFlipper);
        // Two children mean the carousel's pages have loaded from the server.
        waitFor(() -> flipper.getChildCount() == 2);
        int[] tiles = {R.id.linearLayout_teach, R.id.linearLayout_education, R.id.linearLayout_appcentre,
                R.id.linearLayout_classroom, R.id.linearLayout_showshowspace};
        Class<?>[] screens = {TeachingCornerClassNameActivity.class, EduResource.class, AppCenter.class,
                ParentingActivity.class, ShowShowSpaceActivity.class};
        opens(main, tiles, screens);

        Rect rect = new Rect();
        flipper.getGlobalVisibleRect(rect);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the flipper's centre, 50 ms apart, form a tap. The tap opens the
        // current carousel page in LinkActivity with its URL under "link".
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        LinkActivity link = next(main, LinkActivity.class);
        assertEquals(Constants.SERVER + "teach/reading-guide.html", link.getIntent().getStringExtra("link"));

        click(main, R.id.radioButton_me);
        opens(main, new int[]{R.id.linearLayout_recipe, R.id.linearLayout_shuttle, R.id.linearLayout_account,
                R.id.linearLayout_share, R.id.linearLayout_growth, R.id.linearLayout_leave, R.id.linearLayout_entrust,
                R.id.linearLayout_health, R.id.linearLayout_medicine}, new Class<?>[]{WeekRecipe.class,
                ShuttleRecordActivity.class, AccountActivity.class, RelativeShareActivity.class, ProfileActivity.class,
                LeaveManageActivity.class, OtherTipActivity.class, HealthManageActivity.class, MedicineTipActivity.class});
    }

    /**
     * Pairs ids and screens by index. Each click's intent is taken off the queue, so every check
     * sees only the intent its own tile started.
     */
    private static void opens(Activity main, int[] ids, Class<?>[] screens) {
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void switchingTheChildMovesTheFeedAndAddingOneReturnsToLogIn() {
        post("102", "中二班的动态");
        MainActivity main = main();
        click(main, R.id.radioButton_dynamic);
        // Only posts for the current child's class show: the fixture's three for class 101, never
        // the class-102 post.
        waitFor(() -> rows(main) == 3);
        click(main, R.id.textView_child);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking item 1 switches to the child in class 102. Idling runs the dialog's posted
        // handling before the feed is awaited.
        shadowOf(picker.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> rows(main) == 1 && text(row(main, 0), R.id.tv_massage).equals("中二班的动态"));
        assertEquals("6002", Constants.getmStuListEntity().getStuId());

        click(main, R.id.textView_child);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 in the picker opens AddChildActivity instead of selecting a child.
        shadowOf(picker.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        AddChildActivity add = next(main, AddChildActivity.class);
        fillInTheChild(add);
        click(add, R.id.textView_submit);
        // A successful submit sends the user back to LoginActivity.
        next(add, LoginActivity.class);
        JsonObject child = server.state.find("children", "stuName", "张小亮");
        assertEquals("2021-01-09", State.str(child, "birthdate"));
        assertTrue(child.getAsJsonArray("parentIds").toString().contains("3001"));
    }

    /**
     * Fills the form in dialog order. The name is typed; relation and gender are picked in their
     * dialogs and confirmed; a class is checked once the list has loaded; the birthday is set
     * through the date picker.
     */
    private static void fillInTheChild(AddChildActivity add) {
        type(add, R.id.textView_name, "张小亮");
        click(add, R.id.textView_status);
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_father).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        click(add, R.id.textView_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayout_0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The class list comes from the server. Until it shows both classes the dialog is
        // cancelled and reopened on the next poll, so confirm is only pressed with a loaded list.
        waitFor(() -> {
            click(add, R.id.textView_class);
            ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            boolean loaded = classes.getCount() == 2;
            if (loaded) {
                classes.setItemChecked(0, true);
            }
            ShadowDialog.getLatestDialog().findViewById(loaded ? R.id.confirm : R.id.cancel).performClick();
            return loaded;
        });
        click(add, R.id.textView_birthday);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so 0 is January.
        date.updateDate(2021, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback fill the field before submit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingAChildAnsweredWithAnErrorPageSaysItFailed() {
        signIn("zhangwei", "zw123456");
        // An HTML page instead of the expected reply makes the submit fail, which should show the
        // failure toast and leave no dialog showing.
        server.route("parentAddStudent_app.kq", r -> StubServer.Raw.html("<html>服务器错误</html>"));
        AddChildActivity add = Robolectric.setupActivity(AddChildActivity.class);
        fillInTheChild(add);
        click(add, R.id.textView_submit);
        waitForToast("提交失败，请检查网络后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
