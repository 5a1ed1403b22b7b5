/*
 * Serializable holder for a student's id, name, pinyin, avatar link and user id, kept in private
 * fields with plain accessors.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.io.Serializable;

/**
 * 小朋友条目
 *
 */
public class StuItem implements Serializable {

    /**
     * Every field starts null, and the setters accept any value, null included.
     */
    private String _stuId;
    private String _stuName;
    private String _pinyin;
    private String _headImgUrl;
    private String _userId;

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

    /**
     * Unlike TeacherItem's account name getter, these getters add no empty-string fallback, so
     * callers must handle null themselves.
     */
    public String get_headImgUrl() {
        return _headImgUrl;
    }

    public void set_headImgUrl(String _headImgUrl) {
        this._headImgUrl = _headImgUrl;
    }

    public String get_userId() {
        return _userId;
    }

    public void set_userId(String _userId) {
        this._userId = _userId;
    }
}
