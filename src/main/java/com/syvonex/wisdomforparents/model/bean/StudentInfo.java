/*
 * Holds a child's profile reply: class, avatar, birth date, gender and stuStatus. The birth date
 * is kept as the string sent. headImgUrl is the only settable field, so a new avatar can be stored
 * in the held object without refetching.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 学生信息
 */
public class StudentInfo {

    private String code;
    private String msg;
    private DataEntity data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public DataEntity getData() { return data; }

    public static class DataEntity {
        private String stuName;
        private String clsId;
        private String clsName;
        private String headImgUrl;
        private String birthdate;
        private int gender; //0男1女
        private int stuStatus;

        public String getStuName() { return stuName; }
        public String getClsId() { return clsId; }
        public String getClsName() { return clsName; }
        public String getHeadImgUrl() { return headImgUrl; }
        public void setHeadImgUrl(String headImgUrl) { this.headImgUrl = headImgUrl; }
        public String getBirthdate() { return birthdate; }
        public int getGender() { return gender; }
        public int getStuStatus() { return stuStatus; }
    }
}
