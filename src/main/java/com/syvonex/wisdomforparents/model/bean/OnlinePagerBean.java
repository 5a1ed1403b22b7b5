/*
 * Holds a page of resource entries like MaterialPagerBean, but each entry also carries an int
 * type, an introduction and a link URL.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

public class OnlinePagerBean {

	public int code;
	public ArrayList<OnlinePager> data;
	/**
	 * Private, with no accessor here; toString prints it in the default Object form, because
	 * PageInfo defines no toString.
	 */
	private PageInfo pageInfo;

	@Override
	public String toString() {
		return "OnlinePagerBean{" +
				"code=" + code +
				", data=" + data +
				", pageInfo=" + pageInfo +
				'}';
	}

	public class OnlinePager {
		public String isVideo;
		public String thumbnailPath;
		public String fileSize;
		public String filePath;
		public String title;
		public String videoId;
		public String resourceId;
		public int type;
		public String introduction;
		public String linkUrl;

		@Override
		public String toString() {
			// Leaves out filePath, type, introduction and linkUrl, and labels resourceId as id.
			return "OnlinePager{" +
					"id='" + resourceId + '\'' +
					", isVideo='" + isVideo + '\'' +
					", thumbnailPath='" + thumbnailPath + '\'' +
					", fileSize='" + fileSize + '\'' +
					", title='" + title + '\'' +
					", videoId='" + videoId + '\'' +
					'}';
		}
	}

	public class PageInfo {
		private String pageCount;
		private int rowCount;
	}
}
