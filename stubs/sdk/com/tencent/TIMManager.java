// Part of a small working replacement of the Tencent IM SDK (no registry serves it): conversations
// and messages are kept in this process for whichever identifier is signed in; sign-in is a plain
// stand-in that takes the identifier and signature the school server issues.
// forceOffline plays the IM service's side: nothing in the app calls it; tests do.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every identifier's conversations, newest activity first. A message for the signed-in
 * identifier reaches the listeners at once; one for another identifier waits until it signs in.
 * Callbacks run on the main thread.
 */
public class TIMManager {
    private static final TIMManager sInstance = new TIMManager();
    private final Map<String, List<TIMConversation>> mConversations = new HashMap<String, List<TIMConversation>>();
    private final Map<String, List<TIMMessage>> mPending = new HashMap<String, List<TIMMessage>>();
    private final List<TIMMessageListener> mListeners = new ArrayList<TIMMessageListener>();
    private String mIdentifier;
    private TIMUserStatusListener mStatusListener;

    public static TIMManager getInstance() {
        return sInstance;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The context is ignored and nothing is set up here, whereas the real SDK must be initialized
     * through this call before login works.
     */
    public void init(Context context) {
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        String identifier = user.getIdentifier();
        // Any non-empty userSig is accepted without checking it; the real SDK signs in only after
        // the IM service verifies the signature for that identifier.
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            post(() -> cb.onError(70001, "identifier or userSig is empty"));
            return;
        }
        List<TIMMessage> pending;
        synchronized (this) {
            mIdentifier = identifier;
            pending = mPending.remove(identifier);
        }
        post(cb::onSuccess);
        if (pending != null) {
            notifyListeners(pending);
        }
    }

    public synchronized void logout() {
        mIdentifier = null;
    }

    public synchronized void setUserStatusListener(TIMUserStatusListener listener) {
        mStatusListener = listener;
    }

    /**
     * The service's side: drops identifier when it is the one signed in (as when it signs in on
     * another device) and tells the status listener. Nothing in the app calls it.
     */
    public void forceOffline(String identifier) {
        TIMUserStatusListener listener;
        synchronized (this) {
            if (!identifier.equals(mIdentifier)) {
                return;
            }
            mIdentifier = null;
            listener = mStatusListener;
        }
        if (listener != null) {
            post(listener::onForceOffline);
        }
    }

    public synchronized String getLoginUser() {
        return mIdentifier;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        mListeners.remove(listener);
    }

    private List<TIMConversation> list(String owner) {
        List<TIMConversation> list = mConversations.get(owner);
        if (list == null) {
            list = new ArrayList<TIMConversation>();
            mConversations.put(owner, list);
        }
        return list;
    }

    synchronized TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        for (TIMConversation conversation : list(owner)) {
            if (conversation.getType() == type && conversation.getPeer().equals(peer)) {
                return conversation;
            }
        }
        TIMConversation conversation = new TIMConversation(owner, type, peer);
        list(owner).add(0, conversation);
        return conversation;
    }

    synchronized void touch(TIMConversation conversation) {
        List<TIMConversation> list = list(conversation.owner);
        list.remove(conversation);
        list.add(0, conversation);
    }

    void deliver(String receiver, TIMMessage message) {
        boolean now;
        synchronized (this) {
            message.conversation.messages.add(message);
            touch(message.conversation);
            now = receiver.equals(mIdentifier);
            if (!now) {
                List<TIMMessage> pending = mPending.get(receiver);
                if (pending == null) {
                    pending = new ArrayList<TIMMessage>();
                    mPending.put(receiver, pending);
                }
                pending.add(message);
            }
        }
        if (now) {
            List<TIMMessage> messages = new ArrayList<TIMMessage>();
            messages.add(message);
            notifyListeners(messages);
        }
    }

    private void notifyListeners(List<TIMMessage> messages) {
        post(() -> {
            List<TIMMessageListener> listeners;
            synchronized (this) {
                listeners = new ArrayList<TIMMessageListener>(mListeners);
            }
            for (TIMMessageListener listener : listeners) {
                if (listener.onNewMessages(messages)) {
                    break;
                }
            }
        });
    }

    /** The signed-in identifier's conversation with peer, made when there is none. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversation(mIdentifier == null ? "" : mIdentifier, type, peer);
    }

    public synchronized long getConversationCount() {
        return mIdentifier == null ? 0 : list(mIdentifier).size();
    }

    public synchronized TIMConversation getConversationByIndex(long index) {
        return list(mIdentifier).get((int) index);
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        if (mIdentifier == null) {
            return false;
        }
        List<TIMConversation> list = list(mIdentifier);
        for (TIMConversation conversation : list) {
            if (conversation.getType() == type && conversation.getPeer().equals(peer)) {
                return list.remove(conversation);
            }
        }
        return false;
    }
}
