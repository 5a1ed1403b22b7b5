/*
 * Robolectric tests for the address-book screen, run against the stub server that ServerTest
 * provides. Each test signs in, builds ContactActivity and waits for the phonebook reply to fill
 * the lists. It then checks the parent and teacher lists, their pinyin order, tab switching,
 * search filtering and what a row click launches. openContacts and clickRow are package-visible so
 * that ContactInfoActivityTest can reuse them to reach a teacher's profile. A test may replace a
 * server route before calling openContacts, because the phonebook request is only sent once the
 * activity is set up.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.bean.StuItem;
import com.syvonex.wisdomforparents.model.bean.TeacherItem;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.Reply;

public class ContactActivityTest extends ServerTest {

    /** Signs in as 张伟 (current child 张小明 of 小一班) and opens the address book as the messages tab does. */
    static ContactActivity openContacts() {
        signIn("zhangwei", "zw123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        ListView teachers = activity.findViewById(R.id.listView_teacher);
        // Loading is asynchronous, so the adapter is null until the reply is applied. Only the
        // teacher list is polled; the tests then read the parent list as already filled, and it
        // holds an empty adapter rather than null when the class list is empty.
        waitFor(() -> teachers.getAdapter() != null);
        return activity;
    }

    static void clickRow(ListView list, int position) {
        // getView builds a fresh row view with no recycled view for performItemClick to hand to
        // the listener. The id argument equals the position, so a listener that reads either value
        // gets the same index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String joined(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Any row that is not a StuItem is cast to TeacherItem, so an item of any other type
            // throws ClassCastException. Only the first name gets no leading comma, so two rows
            // give "A,B", and an empty adapter gives the empty string.
            sb.append(i == 0 ? "" : ",").append(item instanceof StuItem
                    ? ((StuItem) item).get_stuName() : ((TeacherItem) item).get_teachName());
        }
        return sb.toString();
    }

    @Test
    public void showsTheClassAndTheTeachersSortedByPinyinAndSwitchesTabs() {
        ContactActivity activity = openContacts();
        ListView parents = activity.findViewById(R.id.listView_parent);
        ListView teachers = activity.findViewById(R.id.listView_teacher);
        // 李乐乐 (li) before 张小明 (zhang); 陈静 (chen) before 王丽 (wang)
        assertEquals("李乐乐,张小明", joined(parents));
        assertEquals("陈静,王丽", joined(teachers));
        assertEquals("13900000002", ((TeacherItem) teachers.getAdapter().getItem(0)).get_mobileNum());
        assertEquals("wangli", ((TeacherItem) teachers.getAdapter().getItem(1)).get_accountName());
        // Besides the lists, the reply is stored in a local database file under the app's files
        // directory.
        assertEquals(true, new File(activity.getFilesDir(), "wisdom_contact.db").exists());
        // The parent tab is shown by default, and the teacher list stays GONE until its radio
        // button is clicked.
        assertEquals(View.VISIBLE, parents.getVisibility());
        assertEquals(View.GONE, teachers.getVisibility());

        click(activity, R.id.radioBUtton_teacher);
        assertEquals(View.GONE, parents.getVisibility());
        assertEquals(View.VISIBLE, teachers.getVisibility());
        click(activity, R.id.radioButton_parent);
        assertEquals(View.VISIBLE, parents.getVisibility());
    }

    @Test
    public void anEmptyClassListLeavesNoParentsAndStillListsTheTeachers() {
        // This route must be set before openContacts so that the first phonebook request gets it.
        // An empty clsList must still yield a non-null parent adapter, since its count is read
        // directly.
        server.route("queryPhonebook_app.kq", r -> Reply.ok(JsonParser.parseString(
                "{\"teachList\":[{\"teachId\":\"2001\",\"teachName\":\"王丽\",\"userId\":\"2001\"}],\"clsList\":[]}")));
        ContactActivity activity = openContacts();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView_parent)).getAdapter().getCount());
        assertEquals("王丽", joined(activity.findViewById(R.id.listView_teacher)));
    }

    @Test
    public void searchesByNameOrPinyinAndKeepsTheClearIconWhileTextRemains() {
        ContactActivity activity = openContacts();
        ListView parents = activity.findViewById(R.id.listView_parent);
        ListView teachers = activity.findViewById(R.id.listView_teacher);
        View delete = activity.findViewById(R.id.imageView_delete);
        EditText search = activity.findViewById(R.id.editText_search);
        // The search action swaps the header bar for the search bar.
        click(activity, R.id.head_search_action);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_head).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_search).getVisibility());

        search.setText("张");
        // Filtering runs asynchronously, hence the waits. Chinese text matches names directly,
        // while the Latin text "wangl" matches by pinyin prefix.
        waitFor(() -> parents.getAdapter().getCount() == 1);
        assertEquals("张小明", joined(parents));
        search.setText("wangl");
        waitFor(() -> "王丽".equals(joined(teachers)));
        // one backspace: the text is still there, and so is the clear icon
        search.getText().delete(4, 5);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // The clear icon empties the text and becomes INVISIBLE, keeping its space, and both full
        // lists come back.
        click(activity, R.id.imageView_delete);
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        waitFor(() -> teachers.getAdapter().getCount() == 2 && parents.getAdapter().getCount() == 2);

        search.setText("chen");
        // Cancelling while text remains restores the header, and the filter is dropped along with
        // the search bar.
        click(activity, R.id.btn_cancel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_head).getVisibility());
        waitFor(() -> teachers.getAdapter().getCount() == 2);
    }

    @Test
    public void aParentRowOpensThatParentsPosts() {
        ContactActivity activity = openContacts();
        clickRow(activity.findViewById(R.id.listView_parent), 0);
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyDynamicActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 is the first parent in pinyin order; the extras carry that user's id, the name and
        // query_type "0".
        assertEquals("4002", intent.getStringExtra("user_id"));
        assertEquals("李乐乐", intent.getStringExtra("name"));
        assertEquals("0", intent.getStringExtra("query_type"));
        // 李娜's posts page: her one post (7005)
        MyDynamicActivity posts = Robolectric.buildActivity(MyDynamicActivity.class, intent).setup().get();
        PullToProcessStateListView list = posts.findViewById(R.id.lv_dynamic);
        // The posts list wraps its adapter with header and footer rows, so the count is read from
        // the wrapped adapter to leave those rows out.
        waitFor(() -> list.getRefreshableView().getAdapter() != null
                && ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount() == 1);
    }
}
