/*
 * Holds the latest-version reply. data carries an int versionCode, a display name, the release
 * text and a file path. toString deliberately prints less than the object holds.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 最新版本
 */
public class NewVersion {

    private String code;
    private String msg;
    private DataEntity data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public DataEntity getData() { return data; }

    /**
     * Prints only code and msg, never the version details inside data.
     */
    @Override
    public String toString() {
        return "NewVersion{code=" + code + ", msg=" + msg + "}";
    }

    public static class DataEntity {
        private int versionCode;
        private String versionName;
        private String content;
        private String filePath;

        public int getVersionCode() { return versionCode; }
        public String getVersionName() { return versionName; }
        public String getContent() { return content; }
        public String getFilePath() { return filePath; }
    }
}
