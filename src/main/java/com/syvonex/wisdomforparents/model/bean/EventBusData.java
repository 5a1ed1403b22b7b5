/*
 * Holds an immutable message made of an action and an untyped payload. A receiver switches on
 * getAction and must cast getMsg to the type listed beside that action in the enum.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 通过EventBus在页面间传递的消息：动作和它带的数据
 */
public class EventBusData {

    public enum EventAction {
        LEAVECREATE,// 数据：LeaveBean.DataEntity
        LEAVEUPDATE,// 数据：LeaveBean.DataEntity
        LEAVEDEL,// 数据：请假条id
        OTHERTIPDEL// 数据：列表中的位置
    }

    private final EventAction action;
    private final Object msg;

    public EventBusData(EventAction action, Object msg) {
        this.action = action;
        this.msg = msg;
    }

    public EventAction getAction() { return action; }
    public Object getMsg() { return msg; }
}
