/*
 * Holds the account name and password the server returns after a relative is invited.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 邀请亲属后服务器给出的账号和密码
 */
public class ShareAccountBean {

    private String account;
    private String password;

    public String getAccount() { return account; }
    public String getPassword() { return password; }
}
