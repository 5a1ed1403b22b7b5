/*
 * Runs the chat screen end to end through the IM SDK and the stub server: a parent opens a
 * teacher's profile from the address book, sends text with an emoji, and receives a reply sent
 * from the teacher's own IM sign-in. The static helpers turn the SDK's callbacks into blocking
 * steps by writing the result into a one-element array, which the anonymous callback can capture
 * and waitFor can poll. The IM manager holds one signed-in user at a time, so the reply test signs
 * in as the teacher and then back as the parent with the saved signature, in that order, before
 * checking the chat list.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.IM.utils.LoginBusiness;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;
import com.syvonex.wisdomforparents.face.ChatEmoji;
import com.syvonex.wisdomforparents.model.Constants;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ChatNewActivityTest extends ServerTest {

    static void imLogin(String identifier, String sig) {
        boolean[] done = new boolean[1];
        // onSuccess sets the flag and waitFor blocks until then; the array is used because
        // anonymous classes can capture only effectively final locals.
        LoginBusiness.loginIm(identifier, sig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        waitFor(() -> done[0]);
    }

    /** The latest message's text. */
    private static String latest(TIMConversation conversation) {
        String[] text = new String[1];
        // Asks for one message with null as the starting message; the newest message's first
        // element is cast to TIMTextElem, so a non-text element would throw ClassCastException.
        conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> messages) {
                text[0] = ((TIMTextElem) messages.get(0).getElement(0)).getText();
            }

            // onError leaves text null, so waitFor keeps waiting instead of failing at once.
            @Override
            public void onError(int code, String desc) {
            }
        });
        waitFor(() -> text[0] != null);
        return text[0];
    }

    private static void send(TIMConversation conversation, String text) {
        // Builds a message with a single text element and blocks until the SDK reports it sent.
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        boolean[] done = new boolean[1];
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage sent) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        waitFor(() -> done[0]);
    }

    /** Opens the address book as 张伟 (signed in to the IM too), then 王丽's profile, then "发消息". */
    private static Intent chatIntentFromTheProfile() {
        // openContacts signs the parent in to the app first; the IM sign-in uses that login's
        // signature, so the order matters. Row 1 of the teacher list is the teacher the tests
        // expect, and the intent returned is the one the profile's message button starts.
        ContactActivity contacts = ContactActivityTest.openContacts();
        imLogin("zhangwei", Constants.getLogin().getData().getSig());
        ContactActivityTest.clickRow(contacts.findViewById(R.id.listView_teacher), 1);
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        click(info, R.id.textView_message);
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void messagesTheTeacherAndTheReplyArrivesInTheOpenChat() {
        Intent intent = chatIntentFromTheProfile();
        assertEquals(ChatNewActivity.CHATTYPE_C2C, intent.getIntExtra("chatType", -1));
        assertEquals("wangli", intent.getStringExtra("userName"));
        ActivityController<ChatNewActivity> controller = Robolectric.buildActivity(ChatNewActivity.class, intent).setup();
        ChatNewActivity chat = controller.get();
        assertEquals("王丽", ((TextView) chat.findViewById(R.id.head_text)).getText().toString());
        ListView list = chat.findViewById(R.id.listView_chat);
        // The row count before sending is the baseline, since history may already be listed; later
        // waits count rows relative to it.
        int shown = list.getAdapter().getCount();

        typeAtEnd(chat, "王老师您好");
        click(chat, R.id.btn_face);
        // Tapping the first emoji cell adds its code after the typed text, at the cursor typeAtEnd
        // left at the end.
        facePage(chat).performItemClick(null, 0, 0);
        click(chat, R.id.btn_send);
        waitFor(() -> list.getAdapter().getCount() == shown + 1);
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "wangli");
        // The stored message keeps the emoji's code as text, while the row at adapter position
        // shown replaces that code with exactly one ImageSpan.
        assertEquals("王老师您好[表情1]", latest(conversation));
        // shown with the emoji's picture in place of its code
        TextView row = list.getAdapter().getView(shown, null, list).findViewById(R.id.tv_chat_right);
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length);

        // the teacher answers from her own sign-in; the parent gets it on signing in again
        String parentSig = Constants.getLogin().getData().getSig();
        // The parent's signature is saved before this line so the parent can be signed back in
        // after the teacher's session.
        imLogin("wangli", login("wangli", "wl123456").getData().getSig());
        TIMConversation teachers = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "zhangwei");
        assertEquals("王老师您好[表情1]", latest(teachers));
        send(teachers, "收到，谢谢");
        imLogin("zhangwei", parentSig);
        // After the parent signs in again the reply appears in the open chat as the second row
        // past the baseline, and counts as one unread message until the activity is paused.
        waitFor(() -> list.getAdapter().getCount() == shown + 2);
        assertEquals("收到，谢谢", latest(conversation));
        assertEquals(1, conversation.getUnreadMessageNum());
        // leaving the chat marks what was shown as read
        controller.pause();
        assertEquals(0, conversation.getUnreadMessageNum());
    }

    private static void typeAtEnd(ChatNewActivity chat, String text) {
        // The cursor is put after the text so face-panel input and the delete key act at the end,
        // as the expected strings assume.
        EditText content = chat.findViewById(R.id.et_content);
        content.setText(text);
        content.setSelection(text.length());
    }

    /** The face panel's first page. */
    private static GridView facePage(ChatNewActivity chat) {
        // Pages are picked by their first item's emoji code, not by child index, since the pager's
        // children need not be in page order; it throws if no page starts with the first emoji.
        ViewPager pager = chat.findViewById(R.id.vp_face);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            if ("[表情1]".equals(((ChatEmoji) page.getAdapter().getItem(0)).getCharacter())) {
                return page;
            }
        }
        throw new AssertionError("no face page");
    }

    @Test
    public void theDeleteKeyTakesAWholeEmojiCode() {
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, chatIntentFromTheProfile()).setup().get();
        typeAtEnd(chat, "好[表情2]");
        click(chat, R.id.btn_face);
        GridView page = facePage(chat);
        // The last cell of the page is the delete key: the first press removes the whole trailing
        // emoji code, leaving the plain character, and the second press removes that character.
        int delete = page.getAdapter().getCount() - 1;
        page.performItemClick(null, delete, delete);
        assertEquals("好", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
        page.performItemClick(null, delete, delete);
        assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void refusesABlankMessageAndSaysSoWhenTheImIsNotSignedIn() {
        Intent intent = chatIntentFromTheProfile();
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, intent).setup().get();
        // Text made only of spaces counts as blank and is refused with a toast.
        type(chat, R.id.et_content, "  ");
        click(chat, R.id.btn_send);
        waitForToast("不能发送空白消息");

        // After logging out of the IM manager a send fails and the screen reports it with a toast.
        TIMManager.getInstance().logout();
        type(chat, R.id.et_content, "在吗");
        click(chat, R.id.btn_send);
        waitForToast("发送失败，请稍后重试");
    }
}
