/*
 * Holds only code and msg. AddMedicineTipActivity parses its save reply into this class and treats
 * code "200" as success.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * code and msg of a reply that carries no data
 */
public class UpdatePassword {

    private String code;
    private String msg;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
}
