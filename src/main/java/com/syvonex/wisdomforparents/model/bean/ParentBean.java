/*
 * Holds the categories reply in public fields: an int code and an ArrayList of code-and-name
 * pairs.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

/**
 * 亲子学堂分类：code 和 name
 */
public class ParentBean {
    public int code;
    public ArrayList<ParentData> data;

    public static class ParentData {
        public String code;
        public String name;
    }
}
