/*
 * Drives the education-resource screen against the test server through Robolectric. The activity
 * fills a four-page ViewPager, and each page is a fragment holding a pull-to-refresh list. The
 * helper list() turns the pager to a page, runs the main looper so the fragment gets its view, and
 * returns the inner ListView. The tests then wait for the server's rows and act on them: clicking
 * rows starts the player or the web screen, a row button queues a download, the activity is
 * recreated, and pull-up and pull-down page through the rows, once against an unreachable server.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.MaterialResBean;
import com.syvonex.wisdomforparents.ui.adapter.EduBaseFmListAdapter;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.syvonex.wisdomforparents.youku.PlayerActivity;
import com.youku.service.download.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class EduResourceTest extends ServerTest {

    /**
     * setCurrentItem only queues the page change. Idling the main looper lets the pager attach the
     * fragment, so getView() below is not null. instantiateItem is used only to reach the fragment
     * at that position after the pager has shown it.
     */
    private static ListView list(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fm = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return ((PullToProcessStateListView) fm.getView().findViewById(R.id.id_pull_to_process_list_view))
                .getRefreshableView();
    }

    @Test
    public void categoriesListResourcesAndAWebsiteOpensWithItsAddress() {
        signIn("zhangwei", "zw123456");
        EduResource activity = Robolectric.setupActivity(EduResource.class);
        ViewPager pager = activity.findViewById(R.id.id_educate_res_pager);
        // The pager's adapter is set only after the categories arrive, so the test waits for it to
        // exist and hold four pages. Index 2 is the website category used further down.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("网站资源", pager.getAdapter().getPageTitle(2));

        ListView videos = list(pager, 0);
        waitFor(() -> videos.getAdapter().getCount() == 3);
        // Clicking position 0 plays the first video, so the started intent carries that row's vid
        // and resourceId as extras.
        videos.performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("XTEACH0001", play.getStringExtra("vid"));
        assertEquals("9001", play.getStringExtra("resourceId"));
        // the row's button downloads the video under its title
        shadowOf(videos).populateItems();
        videos.getChildAt(1).findViewById(R.id.edu_list_downlaod_btn).performClick();
        // iterator().next() reads whichever entry the downloading map holds first. The check is
        // meaningful only while this click is the one download queued so far.
        assertEquals("刷牙歌", DownloadManager.getInstance().getDownloadingData().values().iterator().next().title);

        ListView sites = list(pager, 2);
        waitFor(() -> sites.getAdapter().getCount() == 1);
        sites.performItemClick(null, 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), web.getComponent().getClassName());
        // The extra is the server base URL joined with the site's relative path, so the row's
        // stored link is relative.
        assertEquals(server.url() + "teach/site-safety.html", web.getStringExtra("link"));
        // Setting the web screen up from exactly this intent checks that these extras are enough
        // to open it.
        Robolectric.buildActivity(LinkActivity.class, web).setup();

        activity.findViewById(R.id.id_right_img_btn).performClick();
        assertEquals(DownloadManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // an adapter made without a category draws its rows too
        List<MaterialResBean> beans = new ArrayList<>();
        beans.add(new MaterialResBean());
        // The third constructor argument is the category, and getView must still build a row when
        // it is null.
        new EduBaseFmListAdapter(activity, beans, null).getView(0, null, sites);
    }

    @Test
    public void aPageMadeAgainKeepsItsCategory() {
        // The controller is kept so recreate() can be called. This test never signs in.
        ActivityController<EduResource> controller = Robolectric.buildActivity(EduResource.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.id_educate_res_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        ListView videos = list(pager, 0);
        waitFor(() -> videos.getAdapter().getCount() == 3);
        // recreate() destroys and rebuilds the activity, so the old pager and lists are dead.
        // Every view is looked up again and every wait repeated.
        controller.recreate();
        ViewPager again = controller.get().findViewById(R.id.id_educate_res_pager);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 4);
        ListView shown = list(again, 0);
        waitFor(() -> shown.getAdapter().getCount() == 3);
    }

    @Test
    public void pullingUpAppendsTheNextPageAndPullingDownStartsAgain() {
        // The 20 inserted videos join three that already exist in the category. The first page
        // shows 20, and a pull-up adds the remaining 3 for 23.
        for (int i = 0; i < 20; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("resourceId", String.valueOf(9500 + i));
            m.addProperty("dictCode", "yrsp");
            m.addProperty("title", "视频" + i);
            m.addProperty("isVideo", "true");
            server.state.insert("materials", m);
        }
        EduResource activity = Robolectric.setupActivity(EduResource.class);
        ViewPager pager = activity.findViewById(R.id.id_educate_res_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        ListView videos = list(pager, 0);
        waitFor(() -> videos.getAdapter().getCount() == 20);
        // The ListView sits two levels below the PullToProcessStateListView, hence the double
        // getParent().
        PullToProcessStateListView view = (PullToProcessStateListView) videos.getParent().getParent();
        // The listener is a private field read by reflection, so the test calls it directly
        // instead of simulating a drag.
        PullToRefreshBase.OnRefreshListener<ListView> refresh = ReflectionHelpers.getField(view, "mOnRefreshListener");
        refresh.onPullUpToRefresh(view, PullToRefreshBase.PullType.PullUp);
        waitFor(() -> videos.getAdapter().getCount() == 23);
        // Pull-down reloads from the first page, so the count drops from 23 back to 20.
        refresh.onPullDownToRefresh(view, PullToRefreshBase.PullType.PullDown);
        waitFor(() -> videos.getAdapter().getCount() == 20);

        // pulling down while the server can't be reached: the list is told it is empty, then
        // the time-out view shows
        Constants.SERVER = "http://127.0.0.1:1/";
        refresh.onPullDownToRefresh(view, PullToRefreshBase.PullType.PullDown);
        // The count is checked right after the call without idling, so the list is emptied before
        // the failing request returns.
        assertEquals(0, videos.getCount());
        waitFor(() -> view.getTimeoutProcessView().getVisibility() == View.VISIBLE);
    }
}
