/*
 * Holds a parent's profile reply; only code and data are kept, with no msg. gender, relationOfStu
 * and age are ints, so a field the reply leaves out stays 0. For age, that 0 is not the -1 that
 * marks an unset age.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 家长个人信息
 */
public class ParentInfo {

    private String code;
    private DataEntity data;

    public String getCode() { return code; }
    public DataEntity getData() { return data; }

    public static class DataEntity {
        private String name;
        private int gender;
        private int relationOfStu;
        private String mobileNum;
        private int age;
        private String career;
        private String headImgUrl;

        public String getName() { return name; }
        public int getGender() { return gender; }
        /** Relation to the child, 0..6. */
        public int getRelationOfStu() { return relationOfStu; }
        public String getMobileNum() { return mobileNum; }
        /** -1 when not set. */
        public int getAge() { return age; }
        public String getCareer() { return career; }
        public String getHeadImgUrl() { return headImgUrl; }
    }
}
