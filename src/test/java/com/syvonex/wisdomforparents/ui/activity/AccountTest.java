/*
 * Robolectric tests of the account screens against the stub server, each signing in as the seeded
 * parent first. Robolectric does not chain activities itself, so screens opened for a result are
 * started by hand with the caller's intent (openForResult) and their result is delivered back with
 * giveBack. server.state is edited before a screen loads to set up a case, and read afterwards to
 * check what the app sent.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static com.syvonex.wisdomforparents.ui.activity.StartTest.next;
import static com.syvonex.wisdomforparents.ui.activity.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.net.VolleyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Reply;
import stubserver.State;
import stubserver.StubServer;

/** The account centre: profile, bound phone, avatar, settings. */
public class AccountTest extends ServerTest {

    /** Starts what activity started for a result and hands its result back. */
    private static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        // Waits because some screens start the next one only after a server reply; peek leaves it
        // queued, then get removes it so later checks see only newer starts.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails early if the caller opened a different screen than expected.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void giveBack(Activity from, Activity to) {
        // Hands from's result code and data to `to` as the answer to the request made with from's
        // intent, which runs to's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void editsTheProfileAndTheBoundPhone() {
        signIn("zhangwei", "zw123456");
        // 其他亲属, whose gender is picked by hand
        server.state.find("parents", "parentId", "3001").addProperty("relationOfStu", 6);
        // Checked again at the end to show that submitting the form keeps the gender at 1.
        server.state.find("parents", "parentId", "3001").addProperty("gender", 1);
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        // The name appears only after the profile reply, so its text shows that loading is done.
        waitFor(() -> text(account, R.id.textView_username).equals("张伟"));
        click(account, R.id.linearLayout_userinfo);
        UserinfoActivity userinfo = openForResult(account, UserinfoActivity.class);
        waitFor(() -> text(userinfo, R.id.editText_career).equals("工程师"));
        assertEquals("其他亲属", text(userinfo, R.id.textView_relation));
        assertEquals("女", text(userinfo, R.id.textView_gender));

        click(userinfo, R.id.textView_phone);
        RegisterActivity register = openForResult(userinfo, RegisterActivity.class);
        assertEquals("更改绑定手机", text(register, R.id.head_text));
        type(register, R.id.editText_phone, "13700000077");
        click(register, R.id.textView_getCode);
        waitForToast("验证码已发送");
        // The code the server recorded for this phone is typed in as a user would from the SMS.
        type(register, R.id.editText_code, server.state.smsCode("13700000077"));
        click(register, R.id.textView_submit);
        // Waiting for finishing ensures the phone change was accepted before the result is passed
        // back.
        waitFor(register::isFinishing);
        giveBack(register, userinfo);
        waitFor(() -> text(userinfo, R.id.textView_phone).equals("13700000077"));

        type(userinfo, R.id.editText_name, "张大伟");
        type(userinfo, R.id.editText_age, "36");
        click(userinfo, R.id.textView_submit);
        waitFor(userinfo::isFinishing);
        giveBack(userinfo, account);
        // The account screen shows the new name only after handling the result, so this also
        // checks the result path.
        waitFor(() -> text(account, R.id.textView_username).equals("张大伟"));
        assertEquals("36", State.str(server.state.find("parents", "parentId", "3001"), "age"));
        assertEquals("1", State.str(server.state.find("parents", "parentId", "3001"), "gender"));
    }

    @Test
    public void anUnsetAgeMustBeFilledInBeforeSubmitting() {
        signIn("zhangwei", "zw123456");
        // With -1 the form shows an empty age field, as the assert below checks.
        server.state.find("parents", "parentId", "3001").addProperty("age", -1);
        UserinfoActivity userinfo = Robolectric.setupActivity(UserinfoActivity.class);
        waitFor(() -> text(userinfo, R.id.editText_career).equals("工程师"));
        assertEquals("", text(userinfo, R.id.editText_age));
        click(userinfo, R.id.textView_submit);
        // Asserted without waiting, so the refusal comes from the click itself, before any
        // request.
        assertEquals("请填写年龄", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(userinfo.isFinishing());
    }

    @Test
    public void changesTheParentsAvatar() throws Exception {
        signIn("zhangwei", "zw123456");
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        click(account, R.id.imageView_userhead);
        AvatarPickingActivity picking = openForResult(account, AvatarPickingActivity.class);
        // Checks the action extra the account screen starts the picking screen with.
        assertEquals(8, picking.getIntent().getIntExtra("action", 0));
        // The picker started by AvatarPickingActivity is answered directly with a file URI instead
        // of a real gallery.
        Intent picker = shadowOf(picking).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("avatar", ".png");
        // A 9 × 4 black PNG written with the JVM's ImageIO; its odd width makes it recognisable
        // once displayed.
        ImageIO.write(new BufferedImage(9, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(picking).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(picking::isFinishing);
        // The stored path proves the upload reached the server, which finishing alone would not.
        String stored = State.str(server.state.find("parents", "parentId", "3001"), "headImgUrl");
        assertTrue(stored, stored.startsWith("upload/"));

        giveBack(picking, account);
        ImageView head = account.findViewById(R.id.imageView_userhead);
        // A width of 9 tells the uploaded image apart from the default head image.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 9);
    }

    @Test
    public void settingsOpenPasswordAndVersionAndBackReturnsToTheTabs() {
        signIn("zhangwei", "zw123456");
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        click(account, R.id.linearLayout_setting);
        SettingActivity setting = next(account, SettingActivity.class);
        click(setting, R.id.linearLayout_password);
        next(setting, ModifyPasswordActivity.class);
        // Clicks go to setting again, because the started screens are only recorded and setting
        // stays in front.
        click(setting, R.id.linearLayout_checkversion);
        next(setting, VersionCheck.class);
        // Back on the account header ends on MainActivity, the tab screen.
        click(account, R.id.head_back_action);
        next(account, MainActivity.class);
    }

    @Test
    public void aProfileWithNoHeadImageShowsTheLogoAndAnErrorPageChangesNothing() {
        signIn("zhangwei", "zw123456");
        // A reply with only a name, so the head image field is absent.
        JsonObject data = new JsonObject();
        data.addProperty("name", "张伟");
        server.route("queryPersonalInfo_parent_app.kq", r -> Reply.ok(data));
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        waitFor(() -> text(account, R.id.textView_username).equals("张伟"));
        ImageView head = account.findViewById(R.id.imageView_userhead);
        // getCreatedFromResId shows the drawable came from the app logo resource.
        assertEquals(R.drawable.applogo, shadowOf(head.getDrawable()).getCreatedFromResId());

        // An HTML body where JSON is expected.
        server.route("queryPersonalInfo_parent_app.kq", r -> StubServer.Raw.html("<html>服务器错误</html>"));
        List<Object> finished = new ArrayList<>();
        // Nothing on screen changes on this error, so a RequestFinishedListener is the signal that
        // the reply was handled.
        RequestQueue.RequestFinishedListener<Object> listener = finished::add;
        VolleyManager.getInstance().mRequestQueue.addRequestFinishedListener(listener);
        account.getUserinfo();
        waitFor(() -> !finished.isEmpty());
        // Removed so it does not collect requests of later tests.
        VolleyManager.getInstance().mRequestQueue.removeRequestFinishedListener(listener);
        // The unchanged name shows the error page left the displayed profile as it was.
        assertEquals("张伟", text(account, R.id.textView_username));
    }
}
