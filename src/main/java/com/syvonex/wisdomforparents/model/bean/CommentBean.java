package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

/**
 * Wraps a comment list whose elements are the shared CommentSingleBean, not the inner CommentBean
 * of DynamicDetail.
 */
public class CommentBean {
	// "code": 1,
	// "data": [
	// {
	// "byUserId": "string",
	// "byUserName": "string",
	// "commentUserId": "string",
	// "commentUserName": "string",
	// "content": "string",
	// "id": "string",
	// "msgType": 1
	// }
	// ],
	// "msg": "string"
	public int code;
	public String msg;
	public ArrayList<CommentSingleBean> data;

}
