/*
 * Holds one page of notices plus the server's code and msg. Each entry carries the posting
 * teacher's name and avatar address, the class name, the text, and its creation time. The creation
 * time is kept as the string the server sent, with no date parsing here.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 班级公告、园内公告（一页）
 */
public class ClassNotice {

    private String code;
    private String msg;
    private List<DataEntity> data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String headImgUrl;
        private String content;
        private String createTime;
        private String className;
        private String teachName;

        public String getHeadImgUrl() { return headImgUrl; }
        public String getContent() { return content; }
        public String getCreateTime() { return createTime; }
        public String getClassName() { return className; }
        public String getTeachName() { return teachName; }
    }
}
