/*
 * Drives the app's entry screens under Robolectric against the inherited stub server. launch
 * resolves the launcher intent and builds LoginActivity from it. next waits for whatever activity
 * a screen starts and builds that activity from the same intent. The tests chain the two to walk
 * password log-in, SMS log-in, auto log-in and the first-log-in binding flow. Server-side effects
 * are read back from server.state tables and app-wide results from the static Constants holders,
 * so each check reaches past the UI.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.utills.SPUtills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Log-in from the launcher, the first log-in's binding, auto log-in. */
public class StartTest extends ServerTest {

    /**
     * Goes through the package manager's launcher intent rather than naming LoginActivity
     * directly, so the manifest's launcher entry is checked too. setup() runs create, start and
     * resume, leaving the screen ready for typing.
     */
    static LoginActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A launcher entry pointing at any other class fails here, before an activity is built.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Waits for the screen an activity opens and starts it as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then takes it off
        // the queue, so a later call on the same activity sees only later starts.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the exact started intent, so its extras reach it as the
        // system would deliver them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the log-in screen's dialog saying title. */
    private static void waitForDialog(String title) {
        waitFor(() -> {
            // The latest dialog may be missing, or may lack the title view, while the screen is
            // still working; either null counts as not yet shown.
            TextView shown = ShadowDialog.getLatestDialog() == null ? null
                    : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
            return shown != null && ShadowDialog.getLatestDialog().isShowing() && title.equals(shown.getText().toString());
        });
    }

    @Test
    public void passwordLogInOpensTheTabsWithTheCurrentChild() {
        LoginActivity login = launch();
        type(login, R.id.editText_user, "zhangwei");
        type(login, R.id.editText_password, "12345");
        // A five-character password fails the local length check, so its toast is set
        // synchronously and read without waiting.
        click(login, R.id.textView_login);
        assertEquals("密码长度应为6~16位", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editText_password, "wrong123");
        click(login, R.id.textView_login);
        // A wrong password of valid length reaches the server, so its error toast has to be
        // awaited.
        waitForToast("用户名或密码错误");

        type(login, R.id.editText_password, "zw123456");
        click(login, R.id.textView_login);
        MainActivity main = next(login, MainActivity.class);
        // After log-in the current child held in Constants is the account's default one,
        // identified by stuId 6001.
        assertEquals("6001", Constants.getmStuListEntity().getStuId());
        // Fragments are added after setup returns, so the first tab is awaited before its
        // visibility is asserted.
        waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isVisible());
    }

    @Test
    public void smsCodeLogIn() {
        LoginActivity login = launch();
        click(login, R.id.radioButton_code);
        type(login, R.id.editText_phone, "13800000001");
        type(login, R.id.editText_code, "123456");
        click(login, R.id.textView_login);
        // Logging in with a code before requesting one is refused locally, so the toast is read at
        // once.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        click(login, R.id.textView_getCode);
        waitForToast("验证码已发送");
        // The code is read from the stub's state for this phone, so the test never depends on how
        // codes are generated.
        type(login, R.id.editText_code, server.state.smsCode("13800000001"));
        click(login, R.id.textView_login);
        next(login, MainActivity.class);
        assertEquals("zhangwei", Constants.getLogin().getData().getUsername());
    }

    @Test
    public void autoLogInWithinSevenDaysAndNotAfter() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        SPUtills.put(context, "autoLogin_checked", "true");
        // 86400000 ms is one day. A save time one day old falls inside the seven-day window, so
        // the launch logs in by itself and goes straight to MainActivity.
        SPUtills.put(context, "autoLogin_time", String.valueOf(System.currentTimeMillis() - 86400000L));
        SPUtills.put(context, "username", "zhangwei");
        SPUtills.put(context, "autoLogin_password", "zw123456");
        next(launch(), MainActivity.class);

        // At 8 × 86400000 ms the save is past the window. The log-in form stays visible and the
        // saved username and auto-log-in flag are cleared, as asserted below.
        SPUtills.put(context, "autoLogin_time", String.valueOf(System.currentTimeMillis() - 8 * 86400000L));
        LoginActivity login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.relativeLayout_login).getVisibility());
        assertEquals("", SPUtills.get(context, "username", ""));
        assertEquals("false", SPUtills.get(context, "autoLogin_checked", ""));
    }

    @Test
    public void firstLogInBindsThePhoneThenTheProfileThenTheAccountCentre() {
        LoginActivity login = launch();
        type(login, R.id.editText_user, "wangli");
        type(login, R.id.editText_password, "wl123456");
        click(login, R.id.textView_login);
        // This account is turned away with a toast pointing to the teacher app and opens no
        // screen.
        waitForToast("教师用户请使用智慧家园（教师端）登录");

        type(login, R.id.editText_user, "lina");
        type(login, R.id.editText_password, "ln123456");
        click(login, R.id.textView_login);
        waitForDialog("初次登录需绑定手机号");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // RegisterActivity arrives with the account's phone number already filled in.
        assertEquals("13800000002", text(register, R.id.editText_phone));
        click(register, R.id.textView_getCode);
        waitForToast("验证码已发送");
        type(register, R.id.editText_code, server.state.smsCode("13800000002"));
        click(register, R.id.textView_submit);

        UserinfoActivity userinfo = next(register, UserinfoActivity.class);
        waitFor(() -> text(userinfo, R.id.editText_name).equals("李娜"));
        type(userinfo, R.id.editText_career, "教师");
        click(userinfo, R.id.textView_submit);
        AccountActivity account = next(userinfo, AccountActivity.class);
        waitFor(() -> text(account, R.id.textView_username).equals("李娜"));
        // Reading bindMobile and career from the parents table confirms that both submits reached
        // the server, not only the screens.
        assertEquals("1", State.str(server.state.find("parents", "parentId", "3002"), "bindMobile"));
        assertEquals("教师", State.str(server.state.find("parents", "parentId", "3002"), "career"));

        // A fresh launch with another account gets the other first-log-in dialog, whose confirm
        // leads to FillInfoActivity.
        LoginActivity again = launch();
        type(again, R.id.editText_user, "jz5003");
        type(again, R.id.editText_password, "jz123456");
        click(again, R.id.textView_login);
        waitForDialog("初次登录需完善基本信息");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        next(again, FillInfoActivity.class);
        // Only that one activity was started, and the log-in screen is left open behind it.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }
}
