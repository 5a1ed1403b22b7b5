/*
 * Holds the reply to a verification-code request: code, msg, a session id and a creation time. The
 * creation time is a boxed Long, so it stays null when the reply omits it.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 获取验证码返回
 */
public class GetValcode {

    private String code;
    private String msg;
    private String sessionId;
    private Long createTime;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public String getSessionId() { return sessionId; }
    public Long getCreateTime() { return createTime; }
}
