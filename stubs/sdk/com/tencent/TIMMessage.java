// Part of a small working replacement of the Tencent IM SDK (no registry serves it): conversations
// and messages are kept in this process for whichever identifier is signed in; sign-in is a plain
// stand-in that takes the identifier and signature the school server issues.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<TIMElem>();
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    String sender;
    long timestamp;
    boolean self;
    boolean read;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return sender == null ? null : TIMFriendshipManager.getInstance().profile(sender);
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    /** The same message as it lands in another conversation. */
    TIMMessage copyTo(TIMConversation target, boolean ownCopy) {
        TIMMessage copy = new TIMMessage();
        copy.elems.addAll(elems);
        copy.status = status;
        copy.sender = sender;
        copy.timestamp = timestamp;
        copy.self = ownCopy;
        copy.read = ownCopy;
        copy.conversation = target;
        return copy;
    }
}
