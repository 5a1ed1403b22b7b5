// Part of a small working replacement of the Tencent IM SDK (no registry serves it): conversations
// and messages are kept in this process for whichever identifier is signed in; sign-in is a plain
// stand-in that takes the identifier and signature the school server issues.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** One identifier's conversation with a peer (a user or a group), its messages oldest first. */
public class TIMConversation {
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<TIMMessage>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Up to count messages older than last (all when null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> result = new ArrayList<TIMMessage>();
        synchronized (TIMManager.getInstance()) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public long getUnreadMessageNum() {
        long count = 0;
        synchronized (TIMManager.getInstance()) {
            for (TIMMessage message : messages) {
                if (!message.read) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setReadMessage() {
        synchronized (TIMManager.getInstance()) {
            for (TIMMessage message : messages) {
                message.read = true;
            }
        }
    }

    /** Sends as this conversation's owner; a C2C message lands unread with the peer. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager manager = TIMManager.getInstance();
        if (!owner.equals(manager.getLoginUser())) {
            TIMManager.post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        msg.sender = owner;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = TIMMessageStatus.SendSucc;
        msg.self = true;
        msg.read = true;
        msg.conversation = this;
        synchronized (manager) {
            messages.add(msg);
            manager.touch(this);
        }
        if (type == TIMConversationType.C2C) {
            manager.deliver(peer, msg.copyTo(manager.conversation(peer, type, owner), false));
        }
        TIMManager.post(() -> cb.onSuccess(msg));
    }
}
