/*
 * Plain mutable data holder: an outer object with two tag strings, three int counters and a list
 * of nested DataEntity records, each entity carrying many string and int properties of its own.
 * Nothing here computes or validates; every setter stores its argument and every getter returns
 * the stored value, so callers fill an instance first and read it afterwards. No equals, hashCode
 * or toString is defined, so two instances with equal contents still compare by identity.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so a fresh instance has null tag1, tag2 and data,
 * and 0 in all three int fields, until the setters run.
 */
public class bdmeizhi {

    /**
     * tag1 and tag2 are independent strings; no ordering, uniqueness or non-null rule is enforced
     * on either.
     */
    private String tag1;
    private String tag2;
    /**
     * totalNum is not tied to data: nothing compares it with data.size(), so the two can disagree,
     * for example totalNum 500 with a list of 30 entries.
     */
    private int totalNum;
    /**
     * start_index and return_number also exist on each DataEntity; the outer and inner copies are
     * separate fields and no code here keeps them in step.
     */
    private int start_index;
    private int return_number;
    /**
     * Holds whatever list reference setData received; null until set, and an empty list is stored
     * just as readily.
     */
    private List<DataEntity> data;

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    /**
     * Any int is stored unchanged, including zero and negative values.
     */
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setStart_index(int start_index) {
        this.start_index = start_index;
    }

    public void setReturn_number(int return_number) {
        this.return_number = return_number;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made through either
     * reference show up in both.
     */
    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }

    /**
     * Returns the stored total as is; it is never recomputed from the list length.
     */
    public int getTotalNum() {
        return totalNum;
    }

    public int getStart_index() {
        return start_index;
    }

    public int getReturn_number() {
        return return_number;
    }

    /**
     * Returns the stored reference, which is null if setData never ran; callers iterating it must
     * check, and mutating it changes this object's contents.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Static nested class, so it holds no reference to an enclosing bdmeizhi and can be created on
     * its own; like the outer class it has only the implicit no-argument constructor and plain
     * accessors.
     */
    public static class DataEntity {

        /**
         * Every field below starts as null for references or 0 for ints and changes only through
         * its own setter.
         */
        private String id;
        private String setId;
        private int pn;
        private String abs;
        private String desc;
        private String tag;
        private String date;
        /**
         * like_num and dislike_num are typed String while download_num and collect_num are int, so
         * arithmetic on the String counts needs parsing by the caller, which fails on non-numeric
         * text.
         */
        private String like_num;
        /**
         * is_single is a String, whereas is_album, is_vip and isAdapted are ints; this class gives
         * no meaning to any particular value of them.
         */
        private String is_single;
        private String fashion_id;
        private String dress_id;
        private String fushi_obj_num;
        /**
         * fushi_obj_array is a single String, not a list, so any structure inside it is left for
         * the caller to parse.
         */
        private String fushi_obj_array;
        private String dress_buy_link;
        private String dress_price;
        private String dress_tag;
        private String dress_num;
        private String dress_discount;
        private String dress_other;
        private String dress_extend_type;
        private String dress_extend_name;
        private String children_vote;
        private String dislike_num;
        private String image_url;
        /**
         * Width and height pairs for the image, the thumbnail and the large thumbnail are separate
         * ints; a 0 means either never set or a real zero, which this class cannot tell apart.
         */
        private int image_width;
        private int image_height;
        private String download_url;
        private String thumbnail_url;
        private int thumbnail_width;
        private int thumbnail_height;
        private int thumb_large_width;
        private int thumb_large_height;
        private String thumb_large_url;
        private String site_name;
        private String site_logo;
        private String site_url;
        private String from_url;
        private String obj_url;
        private String share_url;
        private int download_num;
        private int collect_num;
        /**
         * These per-entity values mirror the outer fields of the same names but are stored
         * independently for each entity.
         */
        private int start_index;
        private int return_number;
        /**
         * album_di, can_album_id and album_obj_num are separate Strings; none is checked against
         * is_album.
         */
        private String album_di;
        private String can_album_id;
        private String album_obj_num;
        private String user_id;
        private String app_id;
        private String colum;
        private String photo_id;
        private int is_album;
        private int is_vip;
        /**
         * from_name holds an int, not text.
         */
        private int from_name;
        private String hostname;
        private String parent_tag;
        private String desc_info;
        private int isAdapted;
        /**
         * tags holds String elements; the reference is kept as passed, so it may be null or shared
         * with the caller.
         */
        private List<String> tags;
        /**
         * The wildcard element type means elements read from other_urls are only known to be
         * Object, and nothing but null can be added through this reference.
         */
        private List<?> other_urls;

