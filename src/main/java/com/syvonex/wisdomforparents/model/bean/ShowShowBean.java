/*
 * Holds a paged list of posts. Each entry carries author, term, subject, class and student names,
 * text, images and likes, plus comments built from the shared CommentSingleBean.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

public class ShowShowBean {

    public String msg;
    public int code;
    public PageInfo pageInfo;
    public ArrayList<DataEntity> data;

    public class PageInfo {
        public int pageCount;
        public int rowCount;
    }

    public class DataEntity {
        public String userName;
        public String termName;
        public String subjectName;
        public String className;
        /**
         * This field differs from className only in letter case, and each one keeps its own value.
         */
        public String classname;
        public String createTime;
        public String relType;
        public String stuName;
        public String headImgUrl;
        public String content;
        public String id;
        public String userId;
        public ArrayList<ImgBean> imgList;
        public ArrayList<Agree> agreeList;
        public ArrayList<CommentSingleBean> commentList;
    }

    public class ImgBean {
        public String smallImgPath;
        public String imgPath;
        /**
         * An int here, while MaterialPagerBean and OnlinePagerBean store isVideo as a String.
         */
        public int isVideo;
    }

    public class Agree {
        public String name;
        public String userId;
    }
}
