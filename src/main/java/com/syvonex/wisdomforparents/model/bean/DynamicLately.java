/*
 * Holds a reply listing images from one person's recent posts, beside the server's code and msg.
 * Each entry carries nothing but an image path.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 某人最近动态的图片
 */
public class DynamicLately {

    private String code;
    private String msg;
    private List<DataEntity> data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String imgPath;

        public String getImgPath() { return imgPath; }
    }
}
