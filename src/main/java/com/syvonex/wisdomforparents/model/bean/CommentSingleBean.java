package com.syvonex.wisdomforparents.model.bean;

/**
 * Shared by the comment lists of CommentBean, ClassDynamic and ShowShowBean, so renaming a field
 * affects all three.
 */
public class CommentSingleBean {
	// "byUserId": "string",
	// "byUserName": "string",
	// "commentUserId": "string",
	// "commentUserName": "string",
	// "content": "string",
	// "id": "string",
	// "msgType": 1
	public String byUserId;
	public String byUserName;
	public String commentUserId;
	public String commentUserName;
	public String content;
	public String id;
	/**
	 * Primitive field, so it reads 0 unless set.
	 */
	public int msgType;

}
