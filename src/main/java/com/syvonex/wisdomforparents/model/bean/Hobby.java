/*
 * Holds a reply with the child's current hobbies and the preset ones to choose from, in two
 * separate lists. Owned entries carry the relation id between child and hobby, not a preset
 * hobby's id. So the two lists cannot be matched by id, and hobbyName is the only field they
 * share.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.List;

/**
 * 幼儿的喜好特长，以及可选的预设特长
 */
public class Hobby {

    private String code;
    private String msg;
    private DataEntity data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public DataEntity getData() { return data; }

    public static class DataEntity {
        private List<StuOwerHobbyEntity> stuOwerHobby;// 幼儿已有的特长
        private List<SysHobbyEntity> sysHobby;// 预设特长

        public List<StuOwerHobbyEntity> getStuOwerHobby() { return stuOwerHobby; }
        public List<SysHobbyEntity> getSysHobby() { return sysHobby; }

        public static class StuOwerHobbyEntity {
            private String relationId;// 幼儿与特长的关联id，删除时用
            private String hobbyName;

            public String getRelationId() { return relationId; }
            public String getHobbyName() { return hobbyName; }
        }

        public static class SysHobbyEntity {
            private String id;
            private String hobbyName;

            public String getId() { return id; }
            public String getHobbyName() { return hobbyName; }
        }
    }
}
