/*
 * Tests for opening course materials online and saving them to external storage. file builds the
 * intent a classroom row sends: filePath is relative to Constants.SERVER, and code names the type
 * folder under wisdom/. assertSaved compares the saved copy byte for byte with the stub server's
 * file. Pictures and audio are saved through DownloadService's manager, which keys each download
 * by the MD5 of its full URL, and reopening the same intent must find the saved file. Documents
 * are refused online, a missing file turns the button into a retry without keeping an entry, and
 * the download manager screen shows one row for each kind downloaded.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.download.DownloadManager;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.download.DownloadService;
import com.syvonex.wisdomforparents.utills.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class OnlineDownloadTest extends ServerTest {

    /** The intent a parent-classroom row opens a file with. */
    private static Intent file(Class<?> screen, String filePath, String title, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("filePath", filePath);
        intent.putExtra("title", title);
        // The resourceId is fixed for every material, and the file path also serves as the
        // thumbnail path.
        intent.putExtra("resourceId", "9102");
        intent.putExtra("thumbnailPath", filePath);
        intent.putExtra("code", code);
        return intent;
    }

    private static void assertSaved(String served, String code) throws Exception {
        // The expected location is wisdom/<code>/<last path segment>. For example,
        // "teach/picture-bear.png" with "tupian" gives wisdom/tupian/picture-bear.png.
        File saved = new File(Environment.getExternalStorageDirectory(),
                "wisdom/" + code + "/" + served.substring(served.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/" + served).toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aPictureIsShownAndSavedThroughTheDownloads() throws Exception {
        Intent intent = file(PictureOnlineActivity.class, "teach/picture-bear.png", "绘本插图：小熊过河", "tupian");
        PictureOnlineActivity activity = Robolectric.buildActivity(PictureOnlineActivity.class, intent).setup().get();
        TextView button = activity.findViewById(R.id.head_more_action);
        assertEquals("下载", button.getText().toString());
        // Waits until the loading indicator is gone and the picture is shown before starting the
        // download.
        waitFor(() -> activity.findViewById(R.id.pb_loading).getVisibility() == android.view.View.GONE);

        click(activity, R.id.head_more_action);
        waitFor(() -> "下载成功".equals(button.getText().toString()));
        // The button is disabled once the download succeeds.
        assertFalse(button.isEnabled());
        assertSaved("teach/picture-bear.png", "tupian");
        DownloadManager downloads = DownloadService.getDownloadManager(activity);
        // The manager entry is looked up by the MD5 of Constants.SERVER plus the relative path,
        // and it must have reached SUCCESS.
        assertEquals(HttpHandler.State.SUCCESS,
                downloads.getDownloadInfo(MD5Utils.Md5(Constants.SERVER + "teach/picture-bear.png")).getState());

        // opened again, the saved file is shown
        PictureOnlineActivity again = Robolectric.buildActivity(PictureOnlineActivity.class, intent).setup().get();
        // A fresh screen for the same intent finds the file already saved and says so on the
        // button.
        assertEquals("已下载", again.<TextView>findViewById(R.id.head_more_action).getText().toString());
    }

    @Test
    public void audioStreamsThenIsSavedAndOpensFromItsFile() throws Exception {
        Intent intent = file(MusicActivity.class, "teach/lullaby.mp3", "摇篮曲", "yinyue");
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        // Opening audio at once starts a player on the server URL, which streams the file before
        // any download.
        Intent stream = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constants.SERVER + "teach/lullaby.mp3", stream.getData().toString());

        click(activity, R.id.head_more_action);
        TextView button = activity.findViewById(R.id.head_more_action);
        waitFor(() -> "打开".equals(button.getText().toString()));
        assertSaved("teach/lullaby.mp3", "yinyue");
        // The toast begins with 保存至, followed by where the file went.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("保存至"));

        // The second tap, now on 打开, opens the local file typed audio/mpeg and does not stream it.
        click(activity, R.id.head_more_action);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/mpeg", open.getType());
        assertEquals("file://" + new File(Environment.getExternalStorageDirectory(), "wisdom/yinyue/lullaby.mp3"),
                open.getData().toString());

        // opened again, it plays the saved file
        MusicActivity again = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        // On a fresh screen the player is started on the saved file's URI, the same one the open
        // button used.
        assertEquals(open.getData(), shadowOf(again).getNextStartedActivity().getData());
    }

    @Test
    public void documentsAreNotShownOnlineAndAMissingFileMayBeRetried() {
        // A .txt file under the wendang code is refused for online viewing with a toast.
        Intent doc = file(MusicActivity.class, "teach/family-guide.txt", "家庭教育手册", "wendang");
        Robolectric.buildActivity(MusicActivity.class, doc).setup();
        assertEquals("暂不支持在线查看,请下载", ShadowToast.getTextOfLatestToast());

        Intent missing = file(MusicActivity.class, "teach/missing.mp3", "不存在", "yinyue");
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class, missing).setup().get();
        click(activity, R.id.head_more_action);
        TextView button = activity.findViewById(R.id.head_more_action);
        // A download of a file the server does not have ends with the button on 重试.
        waitFor(() -> "重试".equals(button.getText().toString()));
        // The failed download leaves no entry in the manager under that URL's key.
        assertNull(DownloadService.getDownloadManager(activity)
                .getDownloadInfo(MD5Utils.Md5(Constants.SERVER + "teach/missing.mp3")));
    }

    @Test
    public void theDownloadManagerListsEachKind() {
        Intent intent = file(PictureOnlineActivity.class, "teach/picture-bear.png", "绘本插图：小熊过河", "tupian");
        PictureOnlineActivity picture = Robolectric.buildActivity(PictureOnlineActivity.class, intent).setup().get();
        click(picture, R.id.head_more_action);
        waitFor(() -> "下载成功".equals(picture.<TextView>findViewById(R.id.head_more_action).getText().toString()));

        // Sets the video download manager's source URL template, with {vid} in it, only for the
        // createDownload call. Clearing it in finally keeps the property from reaching other
        // tests.
        System.setProperty(com.youku.service.download.DownloadManager.SOURCE_PROPERTY,
                Constants.SERVER + "teach/youku/{vid}.mp4");
        try {
            com.youku.service.download.DownloadManager.getInstance().createDownload("XTEACH0001", "小兔子乖乖", null);
        } finally {
            System.clearProperty(com.youku.service.download.DownloadManager.SOURCE_PROPERTY);
        }
        // Polls until the video with that id is listed as downloaded.
        waitFor(() -> com.youku.service.download.DownloadManager.getInstance().getDownloadedVideo("XTEACH0001") != null);

        DownloadManagerActivity activity = Robolectric.setupActivity(DownloadManagerActivity.class);
        List<DownloadManagerPager> pagers = ReflectionHelpers.getField(activity, "mDownloadManagerPagersList");
        ViewPager viewPager = activity.findViewById(R.id.dm_viewpager);
        // There is one list per pager page. Only the video page (0) and the picture page (2) each
        // hold one row, and the other two are empty.
        int[] expected = {1, 0, 1, 0};
        for (int i = 0; i < 4; i++) {
            viewPager.setCurrentItem(i);
            ListView list = pagers.get(i).mRootView.findViewById(R.id.lv_download);
            assertEquals(expected[i], list.getAdapter().getCount());
        }
        // the picture row opens the picture screen, which finds the file saved
        ListView pictures = pagers.get(2).mRootView.findViewById(R.id.lv_download);
        // Tapping the picture row starts the picture screen. Built from that intent, the screen
        // reports the file as already downloaded.
        pictures.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        PictureOnlineActivity again = Robolectric.buildActivity(PictureOnlineActivity.class, open).setup().get();
        assertEquals("已下载", again.<TextView>findViewById(R.id.head_more_action).getText().toString());
    }

}
