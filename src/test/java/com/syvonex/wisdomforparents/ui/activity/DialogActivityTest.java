/*
 * Tests the prompt shown when the IM service forces the user offline. openPrompt signs in and
 * builds MainActivity so that it logs in to TIMManager. It then forces that user offline, drains
 * the main looper so the offline callback runs, and builds DialogActivity from the intent the
 * application started. The caller's one-slot array receives the main screen so a test can check
 * whether it was closed. Confirming signs in again and leaves it open; cancelling, or a failed
 * re-sign-in, clears the saved log-in and finishes every screen.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DialogActivityTest extends ServerTest {

    /**
     * Log-in through the log-in screen, the main screen (its "me" tab signs in to the IM), then the
     * IM service drops the user and the app opens the prompt.
     */
    private static DialogActivity openPrompt(Activity[] other) {
        signIn("zhangwei", "zw123456");
        other[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "zhangwei".equals(TIMManager.getInstance().getLoginUser()));
        TIMManager.getInstance().forceOffline("zhangwei");
        // Until the looper is idled, the offline handling posted to the main thread has not run
        // and no intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TIMManager.getInstance().getLoginUser());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        // The prompt is started from the application context rather than an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void signsInToTheImAgain() {
        // openPrompt returns the dialog, so the main screen comes back through this array.
        Activity[] other = new Activity[1];
        DialogActivity dialog = openPrompt(other);
        click(dialog, R.id.btnOk);
        waitForToast("登录成功");
        assertTrue(dialog.isFinishing());
        assertEquals("zhangwei", TIMManager.getInstance().getLoginUser());
        assertEquals(false, other[0].isFinishing());
    }

    @Test
    public void signsOutClearingTheSavedLogInAndClosingEveryScreen() {
        Activity[] other = new Activity[1];
        DialogActivity dialog = openPrompt(other);
        // as the log-in screen keeps it when 一周内自动登录 is ticked
        SPUtills.put(dialog, "username", "zhangwei");
        SPUtills.put(dialog, "autoLogin_password", "zw123456");
        SPUtills.put(dialog, "autoLogin_checked", "true");
        click(dialog, R.id.btnCancel);
        assertEquals("", SPUtills.get(dialog, "username", ""));
        assertEquals("", SPUtills.get(dialog, "autoLogin_password", ""));
        assertEquals("false", SPUtills.get(dialog, "autoLogin_checked", ""));
        assertNull(TIMManager.getInstance().getLoginUser());
        assertTrue(dialog.isFinishing());
        assertTrue(other[0].isFinishing());
    }

    @Test
    public void aFailedSignInSignsOut() {
        Activity[] other = new Activity[1];
        DialogActivity dialog = openPrompt(other);
        // Replacing the stored login with one whose sig is empty makes the IM sign-in fail on
        // retry.
        Constants.setLogin(new Gson().fromJson("{\"code\":200,\"data\":{\"username\":\"zhangwei\",\"sig\":\"\"}}", Login.class));
        click(dialog, R.id.btnOk);
        waitForToast("登录失败，请稍后重试");
        assertEquals("", SPUtills.get(dialog, "username", ""));
        assertTrue(other[0].isFinishing());
    }
}
