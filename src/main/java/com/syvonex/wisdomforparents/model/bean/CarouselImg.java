/*
 * Holds a reply carrying carousel entries. Each entry gives the image address, the link it leads
 * to and a title. The only other fields are the server's code and msg.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 轮播图
 */
public class CarouselImg {

    private String code;
    private String msg;
    private List<DataEntity> data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String imgUrl;
        private String linkUrl;
        private String title;

        public String getImgUrl() { return imgUrl; }
        public String getLinkUrl() { return linkUrl; }
        public String getTitle() { return title; }
    }
}
