/*
 * Holds a shared endpoint address as a compile-time string constant.
 */
package com.syvonex.wisdomforparents.model.net;

public class NetInterface {

    //百度美女图片
    public static final String BDMZ = "http://image.baidu.com/channel/listjson";
}
