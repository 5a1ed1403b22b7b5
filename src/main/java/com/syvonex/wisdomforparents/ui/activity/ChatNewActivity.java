/*
 * Shows one instant-messaging conversation, either one-to-one or a group, and sends text with
 * emoji codes into it. onCreate resolves the conversation from the intent, registers the screen as
 * a message listener and loads the latest history. mMsgList is the single list the adapter reads:
 * loadMessages fills it, onNewMessages adds incoming messages, sendText adds confirmed sends, and
 * each of them ends in showMessages. The emoji panel edits the text box in place, and textOf turns
 * each message into text whose codes the adapter renders as faces.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonex.wisdomforparents.IM.utils.DateHelper;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.ChatEmoji;
import com.syvonex.wisdomforparents.face.FaceAdapter;
import com.syvonex.wisdomforparents.face.FaceConversionUtil;
import com.syvonex.wisdomforparents.face.ViewPagerAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天：extra "chatType"（CHATTYPE_C2C单聊 / CHATTYPE_GROUP群聊），"userName"（对方的IM账号或群组ID），
 * "Name"（标题）。显示会话的消息，发送文字和表情，收到的新消息随时显示；进出页面时会话记为已读。
 */
public class ChatNewActivity extends BaseActivity implements View.OnClickListener, TIMMessageListener {
    /**
     * Values of the chatType extra; anything other than CHATTYPE_GROUP, including a missing extra,
     * opens a one-to-one chat.
     */
    public static final int CHATTYPE_C2C = 1;
    public static final int CHATTYPE_GROUP = 2;
    /** how many of the latest messages are shown */
    private static final int MSG_COUNT = 100;
    /** a time line is shown above a message sent more than this many seconds after the one before */
    private static final long TIME_GAP = 5 * 60;

