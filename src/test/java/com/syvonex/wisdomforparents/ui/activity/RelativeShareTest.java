/*
 * Drives the relative-sharing screens against the stub server: the relatives list with its unbind
 * mode, the relation picker, the phone-invite form and the screen that shares the generated
 * account. Each test signs in first, because the helpers read the signed-in user and current child
 * from Constants. invite posts straight to the server, so a relative can be seeded without going
 * through the screens. Screens are built with Robolectric, and the tests poll with waitFor until
 * replies land. They then check both the views and the server's stored records through
 * server.state.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.Reply;
import stubserver.StubServer;

/**
 * Uses the shared server and the signIn, call, click, type, waitFor and waitForToast helpers
 * inherited from ServerTest.
 */
public class RelativeShareTest extends ServerTest {

    /** The current parent invites a relative of the current child, as the invite screen posts it. */
    private static Map<?, ?> invite(String dictId, String mobile) {
        Map<String, String> map = new HashMap<String, String>();
        // Reads the signed-in user and the current child, so a signIn must come before any invite.
        map.put("userId", Constants.getLogin().getData().getUserId());
        map.put("dictId", dictId);
        map.put("mobileNum", mobile);
        map.put("stuId", Constants.getmStuListEntity().getStuId());
        // call posts the map to the invitation endpoint and parses the whole reply as a Map. Only
        // its data part is returned, and callers read the generated account and password from it.
        Map<?, ?> reply = call(Constants.RELATIVE_INVATATION, map, Map.class);
        return (Map<?, ?>) reply.get("data");
    }

    private static JsonArray parentsOf(String stuId) {
        // Finds the child record by stuId in the server's stored state, so tests can check a
        // binding change on the server side and not only on screen.
        return server.state.find("children", "stuId", stuId).getAsJsonArray("parentIds");
    }

    private static ListView openList() {
        RelativeShareActivity activity = Robolectric.buildActivity(RelativeShareActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.id_relative_share_grid);
        // The list fills only after the relatives reply arrives. Two rows are the signed-in parent
        // plus the one relative each caller has just invited, so callers must invite exactly once
        // before opening.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void showsTheRelativesWithTheOwnRowMarked() {
        signIn("zhangwei", "zw123456");
        invite("7101", "13700000001");
        ListView list = openList();

        // Row 0 is the signed-in parent's own row and row 1 is the invited relative.
        View own = list.getChildAt(0);
        View mother = list.getChildAt(1);
        assertEquals("爸爸", text(own, R.id.share_item_type_1_relation).getText().toString());
        assertEquals(View.VISIBLE, text(own, R.id.share_item_type_1_name).getVisibility());
        assertEquals("妈妈", text(mother, R.id.share_item_type_1_relation).getText().toString());
        assertEquals("13700000001", text(mother, R.id.share_item_type_1_tel).getText().toString());
        // The name field acts as the own-row mark, shown only on the signed-in parent's row.
        assertEquals(View.INVISIBLE, text(mother, R.id.share_item_type_1_name).getVisibility());

        // the own row recycled for the relative's loses the mark
        View recycled = list.getAdapter().getView(1, own, list);
        assertEquals(View.INVISIBLE, text(recycled, R.id.share_item_type_1_name).getVisibility());
    }

    @Test
    public void unbindsTheChosenRelative() {
        signIn("zhangwei", "zw123456");
        invite("7103", "13700000002");
        // The invite creates a parent record whose username is the invited phone number, so its
        // parentId is looked up there after the invite.
        String grandma = server.state.find("parents", "username", "13700000002").get("parentId").getAsString();
        ListView list = openList();
        RelativeShareActivity activity = (RelativeShareActivity) list.getContext();
        View action = activity.findViewById(R.id.id_action_unbund_btn);

        // The right title button turns on unbind mode, which shows the action button disabled
        // until a row is chosen.
        click(activity, R.id.id_right_img_btn);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertFalse(action.isEnabled());
        // The own row's switch stays hidden, so the signed-in parent cannot choose itself.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.id_unbund_switch_btn).getVisibility());
        list.getChildAt(1).findViewById(R.id.id_unbund_switch_btn).performClick();
        assertTrue(action.isEnabled());
        click(activity, R.id.id_action_unbund_btn);
        // The unbind request is sent only after the confirm dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        waitForToast("解绑成功");
        // After success the list reloads without the removed relative, leaving only the own row.
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(parentsOf("6001").contains(new JsonPrimitive(grandma)));
        // Success also leaves unbind mode: the title button reads 解绑 again and the action button
        // hides.
        assertEquals("解绑", ((TextView) activity.findViewById(R.id.id_right_img_btn)).getText().toString());
        assertEquals(View.INVISIBLE, action.getVisibility());
    }

