/*
 * Drives the app-centre activity under Robolectric against the stub server, checking how its grid
 * of folders and apps answers taps and the title bar's buttons. names() renders every cell of the
 * current level and joins the app-name labels, so each step can compare a whole level as one
 * string. The first test installs a package with a launcher activity, so tapping its entry starts
 * that activity, while entries not installed open a web or market address. The second test edits
 * the server's records before the activity starts, so its first load already sees the changes.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppCenterTest extends ServerTest {

    /**
     * populateItems makes the shadow create one child view per adapter item, so getChildCount
     * matches the adapter; an empty grid gives the empty string.
     */
    private static String names(GridView grid) {
        StringBuilder sb = new StringBuilder();
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only the first name gets no leading space, so three cells give "a b c" with exactly
            // two single spaces, as the expected strings are written.
            sb.append(i == 0 ? "" : " ").append(((TextView) grid.getChildAt(i).findViewById(R.id.app_name_tv)).getText());
        }
        return sb.toString();
    }

    @Test
    public void foldersOpenInstalledAppsStartAndOthersOpenTheirPage() {
        // an installed game with a launcher screen
        PackageInfo puzzle = new PackageInfo();
        // The package must be installed and its activity must carry a MAIN/LAUNCHER filter, so a
        // launch lookup for the package resolves to this component; the later tap expects exactly
        // this component to be started.
        puzzle.packageName = "com.example.puzzle";
        AppCenter activity = Robolectric.setupActivity(AppCenter.class);
        shadowOf(activity.getPackageManager()).installPackage(puzzle);
        ComponentName launcher = new ComponentName("com.example.puzzle", "com.example.puzzle.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);

        GridView grid = activity.findViewById(R.id.app_list_grid);
        // The grid fills after the server answers, so the test waits for all three top-level cells
        // before reading names.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("益智游戏 学习工具 卸载", names(grid));
        // the title bar's right button is shown, as the screen asks
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_right_img_btn).getVisibility());

        // Tapping a folder replaces the grid with its children and puts the folder's name in the
        // title.
        grid.performItemClick(null, 0, 0);
        waitFor(() -> "拼图乐园 儿童百科".equals(names(grid)));
        assertEquals("益智游戏", activity.<TextView>findViewById(R.id.id_title_tv).getText().toString());

        // Position 0 in this folder is the installed package and starts its launcher; position 1
        // is not installed and opens its address with ACTION_VIEW, keeping the http scheme as
        // given.
        grid.performItemClick(null, 0, 0);
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        grid.performItemClick(null, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.example.org/kids", page.getDataString());

        // the title bar's back goes up a folder, then closes
        activity.findViewById(R.id.id_left_img_btn).performClick();
        // From inside a folder the left button returns to the top level and restores the centre's
        // title; at the top level the same button finishes the activity.
        waitFor(() -> "益智游戏 学习工具 卸载".equals(names(grid)));
        assertEquals("应用中心", activity.<TextView>findViewById(R.id.id_title_tv).getText().toString());
        // The second folder holds one entry that is not installed; tapping it opens a market
        // details address built from its package id.
        grid.performItemClick(null, 1, 1);
        waitFor(() -> "识字卡片".equals(names(grid)));
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.wordcards", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.id_left_img_btn).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 3);
        activity.findViewById(R.id.id_left_img_btn).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void anEmptyFolderShowsNothingAndBackLeavesItAndASecureAddressOpensAsGiven() {
        // Moving record 7021 under parent id 7099 leaves the second top-level folder with no
        // children, which the later wait for a count of 0 relies on.
        server.state.find("apps", "id", "7021").addProperty("parentId", "7099");
        // The second entry of the first folder gets an https address; the last tap expects it
        // passed through unchanged.
        server.state.find("apps", "id", "7012").addProperty("downloadUrl", "https://www.example.org/kids");
        AppCenter activity = Robolectric.setupActivity(AppCenter.class);
        GridView grid = activity.findViewById(R.id.app_list_grid);
        TextView title = activity.findViewById(R.id.id_title_tv);
        waitFor(() -> grid.getAdapter().getCount() == 3);

        grid.performItemClick(null, 1, 1);
        // An empty folder is still entered: its name becomes the title, and back returns to the
        // top level instead of finishing.
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals("学习工具", title.getText().toString());
        activity.findViewById(R.id.id_left_img_btn).performClick();
        waitFor(() -> "益智游戏 学习工具 卸载".equals(names(grid)));
        assertEquals("应用中心", title.getText().toString());
        assertFalse(activity.isFinishing());

        grid.performItemClick(null, 0, 0);
        waitFor(() -> "拼图乐园 儿童百科".equals(names(grid)));
        grid.performItemClick(null, 1, 1);
        assertEquals("https://www.example.org/kids", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
