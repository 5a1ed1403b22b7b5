/*
 * Holds a page of resource entries: a code, page counts and a list of entries whose fields are all
 * strings, including isVideo, fileSize and the page count.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

public class MaterialPagerBean {

	public int code;
	public PageInfo pageInfo;
	public ArrayList<MaterialPager> data;

	@Override
	public String toString() {
		return "MaterialPagerBean{" +
				"code=" + code +
				", data=" + data +
				", pageInfo=" + pageInfo +
				'}';
	}

	public class MaterialPager {
		public String isVideo;
		public String thumbnailPath;
		public String fileSize;
		public String filePath;
		public String title;
		public String videoId;
		public String resourceId;

		@Override
		public String toString() {
			// Prints resourceId under the label id, and prints filePath without the quotes the
			// other string fields get.
			return "MaterialPager{" +
					"id='" + resourceId + '\'' +
					", isVideo='" + isVideo + '\'' +
					", thumbnailPath='" + thumbnailPath + '\'' +
					", fileSize='" + fileSize + '\'' +
					", filePath=" + filePath +
					", title='" + title + '\'' +
					", videoId='" + videoId + '\'' +
					'}';
		}
	}

	public class PageInfo {
		public String pageCount;
		public int rowCount;
	}
}