    @Test
    public void anEmptyListAfterUnbindingLeavesNoRows() {
        signIn("zhangwei", "zw123456");
        invite("7103", "13700000002");
        ListView list = openList();
        RelativeShareActivity activity = (RelativeShareActivity) list.getContext();
        click(activity, R.id.id_right_img_btn);
        list.getChildAt(1).findViewById(R.id.id_unbund_switch_btn).performClick();
        // the server answers the reload with no relatives at all
        server.route("queryFamilyInvit_app.kq", r -> {
            JsonObject data = new JsonObject();
            data.add("familyInvitList", new JsonArray());
            return Reply.ok(data);
        });
        // The route is replaced after the first load and before confirming, so only the reload
        // that follows the unbind sees the empty list.
        click(activity, R.id.id_action_unbund_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        waitForToast("解绑成功");
        // The adapter count must reach zero, so an empty reply clears the old rows instead of
        // leaving them in place.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void theMainGuardianCannotBeUnbound() {
        signIn("zhangwei", "zw123456");
        // The invite reply carries the generated password, which lets the test sign in as the
        // invited relative.
        String password = (String) invite("7104", "13700000003").get("password");
        signIn("13700000003", password);
        // The relative's current child is the same child, so the list shows that family from the
        // relative's side.
        assertEquals("6001", Constants.getmStuListEntity().getStuId());
        ListView list = openList();
        RelativeShareActivity activity = (RelativeShareActivity) list.getContext();

        click(activity, R.id.id_right_img_btn);
        // Choosing row 0 and confirming must be refused with the main-guardian toast, and the
        // guardian's id must stay in the child's parentIds.
        list.getChildAt(0).findViewById(R.id.id_unbund_switch_btn).performClick();
        click(activity, R.id.id_action_unbund_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        waitForToast("不能解绑宝宝的主监护人");
        assertTrue(parentsOf("6001").contains(new JsonPrimitive("3001")));
    }

    @Test
    public void picksTheRelationFromTheListOrByHand() {
        signIn("zhangwei", "zw123456");
        SelectShareActivity activity = Robolectric.buildActivity(SelectShareActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.id_select_share_recycler);
        // Six relation tiles are expected once the relation list reply has been bound.
        waitFor(() -> grid.getChildCount() == 6);

        // Tapping a listed tile starts the result screen with that tile's relation and dictId, and
        // customRelative set to false.
        grid.getChildAt(3).findViewById(R.id.share_item_type_1_rl).performClick();
        Intent picked = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareSelectResultActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals("奶奶", picked.getStringExtra("relative"));
        assertEquals("7103", picked.getStringExtra("dictId"));
        assertFalse(picked.getBooleanExtra("customRelative", true));

        // The other-relation button opens a dialog for a typed relation. Confirming it while empty
        // shows a toast and keeps the dialog open.
        click(activity, R.id.id_other_relation_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("没有你输入的称谓，不妨试试其他亲属", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_relation_et)).setText("舅舅");
        dialog.findViewById(R.id.confirm).performClick();
        // After a relation is typed, confirming closes the dialog and starts the result screen
        // with customRelative set to true.
        Intent typed = shadowOf(activity).getNextStartedActivity();
        assertEquals("舅舅", typed.getStringExtra("relative"));
        assertTrue(typed.getBooleanExtra("customRelative", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyOrNonJsonRelationListKeepsTheScreen() {
        signIn("zhangwei", "zw123456");
        // An empty text body and an HTML error page must both leave the picker empty.
        for (StubServer.Raw body : new StubServer.Raw[]{
                new StubServer.Raw("text/plain", new byte[0]), StubServer.Raw.html("<html>服务器错误</html>")}) {
            server.route("queryMaterialClassList_app.kq", r -> body);
            boolean[] done = {false};
            // The flag is set when the request tagged selectShare finishes, whether it succeeded
            // or failed. With |=, it stays true once set, so the wait knows the reply was handled.
            RequestQueue.RequestFinishedListener<Object> finished = request -> done[0] |= "selectShare".equals(request.getTag());
            VolleyManager.getInstance().mRequestQueue.addRequestFinishedListener(finished);
            SelectShareActivity activity = Robolectric.buildActivity(SelectShareActivity.class).setup().get();
            waitFor(() -> done[0]);
            // Removing the listener keeps this iteration's flag from being set by the next
            // iteration's request.
            VolleyManager.getInstance().mRequestQueue.removeRequestFinishedListener(finished);
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.id_select_share_recycler)).getAdapter().getItemCount());
        }
    }

    private static ShareSelectResultActivity openInvite(String relative, String dictId, boolean custom) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShareSelectResultActivity.class);
        intent.putExtra("customRelative", custom);
        intent.putExtra("relative", relative);
        // A typed relation has no dictId, so none is put and the screen gets only the relation and
        // the custom flag.
        if (dictId != null) {
            intent.putExtra("dictId", dictId);
        }
        return Robolectric.buildActivity(ShareSelectResultActivity.class, intent).setup().get();
    }

