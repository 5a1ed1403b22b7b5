/*
 * Holds the login reply. Here code is an int, unlike the string codes of most replies, and
 * sessionId sits at the top level beside data rather than inside it. data carries the parent,
 * school, account and IM identifiers. headImgUrl is its only settable field, so a changed avatar
 * can be written back into the held login data.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 登录返回
 */
public class Login {

    /**
     * An int, so callers compare numbers here, not strings such as "200".
     */
    private int code;
    private String msg;
    private String sessionId;
    private DataEntity data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public String getSessionId() { return sessionId; }
    public DataEntity getData() { return data; }

    public static class DataEntity {
        private String parentId;
        private String schoolId;
        private String schoolName;
        private String accountId;
        private String type;
        private String used;
        private String bindMobile;
        private String mobileNum;
        private String loginType;
        private String userId;
        private String username;
        private String sig;
        private String name;
        private String headImgUrl;

        public String getParentId() { return parentId; }
        public String getSchoolId() { return schoolId; }
        public String getSchoolName() { return schoolName; }
        public String getAccountId() { return accountId; }
        public String getType() { return type; }
        public String getUsed() { return used; }
        public String getBindMobile() { return bindMobile; }
        public String getMobileNum() { return mobileNum; }
        public String getLoginType() { return loginType; }
        public String getUserId() { return userId; }
        public String getUsername() { return username; }
        public String getSig() { return sig; }
        public String getName() { return name; }
        public String getHeadImgUrl() { return headImgUrl; }
        public void setHeadImgUrl(String headImgUrl) { this.headImgUrl = headImgUrl; }
    }
}
