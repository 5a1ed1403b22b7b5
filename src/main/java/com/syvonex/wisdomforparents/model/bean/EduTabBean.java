/*
 * Holds one resource category as a read-only value. It gives the category's code, display name,
 * dictId and the icon path, which must be resolved against the server address.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 资源分类（MATERIALCLASSLIST 的一项）：编码、名称、关系 pk 和图标
 */
public class EduTabBean {

    private String code;
    private String name;
    private String dictId;
    private String headImgUrl;

    public String getCode() { return code; }
    public String getName() { return name; }
    public String getDictId() { return dictId; }
    /** Icon path relative to Constants.SERVER. */
    public String getHeadImgUrl() { return headImgUrl; }
}
