/*
 * Serializable holder for a student id, name and pinyin string, kept in private fields behind
 * plain getters and setters that check nothing.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the class structure.
 */
public class ParentItem implements Serializable {

    private String _stuId;
    private String _stuName;
    private String _pinyin;

    public String get_stuId() {
        return _stuId;
    }

    public void set_stuId(String _stuId) {
        this._stuId = _stuId;
    }

    public String get_stuName() {
        return _stuName;
    }

    public void set_stuName(String _stuName) {
        this._stuName = _stuName;
    }

    public String get_pinyin() {
        return _pinyin;
    }

    public void set_pinyin(String _pinyin) {
        this._pinyin = _pinyin;
    }


}
