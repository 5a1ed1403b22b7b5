/*
 * Holds a reply listing classes: the server's code and msg, plus a list whose entries carry only a
 * class id and a display name.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 学校的班级列表
 */
public class AllClassBean {

    private String code;
    private String msg;
    private List<DataEntity> data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