    /**
     * The SDK conversation for mType and mPeer; loading, sending and read marking all go through
     * it.
     */
    private TIMConversation mConversation;
    private TIMConversationType mType;
    private String mPeer;
    /**
     * Kept oldest first and shared by the adapter, the loader, the listener and the send callback;
     * contains checks keep a message from being added twice.
     */
    private List<TIMMessage> mMsgList = new ArrayList<TIMMessage>();
    private MsgAdapter mAdapter;
    private ListView mListView;
    private EditText mEtContent;
    /**
     * Container of the emoji pager, shown and hidden by btn_face.
     */
    private View mFacePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        mType = getIntent().getIntExtra("chatType", CHATTYPE_C2C) == CHATTYPE_GROUP
                ? TIMConversationType.Group : TIMConversationType.C2C;
        mPeer = getIntent().getStringExtra("userName");
        String name = getIntent().getStringExtra("Name");
        // Uses the peer id as the title when no display name is given.
        initView(TextUtils.isEmpty(name) ? mPeer : name);
        mConversation = TIMManager.getInstance().getConversation(mType, mPeer);
        // Registered here and removed in onDestroy, so incoming messages reach onNewMessages for
        // the whole life of the screen.
        TIMManager.getInstance().addMessageListener(this);
        loadMessages();
    }

    private void initView(String title) {
        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.head_text)).setText(title);
        mListView = (ListView) findViewById(R.id.listView_chat);
        mAdapter = new MsgAdapter(this);
        mListView.setAdapter(mAdapter);
        mEtContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_face).setOnClickListener(this);
        mFacePanel = findViewById(R.id.ll_facechoose);
        initFace();
    }

    /** One grid of seven columns a page of the emoji table; the last key of each page deletes. */
    private void initFace() {
        ArrayList<View> pages = new ArrayList<View>();
        // emojiLists holds one list of ChatEmoji per page; each page gets its own GridView and
        // adapter, and the pager swipes between them.
        for (List<ChatEmoji> emojis : FaceConversionUtil.getInstace().emojiLists) {
            final FaceAdapter adapter = new FaceAdapter(this, emojis);
            GridView grid = new GridView(this);
            grid.setNumColumns(7);
            // A transparent selector hides the default highlight when a face is tapped.
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from this page's own adapter, captured as final, so the
                    // position refers to that page only.
                    onEmoji((ChatEmoji) adapter.getItem(position));
                }
            });
            pages.add(grid);
        }
        ((ViewPager) findViewById(R.id.vp_face)).setAdapter(new ViewPagerAdapter(pages));
    }

    /** An emoji goes in at the cursor; the delete key removes the code or character before it. */
    private void onEmoji(ChatEmoji emoji) {
        Editable text = mEtContent.getText();
        // getSelectionStart is -1 when the box has no cursor; clamping it to 0 makes an insert go
        // at the start and makes delete do nothing.
        int end = Math.max(mEtContent.getSelectionStart(), 0);
        if (emoji.getId() == R.drawable.face_del_icon) {
            if (end > 0) {
                int start = end - 1;
                // When the character before the cursor is ']', the deletion reaches back to the
                // nearest '[' before it, so a whole code goes at once. For example, in "hi[smile]"
                // with the cursor at 9, start is 8, the '[' is found at 2, and delete(2, 9) leaves
                // "hi". Otherwise one character is removed.
                if (text.charAt(start) == ']' && text.toString().lastIndexOf('[', start) >= 0) {
                    start = text.toString().lastIndexOf('[', start);
                }
                text.delete(start, end);
            }
        } else if (!TextUtils.isEmpty(emoji.getCharacter())) {
            text.insert(end, FaceConversionUtil.getInstace().addFace(this, emoji.getId(), emoji.getCharacter()));
        }
    }

    private void loadMessages() {
        // Asks for up to MSG_COUNT messages; on success the whole list is replaced, and on error
        // it is left as it was.
        mConversation.getMessage(MSG_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> messages) {
                // newest first from the SDK, oldest first on screen
                mMsgList.clear();
                for (TIMMessage message : messages) {
                    // Messages whose status is HasDeleted are left out.
                    if (message.status() != TIMMessageStatus.HasDeleted) {
                        mMsgList.add(message);
                    }
                }
                Collections.reverse(mMsgList);
                showMessages();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void showMessages() {
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last row, which holds the newest message.
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mConversation.setReadMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // what arrived while the chat was open has been seen
        mConversation.setReadMessage();
    }

    @Override
    protected void onDestroy() {
        TIMManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        boolean added = false;
        // Only messages of this conversation are kept, meaning the same type and the same peer;
        // the contains check stops a message that is already listed, such as one added by
        // sendText's callback, from showing twice.
        for (TIMMessage message : messages) {
            TIMConversation conversation = message.getConversation();
            if (conversation != null && conversation.getType() == mType && mPeer != null
                    && mPeer.equals(conversation.getPeer()) && !mMsgList.contains(message)) {
                mMsgList.add(message);
                added = true;
            }
        }
        // The list is redrawn only when something was added.
        if (added) {
            showMessages();
        }
        // the conversation list wants them too
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.btn_send:
                sendText();
                break;
            case R.id.btn_face:
                // Switches the emoji panel between shown and gone.
                mFacePanel.setVisibility(mFacePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void sendText() {
        String text = mEtContent.getText().toString();
        // A message of only whitespace is refused, but valid text is sent exactly as typed,
        // surrounding spaces included.
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
            return;
        }
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage sent) {
                // The box is cleared only after the SDK confirms the send, so on failure the draft
                // stays for another try.
                mEtContent.setText("");
                // The sent message may already be listed if onNewMessages delivered it first.
                if (!mMsgList.contains(sent)) {
                    mMsgList.add(sent);
                }
                showMessages();
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(ChatNewActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The message as text: text elements as they are, pictures and voice as a word. */
    private static String textOf(TIMMessage message) {
        // Elements are joined in order with no separator; a text "hi" followed by a picture gives
        // "hi[图片]", and any element type other than text, image or sound becomes "[消息]".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    sb.append(((TIMTextElem) elem).getText());
                    break;
                case Image:
                    sb.append("[图片]");
                    break;
                case Sound:
                    sb.append("[语音]");
                    break;
                default:
                    sb.append("[消息]");
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Renders mMsgList, putting the user's own messages in the right bubble and everyone else's in
     * the left one.
     */
    private class MsgAdapter extends BaseAdapter {
        private Context mContext;

        MsgAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public TIMMessage getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their previous visibility and text, so every view is set again
            // below.
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_chat_msg, null);
                holder = new ViewHolder();
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
                holder.tv_sender = (TextView) convertView.findViewById(R.id.tv_chat_sender);
                holder.tv_left = (TextView) convertView.findViewById(R.id.tv_chat_left);
                holder.tv_right = (TextView) convertView.findViewById(R.id.tv_chat_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TIMMessage message = getItem(position);
            long time = message.timestamp();
            // Timestamps are compared in seconds against TIME_GAP. With the previous message at
            // 1000 and this one at 1301, the difference of 301 shows the time; at 1300 the
            // difference is exactly 300 and the time is hidden. The first row always shows it.
            boolean showTime = position == 0 || time - getItem(position - 1).timestamp() > TIME_GAP;
            holder.tv_time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // The text is set even when the view is hidden, so a recycled row is already correct
            // when it becomes visible.
            holder.tv_time.setText(DateHelper.GetStringFormat(time));
            // textOf gives plain text containing emoji codes, which getExpressionString turns into
            // faces for display.
            CharSequence text = FaceConversionUtil.getInstace().getExpressionString(mContext, textOf(message), 20);
            if (message.isSelf()) {
                holder.tv_right.setText(text);
                holder.tv_right.setVisibility(View.VISIBLE);
                holder.tv_left.setVisibility(View.GONE);
                holder.tv_sender.setVisibility(View.GONE);
            } else {
                holder.tv_left.setText(text);
                holder.tv_left.setVisibility(View.VISIBLE);
                holder.tv_right.setVisibility(View.GONE);
                // in a group the sender's name is shown above each message of others
                holder.tv_sender.setVisibility(mType == TIMConversationType.Group ? View.VISIBLE : View.GONE);
                // The name is set even in one-to-one chats, where the view is gone; a message with
                // no sender profile gets an empty name.
                holder.tv_sender.setText(message.getSenderProfile() == null ? "" : message.getSenderProfile().getNickName());
            }
            return convertView;
        }
    }

    /**
     * Holds a row's four views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_time;
        TextView tv_sender;
        TextView tv_left;
        TextView tv_right;
    }
}
