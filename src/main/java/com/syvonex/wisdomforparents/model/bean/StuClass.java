/*
 * Holds a reply listing the parent's children. data wraps stuList, and each entry pairs a child's
 * id and name with the id and name of that child's class. The list is nested one level inside data
 * rather than being data itself.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 家长的孩子及其班级
 */
public class StuClass {

    private String code;
    private String msg;
    private DataEntity data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public DataEntity getData() { return data; }

    public static class DataEntity {
        private List<StuListEntity> stuList;

        public List<StuListEntity> getStuList() { return stuList; }

        public static class StuListEntity {
            private String stuId;
            private String stuName;
            private String clsId;
            private String clsName;

            public String getStuId() { return stuId; }
            public String getStuName() { return stuName; }
            public String getClsId() { return clsId; }
            public String getClsName() { return clsName; }
        }
    }
}
