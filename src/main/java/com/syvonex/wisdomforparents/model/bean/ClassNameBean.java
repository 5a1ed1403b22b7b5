/*
 * Pairs a key string with a display name; SubjectBean holds a list of these.
 */
package com.syvonex.wisdomforparents.model.bean;

public class ClassNameBean {

	public String pk;
	public String name;
}
