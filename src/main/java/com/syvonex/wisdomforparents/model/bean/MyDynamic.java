package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

/**
 * Paged list of the user's own posts. Entries carry counts only, not the agree and comment lists
 * of ClassDynamic.
 */
public class MyDynamic {
	// "code": 1,
	// "data": [
	// {
	// "id": "string",
	// "userName": "string",
	// "className": "string",
	// "headImgUrl": "string",
	// "createTime": "string",
	// "commentCount": 1,
	// "agreeCount": 1,
	// "content": "string",
	// "imgList": [
	// {
	// "imgPath": "string",
	// "isVideo": 1,
	// "smallImgPath": "string"
	// }
	// ]
	// }
	// ],
	// "msg": "string",
	// "pageInfo": {
	// "pageCount": 1,
	// "rowCount": 1
	// }
	public int code;
	public String msg;
	public PageInfo pageInfo;
	public ArrayList<DynamicList> data;

	public class DynamicList {
		public String id;
		public String userName;
		public String className;
		public String headImgUrl;
		public String createTime;
		/**
		 * Counts are primitives, so 0 also stands for a missing value.
		 */
		public int commentCount;
		public int agreeCount;
		public String content;
		public ArrayList<ImgBean> imgList;
	}

	public class ImgBean {
		// "imgPath": "string",
		// "isVideo": 1,
		// "smallImgPath": "string"
		public String imgPath;
		public int isVideo;
		public String smallImgPath;
	}

	public class PageInfo {
		public int pageCount;
		public int rowCount;
	}
}
