/*
 * Covers the care screens under Robolectric against the stub server: entrust notes, paged medicine
 * reminders with on/off switches, the health-check tabs and detail, and the shuttle-record tabs.
 * Robolectric does not launch started intents itself, so each editor is built by hand from the
 * intent captured with getNextStartedActivityForResult, allowed to finish, and its result code is
 * fed back to the list with receiveResult, which makes the list load again. Results are checked
 * both in the widgets and in server.state, the stub's records, which some tests seed or reroute
 * before an activity starts.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.view.NoScrollViewPager;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.Reply;
import stubserver.State;

/** Care: the parent's entrusts, medicine reminders, health checks and shuttle records. */
public class ChildCareTest extends ServerTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void entrustsListAddEditDelete() {
        signIn("zhangwei", "zw123456");
        OtherTipActivity list = start(OtherTipActivity.class, new Intent());
        ListView listView = list.findViewById(R.id.listView_text);
        // The adapter is set only when the first load returns, so the null check keeps waitFor
        // from throwing; the seed data holds one entrust for this child.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);

        click(list, R.id.imageView_add);
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddOtherEntrustActivity add = start(AddOtherEntrustActivity.class, addIntent);
        // A blank input is refused with a toast and the editor stays open; the submit with text is
        // sent and finishes the editor.
        type(add, R.id.editText_input, "   ");
        click(add, R.id.textView_submit);
        assertEquals("请填写嘱托内容", ShadowToast.getTextOfLatestToast());
        type(add, R.id.editText_input, "午睡时请帮忙盖好被子");
        click(add, R.id.textView_submit);
        waitFor(add::isFinishing);
        assertEquals("添加嘱托成功", ShadowToast.getTextOfLatestToast());
        // The editor's result code is handed back with no data, and the list fetches again, now
        // showing two rows.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        waitFor(() -> listView.getAdapter().getCount() == 2);

        // Position 0 is the newest entrust, the one just added; its edit intent carries the record
        // id under "id", used below to find the record on the server.
        listView.performItemClick(null, 0, 0); // the newest
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddOtherEntrustActivity edit = start(AddOtherEntrustActivity.class, editIntent);
        assertEquals("午睡时请帮忙盖好被子", text(edit, R.id.editText_input));
        type(edit, R.id.editText_input, "午睡时请帮忙盖好被子，谢谢");
        click(edit, R.id.textView_submit);
        waitFor(edit::isFinishing);
        JsonObject rec = server.state.find("entrusts", "id", editIntent.getStringExtra("id"));
        assertEquals("午睡时请帮忙盖好被子，谢谢", State.str(rec, "content"));
        // The saved record keeps the child id 6001 of the signed-in parent's child.
        assertEquals("6001", State.str(rec, "stuId"));

