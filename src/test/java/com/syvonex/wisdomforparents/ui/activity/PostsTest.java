/*
 * Static helpers shared by the posts screens' tests, all working on the feed's lv_dynamic list.
 * They count and bind rows past any header views, gather shown text, trigger the list's private
 * end-of-list load, and press buttons on the latest AlertDialog. A failed pull-up is produced by
 * refusing a route once and then pointing Constants.SERVER at an unreachable address. The stub
 * server's URL is always restored afterwards. Stored posts are read back from the stub server's
 * state.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the posts screens' tests share: the feed's rows, a pull-up, the confirm dialog, a post's record. */
public abstract class PostsTest extends ServerTest {

    static ListView list(Activity activity) {
        return ((PullToProcessStateListView) activity.findViewById(R.id.lv_dynamic)).getRefreshableView();
    }

    /** The feed's rows, headers left out; -1 before the first page. */
    static int rows(Activity activity) {
        ListView list = list(activity);
        // For example, an adapter of 4 with one header view gives 3.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Row i, bound afresh as the list binds it. */
    static View row(Activity activity, int i) {
        ListView list = list(activity);
        // The position is offset by the header count so that i=0 is the first post. A null
        // convertView makes the adapter inflate a new row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** All the text shown under a view, e.g. the names of an agree list ("李娜,张伟"). */
    static String allText(View view) {
        // Walks the tree depth first and joins children's text in order with no separator of its
        // own.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The user reaching the list's end: its pull-up load. */
    static void pullUp(Activity activity) {
        ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, activity.findViewById(R.id.lv_dynamic), "onReachEnd");
    }

    /** A pull-up that route refuses, then one cut off; the server answers again afterwards. */
    static void pullUpRefusedThenCutOff(Activity activity, String route) {
        refuseOnce(route);
        pullUp(activity);
        // Waiting for each reply before changing the address keeps the refused call from landing
        // on the unreachable server.
        waitForReplies();
        Constants.SERVER = "http://127.0.0.1:1/";
        pullUp(activity);
        waitForReplies();
        // Restores the stub server so later loads in the test succeed.
        Constants.SERVER = server.url();
    }

    /** Presses a button of the dialog shown last. */
    static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the work posted by the button's handler before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static JsonObject post(String id) {
        return server.state.find("posts", "id", id);
    }
}
