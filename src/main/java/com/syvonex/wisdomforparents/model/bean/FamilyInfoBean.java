/*
 * Holds one relative sharing the child. The server-sent fields are read-only, and the client-only
 * unBund and state are changed through their setters by whatever list shows the relatives. The
 * setters drive the unbind switch and the selection. Nothing here ties the two client fields
 * together, so the caller keeps them consistent.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 共享宝宝的一位亲属（RELATIVE_SHARE 的 familyInvitList 一项）。unBund 与 state 只在客户端使用：
 * unBund 0 隐藏解绑开关、1 显示；state 为是否选中待解绑。
 */
public class FamilyInfoBean {

    private String userId;
    private String parentId;
    /** Relation to the child, "0".."6". */
    private String relType;
    private String mobileNum;
    private String headImgUrl;
    /**
     * A plain int, so it starts as 0, meaning the unbind switch is hidden until a caller sets 1.
     */
    private int unBund;
    /**
     * Starts as false, so no relative is selected for unbinding until setState is called.
     */
    private boolean state;

    public String getUserId() { return userId; }
    public String getParentId() { return parentId; }
    public String getRelType() { return relType; }
    public String getMobileNum() { return mobileNum; }
    /** Path relative to Constants.SERVER. */
    public String getHeadImgUrl() { return headImgUrl; }

    public int getUnBund() { return unBund; }
    public void setUnBund(int unBund) { this.unBund = unBund; }

    public boolean isState() { return state; }
    public void setState(boolean state) { this.state = state; }

    /**
     * Prints every field, the mobile number included.
     */
    @Override
    public String toString() {
        return "FamilyInfoBean{userId='" + userId + "', parentId='" + parentId + "', relType='" + relType
                + "', mobileNum='" + mobileNum + "', headImgUrl='" + headImgUrl + "', unBund=" + unBund
                + ", state=" + state + '}';
    }
}
