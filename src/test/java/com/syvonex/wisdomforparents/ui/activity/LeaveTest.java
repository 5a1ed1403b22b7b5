/*
 * Covers the leave screens end to end against the test server. pickDays opens the date dialog from
 * a create or edit screen, clicks every grid cell whose date ends in a requested day, and
 * confirms. The list screen stays open the whole time and refreshes after each create, edit or
 * delete, so the same ListView is polled for its new count. The test also reads the stored leave
 * back from the server to check the dates the screen sent.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.bean.LeaveBean;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.State;

/** Leave: list, create with a calendar range, edit a pending one, delete; the refusals. */
public class LeaveTest extends ServerTest {

    /** Taps the days (of the month the calendar shows first, this month) and confirms. */
    private static void pickDays(LeaveCreateActivity create, int... days) {
        click(create, R.id.leave_data_wraper);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.calendar_grid);
        for (int day : days) {
            // Each requested day is looked for across the whole grid. pickDays(create, 12, 10)
            // taps 12 and then 10, yet the stored range runs from 10 to 12, so the tap order does
            // not decide begin and end.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                String date = (String) grid.getAdapter().getItem(i);
                // Empty cells hold null. A date cell ends in a dash and a two-digit day, so day 5
                // matches "-05".
                if (date != null && date.endsWith(String.format("-%02d", day))) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        dialog.findViewById(R.id.confirm).performClick();
    }

    private static LeaveBean.DataEntity row(ListView rows, int position) {
        return (LeaveBean.DataEntity) rows.getAdapter().getItem(position);
    }

    @Test
    public void leaveListCreateEditDelete() {
        signIn("zhangwei", "zw123456");
        ActivityController<LeaveManageActivity> controller =
                Robolectric.buildActivity(LeaveManageActivity.class, new Intent()).setup();
        LeaveManageActivity manage = controller.get();
        try {
            ListView rows = ((PullToProcessStateListView) manage.findViewById(R.id.teach_sel_list)).getRefreshableView();
            waitFor(() -> rows.getAdapter().getCount() == 2);
            assertEquals("回老家探亲", row(rows, 0).getReason());

            // create: the reason, then the dates are required
            click(manage, R.id.head_search_action);
            LeaveCreateActivity create = Robolectric.buildActivity(LeaveCreateActivity.class,
                    shadowOf(manage).getNextStartedActivity()).setup().get();
            click(create, R.id.head_search_action);
            assertEquals("请添加请假事由", ShadowToast.getTextOfLatestToast());
            type(create, R.id.editText, "发烧去医院");
            click(create, R.id.head_search_action);
            assertEquals("请添加请假日期", ShadowToast.getTextOfLatestToast());
            pickDays(create, 12, 10);
            // LocalDate.now().toString() is yyyy-MM-dd, so the first eight characters are the
            // month prefix "yyyy-MM-". substring(5, 7) is the two-digit month, giving a label like
            // 05月10日.
            String month = LocalDate.now().toString().substring(0, 8);
            // The label shows the first day of the range, whichever day was tapped first.
            assertEquals(month.substring(5, 7) + "月10日", ((TextView) create.findViewById(R.id.leave_data_icon)).getText().toString());
            click(create, R.id.head_search_action);
            waitFor(() -> rows.getAdapter().getCount() == 3);
            JsonObject added = server.state.find("leaves", "reason", "发烧去医院");
            assertEquals(month + "10", State.str(added, "beginTime"));
            assertEquals(month + "12", State.str(added, "endTime"));
            // A newly created leave is stored with status 0, which is the pending state the edit
            // below needs.
            assertEquals("0", State.str(added, "status"));

            // a handled one can't be edited
            rows.performItemClick(null, 2, 2);
            assertEquals("已经处理请假条,不能再编辑，请联系老师", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(manage).getNextStartedActivity());

            // edit the new, pending one: one day
            rows.performItemClick(null, 0, 0);
            LeaveCreateActivity edit = Robolectric.buildActivity(LeaveCreateActivity.class,
                    shadowOf(manage).getNextStartedActivity()).setup().get();
            assertEquals("发烧去医院", ((TextView) edit.findViewById(R.id.editText)).getText().toString());
            type(edit, R.id.editText, "发烧，医生让在家观察");
            pickDays(edit, 11);
            click(edit, R.id.head_search_action);
            waitFor(() -> "发烧，医生让在家观察".equals(row(rows, 0).getReason()));
            // added is the same object the server keeps, so this shows the edit updated it in
            // place to a single day.
            assertEquals(month + "11", State.str(added, "beginTime"));
            assertEquals(month + "11", State.str(added, "endTime"));

            // delete it
            rows.performItemClick(null, 0, 0);
            LeaveCreateActivity del = Robolectric.buildActivity(LeaveCreateActivity.class,
                    shadowOf(manage).getNextStartedActivity()).setup().get();
            click(del, R.id.btn_delete);
            waitFor(() -> rows.getAdapter().getCount() == 2);
            assertNull(server.state.find("leaves", "reason", "发烧，医生让在家观察"));
        } finally {
            controller.destroy(); // off the event bus
        }
    }
}
