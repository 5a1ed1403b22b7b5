/*
 * Holds a list of leave notes, with only data exposed; code and msg have no getters. Each entry
 * keeps two pairs of times: display dates for the list, and full timestamps for filling the edit
 * form. The status, reason, dates and class name have setters, so an entry already held in a list
 * can be changed in place.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 请假条列表
 */
public class LeaveBean {

    private String code;
    private String msg;
    private List<DataEntity> data;

    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String id;
        private int status;// 0-待处理，1-同意，2-拒绝
        private String reason;
        private String startTime;// 列表显示用的日期
        private String endTime;
        private String upStartTime;// yyyy-MM-dd HH:mm:ss，编辑时带入
        private String upEndTime;
        private String className;

        public String getId() { return id; }
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public String getReason() { return reason; }
        public void setReason(String reason) { this.reason = reason; }
        public void setClassName(String className) { this.className = className; }
        public String getStartTime() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public String getUpStartTime() { return upStartTime; }
        public String getUpEndTime() { return upEndTime; }
    }
}