        // A fresh editor built from the same edit intent is used to delete; it finishes with
        // result code 1, and passing that code back reloads the list.
        AddOtherEntrustActivity del = start(AddOtherEntrustActivity.class, editIntent);
        click(del, R.id.textView_delete);
        waitForToast("删除嘱托成功");
        assertEquals(1, shadowOf(del).getResultCode());
        shadowOf(list).receiveResult(editIntent, 1, null);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        // Only the seed entrust is left for the child on the server.
        assertEquals(1, server.state.where("entrusts", "stuId", "6001").size());
    }

    @Test
    public void medicineRemindersPagedSwitchedAddedAndEdited() throws Exception {
        signIn("zhangwei", "zw123456");
        // Eleven extra reminders plus the seed one make twelve, so a first page of ten leaves two
        // rows for the second page.
        for (int i = 1; i <= 11; i++) {
            JsonObject tip = new JsonObject();
            tip.addProperty("stuId", "6001");
            tip.addProperty("medicineName", "维生素" + i);
            tip.addProperty("dose", "1片");
            tip.addProperty("beginTime", "2026-12-01");
            tip.addProperty("endTime", "2026-12-31");
            JsonArray times = new JsonArray();
            times.add("08:00");
            tip.add("tipDetailTime", times);
            tip.addProperty("status", 0);
            server.state.insert("medicineTips", tip);
        }
        MedicineTipActivity activity = start(MedicineTipActivity.class, new Intent());
        PullToProcessStateListView lv = activity.findViewById(R.id.lv_medicine);
        ListView rows = lv.getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        // onReachEnd is private in PullToRefreshBase, so it is called by reflection to act as
        // reaching the end of the list, which requests the next page.
        Method reachEnd = PullToRefreshBase.class.getDeclaredMethod("onReachEnd");
        reachEnd.setAccessible(true);
        reachEnd.invoke(lv);
        waitFor(() -> rows.getAdapter().getCount() == 12);

        // the seed reminder, the oldest, is the last row
        View row = rows.getAdapter().getView(11, null, rows);
        // The last row, position 11, is the seed reminder; its start date is shown as month and
        // day with a weekday, and its times each end with a space.
        assertEquals("小儿止咳糖浆", ((TextView) row.findViewById(R.id.tv_medicine_name)).getText().toString());
        assertEquals("12月10日 一 ", ((TextView) row.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("10:00 14:30 ", ((TextView) row.findViewById(R.id.tv_clock)).getText().toString());
        CheckBox on = row.findViewById(R.id.cb_switchbtn);
        assertTrue(on.isChecked());
        // Turning the switch off writes status 1 for record 7401, and turning it on again writes
        // 0, so status 0 means on and is the inverse of the checked state.
        on.performClick();
        waitFor(() -> "1".equals(State.str(server.state.find("medicineTips", "id", "7401"), "status")));
        // the list drawn again keeps it off
        assertFalse(((CheckBox) rows.getAdapter().getView(11, null, rows).findViewById(R.id.cb_switchbtn)).isChecked());
        on.performClick();
        waitFor(() -> "0".equals(State.str(server.state.find("medicineTips", "id", "7401"), "status")));

        click(activity, R.id.head_search_action);
        ShadowActivity.IntentForResult addOpened = shadowOf(activity).getNextStartedActivityForResult();
        AddMedicineTipActivity add = start(AddMedicineTipActivity.class, addOpened.intent);
        // Submit checks the medicine name first; once name, dose and dates are filled it still
        // needs at least one reminder time.
        click(add, R.id.textView_submit);
        assertEquals("请填写药品名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.editText_medicineName, "布洛芬混悬液");
        type(add, R.id.editText_dose, "每次4毫升");
        // Months are given 1-based here; pickDate converts them for the picker.
        pickDate(add, R.id.textView_beginTime, 2026, 12, 15);
        pickDate(add, R.id.textView_endTime, 2026, 12, 17);
        click(add, R.id.textView_submit);
        assertEquals("请添加提醒时间", ShadowToast.getTextOfLatestToast());
        click(add, R.id.textView_addTime);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick(); // 08:00
        click(add, R.id.textView_submit);
        waitFor(add::isFinishing);
        // The add screen finishes with result code 6; passing that code back reloads from the
        // first page, so the list returns to ten rows with the new reminder at the top.
        assertEquals(6, shadowOf(add).getResultCode());
        JsonObject added = server.state.find("medicineTips", "medicineName", "布洛芬混悬液");
        assertEquals("2026-12-15", State.str(added, "beginTime"));
        // Reminder times are stored as a JSON array of strings; the time dialog confirmed without
        // changes added a single time.
        assertEquals("[\"08:00\"]", added.get("tipDetailTime").toString());

        shadowOf(activity).receiveResult(addOpened.intent, 6, null);
        waitFor(() -> rows.getAdapter().getCount() == 10
                && ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_medicine_name))
                .getText().toString().equals("布洛芬混悬液"));
        rows.performItemClick(null, 0, 0);
        Intent editIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddMedicineTipActivity edit = start(AddMedicineTipActivity.class, editIntent);
        assertEquals("每次4毫升", text(edit, R.id.editText_dose));
        assertEquals("2026-12-17", text(edit, R.id.textView_endTime));
        type(edit, R.id.editText_dose, "每次5毫升");
        click(edit, R.id.textView_submit);
        waitFor(edit::isFinishing);
        // Editing updates the record with the id the server gave at insert, not a new one.
        assertEquals("每次5毫升", State.str(server.state.find("medicineTips", "id", State.str(added, "id")), "dose"));
    }

    @Test
    public void medicineRemindersPullUpAnsweredWithNoList() throws Exception {
        // The seed data alone gives one row, so any second page would be extra.
        signIn("zhangwei", "zw123456");
        MedicineTipActivity activity = start(MedicineTipActivity.class, new Intent());
        PullToProcessStateListView lv = activity.findViewById(R.id.lv_medicine);
        ListView rows = lv.getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The next pull-up is answered OK but with no list, so no rows are added.
        server.route("queryTakeMedicineTip_app.kq", r -> Reply.ok(null));
        Method reachEnd = PullToRefreshBase.class.getDeclaredMethod("onReachEnd");
        reachEnd.setAccessible(true);
        reachEnd.invoke(lv);
        // pageNum is read from the activity; being back at 1 shows the page requested for the
        // pull-up was given back.
        waitFor(() -> activity.pageNum == 1);
        assertEquals(1, rows.getAdapter().getCount());
        // a pull-up that fails gives its page back too
        Constants.SERVER = "http://127.0.0.1:1/";
        // With the server address changed to one the request cannot reach, the pull-up fails and
        // pageNum again goes back to 1.
        reachEnd.invoke(lv);
        waitFor(() -> activity.pageNum == 1);
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog.updateDate takes a 0-based month, hence month - 1; the positive button
        // applies the date, and idling the main looper runs what it posted before the caller reads
        // the field.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void healthAndShuttleTabsSwitchPages() {
        signIn("zhangwei", "zw123456");
        HealthManageActivity health = start(HealthManageActivity.class, new Intent());
        NoScrollViewPager pager = health.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // rl_right moves the pager to page 1 and swaps which dot is visible; rl_left moves it back
        // to page 0.
        click(health, R.id.rl_right);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, health.findViewById(R.id.iv_rt_dian).getVisibility());
        assertEquals(View.INVISIBLE, health.findViewById(R.id.iv_lf_dian).getVisibility());
        click(health, R.id.rl_left);
        assertEquals(0, pager.getCurrentItem());

        // The night-check detail button opens the detail screen, whose list shows twelve entries
        // for the child.
        click(health, R.id.btn_nightDetail);
        HealthDetailActivity detail = start(HealthDetailActivity.class, shadowOf(health).getNextStartedActivity());
        assertEquals("晚检异常", text(detail, R.id.tv_dayornight));
        assertEquals("张小明", text(detail, R.id.tv_name));
        assertEquals(12, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());

        ShuttleRecordActivity shuttle = start(ShuttleRecordActivity.class, new Intent());
        NoScrollViewPager shuttlePager = shuttle.findViewById(R.id.viewpager);
        // Only the ending of the date label is checked, since the date shown depends on today.
        assertTrue(text(shuttle, R.id.tv_date).endsWith("号"));
        click(shuttle, R.id.rl_right);
        assertEquals(1, shuttlePager.getCurrentItem());
        click(shuttle, R.id.rl_left);
        assertEquals(0, shuttlePager.getCurrentItem());
    }
}
