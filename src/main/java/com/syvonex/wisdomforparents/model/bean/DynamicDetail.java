/*
 * Holds the response for a single post: a status code, a message and one post with author fields,
 * likes, images and comments. Each list uses this class's own inner types rather than the shared
 * CommentSingleBean.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

public class DynamicDetail {
	public int code;
	public String msg;
	public DynamicDetailSingle data;

	/**
	 * The inner classes are non-static, so each needs an enclosing DynamicDetail instance to be
	 * created.
	 */
	public class DynamicDetailSingle {
		public String userName;
		public String userId;
		public String headImgUrl;
		public String className;
		public String createTime;
		public String content;
		public ArrayList<Agree> agreeList;
		public ArrayList<ImgBean> imgList;
		public ArrayList<CommentBean> commentList;

	}

	public class ImgBean {
		// "imgPath": "string",
		// "isVideo": 1,
		// "smallImgPath": "string"
		public String imgPath;
		public int isVideo;
		public String smallImgPath;
	}

	public class CommentBean {
		public String id;
		public String commentUserId;
		public String commentUserName;
		public String content;
		public String byUserId;
		public String byUserName;
		public int msgType;
	}

	public class Agree {
		// "userId": "string",
		// "name": "string"
		public String userId;
		public String name;
	}
}
