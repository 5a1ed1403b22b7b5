/*
 * End-to-end tests of publishing a post from the three feeds that open the publish screen. start
 * taps the opener's button and builds the publish activity from the intent it started for a
 * result. pick answers the screen's ACTION_GET_CONTENT with temporary copies of stub pictures as
 * ClipData. publish types text, adds two pictures, taps publish and hands the result back to the
 * opener, whose feed should then show the new post first. assertStoredWithPictures checks that the
 * stub server stored the post with the right type and user and serves the second picture byte for
 * byte. Two further tests cover an empty post and posting to picked classes.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ClassDynamic;
import com.syvonex.wisdomforparents.model.bean.Userinfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PublishDynamicFmActivityTest extends PostsTest {

    /**
     * Both pictures come from the stub server's file tree, so the stored upload can be compared
     * with the same bytes.
     */
    private static final Path PIC1 = Paths.get("stubs/server/files/posts/pic1.png");
    private static final Path PIC2 = Paths.get("stubs/server/files/posts/pic2.png");

    /** The publish screen its opener starts with a tap on openerButton. */
    private static PublishDynamicFmActivity start(Activity opener, int openerButton, ShadowActivity.IntentForResult[] started) {
        click(opener, openerButton);
        // started is a one-element array that carries the started intent back beside the activity,
        // because publish later needs it to deliver the result to the opener.
        started[0] = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(PublishDynamicFmActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishDynamicFmActivity.class, started[0].intent).setup().get();
    }

    /** Picks pictures as the system picker hands them back: files. */
    private static void pick(PublishDynamicFmActivity publish, Path... pictures) throws Exception {
        GridView grid = (GridView) publish.findViewById(R.id.gv_pictures);
        // The grid's last cell is the add button, which is why two pictures give a count of 3.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        ClipData clip = null;
        for (Path picture : pictures) {
            // Temporary copies give the screen real files behind file URIs, and they are removed
            // when the JVM exits.
            File file = File.createTempFile("picked", ".png");
            file.deleteOnExit();
            Files.copy(picture, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            // The first picture creates the ClipData with a png type, and later pictures are added
            // as further items.
            if (clip == null) {
                clip = new ClipData("pictures", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Delivers RESULT_OK with the clip, as a multi-select picker would.
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    /** Writes text, adds the two pictures, publishes and hands the result back to the opener. */
    private static void publish(Activity opener, PublishDynamicFmActivity publish,
                                ShadowActivity.IntentForResult started, String text) throws Exception {
        type(publish, R.id.et_content, text);
        pick(publish, PIC1, PIC2);
        assertEquals(3, ((GridView) publish.findViewById(R.id.gv_pictures)).getAdapter().getCount());
        click(publish, R.id.tv_publish);
        waitFor(publish::isFinishing);
        // The publish screen finishes with result code 0 and the class 101 extra.
        assertEquals(0, shadowOf(publish).getResultCode());
        assertEquals("101", shadowOf(publish).getResultIntent().getStringExtra("class"));
        // Forwards the publish result to the opener. Callers then wait for the feed to grow to
        // three rows.
        shadowOf(opener).receiveResult(started.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
    }

    /** The newest post of the type, with its two pictures served as they were picked. */
    private static void assertStoredWithPictures(String type, String text) throws Exception {
        JsonObject stored = null;
        // The loop keeps the last post with that content.
        for (JsonObject p : server.state.where("posts", "content", text)) {
            stored = p;
        }
        assertEquals(type, stored.get("type").getAsString());
        assertEquals("4001", stored.get("userId").getAsString());
        assertEquals(2, stored.getAsJsonArray("imgList").size());
        // Index 1 is the second picture. Fetching it over HTTP and comparing it with PIC2 checks
        // both the upload and the serving.
        String path = stored.getAsJsonArray("imgList").get(1).getAsJsonObject().get("imgPath").getAsString();
        try (InputStream in = new URL(Constants.SERVER + path).openStream()) {
            assertArrayEquals(Files.readAllBytes(PIC2), in.readAllBytes());
        }
    }

    @Test
    public void publishesToTheFamilyRecord() throws Exception {
        signIn("zhangwei", "zw123456");
        LifeRecordActivity feed = LifeRecordActivityTest.open();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PublishDynamicFmActivity publish = start(feed, R.id.head_search_action, started);

        publish(feed, publish, started[0], "今天去公园放风筝[表情8]");
        waitFor(() -> rows(feed) == 3);
        assertEquals("今天去公园放风筝[表情8]", text(row(feed, 0), R.id.tv_massage));
        // Posts to the family record are stored as type 4.
        assertStoredWithPictures("4", "今天去公园放风筝[表情8]");
    }

    @Test
    public void publishesToTheShowShowSpace() throws Exception {
        signIn("zhangwei", "zw123456");
        ShowShowSpaceActivity feed = Robolectric.buildActivity(ShowShowSpaceActivity.class).setup().get();
        waitFor(() -> rows(feed) == 2);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PublishDynamicFmActivity publish = start(feed, R.id.head_search_action, started);
        // This feed's publish screen asks for a class name, which comes from
        // SelectClassNameActivity's result.
        click(publish, R.id.ll_select_class_name);
        ShadowActivity.IntentForResult select = shadowOf(publish).getNextStartedActivityForResult();
        SelectClassNameActivity picker = Robolectric.buildActivity(SelectClassNameActivity.class, select.intent).setup().get();
        SelectClassNameActivityTest.pickClayFigures(picker);
        click(picker, R.id.fl_submit);
        shadowOf(publish).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The chosen name shows on the publish screen before anything is sent.
        assertEquals("艺术创想 第一期 泥塑小人", text(publish.getWindow().getDecorView(), R.id.tv_class_name));

        publish(feed, publish, started[0], "小明画的全家福");
        waitFor(() -> rows(feed) == 3);
        assertEquals("小明画的全家福", text(row(feed, 0), R.id.tv_massage));
        // The feed row shows that class name as the post's type line.
        assertEquals("艺术创想 第一期 泥塑小人", text(row(feed, 0), R.id.tv_type));
        // Posts to this space are stored as type 5.
        assertStoredWithPictures("5", "小明画的全家福");
    }

    @Test
    public void publishesToTheClassFeed() throws Exception {
        signIn("zhangwei", "zw123456");
        MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class, new Intent()
                .setClassName("com.syvonex.wisdomforparents", MyDynamicActivity.class.getName())
                .putExtra("query_type", "1").putExtra("user_id", "4001").putExtra("imghead", "")
                .putExtra("name", "张伟").putExtra("class_data", "小一班")).setup().get();
        waitFor(() -> rows(mine) == 2);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PublishDynamicFmActivity publish = start(mine, R.id.head_search_action, started);

        publish(mine, publish, started[0], "班级运动会");
        waitFor(() -> rows(mine) == 3);
        assertStoredWithPictures("0", "班级运动会");
        // Queries the class feed directly for class 101: page 1, size 15, type 0. The new post
        // must come first with both pictures.
        Map<String, String> params = new HashMap<String, String>();
        params.put("classId", "101");
        params.put("pageNum", "1");
        params.put("pageSize", "15");
        params.put("type", "0");
        ClassDynamic feed = call(Constants.QUERY_DYNAMIC, params, ClassDynamic.class);
        assertEquals("班级运动会", feed.data.get(0).content);
        assertEquals(2, feed.data.get(0).imgList.size());
    }

    @Test
    public void anEmptyPostIsRefused() {
        signIn("zhangwei", "zw123456");
        PublishDynamicFmActivity publish = Robolectric.buildActivity(PublishDynamicFmActivity.class, new Intent()
                .setClassName("com.syvonex.wisdomforparents", PublishDynamicFmActivity.class.getName())
                .putExtra("mUserId", "4001").putExtra("type", "0")).setup().get();
        // Whitespace only counts as no content, and no pictures are added.
        type(publish, R.id.et_content, "   ");
        click(publish, R.id.tv_publish);
        waitForToast("请输入内容或添加图片");
        // The refused post leaves the screen open.
        assertFalse(publish.isFinishing());
    }

    @Test
    public void postsToTheClassesPicked() {
        signIn("zhangwei", "zw123456");
        ArrayList<Userinfo.DataEntity.ClassListEntity> classes = new ArrayList<Userinfo.DataEntity.ClassListEntity>();
        classes.add(new Userinfo.DataEntity.ClassListEntity("101", "小一班"));
        classes.add(new Userinfo.DataEntity.ClassListEntity("102", "中二班"));
        PublishDynamicFmActivity publish = Robolectric.buildActivity(PublishDynamicFmActivity.class, new Intent()
                .setClassName("com.syvonex.wisdomforparents", PublishDynamicFmActivity.class.getName())
                .putExtra("mUserId", "4001").putExtra("type", "0").putExtra("class_list", classes)).setup().get();
        type(publish, R.id.et_content, "两个班一起郊游");
        click(publish, R.id.tv_publish);
        // With a class list given, publishing before any class is chosen is refused.
        waitForToast("请选择班级");

        click(publish, R.id.ll_select_class);
        ShadowActivity.IntentForResult select = shadowOf(publish).getNextStartedActivityForResult();
        SelectClassActivity picker = Robolectric.buildActivity(SelectClassActivity.class, select.intent).setup().get();
        LinearLayout rows = (LinearLayout) picker.findViewById(R.id.ll_class);
        assertEquals(2, rows.getChildCount());
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_select)).setChecked(true);
        click(picker, R.id.fl_submit);
        // The class picker finishes with code 3, which is handed back unchanged.
        assertEquals(3, shadowOf(picker).getResultCode());
        shadowOf(publish).receiveResult(select.intent, 3, shadowOf(picker).getResultIntent());
        assertEquals("中二班", text(publish.getWindow().getDecorView(), R.id.tv_class_names));

        click(publish, R.id.tv_publish);
        waitFor(publish::isFinishing);
        assertEquals("102", shadowOf(publish).getResultIntent().getStringExtra("class"));
        JsonObject stored = server.state.find("posts", "content", "两个班一起郊游");
        // Only class 102 is stored, as a one-element array, and the image list stays empty because
        // no pictures were picked.
        assertEquals("[\"102\"]", stored.getAsJsonArray("classIds").toString());
        assertTrue(stored.getAsJsonArray("imgList").isEmpty());
    }
}
