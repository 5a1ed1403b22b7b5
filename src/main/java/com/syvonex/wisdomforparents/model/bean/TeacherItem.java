/*
 * Serializable holder for a teacher's id, name, account name, pinyin, mobile number, avatar link
 * and user id, kept in private fields behind plain accessors.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.io.Serializable;

/**
 * 老师条目
 *
 */
public class TeacherItem implements Serializable {

    private String _teachId;
    private String _teachName;
    /**
     * The only field whose getter replaces null; set_accountName(null) still stores null.
     */
    private String _accountName;
    private String _pinyin;
    private String _mobileNum;
    private String _headImgUrl;
    private String _userId;

    public String get_userId() {
        return _userId;
    }

    public void set_userId(String _userId) {
        this._userId = _userId;
    }

    public String get_teachId() {
        return _teachId;
    }

    public void set_teachId(String _teachId) {
        this._teachId = _teachId;
    }

    public String get_teachName() {
        return _teachName;
    }

    public void set_teachName(String _teachName) {
        this._teachName = _teachName;
    }

    public String get_pinyin() {
        return _pinyin;
    }

    public void set_pinyin(String _pinyin) {
        this._pinyin = _pinyin;
    }

    public String get_mobileNum() {
        return _mobileNum;
    }

    public void set_mobileNum(String _mobileNum) {
        this._mobileNum = _mobileNum;
    }

    public String get_accountName() {
        // Returns an empty string for a null account name, so callers can call String methods on
        // the result without a null check. The other getters return null unchanged.
        return _accountName != null ? _accountName : "";
    }

    public void set_accountName(String _accountName) {
        this._accountName = _accountName;
    }

    public String get_headImgUrl() {
        return _headImgUrl;
    }

    public void set_headImgUrl(String _headImgUrl) {
        this._headImgUrl = _headImgUrl;
    }

}
