/*
 * Runs PlayerActivity and EduDownloadManager against the server. Each test builds the player from
 * an intent carrying a vid and a resourceId and waits for the YoukuPlayer in full_holder to get a
 * video id. It then checks what plays, the related-video list, downloads made through
 * DownloadManager.getInstance(), and the toast for an unknown resource. A system property, set
 * before and cleared after every test, gives DownloadManager the address pattern, in which {vid}
 * stands for the video id. One test clears it so the download fails, then sets it again so the
 * download can finish.
 */
package com.syvonex.wisdomforparents.youku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.ui.activity.EduDownloadManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

public class PlayerActivityTest extends ServerTest {

    @Before
    public void videoSource() {
        // where the Youku stand-in fetches a video by its id: the stub server's placeholder files
        System.setProperty(DownloadManager.SOURCE_PROPERTY, server.url() + "teach/youku/{vid}.mp4");
    }

    @After
    public void noVideoSource() {
        // System properties are shared by the whole JVM. Clearing this one here keeps a test's
        // address, including one a test sets again itself, out of the next test.
        System.clearProperty(DownloadManager.SOURCE_PROPERTY);
    }

    /** The intent a 幼儿视频 row opens the player with. */
    private static Intent resource(String vid, String resourceId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("resourceId", resourceId);
        intent.putExtra("title", title);
        intent.putExtra("introduction", "经典儿歌动画");
        return intent;
    }

    /**
     * Returns only once the view holds a player that has been given a video id, because callers
     * read getVideoId() right after.
     */
    private static YoukuPlayer player(PlayerActivity activity) {
        YoukuPlayerView view = activity.findViewById(R.id.full_holder);
        waitFor(() -> view.getPlayer() != null && view.getPlayer().getVideoId() != null);
        return view.getPlayer();
    }

    @Test
    public void playsTheResourceVideoIdAndListsTheRelatedVideos() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                resource("XTEACH0001", "9001", "小兔子乖乖")).setup();
        PlayerActivity activity = controller.get();
        YoukuPlayer player = player(activity);
        assertEquals("XTEACH0001", player.getVideoId());
        // The video plays by its id from the server, not from a local file.
        assertFalse(player.isLocal());
        ListView related = activity.findViewById(R.id.id_youku_avi_listview);
        // Resource 9001 gives two related videos.
        waitFor(() -> related.getAdapter().getCount() == 2);

        // Position 1 of the related list is XTEACH0003; the row's position doubles as its id.
        related.performItemClick(null, 1, 1);
        assertEquals("XTEACH0003", player.getVideoId());
        // the download takes the related video being watched
        click(activity, R.id.id_youku_download_start);
        waitFor(() -> DownloadManager.getInstance().getDownloadedVideo("XTEACH0003") != null);
        // The record takes the title of the related video, not the 小兔子乖乖 title from the intent.
        assertEquals("认识颜色", DownloadManager.getInstance().getDownloadedVideo("XTEACH0003").title);

        // A new intent reaches the running activity. The same player object, fetched before, now
        // reports the new id, so the activity reuses its player.
        controller.newIntent(resource("XTEACH0002", "9002", "刷牙歌"));
        assertEquals("XTEACH0002", player.getVideoId());
    }

    @Test
    public void anUnknownResourceSaysTheQueryFailed() {
        // Resource id 1 matches nothing on the server, so a failed-query toast comes.
        Robolectric.buildActivity(PlayerActivity.class, resource("XTEACH0001", "1", "?")).setup();
        waitForToast("查询失败");
    }

    @Test
    public void aDownloadedVideoIsListedAndPlaysFromItsFile() throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                resource("XTEACH0002", "9002", "刷牙歌")).setup().get();
        player(activity);
        click(activity, R.id.id_youku_download_start);
        DownloadManager youku = DownloadManager.getInstance();
        waitFor(() -> youku.getDownloadedVideo("XTEACH0002") != null);
        DownloadInfo info = youku.getDownloadedVideo("XTEACH0002");
        assertEquals("刷牙歌", info.title);
        // The saved file must equal, byte for byte, the server's file for that id, read from a
        // path relative to the working folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/teach/youku/XTEACH0002.mp4").toPath()),
                Files.readAllBytes(new File(info.savePath).toPath()));

        EduDownloadManager manager = Robolectric.setupActivity(EduDownloadManager.class);
        ListView list = manager.findViewById(R.id.id_edu_download_list);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems() makes the list create its row views, which getChildAt(0) then reads.
        shadowOf(list).populateItems();
        // For a finished download this button starts PlayerActivity, which the test checks through
        // the next started intent.
        list.getChildAt(0).findViewById(R.id.id_pause_restart_imagebtn).performClick();
        Intent play = shadowOf(manager).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());

        PlayerActivity fromFile = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        YoukuPlayer local = player(fromFile);
        assertTrue(local.isLocal());
        assertEquals("XTEACH0002", local.getVideoId());
        // The player plays the file at the record's savePath.
        assertEquals(info.savePath, local.getLocalPath());
        // downloading the video watched from its file adds no record
        click(fromFile, R.id.id_youku_download_start);
        // getDownloadingData() holds records under way. It stays empty, so replaying from the file
        // started no new download.
        assertTrue(youku.getDownloadingData().isEmpty());
    }

    @Test
    public void withoutAVideoAddressTheDownloadFailsPlainlyAndCanBeStartedAgain() {
        // With no address pattern, the download has nowhere to fetch the video from.
        System.clearProperty(DownloadManager.SOURCE_PROPERTY);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                resource("XTEACH0003", "9003", "认识颜色")).setup().get();
        player(activity);
        click(activity, R.id.id_youku_download_start);
        // Takes the only record under way from the downloading map.
        DownloadInfo info = DownloadManager.getInstance().getDownloadingData().values().iterator().next();
        assertEquals(DownloadInfo.STATE_EXCEPTION, info.state);
        // The failed download leaves no file at its save path.
        assertFalse(new File(info.savePath).exists());

        // in the download list: paused, then started again once the video can be had
        EduDownloadManager manager = Robolectric.setupActivity(EduDownloadManager.class);
        ListView list = manager.findViewById(R.id.id_edu_download_list);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.id_pause_restart_imagebtn).performClick();
        // A click on the failed record puts it into the pause state.
        assertEquals(DownloadInfo.STATE_PAUSE, info.state);
        // The address is set again before the restart, so the second click can fetch the file.
        System.setProperty(DownloadManager.SOURCE_PROPERTY, server.url() + "teach/youku/{vid}.mp4");
        waitFor(() -> list.getChildAt(0) != null);
        list.getChildAt(0).findViewById(R.id.id_pause_restart_imagebtn).performClick();
        // The restarted download reaches STATE_FINISH and leaves a file at savePath.
        waitFor(() -> info.state == DownloadInfo.STATE_FINISH);
        assertTrue(new File(info.savePath).isFile());
    }
}
