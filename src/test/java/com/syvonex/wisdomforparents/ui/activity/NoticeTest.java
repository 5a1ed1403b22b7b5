/*
 * Robolectric tests of the notice screen against the stub server. Each test signs in, opens Notice
 * for class 101, finds each tab's pull-to-refresh list inside the ViewPager, and waits for the
 * server's replies before checking rows. Paging is driven by calling PullToRefreshBase's private
 * onReachEnd by reflection, which is the same entry the list uses when scrolled to its end. A load
 * counts as finished once the private mRefreshingType field is null again. The tests cover a
 * ten-row first page with a two-row second page, a tab switch that returns to a fresh first page,
 * retried failed pages, and the empty state.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ClassNotice;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class NoticeTest extends ServerTest {

    /** Signed in as 张伟 (current child in 小一班), opened as the posts tab's notice button does. */
    private static Notice openNotice() {
        signIn("zhangwei", "zw123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notice.class);
        intent.putExtra("classIds", "101");
        return Robolectric.buildActivity(Notice.class, intent).setup().get();
    }

    /**
     * Looks the tab up by child index, so the pager must already have created that page.
     */
    private static PullToProcessStateListView tab(Notice notice, int position) {
        ViewPager pager = notice.findViewById(R.id.vp_notice);
        // Each tab page has its own lv_notice list, so the lookup starts from that page's view and
        // not from the activity.
        return pager.getChildAt(position).findViewById(R.id.lv_notice);
    }

    private static ListAdapter rows(PullToProcessStateListView list) {
        // This is null until the tab's first reply has bound an adapter, which is why the waits
        // check for null first.
        return list.getRefreshableView().getAdapter();
    }

    /** The rows' contents, each once: as many as rows when none repeats. */
    private static Set<String> contents(PullToProcessStateListView list) {
        Set<String> set = new HashSet<String>();
        // Every item is cast to ClassNotice.DataEntity. A repeated row collapses in the set, so 12
        // rows with one repeat would give a size of 11.
        for (int i = 0; i < rows(list).getCount(); i++) {
            set.add(((ClassNotice.DataEntity) rows(list).getItem(i)).getContent());
        }
        return set;
    }

    /** What the list does when the user scrolls to its last row. */
    private static void pullUp(PullToProcessStateListView list) throws Exception {
        // The method is looked up on PullToRefreshBase, where it is declared, and made accessible
        // because it is not public.
        Method reachEnd = PullToRefreshBase.class.getDeclaredMethod("onReachEnd");
        reachEnd.setAccessible(true);
        reachEnd.invoke(list);
    }

    @Test
    public void showsBothTabsPagedWithNoRepeatsAfterSwitchingBack() throws Exception {
        Notice notice = openNotice();
        PullToProcessStateListView classTab = tab(notice, 0);
        // Ten rows make up the first page of the stub data.
        waitFor(() -> rows(classTab) != null && rows(classTab).getCount() == 10);
        ListView listView = classTab.getRefreshableView();
        View first = rows(classTab).getView(0, null, listView);
        assertEquals("小一班", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2026-11-21 09:00:00", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());

        pullUp(classTab);
        // The second page brings the total to 12. The size check on the next line shows those two
        // rows repeat none of the first ten.
        waitFor(() -> rows(classTab).getCount() == 12);
        assertEquals(12, contents(classTab).size());
        // a page past the end adds nothing
        pullUp(classTab);
        // A page past the end leaves the count unchanged, so there is no count to wait on. The
        // wait is instead for the list to be visible and the load flag cleared.
        waitFor(() -> classTab.getRefreshableView().getVisibility() == View.VISIBLE && !isLoading(classTab));
        assertEquals(12, rows(classTab).getCount());

        ((ViewPager) notice.findViewById(R.id.vp_notice)).setCurrentItem(1);
        PullToProcessStateListView schoolTab = tab(notice, 1);
        waitFor(() -> rows(schoolTab) != null && rows(schoolTab).getCount() == 3);
        View school = rows(schoolTab).getView(0, null, schoolTab.getRefreshableView());
        assertEquals("王丽", ((TextView) school.findViewById(R.id.tv_name)).getText().toString());

        ((ViewPager) notice.findViewById(R.id.vp_notice)).setCurrentItem(0);
        // Returning to tab 0 reloads from page one, so the count drops back to 10 and all ten
        // contents are distinct. Pages loaded earlier are not appended again.
        waitFor(() -> rows(classTab).getCount() == 10);
        assertEquals(10, contents(classTab).size());
    }

    private static boolean isLoading(PullToProcessStateListView list) {
        try {
            java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mRefreshingType");
            f.setAccessible(true);
            // A non-null value means a refresh or a load-more is still running.
            return f.get(list) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPullUpRefusedOrCutOffEndsAndTheNextAsksForTheSamePage() throws Exception {
        Notice notice = openNotice();
        PullToProcessStateListView classTab = tab(notice, 0);
        waitFor(() -> rows(classTab) != null && rows(classTab).getCount() == 10);
        // The stub server refuses the next call to this route. The pull-up must still leave its
        // loading state.
        refuseOnce("queryClassTeachNotice_parent_app.kq");
        pullUp(classTab);
        waitFor(() -> !isLoading(classTab));

        // An unreachable local port makes the second pull-up fail on connecting. After the real
        // URL is restored, the third pull-up must still fetch page two, so the count reaches 12
        // and no page is skipped.
        Constants.SERVER = "http://127.0.0.1:1/";
        pullUp(classTab);
        waitFor(() -> !isLoading(classTab));
        Constants.SERVER = server.url();
        pullUp(classTab);
        waitFor(() -> rows(classTab).getCount() == 12);
    }

    @Test
    public void aClassWithNoNoticesShowsTheEmptyState() {
        // Every stored notice is moved to class 102, so class 101 has none.
        server.state.table("notices").getAsJsonArray().forEach(n -> n.getAsJsonObject().addProperty("classId", "102"));
        Notice notice = openNotice();
        PullToProcessStateListView classTab = tab(notice, 0);
        waitFor(() -> rows(classTab) != null);
        assertEquals(0, rows(classTab).getCount());
        // An empty reply leaves no rows and hides the ListView, so the empty state shows in its
        // place.
        assertEquals(View.GONE, classTab.getRefreshableView().getVisibility());
    }
}
