/*
 * Checks the teaching-corner screens against the stub server: the subject-tabbed plan lists, the
 * filterable self-teaching list with its synchronous page, and static pages that only need to
 * open. ViewPager pages are fetched through instantiateItem after idling the main looper, so the
 * fragments the pager already holds are returned. Filter drop-downs are driven through the latest
 * PopupWindow. Lists load asynchronously, so each count is awaited before its content is asserted.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.TeachCornerBean;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class TeachingCornerTest extends ServerTest {

    @Test
    public void teachingPlansBySubjectGiveOneTabPerSubject() {
        signIn("zhangwei", "zw123456");
        ActivityController<TeachingCornerClassNameActivity> controller =
                Robolectric.buildActivity(TeachingCornerClassNameActivity.class).setup();
        TeachingCornerClassNameActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.id_viewpager);
        // Three subjects give three tabs, and their titles are joined with spaces in pager order.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("语言 数学 艺术创想", titles(pager));

        // the first subject's plans for the child's class (101)
        ListView list = page(pager, 0).getView().findViewById(R.id.id_fm_teach_corner_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("儿歌《小星星》", ((TeachCornerBean) list.getAdapter().getItem(0)).getClassName());

        // Selecting page 1 makes the pager create and load it.
        pager.setCurrentItem(1);
        ListView maths = page(pager, 1).getView().findViewById(R.id.id_fm_teach_corner_list);
        waitFor(() -> maths.getAdapter().getCount() == 1);
        assertEquals("认识数字", ((TeachCornerBean) maths.getAdapter().getItem(0)).getClassName());

        // the screen made again: its pages come back with their subjects
        controller.recreate();
        // recreate replaces the activity, so the pager is taken from controller.get() instead of
        // the old view.
        ViewPager again = controller.get().findViewById(R.id.id_viewpager);
        waitFor(() -> again.getAdapter().getCount() == 3);
        ListView shown = page(again, 1).getView().findViewById(R.id.id_fm_teach_corner_list);
        waitFor(() -> shown.getAdapter().getCount() == 1);
        assertEquals("认识数字", ((TeachCornerBean) shown.getAdapter().getItem(0)).getClassName());
    }

    @Test
    public void selfTeachingFiltersNarrowTheListAndSyncTeachingShowsTheClassPlans() {
        signIn("zhangwei", "zw123456");
        TeachingCorner activity = Robolectric.setupActivity(TeachingCorner.class);
        ViewPager pager = activity.findViewById(R.id.id_teach_corner_viewPager);
        // TeachingCorner opens on the self-teaching page at index 1, which holds ten rows
        // unfiltered.
        assertEquals(1, pager.getCurrentItem());
        PullToProcessStateListView self = page(pager, 1).getView().findViewById(R.id.id_self_teach_listview);
        ListAdapter rows = self.getRefreshableView().getAdapter();
        waitFor(() -> rows.getCount() == 10);

        // Each filter narrows the result before it: 10 rows, then 6 by subject, 5 by period and 1
        // by class name. The chosen name then replaces the button's label.
        choose(activity, R.id.id_self_teach_subclass, "艺术创想");
        waitFor(() -> rows.getCount() == 6);
        choose(activity, R.id.id_self_teach_number_of_peroid, "第一期");
        waitFor(() -> rows.getCount() == 5);
        choose(activity, R.id.id_self_teach_class_name, "线条王国");
        waitFor(() -> rows.getCount() == 1);
        assertEquals("线条王国", ((TeachCornerBean) rows.getItem(0)).getClassName());
        assertEquals("线条王国", activity.<android.widget.Button>findViewById(R.id.id_self_teach_class_name).getText().toString());

        // the header button turns to the synchronous page: the plans of the child's class
        click(activity, R.id.id_syn_teach_btn);
        assertEquals(0, pager.getCurrentItem());
        PullToProcessStateListView syn = page(pager, 0).getView().findViewById(R.id.id_id_syn_teach_list);
        waitFor(() -> syn.getRefreshableView().getAdapter().getCount() == 3);
        click(activity, R.id.id_self_teach_btn);
        assertEquals(1, pager.getCurrentItem());

        // pulling the synchronous page down while the server can't be reached: the list is told
        // it is empty, then the time-out view shows
        Constants.SERVER = "http://127.0.0.1:1/";
        // The listener is a field of the list view, read reflectively and called directly in place
        // of a pull gesture.
        PullToRefreshBase.OnRefreshListener<ListView> refresh = ReflectionHelpers.getField(syn, "mOnRefreshListener");
        refresh.onPullDownToRefresh(syn, PullToRefreshBase.PullType.PullDown);
        // The list is emptied synchronously, before the failed request times out.
        assertEquals(0, syn.getRefreshableView().getCount());
        waitFor(() -> syn.getTimeoutProcessView().getVisibility() == View.VISIBLE);
    }

    @Test
    public void staticPagesOpen() {
        TeachingCornerActivity corner = Robolectric.setupActivity(TeachingCornerActivity.class);
        click(corner, R.id.id_sync_review_btn);
        // This button only shows a toast and starts nothing.
        waitForToast("此功能进一步开发中...");
        Robolectric.setupActivity(Material.class);
        Robolectric.setupActivity(OnlineLearn.class);
        Robolectric.setupActivity(TeachPlan.class);
    }

    /** Opens a filter's drop-down and picks the option with that name once it has loaded. */
    private static void choose(TeachingCorner activity, int button, String name) {
        click(activity, button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView();
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < options.getAdapter().getCount(); i++) {
                if (name.equals(((com.syvonex.wisdomforparents.model.bean.TeachSelfPopListBean)
                        options.getAdapter().getItem(i)).getName())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        options.performItemClick(null, at[0], at[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(ViewPager pager, int i) {
        // Idling first lets pending pager transactions finish, so the fragment is already attached
        // and its view exists.
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    /**
     * Asks the adapter for every title and joins them with single spaces, so a wrong count or
     * order shows in one string.
     */
    private static String titles(ViewPager pager) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            t.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return String.join(" ", t);
    }
}
