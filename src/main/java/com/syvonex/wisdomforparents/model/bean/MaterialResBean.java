/*
 * Holds one learning resource. The kind of resource decides whether href or videoId is used. The
 * thumbnail path needs the server address prefixed only for non-video entries.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 育儿资源：视频（优酷 videoId）、应用或游戏（href 为包名）、网站（href 为地址）
 */
public class MaterialResBean {
    private String resourceId;
    private String title;
    private String introduction;
    private String thumbnailPath;
    private String href;
    private String videoId;

    public String getResourceId() { return resourceId; }
    public String getTitle() { return title; }
    public String getIntroduction() { return introduction; }
    /** Absolute for videos, relative to Constants.SERVER otherwise. */
    public String getThumbnailPath() { return thumbnailPath; }
    public String getHref() { return href; }
    public String getVideoId() { return videoId; }
}
