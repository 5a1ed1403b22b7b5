/*
 * Response holder: a message, an int code and a list of ClassNameBean entries.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

public class SubjectBean {
	public String msg;
	public int code;
	public ArrayList<ClassNameBean> data;
}
