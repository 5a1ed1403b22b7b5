package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.State;

/** The child's file: hobbies and the care notes (bad habits, pathology, drug allergies). */
public class ChildRecordsTest extends ServerTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<JsonObject> hobbies() {
        return server.state.where("stuHobbies", "stuId", "6001");
    }

    /** Clicks the cell of the grid at position, as a tap does (the cells hold the listeners). */
    private static void tapCell(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hobbiesListAddByNameAndPresetAndDelete() {
        signIn("zhangwei", "zw123456");
        HobbyActivity activity = start(HobbyActivity.class, new Intent());
        GridView own = activity.findViewById(R.id.gridView_hobby);
        GridView presets = activity.findViewById(R.id.gridView_selection);
        waitFor(() -> own.getAdapter() != null && presets.getAdapter() != null);
        assertEquals(3, own.getAdapter().getCount()); // 画画, 搭积木 and the add cell
        assertEquals(8, presets.getAdapter().getCount());

        tapCell(own, 2); // the add cell opens the box
        click(activity, R.id.textView_paste); // empty: nothing sent
        type(activity, R.id.editText_hobby, "  ");
        click(activity, R.id.textView_paste);
        type(activity, R.id.editText_hobby, "踢足球");
        click(activity, R.id.textView_paste);
        waitFor(() -> own.getAdapter().getCount() == 4);
        assertEquals("", activity.<android.widget.EditText>findViewById(R.id.editText_hobby).getText().toString());

        tapCell(presets, 0); // 唱歌
        waitFor(() -> own.getAdapter().getCount() == 5);
        assertEquals("7001", State.str(hobbies().get(3), "hobbyId"));

        tapCell(own, 0); // not in edit mode: nothing
        click(activity, R.id.textView_submit);
        assertEquals("完成", activity.<android.widget.TextView>findViewById(R.id.textView_submit).getText().toString());
        tapCell(own, 0); // deletes 画画
        waitFor(() -> own.getAdapter().getCount() == 4);
        assertEquals(3, hobbies().size());
        assertFalse(hobbies().stream().anyMatch(h -> State.str(h, "hobbyName").equals("画画")));

        tapCell(presets, 1); // 跳舞 once more than allowed is refused by the server
        waitFor(() -> own.getAdapter().getCount() == 5);
        tapCell(presets, 1);
        waitForToast("已经添加过该喜好特长");
    }

    @Test
    public void careNotesListAddEditDeleteInEachKind() {
        signIn("zhangwei", "zw123456");
        ChildPrecautionActivity menu = start(ChildPrecautionActivity.class, new Intent());
        int[] rows = {R.id.linearLayout_badhabbit, R.id.linearLayout_pathology, R.id.linearLayout_irritability};
        for (int type = 0; type < 3; type++) {
            click(menu, rows[type]);
            Intent opened = shadowOf(menu).getNextStartedActivity();
            BadHabbitActivity list = start(BadHabbitActivity.class, opened);
            ListView listView = list.findViewById(R.id.listView_text);
            waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);

            // add
            click(list, R.id.imageView_add);
            Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
            BadHabbitEditActivity add = start(BadHabbitEditActivity.class, addIntent);
            click(add, R.id.textView_submit); // empty: nothing sent
            type(add, R.id.editText_input, "新记录" + type);
            click(add, R.id.textView_submit);
            waitFor(add::isFinishing);
            shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
            waitFor(() -> listView.getAdapter().getCount() == 2);

            // edit the new one
            listView.performItemClick(null, 1, 1);
            Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
            BadHabbitEditActivity edit = start(BadHabbitEditActivity.class, editIntent);
            assertEquals("新记录" + type, edit.<android.widget.EditText>findViewById(R.id.editText_input).getText().toString());
            type(edit, R.id.editText_input, "改过的" + type);
            click(edit, R.id.textView_submit);
            waitFor(edit::isFinishing);
            JsonObject rec = server.state.find("badHabits", "content", "改过的" + type);
            assertEquals(String.valueOf(type), State.str(rec, "type"));

            // delete the first one
            listView.performItemClick(null, 0, 0);
            BadHabbitEditActivity del = start(BadHabbitEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
            click(del, R.id.textView_delete);
            waitFor(del::isFinishing);
            shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, new Intent());
            waitFor(() -> listView.getAdapter().getCount() == 1
                    && ((com.syvonex.wisdomforparents.model.bean.BadHabbit.DataEntity) listView.getAdapter().getItem(0))
                    .getContent().equals("改过的" + list.getIntent().getIntExtra("action", -1)));
        }
        assertEquals(3, server.state.where("badHabits", "stuId", "6001").size());
    }
}
