package com.syvonex.wisdomforparents.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvonex.wisdomforparents.IM.utils.DateHelper;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ConversationBean;
import com.syvonex.wisdomforparents.model.bean.GroupBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.activity.ChatNewActivity;
import com.syvonex.wisdomforparents.ui.activity.ContactActivity;
import com.syvonex.wisdomforparents.ui.activity.MainActivity;
import com.syvonex.wisdomforparents.ui.adapter.ConversationAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息fragment
 */
public class Msgfm extends BaseFragment implements View.OnClickListener {
    // IM SDK app id and account type
    private static final int IM_SDK_APP_ID = 0;
    private static final String IM_ACCOUNT_TYPE = "YOUR_ACCOUNT_TYPE";

    private Context mContext;
    private ImageView head_contact;

    private ListView mListView_msg;
    private ArrayList<ConversationBean> mConversationsList = new ArrayList<>();
    private ConversationAdapter mAdapter;

    private VolleyManager mVolleyManager;
    private Gson mGson;
    private String mUserId;

    private boolean mHidden = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        View view = View.inflate(getContext(), R.layout.fm_msg, null);
        head_contact = (ImageView) view.findViewById(R.id.head_contact);
        mListView_msg = (ListView) view.findViewById(R.id.listView_msg);

        head_contact.setOnClickListener(this);
        initData();
        return view;
    }


    private void initData() {
        mVolleyManager = VolleyManager.getInstance();
        mGson = new Gson();
        mUserId = Constants.getLogin().getData().getUserId();
        mAdapter = new ConversationAdapter(getContext(), mConversationsList);
        initListener();
    }


    private void getDataFromService() {
        // The parent's class groups: each becomes a group conversation row.
        Map<String, String> mMap = new HashMap<>();
        mMap.put("parentId", Constants.getLogin().getData().getParentId());
        mVolleyManager.getString(Constants.SERVER + Constants.QUERYGROUPBYPARENT, mMap, "queryGroupByParent_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
            }

            @Override
            public void onSucceed(String response) {
                GroupBean groupBean = mGson.fromJson(response, GroupBean.class);
                if ("200".equals(groupBean.getCode()) && groupBean.getData() != null) {
                    createGroup(groupBean.getData());
                }
            }
        });
    }

    private void createGroup(List<GroupBean.DataEntity> data) {
        for (GroupBean.DataEntity dataEntity : data) {
            String groupId = dataEntity.getGroupId();
            TIMConversation conversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.Group,	//会话类型：群聊
                    groupId);    //群组ID

            ConversationBean conversationBean = new ConversationBean();
            boolean b = true;
            conversationBean.bGroupMsg = true;
            conversationBean.msg = "欢迎使用晨星家园";
            conversationBean.name = dataEntity.getName();
            conversationBean.count = 0;
            conversationBean.headUrl = dataEntity.getFaceUrl();
            conversationBean.mTIMConversation = conversation;
            conversationBean.account = conversation.getPeer();
            for (int i = 0; i <= mConversationsList.size() - 1; i++) {
                ConversationBean conBean = mConversationsList.get(i);
                if (conBean.account.equals(conversation.getPeer())) {
                    mConversationsList.set(i, conversationBean);
                    b = false;
                }
            }

            if (b) {
                mConversationsList.add(conversationBean);
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        mListView_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationBean entity = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), ChatNewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (entity.bGroupMsg) {
                    intent.putExtra("chatType", ChatNewActivity.CHATTYPE_GROUP);
                    intent.putExtra("userName", entity.account);
                    intent.putExtra("Name", entity.name);
                } else {
                    intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                    intent.putExtra("userName", entity.account);
                    intent.putExtra("Name", entity.name);
                }

                intent.putExtra("itemPos", position);
                startActivityForResult(intent, 1);
            }
        });

        mListView_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ConversationBean entity = mAdapter.getItem(position);
                if (!entity.bGroupMsg) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("确认")
                            .setMessage("确认删除该会话？？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean b = TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, entity.account);
                                    if (b) {
                                        mConversationsList.remove(position);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("否", null)
                            .show();
                }
                return true;
            }
        });
    }

    public void loadRecentContent() {
        long conversation_num = 0;
        String peer = "administrator";
        if (mConversationsList.size() == 0) {
            TIMConversation conversation1 = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
            getConversationFromLocation(conversation1);
        }
        //获取会话个数；
        conversation_num = TIMManager.getInstance().getConversationCount();

        for (long i = 0; i < conversation_num; i++) {
            final TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);

            if (conversation.getType() != TIMConversationType.System) {
                //获取前5条消息记录

                conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        if (timMessages.size() >= 1) {


                            TIMMessage msg0 = null;

                            for (TIMMessage msg : timMessages) {
                                if (msg.status() != TIMMessageStatus.HasDeleted) {
                                    msg0 = msg;
                                    break;
                                }
                            }

                            if (msg0 != null) {
                                if (conversation.getType() != TIMConversationType.System) {
                                    if (conversation.getType() == TIMConversationType.Group) {
                                        ProcessGroupMsg(msg0, null);
                                    } else {
                                        ProcessC2CMsg(msg0);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        if (mListView_msg != null) {
            mListView_msg.setAdapter(mAdapter);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mHidden = hidden;
        if (!mHidden && MainActivity.bLogin) {
            //加载会话；
            loadRecentContent();
        }
        MainActivity activity = (MainActivity) getActivity();
        activity.setUnreadCount(getUnreadCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mHidden && MainActivity.bLogin) {
            //加载会话；
            loadRecentContent();
        }
        MainActivity activity = (MainActivity) getActivity();
        activity.setUnreadCount(getUnreadCount());
    }

    private void getConversationFromLocation(final TIMConversation conversation) {
        conversation.getMessage(10, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (timMessages.size() < 1) {
                    ConversationBean conversationBean = new ConversationBean();
                    conversationBean.bGroupMsg = false;
                    conversationBean.msg = "欢迎使用晨星家园";
                    conversationBean.name = "晨星家园";
                    conversationBean.count = 0;
                    conversationBean.mTIMConversation = conversation;
                    conversationBean.account = conversation.getPeer();

                    mConversationsList.add(conversationBean);
                } else {
                    TIMMessage timMessage = timMessages.get(0);

                    ConversationBean conversationBean = new ConversationBean();
                    conversationBean.bGroupMsg = false;

                    String contentStr = "";

                    TIMElemType elemType = timMessage.getElement(0).getType();
                    switch (elemType) {
                        case Text:
                            TIMTextElem e = (TIMTextElem) timMessage.getElement(0);
                            contentStr = e.getText();
                            break;
                        case Image:
                            contentStr = "[图片]";
                            break;
                        case Sound:
                            contentStr = "[语音]";
                            break;
                        default:
                            contentStr = "一条新消息";
                            break;
                    }

                    conversationBean.msg = contentStr;
                    conversationBean.name = "晨星家园";
                    conversationBean.count = conversation.getUnreadMessageNum();
                    conversationBean.mTIMConversation = conversation;
                    conversationBean.account = conversation.getPeer();
                    conversationBean.message = timMessage;
                    if (timMessage.getSenderProfile() != null && !TextUtils.isEmpty(timMessage.getSenderProfile().getFaceUrl())) {
                        conversationBean.headUrl = timMessage.getSenderProfile().getFaceUrl();
                    }

                    conversationBean.time = DateHelper.GetStringFormat(timMessage.timestamp());


                    mConversationsList.add(conversationBean);
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    getDataFromService();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_contact:
                Intent intent = new Intent(getActivity(), ContactActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void processNewMsg(TIMMessage msg) {
        final TIMConversation conversation = msg.getConversation();

        conversation.getMessage(10, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                if (timMessages.size() >= 1) {
                    TIMMessage msg0 = null;

                    for (TIMMessage msg : timMessages) {
                        if (msg.status() != TIMMessageStatus.HasDeleted) {
                            msg0 = msg;
                            break;
                        }
                    }

                    if (msg0 != null && conversation.getType() != TIMConversationType.System) {
                        if (conversation.getType() == TIMConversationType.Group) {
                            ProcessGroupMsg(msg0, null);
                        } else {
                            ProcessC2CMsg(msg0);
                        }
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null)
                            activity.setUnreadCount(getUnreadCount());
                    }
                }
            }
        });
    }


    private void ProcessC2CMsg(TIMMessage msg) {
        final TIMMessage tmpMsg = msg;
        String strUserName = "";
        final TIMConversation conversation = tmpMsg.getConversation();
        strUserName = conversation.getPeer();
        if ("administrator".equals(strUserName)) {

            ConversationBean conversationBean = new ConversationBean();
            conversationBean.bGroupMsg = false;
            String contentStr = "";

            TIMElemType elemType = tmpMsg.getElement(0).getType();
            switch (elemType) {
                case Text:
                    TIMTextElem e = (TIMTextElem) tmpMsg.getElement(0);
                    contentStr = e.getText();
                    break;
                case Image:
                    contentStr = "[图片]";
                    break;
                case Sound:
                    contentStr = "[语音]";
                    break;
                default:
                    contentStr = "一条新消息";
                    break;
            }
            TIMUserProfile senderProfile = tmpMsg.getSenderProfile();
            if (senderProfile != null)
                conversationBean.name = senderProfile.getNickName();

            conversationBean.msg = contentStr;
            conversationBean.name = "晨星家园";
            conversationBean.count = conversation.getUnreadMessageNum();
            conversationBean.mTIMConversation = conversation;
            conversationBean.message = tmpMsg;
            conversationBean.account = conversation.getPeer();
            if (tmpMsg.getSenderProfile() != null && !TextUtils.isEmpty(tmpMsg.getSenderProfile().getFaceUrl())) {
                conversationBean.headUrl = tmpMsg.getSenderProfile().getFaceUrl();
            }

            conversationBean.time = DateHelper.GetStringFormat(tmpMsg.timestamp());

            // The administrator's row is replaced wherever it stands, or put first when it is gone.
            int adminRow = -1;
            for (int i = 0; i < mConversationsList.size(); i++) {
                if ("administrator".equals(mConversationsList.get(i).account)) {
                    adminRow = i;
                }
            }
            if (adminRow >= 0) {
                mConversationsList.set(adminRow, conversationBean);
            } else {
                mConversationsList.add(0, conversationBean);
            }

            mAdapter.notifyDataSetChanged();
            return;
        }

        List<String> users = new ArrayList<>();
        users.add(conversation.getPeer());
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(final List<TIMUserProfile> timUserProfiles) {

                final ConversationBean conversationBean = new ConversationBean();
                if (conversation.getType() == TIMConversationType.C2C) {
                    conversationBean.bGroupMsg = false;
                } else if (conversation.getType() == TIMConversationType.Group) {
                    conversationBean.bGroupMsg = true;
                }


                String contentStr = "";
                TIMElemType elemType = tmpMsg.getElement(0).getType();
                switch (elemType) {
                    case Text:
                        TIMTextElem e = (TIMTextElem) tmpMsg.getElement(0);
                        contentStr = e.getText();
                        break;
                    case Image:
                        contentStr = "[图片]";
                        break;
                    case Sound:
                        contentStr = "[语音]";
                        break;
                    default:
                        contentStr = "一条新消息";
                        break;
                }

                conversationBean.name = timUserProfiles.get(0).getNickName();
                conversationBean.msg =  contentStr;
                conversationBean.count = conversation.getUnreadMessageNum();
                conversationBean.mTIMConversation = conversation;
                conversationBean.message = tmpMsg;
                conversationBean.account = conversation.getPeer();
                conversationBean.headUrl = timUserProfiles.get(0).getFaceUrl();
                conversationBean.time = DateHelper.GetStringFormat(tmpMsg.timestamp());


                boolean b = true;
                for (int i = 0; i <= mConversationsList.size() - 1; i++) {
                    ConversationBean conBean = mConversationsList.get(i);
                    if (conBean.account.equals(conversation.getPeer())) {
                        mConversationsList.set(i, conversationBean);
                        conversationBean.headUrl = timUserProfiles.get(0).getFaceUrl();
                        b = false;
                    }
                }

                if (b)
                    mConversationsList.add(conversationBean);

                mAdapter.notifyDataSetChanged();
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null)
                    activity.setUnreadCount(getUnreadCount());

            }
        });
    }

    private void ProcessGroupMsg(TIMMessage msg0, TIMConversation conversation1) {
        final TIMMessage tmpMsg = msg0;
        TIMConversation conversation;
        if (conversation1 == null) {
            conversation = tmpMsg.getConversation();
        } else {
            conversation = conversation1;
        }

        String strUserName = conversation.getPeer();

        ConversationBean conversationBean = new ConversationBean();
        if (conversation.getType() == TIMConversationType.C2C) {
            conversationBean.bGroupMsg = false;
        } else if (conversation.getType() == TIMConversationType.Group) {
            conversationBean.bGroupMsg = true;
        }
        String contentStr = "";
        TIMElemType elemType = tmpMsg.getElement(0).getType();
        switch (elemType) {
            case Text:
                TIMTextElem e = (TIMTextElem) tmpMsg.getElement(0);
                contentStr = e.getText();
                break;
            case Image:
                contentStr = "[图片]";
                break;
            case Sound:
                contentStr = "[语音]";
                break;
            default:
                contentStr = "一条新消息";
                break;
        }
        conversationBean.msg = contentStr;
        conversationBean.name = conversation.getPeer();
        conversationBean.count = conversation.getUnreadMessageNum();
        conversationBean.mTIMConversation = conversation;
        conversationBean.message = tmpMsg;

        conversationBean.account = conversation.getPeer();
        if (tmpMsg.getSenderProfile() != null && !TextUtils.isEmpty(tmpMsg.getSenderProfile().getFaceUrl())) {
            conversationBean.headUrl = tmpMsg.getSenderProfile().getFaceUrl();
        }

        conversationBean.time = DateHelper.GetStringFormat(tmpMsg.timestamp());


        boolean b = true;
        for (int i = 0; i <= mConversationsList.size() - 1; i++) {
            ConversationBean conBean = mConversationsList.get(i);
            if (conBean.account.equals(conversation.getPeer())) {
                conversationBean.name = conBean.name;
                conversationBean.headUrl = conBean.headUrl;
                mConversationsList.set(i, conversationBean);
                b = false;
            }
        }
        if (b) {
            mConversationsList.add(conversationBean);
        }

        mAdapter.notifyDataSetChanged();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.setUnreadCount(getUnreadCount());
    }

    @Override
    protected void initPresenter() {
        String username = Constants.getLogin().getData().getUsername();
        String sig = Constants.getLogin().getData().getSig();
        TIMUser user = new TIMUser();
        user.setAccountType(IM_ACCOUNT_TYPE);
        user.setAppIdAt3rd(String.valueOf(IM_SDK_APP_ID));

        user.setIdentifier(username);

        TIMManager.getInstance().login(IM_SDK_APP_ID, user, sig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                Log.e("LoginIm", "login succ");
                MainActivity.bLogin = true;
                if (MainActivity.bLogin) {
                    //加载会话；
                    loadRecentContent();
                }


            }

            @Override
            public void onError(int code, String desc) {
                Log.e("LoginIm", "login failed. code: " + code + " errmsg: " + desc);
            }
        });
        MainActivity activity = (MainActivity) getActivity();
        activity.setUnreadCount(getUnreadCount());
    }

    public int getUnreadCount() {
        int count = 0;
        for (ConversationBean conversationBean : mConversationsList) {
            long unreadMessageNum = conversationBean.mTIMConversation.getUnreadMessageNum();
            count += unreadMessageNum;
        }
        return count;
    }
}
