/*
 * Holds the contacts reply. data holds two lists: the school's teachers, and the child's classes,
 * each class nesting its pupils. A reader walks from data to teachList or clsList, then to
 * commonClsStu for each class. Any of these lists stays null if the reply leaves it out. Teachers
 * and pupils both carry a userId, but only a teacher also has a mobile number and an IM
 * accountName. So a pupil row offers no number to call.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 通讯录：学校的老师，孩子所在班级的小朋友（家长）
 */
public class PhoneBook {

    private String code;
    private String msg;
    private DataEntity data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public DataEntity getData() { return data; }

    public static class DataEntity {
        private List<TeachListEntity> teachList;
        private List<ClsListEntity> clsList;

        public List<TeachListEntity> getTeachList() { return teachList; }
        public List<ClsListEntity> getClsList() { return clsList; }

        public static class TeachListEntity {
            /**
             * teachId and userId are separate identifiers; screens that open a teacher's chat or
             * posts pick one or the other.
             */
            private String teachId;
            private String teachName;
            private String mobileNum;
            private String headImgUrl;
            /** the teacher's IM identifier */
            private String accountName;
            private String userId;

            public String getTeachId() { return teachId; }
            public String getTeachName() { return teachName; }
            public String getMobileNum() { return mobileNum; }
            public String getHeadImgUrl() { return headImgUrl; }
            public String getAccountName() { return accountName; }
            public String getUserId() { return userId; }
        }

        /**
         * One class the child attends, with its id, name and the pupils in it.
         */
        public static class ClsListEntity {
            private String clsId;
            private String clsName;
            private List<CommonClsStuEntity> commonClsStu;

            public String getClsId() { return clsId; }
            public String getClsName() { return clsName; }
            public List<CommonClsStuEntity> getCommonClsStu() { return commonClsStu; }

            /**
             * One pupil of the enclosing class; stuId identifies the child, while userId
             * identifies the parent.
             */
            public static class CommonClsStuEntity {
                private String stuId;
                private String stuName;
                private String headImgUrl;
                /** the parent's user id, whose posts the parent's row opens */
                private String userId;

                public String getStuId() { return stuId; }
                public String getStuName() { return stuName; }
                public String getHeadImgUrl() { return headImgUrl; }
                public String getUserId() { return userId; }
            }
        }
    }
}
