/*
 * Tests for the parenting classroom screen. Its ViewPager has four tabs, and each tab is a
 * ParentPager with its own pull-to-refresh list of materials from the stub server. open starts the
 * activity and waits for the pager's adapter. page switches tabs, idles the main looper, and takes
 * the list from the private mParentPagers field. tap clicks a row and returns the intent the
 * activity started, so each material is checked by the screen it opens and the extras it carries.
 * Other tests cover returning to a tab without duplicates, refused or cut-off pull-ups that retry
 * the same page, and an empty refresh.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.pager.ParentPager;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.syvonex.wisdomforparents.youku.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class ParentingActivityTest extends ServerTest {

    /**
     * Set by open and used by page and tap, so every test must call open first.
     */
    private ParentingActivity mActivity;
    private ViewPager mPager;

    private PullToProcessStateListView open() {
        mActivity = Robolectric.setupActivity(ParentingActivity.class);
        mPager = mActivity.findViewById(R.id.vp_parent);
        waitFor(() -> mPager.getAdapter() != null);
        return page(0);
    }

    private PullToProcessStateListView page(int i) {
        mPager.setCurrentItem(i);
        // Idling runs the work that setCurrentItem posted before the page's list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ParentPager> pagers = ReflectionHelpers.getField(mActivity, "mParentPagers");
        return pagers.get(i).mRootView.findViewById(R.id.lv_parent_classroom);
    }

    /** The screen a tap on the row opens, and with what. */
    private Intent tap(PullToProcessStateListView view, int row) {
        ListView list = view.getRefreshableView();
        // The row must exist before performItemClick is called, so this waits for the tab's first
        // page to arrive.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        list.performItemClick(null, row, row);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void materialsOpenByTheirType() {
        signIn("zhangwei", "zw123456");
        PullToProcessStateListView reading = open();
        assertEquals("亲子阅读 育儿音频 家教文档 亲子视频", mPager.getAdapter().getPageTitle(0) + " "
                + mPager.getAdapter().getPageTitle(1) + " " + mPager.getAdapter().getPageTitle(2) + " "
                + mPager.getAdapter().getPageTitle(3));

        // The stub data orders the reading tab as a link, then a picture, then a picture with an
        // upper-case extension.
        Intent link = tap(reading, 0);
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        // A link is passed on as an absolute URL on the server, while a picture's filePath stays
        // relative.
        assertEquals(server.url() + "teach/reading-guide.html", link.getStringExtra("link"));
        Intent picture = tap(reading, 1);
        assertEquals(PictureOnlineActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("teach/picture-bear.png", picture.getStringExtra("filePath"));
        // an upper-case extension opens too
        assertEquals(PictureOnlineActivity.class.getName(), tap(reading, 2).getComponent().getClassName());

        Intent audio = tap(page(1), 0);
        assertEquals(MusicActivity.class.getName(), audio.getComponent().getClassName());
        // The code extra picks the storage folder: yinyue for audio and wendang for documents.
        assertEquals("yinyue", audio.getStringExtra("code"));
        assertEquals("wendang", tap(page(2), 0).getStringExtra("code"));
        Intent video = tap(page(3), 0);
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        // A video opens the player with the material's vid.
        assertEquals("XTEACH0101", video.getStringExtra("vid"));

        mActivity.findViewById(R.id.head_search_action).performClick();
        assertEquals(EduResource.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Nine more pictures in 亲子阅读: twelve rows, two pages. */
    private static void morePictures() {
        for (int i = 0; i < 9; i++) {
            JsonObject m = new JsonObject();
            // Ids start at 9600 and each row is type 1 with a png path under qzyd. With the three
            // stored materials this gives 12 rows: a page of 10 and a page of 2.
            m.addProperty("resourceId", String.valueOf(9600 + i));
            m.addProperty("dictCode", "qzyd");
            m.addProperty("title", "图片" + i);
            m.addProperty("filePath", "teach/picture-bear.png");
            m.addProperty("type", 1);
            server.state.insert("materials", m);
        }
    }

    @Test
    public void comingBackToATabAfterPagingGivesNoDuplicates() {
        morePictures();
        PullToProcessStateListView reading = open();
        ListView list = reading.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Calls the list's refresh listener directly, the same load a pull-up starts.
        PullToRefreshBase.OnRefreshListener<ListView> refresh = ReflectionHelpers.getField(reading, "mOnRefreshListener");
        refresh.onPullUpToRefresh(reading, PullToRefreshBase.PullType.PullUp);
        waitFor(() -> list.getAdapter().getCount() == 12);

        page(1);
        page(0);
        // Returning to tab 0 reloads page one, so the count drops back to 10.
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Idling again and asserting makes sure no stale second page is appended after the reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void aPullUpRefusedOrCutOffEndsAndTheNextAsksForTheSamePage() {
        morePictures();
        PullToProcessStateListView reading = open();
        ListView list = reading.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // The first pull-up is refused and the second is cut off by the unreachable address.
        // Neither may advance the page number, so the third still brings rows 11 and 12.
        refuseOnce("queryResourceMaterialSchool_app.kq");
        pullUp(reading);

        Constants.SERVER = "http://127.0.0.1:1/";
        pullUp(reading);
        Constants.SERVER = server.url();
        pullUp(reading);
        // pullUp waits for each load to end, so the count is final here without another wait.
        assertEquals(12, list.getAdapter().getCount());
    }

    /** What the list does when the user scrolls to its last row; waits until the load has ended. */
    private static void pullUp(PullToProcessStateListView list) {
        ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, list, "onReachEnd");
        // A null mRefreshingType means no load is running.
        waitFor(() -> ReflectionHelpers.getField(list, "mRefreshingType") == null);
    }

    @Test
    public void anEmptyRefreshSaysThereIsNoMore() {
        // Deletes every jjwd material, so the documents tab on page 2 has nothing to load.
        server.state.delete("materials", "dictCode", "jjwd");
        open();
        PullToProcessStateListView docs = page(2);
        waitFor(() -> docs.getRefreshableView().getAdapter() != null);
        PullToRefreshBase.OnRefreshListener<ListView> refresh = ReflectionHelpers.getField(docs, "mOnRefreshListener");
        refresh.onPullDownToRefresh(docs, PullToRefreshBase.PullType.PullDown);
        // A pull-down that returns no rows shows the 没有更多数据 toast.
        waitForToast("没有更多数据");
    }
}
