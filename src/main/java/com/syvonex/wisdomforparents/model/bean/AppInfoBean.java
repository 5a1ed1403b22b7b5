/*
 * Holds one entry of the app list. The type decides how downloadUrl is read: as a package name, or
 * as a web address when urlType is "1". Only id, name and the paths have getters.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 应用中心的一项：type "0" 文件夹，"1" 应用（downloadUrl 为包名，urlType 为 "1" 时为网址）
 */
public class AppInfoBean {
    private String id;
    private String name;
    private String type;
    private String downloadUrl;
    /**
     * Public and without a getter, unlike the other fields, so callers read it directly.
     */
    public String urlType;
    private String grandFatherId;
    private String imgPath;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getDownloadUrl() { return downloadUrl; }
    /** The parent of the folder listed, "" at the top. */
    public String getGrandFatherId() { return grandFatherId; }
    /** Relative to Constants.SERVER. */
    public String getImgPath() { return imgPath; }
}
