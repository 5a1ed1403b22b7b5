/*
 * Holds one conversation row: a Tencent IM conversation and message, plus display name, avatar
 * link, text, time, count and group flag.
 */
package com.syvonex.wisdomforparents.model.bean;

import com.tencent.TIMConversation;
import com.tencent.TIMMessage;

public class ConversationBean {

    public TIMConversation mTIMConversation;
    public String name;
    public String headUrl;
    public String msg;
    public String time;
    public long count;
    public boolean bGroupMsg;
    public String account;
    public TIMMessage message;
}
