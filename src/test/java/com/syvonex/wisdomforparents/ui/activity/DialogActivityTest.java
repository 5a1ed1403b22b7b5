package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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

    /** Saved log-in as LoginActivity keeps it, one other screen open, then the prompt. */
    private static DialogActivity openPrompt(Activity[] other) {
        SPUtills.put(RuntimeEnvironment.getApplication(), "username", "zhangwei");
        SPUtills.put(RuntimeEnvironment.getApplication(), "autoLogin_password", "zw123456");
        SPUtills.put(RuntimeEnvironment.getApplication(), "autoLogin_checked", "true");
        other[0] = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void signsInToTheImAgain() {
        signIn("zhangwei", "zw123456");
        TIMManager.getInstance().logout();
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
        signIn("zhangwei", "zw123456");
        Activity[] other = new Activity[1];
        DialogActivity dialog = openPrompt(other);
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
        Constants.setLogin(new Gson().fromJson("{\"code\":200,\"data\":{\"username\":\"zhangwei\",\"sig\":\"\"}}", Login.class));
        Activity[] other = new Activity[1];
        DialogActivity dialog = openPrompt(other);
        click(dialog, R.id.btnOk);
        waitForToast("登录失败，请稍后重试");
        assertEquals("", SPUtills.get(dialog, "username", ""));
        assertTrue(other[0].isFinishing());
    }
}
