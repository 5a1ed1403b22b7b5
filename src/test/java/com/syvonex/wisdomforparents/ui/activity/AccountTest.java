package com.syvonex.wisdomforparents.ui.activity;

import static com.syvonex.wisdomforparents.ui.activity.StartTest.next;
import static com.syvonex.wisdomforparents.ui.activity.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.State;

/** The account centre: profile, bound phone, avatar, settings. */
public class AccountTest extends ServerTest {

    /** Starts what activity started for a result and hands its result back. */
    private static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void giveBack(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void editsTheProfileAndTheBoundPhone() {
        signIn("zhangwei", "zw123456");
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        waitFor(() -> text(account, R.id.textView_username).equals("张伟"));
        click(account, R.id.linearLayout_userinfo);
        UserinfoActivity userinfo = openForResult(account, UserinfoActivity.class);
        waitFor(() -> text(userinfo, R.id.editText_career).equals("工程师"));

        click(userinfo, R.id.textView_phone);
        RegisterActivity register = openForResult(userinfo, RegisterActivity.class);
        assertEquals("更改绑定手机", text(register, R.id.head_text));
        type(register, R.id.editText_phone, "13700000077");
        click(register, R.id.textView_getCode);
        waitForToast("验证码已发送");
        type(register, R.id.editText_code, server.state.smsCode("13700000077"));
        click(register, R.id.textView_submit);
        waitFor(register::isFinishing);
        giveBack(register, userinfo);
        waitFor(() -> text(userinfo, R.id.textView_phone).equals("13700000077"));

        type(userinfo, R.id.editText_name, "张大伟");
        type(userinfo, R.id.editText_age, "36");
        click(userinfo, R.id.textView_submit);
        waitFor(userinfo::isFinishing);
        giveBack(userinfo, account);
        waitFor(() -> text(account, R.id.textView_username).equals("张大伟"));
        assertEquals("36", State.str(server.state.find("parents", "parentId", "3001"), "age"));
    }

    @Test
    public void settingsOpenPasswordAndVersionAndBackReturnsToTheTabs() {
        signIn("zhangwei", "zw123456");
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        click(account, R.id.linearLayout_setting);
        SettingActivity setting = next(account, SettingActivity.class);
        click(setting, R.id.linearLayout_password);
        next(setting, ModifyPasswordActivity.class);
        click(setting, R.id.linearLayout_checkversion);
        next(setting, VersionCheck.class);
        click(account, R.id.head_back_action);
        next(account, MainActivity.class);
    }
}
