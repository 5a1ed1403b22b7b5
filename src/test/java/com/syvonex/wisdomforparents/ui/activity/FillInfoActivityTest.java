/*
 * Walks the account-completion screen through its three pages after a login refused with code -2.
 * One helper stores what the log-in screen keeps in that case; another confirms the newest dialog
 * and runs the main looper. The test fills each page, checking the validation toasts. It routes
 * the server to refuse the code request and to answer the submission with non-JSON, then completes
 * the flow. Finally it checks the stored parent and child records and that the same login now
 * succeeds.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.utills.SPUtills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import stubserver.Reply;
import stubserver.State;
import stubserver.StubServer;

public class FillInfoActivityTest extends ServerTest {

    /** What the log-in screen keeps on code -2 before it opens this screen. */
    private static void loginRefusedWithMinus2() {
        // The -2 is asserted first, so the 200 at the end shows that the submission changed the
        // account.
        assertEquals(-2, login("jz5003", "jz123456").getCode());
        SPUtills.put(RuntimeEnvironment.getApplication(), "accountId", "5003");
        SPUtills.put(RuntimeEnvironment.getApplication(), "schoolId", "10");
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Idling runs whatever the confirm click posted to the main looper before the next step
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activatesTheAccountWithTheThreePages() {
        loginRefusedWithMinus2();
        FillInfoActivity activity = Robolectric.setupActivity(FillInfoActivity.class);

        // Submitting with the name empty shows the missing-name toast and stays on the first page.
        click(activity, R.id.head_rightButton);
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.editText_name, "赵敏");
        click(activity, R.id.textView_relation);
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_mother).performClick();
        confirmLatestDialog();
        // With the name and relation set, the same right-hand button moves on to the second page.
        click(activity, R.id.head_rightButton);

        type(activity, R.id.editText_studentName, "赵小雨");
        click(activity, R.id.textView_studentGender);
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayout_1).performClick();
        confirmLatestDialog();
        // The class list loads from the server, so each attempt opens the dialog and checks for
        // two entries. If they are not there yet, the dialog is dismissed so the next attempt
        // opens a fresh one. Position 1 is picked, and the stored child gets clsId 102.
        waitFor(() -> {
            click(activity, R.id.textView_student_class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.listView);
            boolean loaded = list.getCount() == 2;
            if (loaded) {
                list.setItemChecked(1, true);
                confirmLatestDialog();
            } else {
                dialog.dismiss();
            }
            return loaded;
        });
        assertEquals("中二班", ((android.widget.TextView) activity.findViewById(R.id.textView_student_class)).getText().toString());

        // Two days after today is a future birthday, so the next submit is refused with the
        // birthday toast.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 2);
        click(activity, R.id.textView_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.head_rightButton);
        assertEquals("生日日期不能超过今天", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.textView_birthday);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based: 4 is May, so the stored birthdate is 2020-05-06.
        picker.updateDate(2020, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.head_rightButton);

        type(activity, R.id.editText_phone, "13700000009");
        // a refused request leaves the button usable, and without a sent code nothing is submitted
        server.route("sendMsg_app.kq", r -> Reply.fail(400, "请求有误"));
        click(activity, R.id.textView_getCode);
        waitForToast("请求有误");
        assertTrue(activity.findViewById(R.id.textView_getCode).isClickable());
        // A code is typed, but none was sent successfully, so submitting is refused with the
        // get-code-first toast.
        type(activity, R.id.editText_code, "123456");
        click(activity, R.id.head_rightButton);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        server.reset();

        click(activity, R.id.textView_getCode);
        waitForToast("验证码已发送");
        type(activity, R.id.editText_code, server.state.smsCode("13700000009"));
        // a reply that is not JSON is a failed submission
        server.route("supplementParentInfo_app.kq", r -> StubServer.Raw.html("<html>502</html>"));
        click(activity, R.id.head_rightButton);
        waitForToast("提交失败，请检查网络后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.reset();

        // Sixty seconds of queued main-looper work run before the code is asked for again, so
        // anything the earlier successful send scheduled has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(activity, R.id.textView_getCode);
        waitForToast("验证码已发送");
        type(activity, R.id.editText_code, server.state.smsCode("13700000009"));
        click(activity, R.id.head_rightButton);
        waitForToast("信息提交成功，请重新登录");

        JsonObject parent = server.state.find("parents", "accountId", "5003");
        assertEquals("赵敏", State.str(parent, "name"));
        JsonObject child = server.state.find("children", "stuName", "赵小雨");
        // The second class option picked earlier is stored as clsId 102.
        assertEquals("102", State.str(child, "clsId"));
        assertEquals("2020-05-06", State.str(child, "birthdate"));
        assertEquals(200, login("jz5003", "jz123456").getCode());
    }
}
