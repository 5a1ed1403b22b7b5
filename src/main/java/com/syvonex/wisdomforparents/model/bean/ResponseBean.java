/*
 * Holds a generic reply whose data type T is chosen by the caller, with an int code and msg.
 */
package com.syvonex.wisdomforparents.model.bean;

/**
 * 通用返回：code, msg 和类型为 T 的 data
 */
public class ResponseBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public T getData() { return data; }
}
