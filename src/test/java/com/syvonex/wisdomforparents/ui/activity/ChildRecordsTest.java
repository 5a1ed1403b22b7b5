/*
 * Covers the child's record screens under Robolectric against the stub server: editing details and
 * the computed age, picking and uploading an avatar, the term appraisal with its ratings, hobbies
 * with presets and a delete mode, and three kinds of care notes. signInWithStudentInfo must run
 * before screens that read Constants.getStudentInfo, since it stores the school id in preferences
 * and loads the child record into Constants. Dialog helpers click a row or date, confirm, then
 * idle the main looper so posted callbacks run before the next assertion. Some tests reroute a
 * server endpoint and hold the reply on a latch, so a tap can land before any data arrives.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.StudentInfo;
import com.syvonex.wisdomforparents.utills.SPUtills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.Reply;
import stubserver.State;
import stubserver.StubServer;

/** The child's file: details, avatar, hobbies, care notes, the teacher's appraisal. */
public class ChildRecordsTest extends ServerTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in as 张伟 (current child 张小明) with the child's record loaded, as the growth file does. */
    private static void signInWithStudentInfo() {
        // The school id goes into shared preferences and the record of child 6001 is fetched
        // synchronously and parsed as StudentInfo; the detail screen shows its fields as soon as
        // it is set up, with no wait.
        signIn("zhangwei", "zw123456");
        SPUtills.put(RuntimeEnvironment.getApplication(), "schoolId", "10");
        Map<String, String> map = new HashMap<>();
        map.put("stuId", "6001");
        Constants.setStudentInfo(call("app/queryStudentInfoByid_app.kq", map, StudentInfo.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirmLatestDialog(int rowId) {
        // The row is chosen before confirm is pressed; idling the main looper lets the updates
        // confirm posts reach the fields before they are read.
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickBirthday(Activity activity, LocalDate day) {
        click(activity, R.id.textView_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // LocalDate months are 1-based and DatePickerDialog's are 0-based, hence getMonthValue() -
        // 1.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void childDetailsShownEditedAndSaved() {
        signInWithStudentInfo();
        ChildInfoActivity activity = start(ChildInfoActivity.class, new Intent());
        assertEquals("张小明", text(activity, R.id.textView_username));
        assertEquals("小一班", text(activity, R.id.textView_class));
        assertEquals("男", text(activity, R.id.textView_gender));
        assertEquals("上幼儿园", text(activity, R.id.textView_status));
        assertEquals("2019-03-15", text(activity, R.id.textView_birthday));

        click(activity, R.id.textView_gender);
        // Row relativeLayout_1 of the gender dialog is saved as gender 1, and row relativeLayout_0
        // of the status dialog as stuStatus 0, as the record checks below show.
        confirmLatestDialog(R.id.relativeLayout_1);
        click(activity, R.id.textView_status);
        confirmLatestDialog(R.id.relativeLayout_0);
        // The class list comes from the server after the dialog opens, so the dialog is reopened
        // until it lists both classes; each miss is dismissed so it stops being the latest dialog.
        // Checking row 1 saves clsId 102.
        waitFor(() -> {
            click(activity, R.id.textView_class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.listView);
            if (list == null || list.getCount() != 2) {
                dialog.dismiss();
                return false;
            }
            list.setItemChecked(1, true);
            dialog.findViewById(R.id.confirm).performClick();
            return true;
        });
        // A birthday tomorrow is refused on submit with a toast.
        pickBirthday(activity, LocalDate.now().plusDays(1));
        click(activity, R.id.textView_submit);
        assertEquals("生日日期不能超过今天", ShadowToast.getTextOfLatestToast());
        pickBirthday(activity, LocalDate.of(2019, 5, 6));
        click(activity, R.id.textView_submit);
        waitForToast("已保存修改");

        JsonObject child = server.state.find("children", "stuId", "6001");
        assertEquals("2019-05-06", State.str(child, "birthdate"));
        assertEquals("1", State.str(child, "gender"));
        assertEquals("0", State.str(child, "stuStatus"));
        assertEquals("102", State.str(child, "clsId"));
        assertTrue(activity.isFinishing());
        // The screen finishes with a result intent whose "changed" extra is true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("changed", false));
    }

    @Test
    public void ageBorrowsAMonthWhenTheDayHasNotCome() {
        LocalDate today = LocalDate.now();
        signInWithStudentInfo();
        ChildInfoActivity activity = start(ChildInfoActivity.class, new Intent());
        // a day of the month still to come (but on a month's last day): a month is borrowed
        LocalDate birthday = today.minusYears(3).minusMonths(1).plusDays(1);
        // The expected text comes from Period.between, so the screen must borrow the same way:
        // with today on the 10th, the birthday is the 11th of the month before, three years back,
        // which is 3 years 0 months and some days, not 3 years 1 month. Only the prefix is
        // compared, so any days shown after the months are not checked.
        pickBirthday(activity, birthday);
        java.time.Period age = java.time.Period.between(birthday, today);
        String expected = age.getYears() + "岁" + age.getMonths() + "个月";
        assertTrue(text(activity, R.id.textView_age), text(activity, R.id.textView_age).startsWith(expected));
        // the birth month not yet come this year, and its day still to come: 11 months, not 12
        birthday = today.minusYears(4).plusDays(1);
        // Period.between gives 3 years 11 months here, so the years must not round up to 4 either.
        pickBirthday(activity, birthday);
        age = java.time.Period.between(birthday, today);
        expected = age.getYears() + "岁" + age.getMonths() + "个月";
        assertTrue(text(activity, R.id.textView_age), text(activity, R.id.textView_age).startsWith(expected));
    }

    @Test
    public void avatarPickedUploadedAndShown() throws Exception {
        signInWithStudentInfo();
        ChildInfoActivity info = start(ChildInfoActivity.class, new Intent());
        click(info, R.id.imageView_userhead);
        ShadowActivity.IntentForResult opened = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(9, opened.intent.getIntExtra("action", 0));
        AvatarPickingActivity picking = start(AvatarPickingActivity.class, opened.intent);

        // The picking screen first asks for content with ACTION_GET_CONTENT; the answer is a file
        // URI of a 7 by 5 PNG in a temp file, and its 7-pixel width later identifies this image in
        // the header.
        Intent picker = shadowOf(picking).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File png = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(picking).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(picking::isFinishing);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        String stored = State.str(server.state.find("children", "stuId", "6001"), "headImgUrl");
        // The server stores an upload path beginning with /upload/, and the same value must reach
        // the in-memory student record.
        assertTrue(stored, stored.startsWith("/upload/"));

        // Passing the picking screen's result code and intent back to the info screen makes it
        // show the new picture; waiting for a bitmap 7 pixels wide tells it apart from any other
        // drawable.
        shadowOf(info).receiveResult(opened.intent, shadowOf(picking).getResultCode(), shadowOf(picking).getResultIntent());
        ImageView head = info.findViewById(R.id.imageView_userhead);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);
        assertEquals(stored, Constants.getStudentInfo().getData().getHeadImgUrl());
    }

    @Test
    public void appraisalRatingsAndRemarkForEachPartOfTheTerm() {
        signInWithStudentInfo();
        AppraiseActivity activity = start(AppraiseActivity.class, new Intent());
        waitFor(() -> text(activity, R.id.textView_username).equals("张小明"));
        assertEquals("小一班上学期", text(activity, R.id.textView_term));
        assertEquals("小明开学适应得很快，和小朋友相处融洽。", text(activity, R.id.textView_remark));
        int[] bars = {R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3, R.id.ratingBar4, R.id.ratingBar5};
        // Each row holds the five ratings for one part of the term, in the order of radios: begin,
        // midterm, end. The end part has no record, so its ratings are all 0 and its remark is the
        // placeholder text.
        int[][] stars = {{4, 3, 5, 4, 3}, {5, 4, 5, 4, 5}, {0, 0, 0, 0, 0}};
        int[] radios = {R.id.radio_begin, R.id.radio_midterm, R.id.radio_end};
        String[] remarks = {"小明开学适应得很快，和小朋友相处融洽。", "半学期以来进步很大，画画特别认真。", "暂无寄语"};
        // The loop runs from the last part to the first, so each check changes the selection; the
        // screen opens on the first part, and checking that first would change nothing.
        for (int part = 2; part >= 0; part--) {
            ((RadioGroup) activity.findViewById(R.id.radioGroup_term)).check(radios[part]);
            assertEquals(remarks[part], text(activity, R.id.textView_remark));
            for (int i = 0; i < 5; i++) {
                // Each rating is read from its bar's content description: the number of stars
                // followed by 星.
                assertEquals(stars[part][i] + "星", activity.findViewById(bars[i]).getContentDescription().toString());
            }
        }
    }

    @Test
    public void appraisalWithAnErrorOrNoRecordsSaysSoEvenAfterAnEarlyTap() throws Exception {
        signInWithStudentInfo();
        CountDownLatch reply = new CountDownLatch(1);
        // The appraisal request is held on the latch so the midterm button is tapped before any
        // reply; the await is bounded at ten seconds so a failed test cannot hold the handler
        // forever.
        server.route("queryStuPullulateByStuid_app.kq", r -> {
            reply.await(10, TimeUnit.SECONDS);
            return Reply.fail(500, "服务器错误");
        });
        AppraiseActivity failed = start(AppraiseActivity.class, new Intent());
        ((RadioGroup) failed.findViewById(R.id.radioGroup_term)).check(R.id.radio_midterm);
        // Once released, the server answers 500, and the screen still shows its no-record toast
        // and finishes, despite the early tap.
        reply.countDown();
        waitFor(failed::isFinishing);
        assertEquals("暂无该生信息", ShadowToast.getTextOfLatestToast());

        JsonObject data = new JsonObject();
        // A success reply whose pullulaterecord array is empty is handled like the error.
        data.add("pullulaterecord", new JsonArray());
        server.route("queryStuPullulateByStuid_app.kq", r -> Reply.ok(data));
        // Clearing toasts first keeps the second check from passing on the first screen's toast.
        ShadowToast.reset();
        AppraiseActivity empty = start(AppraiseActivity.class, new Intent());
        waitFor(empty::isFinishing);
        assertEquals("暂无该生信息", ShadowToast.getTextOfLatestToast());
    }

    private static List<JsonObject> hobbies() {
        // Returns the child's hobby records in the stub's stored order; index 3 is the fourth, the
        // one added from the presets.
        return server.state.where("stuHobbies", "stuId", "6001");
    }

    /** Clicks the cell of the grid at position, as a tap does (the cells hold the listeners). */
    private static void tapCell(GridView grid, int position) {
        // getView with a null convertView builds a fresh cell carrying that position's listener;
        // idling runs what the click posted.
        grid.getAdapter().getView(position, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hobbiesListAddByNameAndPresetAndDelete() {
        signIn("zhangwei", "zw123456");
        HobbyActivity activity = start(HobbyActivity.class, new Intent());
        GridView own = activity.findViewById(R.id.gridView_hobby);
        GridView presets = activity.findViewById(R.id.gridView_selection);
        waitFor(() -> own.getAdapter() != null && presets.getAdapter() != null);
        assertEquals(3, own.getAdapter().getCount()); // 画画, 搭积木 and the add cell
        // The preset grid offers eight choices from the server.
        assertEquals(8, presets.getAdapter().getCount());

        tapCell(own, 2); // the add cell opens the box
        // An empty box and an all-space box send nothing; only the named hobby raises the count to
        // 4 and clears the box.
        click(activity, R.id.textView_paste); // empty: nothing sent
        type(activity, R.id.editText_hobby, "  ");
        click(activity, R.id.textView_paste);
        type(activity, R.id.editText_hobby, "踢足球");
        click(activity, R.id.textView_paste);
        waitFor(() -> own.getAdapter().getCount() == 4);
        assertEquals("", activity.<android.widget.EditText>findViewById(R.id.editText_hobby).getText().toString());

        tapCell(presets, 0); // 唱歌
        waitFor(() -> own.getAdapter().getCount() == 5);
        // The preset's id is saved as hobbyId 7001.
        assertEquals("7001", State.str(hobbies().get(3), "hobbyId"));

        // Cells delete only in edit mode: the submit button turns it on and then reads 完成, and the
        // same tap on cell 0 removes the first hobby.
        tapCell(own, 0); // not in edit mode: nothing
        click(activity, R.id.textView_submit);
        assertEquals("完成", activity.<android.widget.TextView>findViewById(R.id.textView_submit).getText().toString());
        tapCell(own, 0); // deletes 画画
        waitFor(() -> own.getAdapter().getCount() == 4);
        assertEquals(3, hobbies().size());
        assertFalse(hobbies().stream().anyMatch(h -> State.str(h, "hobbyName").equals("画画")));

        // Four cells remain, the add cell included; the first tap on preset 1 adds it, making
        // five, and the second tap is refused, its message shown as a toast.
        tapCell(presets, 1); // 跳舞 once more than allowed is refused by the server
        waitFor(() -> own.getAdapter().getCount() == 5);
        tapCell(presets, 1);
        waitForToast("已经添加过该喜好特长");
    }

    @Test
    public void hobbiesEditTappedBeforeTheListArrives() throws Exception {
        signIn("zhangwei", "zw123456");
        CountDownLatch held = new CountDownLatch(1);
        // The hobby list request is held until the finally block, so the edit tap lands while no
        // list exists and the label must stay 编辑. Releasing the latch in finally lets the handler
        // end even when the assertion fails.
        server.route("queryStuHobbyByid_app.kq", r -> {
            held.await();
            return Reply.fail(300, "稍后再试");
        });
        try {
            HobbyActivity activity = start(HobbyActivity.class, new Intent());
            click(activity, R.id.textView_submit);
            assertEquals("编辑", activity.<android.widget.TextView>findViewById(R.id.textView_submit).getText().toString());
        } finally {
            held.countDown();
        }
    }

    @Test
    public void careNotesListAddEditDeleteInEachKind() {
        signIn("zhangwei", "zw123456");
        ChildPrecautionActivity menu = start(ChildPrecautionActivity.class, new Intent());
        // Menu rows open the kinds 0, 1 and 2 in array order; each list gets its kind as the
        // "action" extra, and saved notes keep it as "type".
        int[] rows = {R.id.linearLayout_badhabbit, R.id.linearLayout_pathology, R.id.linearLayout_irritability};
        for (int type = 0; type < 3; type++) {
            click(menu, rows[type]);
            Intent opened = shadowOf(menu).getNextStartedActivity();
            BadHabbitActivity list = start(BadHabbitActivity.class, opened);
            ListView listView = list.findViewById(R.id.listView_text);
            // Each kind starts with one seed note for the child.
            waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);

            // add
            click(list, R.id.imageView_add);
            Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
            BadHabbitEditActivity add = start(BadHabbitEditActivity.class, addIntent);
            click(add, R.id.textView_submit); // empty: nothing sent
            type(add, R.id.editText_input, "新记录" + type);
            click(add, R.id.textView_submit);
            waitFor(add::isFinishing);
            // The list reloads on RESULT_OK; the new note sits at position 1, after the seed note.
            shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
            waitFor(() -> listView.getAdapter().getCount() == 2);

            // edit the new one
            listView.performItemClick(null, 1, 1);
            Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
            BadHabbitEditActivity edit = start(BadHabbitEditActivity.class, editIntent);
            assertEquals("新记录" + type, edit.<android.widget.EditText>findViewById(R.id.editText_input).getText().toString());
            type(edit, R.id.editText_input, "改过的" + type);
            click(edit, R.id.textView_submit);
            waitFor(edit::isFinishing);
            JsonObject rec = server.state.find("badHabits", "content", "改过的" + type);
            assertEquals(String.valueOf(type), State.str(rec, "type"));

            // delete the first one
            listView.performItemClick(null, 0, 0);
            BadHabbitEditActivity del = start(BadHabbitEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
            click(del, R.id.textView_delete);
            waitFor(del::isFinishing);
            // The result goes back with editIntent, the earlier edit's intent, not the delete
            // screen's; the wait then needs only the edited note left, its text ending with the
            // kind read from the list's "action" extra.
            shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, new Intent());
            waitFor(() -> listView.getAdapter().getCount() == 1
                    && ((com.syvonex.wisdomforparents.model.bean.BadHabbit.DataEntity) listView.getAdapter().getItem(0))
                    .getContent().equals("改过的" + list.getIntent().getIntExtra("action", -1)));
        }
        // After the loop each of the three kinds keeps one note on the server.
        assertEquals(3, server.state.where("badHabits", "stuId", "6001").size());
    }

    @Test
    public void careNotesAnsweredWithAnEmptyBodySayItFailed() {
        signIn("zhangwei", "zw123456");
        // Both endpoints answer with a JSON content type and no bytes; the list shows a
        // load-failure toast, and the editor a submit-failure toast while staying open.
        StubServer.Raw empty = new StubServer.Raw("application/json;charset=UTF-8", new byte[0]);
        server.route("queryBadHabitByStuType_app.kq", r -> empty);
        server.route("addStuBadHabit_app.kq", r -> empty);
        start(BadHabbitActivity.class, new Intent().putExtra("action", 0));
        waitForToast("获取数据失败");

        BadHabbitEditActivity add = start(BadHabbitEditActivity.class, new Intent().putExtra("action", 0));
        type(add, R.id.editText_input, "新记录");
        click(add, R.id.textView_submit);
        waitForToast("提交失败");
        assertFalse(add.isFinishing());
    }
}