        public void setId(String id) {
            this.id = id;
        }

        public void setSetId(String setId) {
            this.setId = setId;
        }

        public void setPn(int pn) {
            this.pn = pn;
        }

        public void setAbs(String abs) {
            this.abs = abs;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setLike_num(String like_num) {
            this.like_num = like_num;
        }

        public void setIs_single(String is_single) {
            this.is_single = is_single;
        }

        public void setFashion_id(String fashion_id) {
            this.fashion_id = fashion_id;
        }

        public void setDress_id(String dress_id) {
            this.dress_id = dress_id;
        }

        public void setFushi_obj_num(String fushi_obj_num) {
            this.fushi_obj_num = fushi_obj_num;
        }

        public void setFushi_obj_array(String fushi_obj_array) {
            this.fushi_obj_array = fushi_obj_array;
        }

        public void setDress_buy_link(String dress_buy_link) {
            this.dress_buy_link = dress_buy_link;
        }

        public void setDress_price(String dress_price) {
            this.dress_price = dress_price;
        }

        public void setDress_tag(String dress_tag) {
            this.dress_tag = dress_tag;
        }

        public void setDress_num(String dress_num) {
            this.dress_num = dress_num;
        }

        public void setDress_discount(String dress_discount) {
            this.dress_discount = dress_discount;
        }

        public void setDress_other(String dress_other) {
            this.dress_other = dress_other;
        }

        public void setDress_extend_type(String dress_extend_type) {
            this.dress_extend_type = dress_extend_type;
        }

        public void setDress_extend_name(String dress_extend_name) {
            this.dress_extend_name = dress_extend_name;
        }

        public void setChildren_vote(String children_vote) {
            this.children_vote = children_vote;
        }

        public void setDislike_num(String dislike_num) {
            this.dislike_num = dislike_num;
        }

        /**
         * Setting a URL does not update or clear the matching width and height fields.
         */
        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setImage_width(int image_width) {
            this.image_width = image_width;
        }

        public void setImage_height(int image_height) {
            this.image_height = image_height;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setThumbnail_url(String thumbnail_url) {
            this.thumbnail_url = thumbnail_url;
        }

        public void setThumbnail_width(int thumbnail_width) {
            this.thumbnail_width = thumbnail_width;
        }

        public void setThumbnail_height(int thumbnail_height) {
            this.thumbnail_height = thumbnail_height;
        }

        public void setThumb_large_width(int thumb_large_width) {
            this.thumb_large_width = thumb_large_width;
        }

        public void setThumb_large_height(int thumb_large_height) {
            this.thumb_large_height = thumb_large_height;
        }

        public void setThumb_large_url(String thumb_large_url) {
            this.thumb_large_url = thumb_large_url;
        }

        public void setSite_name(String site_name) {
            this.site_name = site_name;
        }

        public void setSite_logo(String site_logo) {
            this.site_logo = site_logo;
        }

        public void setSite_url(String site_url) {
            this.site_url = site_url;
        }

        public void setFrom_url(String from_url) {
            this.from_url = from_url;
        }

        public void setObj_url(String obj_url) {
            this.obj_url = obj_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public void setDownload_num(int download_num) {
            this.download_num = download_num;
        }

        public void setCollect_num(int collect_num) {
            this.collect_num = collect_num;
        }

        public void setStart_index(int start_index) {
            this.start_index = start_index;
        }

        public void setReturn_number(int return_number) {
            this.return_number = return_number;
        }

        public void setAlbum_di(String album_di) {
            this.album_di = album_di;
        }

        public void setCan_album_id(String can_album_id) {
            this.can_album_id = can_album_id;
        }

        public void setAlbum_obj_num(String album_obj_num) {
            this.album_obj_num = album_obj_num;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setColum(String colum) {
            this.colum = colum;
        }

        public void setPhoto_id(String photo_id) {
            this.photo_id = photo_id;
        }

        public void setIs_album(int is_album) {
            this.is_album = is_album;
        }

        public void setIs_vip(int is_vip) {
            this.is_vip = is_vip;
        }

        public void setFrom_name(int from_name) {
            this.from_name = from_name;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setParent_tag(String parent_tag) {
            this.parent_tag = parent_tag;
        }

        public void setDesc_info(String desc_info) {
            this.desc_info = desc_info;
        }

        public void setIsAdapted(int isAdapted) {
            this.isAdapted = isAdapted;
        }

        /**
         * Stores the caller's list itself, not a copy.
         */
        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        /**
         * Accepts a list of any element type; the element type is lost once it is stored behind
         * the wildcard.
         */
        public void setOther_urls(List<?> other_urls) {
            this.other_urls = other_urls;
        }

        /**
         * Getters from here on return stored values with no defaulting: null for unset references,
         * 0 for unset ints.
         */
        public String getId() {
            return id;
        }

        public String getSetId() {
            return setId;
        }

        public int getPn() {
            return pn;
        }

        public String getAbs() {
            return abs;
        }

        public String getDesc() {
            return desc;
        }

        public String getTag() {
            return tag;
        }

        public String getDate() {
            return date;
        }

        public String getLike_num() {
            return like_num;
        }

        public String getIs_single() {
            return is_single;
        }

        public String getFashion_id() {
            return fashion_id;
        }

        public String getDress_id() {
            return dress_id;
        }

        public String getFushi_obj_num() {
            return fushi_obj_num;
        }

        public String getFushi_obj_array() {
            return fushi_obj_array;
        }

        public String getDress_buy_link() {
            return dress_buy_link;
        }

        public String getDress_price() {
            return dress_price;
        }

        public String getDress_tag() {
            return dress_tag;
        }

        public String getDress_num() {
            return dress_num;
        }

        public String getDress_discount() {
            return dress_discount;
        }

        public String getDress_other() {
            return dress_other;
        }

        public String getDress_extend_type() {
            return dress_extend_type;
        }

        public String getDress_extend_name() {
            return dress_extend_name;
        }

        public String getChildren_vote() {
            return children_vote;
        }

        public String getDislike_num() {
            return dislike_num;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getImage_width() {
            return image_width;
        }

        public int getImage_height() {
            return image_height;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public int getThumbnail_width() {
            return thumbnail_width;
        }

        public int getThumbnail_height() {
            return thumbnail_height;
        }

        public int getThumb_large_width() {
            return thumb_large_width;
        }

        public int getThumb_large_height() {
            return thumb_large_height;
        }

        public String getThumb_large_url() {
            return thumb_large_url;
        }

        public String getSite_name() {
            return site_name;
        }

        public String getSite_logo() {
            return site_logo;
        }

        public String getSite_url() {
            return site_url;
        }

        public String getFrom_url() {
            return from_url;
        }

        public String getObj_url() {
            return obj_url;
        }

        public String getShare_url() {
            return share_url;
        }

        public int getDownload_num() {
            return download_num;
        }

        public int getCollect_num() {
            return collect_num;
        }

        /**
         * Per-entity value, unrelated to the outer object's getStart_index.
         */
        public int getStart_index() {
            return start_index;
        }

        public int getReturn_number() {
            return return_number;
        }

        public String getAlbum_di() {
            return album_di;
        }

        public String getCan_album_id() {
            return can_album_id;
        }

        public String getAlbum_obj_num() {
            return album_obj_num;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getColum() {
            return colum;
        }

        public String getPhoto_id() {
            return photo_id;
        }

        public int getIs_album() {
            return is_album;
        }

        public int getIs_vip() {
            return is_vip;
        }

        public int getFrom_name() {
            return from_name;
        }

        public String getHostname() {
            return hostname;
        }

        public String getParent_tag() {
            return parent_tag;
        }

        public String getDesc_info() {
            return desc_info;
        }

        public int getIsAdapted() {
            return isAdapted;
        }

        /**
         * Returns the stored list directly, so callers can change this entity's tags through it.
         */
        public List<String> getTags() {
            return tags;
        }

        /**
         * Callers must cast elements to use them as any specific type, since only Object is known.
         */
        public List<?> getOther_urls() {
            return other_urls;
        }
    }
}
