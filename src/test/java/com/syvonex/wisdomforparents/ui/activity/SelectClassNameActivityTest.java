/*
 * Exercises the class-name picker screen, whose term and class-name choices come from server
 * replies and are offered in ListViewRadioDialog pickers. Class names can only be opened once a
 * term is chosen, so the helpers pick the term first. They then retry opening the class-name
 * picker until its list has loaded. Submitting returns result code 7 with the chosen id and a
 * combined label, and missing data is reported by toasts.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.ui.view.ListViewRadioDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SelectClassNameActivityTest extends ServerTest {

    /** Ticks the row with that name in the open picker and confirms. */
    private static void pick(String name) {
        ListViewRadioDialog dialog = (ListViewRadioDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        int at = -1;
        // Finds the row whose adapter item equals the name; with duplicate names the last match
        // wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) at = i;
        }
        list.setItemChecked(at, true);
        dialog.findViewById(R.id.confirm).performClick();
        // Idling the main looper runs the work posted by the confirm click before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksAnArtTermAndClassName() {
        SelectClassNameActivity activity = Robolectric.setupActivity(SelectClassNameActivity.class);
        click(activity, R.id.rl_class_name);
        // Opening the class names before a term is chosen is refused with a toast.
        assertEquals("请先选择期数", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        pickClayFigures(activity);

        click(activity, R.id.fl_submit);
        assertEquals(7, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("524", result.getStringExtra("mClassNameId"));
        assertEquals("艺术创想 第一期 泥塑小人", result.getStringExtra("mClassName"));
    }

    /** Picks 第一期 once the terms have come. */
    static void pickFirstTerm(SelectClassNameActivity activity) {
        // The click happens inside the poll, so the picker is reopened on each try; early clicks
        // may come before the terms reply.
        waitFor(() -> {
            click(activity, R.id.rl_team);
            return ShadowDialog.getLatestDialog() instanceof ListViewRadioDialog;
        });
        pick("第一期");
    }

    /** Picks 第一期, then 泥塑小人 once the term's class names have come. */
    static void pickClayFigures(SelectClassNameActivity activity) {
        pickFirstTerm(activity);
        // The class-name list counts as loaded only with two entries and 泥塑小人 second, so no
        // partial or stale list is picked from.
        waitFor(() -> {
            click(activity, R.id.rl_class_name);
            Object d = ShadowDialog.getLatestDialog();
            return d instanceof ListViewRadioDialog && ((ListViewRadioDialog) d).findViewById(R.id.listView) != null
                    && ((ListView) ((ListViewRadioDialog) d).findViewById(R.id.listView)).getAdapter().getCount() == 2
                    && "泥塑小人".equals(((ListView) ((ListViewRadioDialog) d).findViewById(R.id.listView)).getAdapter().getItem(1));
        });
        pick("泥塑小人");
    }

    @Test
    public void anEvenCountOfClassNamesKeepsTheLastOddOne() {
        // 第一期 then has six class names; the picker offers those at 1, 3 and 5
        server.state.insert("teachCategories", new com.google.gson.Gson().fromJson(
                "{pk: '527', name: '沙画小屋', type: 'classname', fk: '511'}", com.google.gson.JsonObject.class));
        SelectClassNameActivity activity = Robolectric.setupActivity(SelectClassNameActivity.class);
        pickFirstTerm(activity);
        waitFor(() -> {
            click(activity, R.id.rl_class_name);
            Object d = ShadowDialog.getLatestDialog();
            return d instanceof ListViewRadioDialog
                    && ((ListView) ((ListViewRadioDialog) d).findViewById(R.id.listView)).getAdapter().getCount() == 3;
        });
        // The inserted name must be among those offered, and its pk comes back as the chosen id.
        pick("沙画小屋");
        click(activity, R.id.fl_submit);
        assertEquals("527", shadowOf(activity).getResultIntent().getStringExtra("mClassNameId"));
    }

    @Test
    public void refusesWithoutTheArtSubjectOrAClassName() {
        server.state.delete("teachCategories", "name", "艺术创想");
        SelectClassNameActivity activity = Robolectric.setupActivity(SelectClassNameActivity.class);
        // Without the art subject the screen toasts on open, and submitting with no class name
        // chosen toasts again.
        waitForToast("请添加艺术创想科目");
        click(activity, R.id.fl_submit);
        waitForToast("请选择课名");
    }
}
