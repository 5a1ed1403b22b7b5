package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The child's growth file: name and age from the server, and the rows open the child's screens. */
public class ProfileActivityTest extends ServerTest {

    @Test
    public void growthFileShowsTheChildAndOpensItsParts() {
        signIn("zhangwei", "zw123456");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        TextView name = activity.findViewById(R.id.textView_username);
        waitFor(() -> name.getText().toString().equals("张小明"));
        assertEquals("小一班", Constants.getStudentInfo().getData().getClsName());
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
        assertEquals(9, shadowOf(activity).getNextStartedActivity().getIntExtra("action", 0));
    }
}
