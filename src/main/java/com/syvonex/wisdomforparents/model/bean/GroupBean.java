/*
 * Holds a reply listing the IM groups a parent is in. Each entry gives the group id, a display
 * name and the address of the group's face image, beside code and msg.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 家长所在的IM群组
 */
public class GroupBean {

    private String code;
    private String msg;
    private List<DataEntity> data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String groupId;
        private String name;
        private String faceUrl;

        public String getGroupId() { return groupId; }
        public String getName() { return name; }
        public String getFaceUrl() { return faceUrl; }
    }
}
