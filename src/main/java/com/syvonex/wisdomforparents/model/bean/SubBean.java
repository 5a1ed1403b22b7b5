/*
 * Exposes the pk and name fields it inherits from ClassNameBean, adding no fields of its own.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 教学分类（科目）：pk 和名称，与 ClassNameBean 同为分类接口的一项
 */
public class SubBean extends ClassNameBean {

    public String getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }
}
