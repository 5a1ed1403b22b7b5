/*
 * Gives the inherited ClassNameBean fields pk and name a constructor and getters. So filter
 * options can be built in code as well as read from a reply.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 自主教学筛选项（科目、期数或课名）：pk 和名称，与 ClassNameBean 同为分类接口的一项
 */
public class TeachSelfPopListBean extends ClassNameBean {

    public TeachSelfPopListBean(String pk, String name) {
        this.pk = pk;
        this.name = name;
    }

    public String getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }
}
