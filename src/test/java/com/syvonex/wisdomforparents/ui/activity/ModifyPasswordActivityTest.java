/*
 * Checks that the change-password screen refuses a wrong old password and stays open, then accepts
 * the right one, closes, and leaves the new password usable for login.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ModifyPasswordActivityTest extends ServerTest {

    @Test
    public void changesThePasswordOnlyWithTheRightOldOne() {
        signIn("zhangwei", "zw123456");
        ModifyPasswordActivity activity = Robolectric.setupActivity(ModifyPasswordActivity.class);
        type(activity, R.id.editText_oldPassword, "wrong123");
        type(activity, R.id.editText_newPassword, "fresh456");
        type(activity, R.id.editText_repeatPassword, "fresh456");
        click(activity, R.id.textView_submit);
        waitForToast("原密码错误");
        // A wrong old password shows the error toast and leaves the screen open.
        assertFalse(activity.isFinishing());

        // Only the old password is retyped; the two new-password fields keep what was typed above.
        type(activity, R.id.editText_oldPassword, "zw123456");
        click(activity, R.id.textView_submit);
        waitFor(activity::isFinishing);
        assertEquals(200, login("zhangwei", "fresh456").getCode());
    }
}
