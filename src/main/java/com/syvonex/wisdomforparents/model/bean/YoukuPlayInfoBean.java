/*
 * Holds a video details reply carrying only the list of other resources in the same category.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 视频详情：同类的其他视频
 */
public class YoukuPlayInfoBean {
    private List<MaterialResBean> otherList;

    public List<MaterialResBean> getOtherList() { return otherList; }
}