    @Test
    public void invitesARelativeByPhone() {
        signIn("zhangwei", "zw123456");
        ShareSelectResultActivity activity = openInvite("奶奶", "7103", false);
        // The tip joins the current child's name with the relation passed in.
        assertEquals("被邀请人：张小明奶奶",
                ((TextView) activity.findViewById(R.id.id_select_share_tip_tv)).getText().toString());
        type(activity, R.id.id_select_share_tel_et, "14812345678");
        click(activity, R.id.id_select_share_btn);
        // A number that fails the screen's format check only shows a toast, and nothing is sent.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.id_select_share_tel_et, "13700000005");
        click(activity, R.id.id_select_share_btn);
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in started for the assertions
        // after the wait.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(GetAccountAndShare.class.getName(), started[0].getComponent().getClassName());
        assertEquals("13700000005", started[0].getStringExtra("account"));
        assertEquals("奶奶", started[0].getStringExtra("relative"));

        // Signing in with the password handed to the share screen proves the invite created a
        // working account bound to the same child.
        Login relative = signIn("13700000005", started[0].getStringExtra("password"));
        assertEquals(200, relative.getCode());
        assertEquals("6001", Constants.getmStuListEntity().getStuId());
        assertEquals(3, server.state.find("parents", "username", "13700000005").get("relationOfStu").getAsInt());
    }

    @Test
    public void aTypedRelationIsInvitedOnceAndTakenNumbersAreRefused() {
        signIn("zhangwei", "zw123456");
        ShareSelectResultActivity activity = openInvite("舅舅", null, true);
        TextView tip = activity.findViewById(R.id.id_get_account_tip);
        type(activity, R.id.id_select_share_tel_et, "13700000006");
        click(activity, R.id.id_select_share_btn);
        // The first started screen marks that the invite went through; waiting for it also
        // consumes that intent.
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        JsonObject uncle = server.state.find("parents", "username", "13700000006");
        // A typed relation is stored under its own name as degreeName.
        assertEquals("舅舅", uncle.get("degreeName").getAsString());
        assertEquals(6, uncle.get("relationOfStu").getAsInt());

        click(activity, R.id.id_select_share_btn);
        // Submitting the same number again is answered in the tip rather than a toast, since that
        // number is already a relative.
        waitFor(() -> "该手机号已是宝宝的亲属".equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, tip.getVisibility());
        type(activity, R.id.id_select_share_tel_et, "13800000002");
        // Editing the number hides the tip again before the next submit.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        click(activity, R.id.id_select_share_btn);
        waitFor(() -> "该手机号已注册，不能再邀请".equals(tip.getText().toString()));
        // Neither refused attempt started a screen; the first invite's intent was already taken in
        // the earlier wait.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendsTheInvitationBySmsAndReportsWeChatAndQqNotShared() throws Exception {
        signIn("zhangwei", "zw123456");
        // Seeding the invite directly gives the share screen a real account and password, passed
        // in the extras the invite screen uses.
        Map<?, ?> account = invite("7105", "13700000007");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GetAccountAndShare.class);
        intent.putExtra("account", (String) account.get("account"));
        intent.putExtra("password", (String) account.get("password"));
        intent.putExtra("relative", "外婆");
        GetAccountAndShare activity = Robolectric.buildActivity(GetAccountAndShare.class, intent).setup().get();
        TextView detail = activity.findViewById(R.id.invation_detail);
        // The detail text comes from a server reply, so it is polled until it is non-empty.
        waitFor(() -> detail.getText().length() > 0);
        assertEquals("张小明爸爸邀请您一起关注张小明的成长", detail.getText().toString());
        assertEquals("13700000007", ((TextView) activity.findViewById(R.id.id_account)).getText().toString());

        click(activity, R.id.id_share_short_message);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes through ACTION_SENDTO, addressed to the invited account's number.
        assertEquals("smsto:13700000007", sms.getData().toString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("张小明小朋友的爸爸邀请您加入智慧家园"));
        // The body must end with the account and the password from the invite reply.
        assertTrue(body, body.endsWith("账号: 13700000007\n密码:" + account.get("password")));

        click(activity, R.id.id_share_weixin);
        // With no WeChat app installed, tapping WeChat only shows a toast.
        assertEquals("没有发现微信应用，请下载安装", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.id_share_qq);
        // the QQ stand-in reports an error, which the screen's listener leaves silent
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the page the shared link opens, built as the screen builds it
        String link = activity.shareBaseUrl1 + activity.escape("6001") + activity.shareBaseUrl2 + "3001"
                + activity.shareBaseUrl3 + "13700000007";
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(page, page.contains("张小明的爸爸邀请您一起关注张小明的成长") && page.contains("账号 13700000007"));
        }
    }
}
