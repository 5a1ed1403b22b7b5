/*
 * Holds a mutable carousel slide. The index records the slide's position in the source data, next
 * to the image and link addresses.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 轮播图的一张：数据中的位置、图片地址和链接
 */
public class FlipImage {

    public int index;
    public String imgUrl;
    public String linkUrl;

    public FlipImage(int index, String imgUrl, String linkUrl) {
        this.index = index;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
    }
}
