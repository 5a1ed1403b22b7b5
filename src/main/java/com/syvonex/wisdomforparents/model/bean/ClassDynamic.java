/*
 * Plain data holder for a paged list of posts: a status code, a message, page counts and a list of
 * posts, each with author fields, likes, images and comments.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

public class ClassDynamic {
	public int code;
	public String msg;
	public PageInfo pageInfo;
	public ArrayList<DynamicDetail> data;

	/**
	 * The inner classes are non-static, so creating one needs an enclosing ClassDynamic instance.
	 */
	public class DynamicDetail {
		public String id;
		public String className;
		public String headImgUrl;
		public String userName;
		public String userId;
		public ArrayList<AgreePerson> agreeList;
		public ArrayList<ImageBean> imgList;
		public String createTime;
		public String content;
		public ArrayList<CommentSingleBean> commentList;
	}

	public class ImageBean {
		// "imgPath": "string",
		// "isVideo": 1,
		// "smallImgPath": "string"
		public String imgPath;
		public int isVideo;
		public String smallImgPath;
	}

	public class AgreePerson {
		// "userId": "string",
		// "name": "string"
		public String userId;
		public String name;
	}

	public class PageInfo {
		public int pageCount;
		public int rowCount;
	}
}
