/*
 * Wraps a response whose data part describes one student's record for a term. It holds class and
 * student names, three teacher evaluation strings, a term number, and a list of per-project
 * entries with three star counts each. All state sits in private fields behind plain getters and
 * setters, so no method checks or transforms a value. DataEntity and PullulaterecordEntity are
 * static nested classes, so either can be created without an outer instance.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 成长记录评论
 */

public class GrowthRecord {

    /**
     * The code is a String here, unlike the int code in ClassDynamic or DynamicDetail, so compare
     * it with equals, not ==.
     */
    private String code;
    /**
     * Starts null, and getData returns whatever was last stored, null included, so callers should
     * check it before reading nested fields.
     */
    private DataEntity data;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * DataEntity has no toString, so printing it gives only the default class name and hash, while
     * its entries print their fields.
     */
    public static class DataEntity {

        private String clsName;
        private String id;
        private String stuName;
        private String teachEvaluate;
        private String teachEvaluateQz;
        private String teachEvaluateQm;
        /**
         * An int, so a term that is never set reads as 0 rather than null.
         */
        private int term;
        /**
         * The getter returns this same list, not a copy, so changes made through it alter this
         * object.
         */
        private List<PullulaterecordEntity> pullulaterecord;

        public String getTeachEvaluateQz() {
            return teachEvaluateQz;
        }

        public void setTeachEvaluateQz(String teachEvaluateQz) {
            this.teachEvaluateQz = teachEvaluateQz;
        }

        public String getTeachEvaluateQm() {
            return teachEvaluateQm;
        }

        public void setTeachEvaluateQm(String teachEvaluateQm) {
            this.teachEvaluateQm = teachEvaluateQm;
        }

        public String getClsName() {
            return clsName;
        }

        public void setClsName(String clsName) {
            this.clsName = clsName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStuName() {
            return stuName;
        }

        public void setStuName(String stuName) {
            this.stuName = stuName;
        }

        public String getTeachEvaluate() {
            return teachEvaluate;
        }

        public void setTeachEvaluate(String teachEvaluate) {
            this.teachEvaluate = teachEvaluate;
        }

        public int getTerm() {
            return term;
        }

        public void setTerm(int term) {
            this.term = term;
        }

        public List<PullulaterecordEntity> getPullulaterecord() {
            return pullulaterecord;
        }

        public void setPullulaterecord(List<PullulaterecordEntity> pullulaterecord) {
            this.pullulaterecord = pullulaterecord;
        }

        public static class PullulaterecordEntity {

            /**
             * The three star fields are ints, so unset values read as 0, and the setters check no
             * range.
             */
            private int kxStar;
            private String projectIntorduction;
            private String projectName;
            private int qmStar;
            private int qzStar;
            private String recordId;

            public int getKxStar() {
                return kxStar;
            }

            /**
             * Lists every field in declaration order, with strings in single quotes and ints bare.
             * For example, with only kxStar=3 set it prints PullulaterecordEntity{kxStar=3,
             * projectIntorduction='null', projectName='null', qmStar=0, qzStar=0,
             * recordId='null'}.
             */
            @Override
            public String toString() {
                return "PullulaterecordEntity{" +
                        "kxStar=" + kxStar +
                        ", projectIntorduction='" + projectIntorduction + '\'' +
                        ", projectName='" + projectName + '\'' +
                        ", qmStar=" + qmStar +
                        ", qzStar=" + qzStar +
                        ", recordId='" + recordId + '\'' +
                        '}';
            }

            public void setKxStar(int kxStar) {
                this.kxStar = kxStar;
            }

            public String getProjectIntorduction() {
                return projectIntorduction;
            }

            public void setProjectIntorduction(String projectIntorduction) {
                this.projectIntorduction = projectIntorduction;
            }

            public String getProjectName() {
                return projectName;
            }

            public void setProjectName(String projectName) {
                this.projectName = projectName;
            }

            public int getQmStar() {
                return qmStar;
            }

            public void setQmStar(int qmStar) {
                this.qmStar = qmStar;
            }

            public int getQzStar() {
                return qzStar;
            }

            public void setQzStar(int qzStar) {
                this.qzStar = qzStar;
            }

            public String getRecordId() {
                return recordId;
            }

            public void setRecordId(String recordId) {
                this.recordId = recordId;
            }
        }
    }
}
