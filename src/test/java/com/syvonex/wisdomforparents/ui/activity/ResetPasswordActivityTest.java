/*
 * Walks the reset-password screen against the stub server. A missing phone number is refused
 * locally; then a code is requested, read back from the server's state and submitted with matching
 * passwords. The screen finishing marks success, and two logins afterwards prove the new password
 * works and the old one is refused.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordActivityTest extends ServerTest {

    @Test
    public void resetsThePasswordWithTheSmsCode() {
        ResetPasswordActivity activity = Robolectric.setupActivity(ResetPasswordActivity.class);
        click(activity, R.id.textView_getCode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.editText_phone, "13800000001");
        click(activity, R.id.textView_getCode);
        waitForToast("验证码已发送");
        type(activity, R.id.editText_code, server.state.smsCode("13800000001"));
        type(activity, R.id.editText_newPassword, "newpass99");
        type(activity, R.id.editText_repeatPassword, "newpass99");
        click(activity, R.id.textView_submit);
        waitFor(activity::isFinishing);

        assertEquals(200, login("zhangwei", "newpass99").getCode());
        assertTrue(login("zhangwei", "zw123456").getCode() != 200);
    }
}
