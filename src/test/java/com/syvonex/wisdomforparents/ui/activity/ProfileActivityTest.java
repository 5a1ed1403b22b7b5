/*
 * Tests of the child's growth-file screen after signing in. The child's name arrives from the
 * server, the age is shown as years, months and days, and each row starts its own screen. The
 * second test checks that the life-record row depends on the child being loaded. With the server
 * unreachable, the tap starts nothing. Once the child is loaded, a failed reload after editing the
 * child info keeps the earlier data.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Reply;

/** The child's growth file: name and age from the server, and the rows open the child's screens. */
public class ProfileActivityTest extends ServerTest {

    @Test
    public void growthFileShowsTheChildAndOpensItsParts() {
        signIn("zhangwei", "zw123456");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        TextView name = activity.findViewById(R.id.textView_username);
        waitFor(() -> name.getText().toString().equals("张小明"));
        // Loading the child also fills Constants' student info, including the class name.
        assertEquals("小一班", Constants.getStudentInfo().getData().getClsName());
        // The age is checked by its pattern rather than by value because it counts from the
        // current date.
        assertTrue(((TextView) activity.findViewById(R.id.textView_age)).getText().toString().matches("\\d+岁\\d+个月\\d+天"));

        int[] rows = {R.id.linearLayout_childinfo, R.id.linearLayout_childhobby, R.id.linearLayout_childprecaution,
                R.id.linearLayout_childgrowthrecord, R.id.linearLayout_liferecord};
        Class<?>[] opened = {ChildInfoActivity.class, HobbyActivity.class, ChildPrecautionActivity.class,
                AppraiseActivity.class, LifeRecordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i].getName(), intent.getComponent().getClassName());
        }
        click(activity, R.id.imageView_userhead);
        // Tapping the avatar starts a screen with action extra 9.
        assertEquals(9, shadowOf(activity).getNextStartedActivity().getIntExtra("action", 0));
    }

    @Test
    public void lifeRecordOpensOnceTheChildIsLoadedAndAFailedReloadKeepsIt() {
        signIn("zhangwei", "zw123456");
        // With the address unreachable, the child never loads.
        Constants.SERVER = "http://127.0.0.1:1/";
        ProfileActivity offline = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        click(offline, R.id.linearLayout_liferecord);
        // Nothing is started while the child is unknown.
        assertNull(shadowOf(offline).getNextStartedActivity());
        Constants.SERVER = server.url();

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        TextView name = activity.findViewById(R.id.textView_username);
        waitFor(() -> name.getText().toString().equals("张小明"));
        click(activity, R.id.linearLayout_childinfo);
        Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The route is swapped to fail before the edit result arrives, so the reload triggered by
        // changed=true gets an error.
        server.route("queryStudentInfoByid_app.kq", r -> Reply.fail(-1, "暂无该生信息"));
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra("changed", true));
        waitForReplies();
        click(activity, R.id.linearLayout_liferecord);
        // The name loaded earlier is still passed on to the life-record screen.
        assertEquals("张小明", shadowOf(activity).getNextStartedActivity().getStringExtra("stuName"));
    }
}
