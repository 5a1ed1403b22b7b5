/*
 * Holds a reply carrying a list of plain text records, each only an id and its content. The same
 * shape serves every record kind named in the class comment.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 一条条文字记录：不良习惯、病理防范、药物过敏，也用于家长嘱托
 */
public class BadHabbit {

    private String code;
    private String msg;
    private List<DataEntity> data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String id;
        private String content;

        public String getId() { return id; }
        public String getContent() { return content; }
    }
}
