package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

/**
 * Paged list of life-record posts. Unlike MyDynamic, each entry also carries userId, relationOfStu
 * and age.
 */
public class LifeRecordBean {
	// "code": 1,
	// "data": [
	// {
	// "userId": "string",
	// "userName": "string",
	// "headImgUrl": "string",
	// "relationOfStu": "string",
	// "className": "string",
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
	// "pageInfo": {
	// "pageCount": 1,
	// "rowCount": 1
	// },
	// "msg": "string"
	public int code;
	public String msg;
	public PageInfo pageInfo;
	public ArrayList<DynamicList> data;

	public class DynamicList {
		public String userName;
		public String userId;
		public String headImgUrl;
		public String relationOfStu;
		/**
		 * age is missing from the sample above, and it is a String rather than a number.
		 */
		public String age;
		public String className;
		public String createTime;
		/**
		 * Counts are primitives, so 0 also stands for a value the response left out.
		 */
		public int commentCount;
		public int agreeCount;
		public String id;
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
