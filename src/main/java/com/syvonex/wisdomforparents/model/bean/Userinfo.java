/*
 * Holds a reply listing a user's classes; data wraps classList. Only ClassListEntity is
 * Serializable and has a constructor, so entries can be built in code and passed in extras, as the
 * class comment says.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's classes: the list the publish screen offers (extras "class_list" and
 * "class_list_check" carry lists of ClassListEntity, so it is Serializable).
 */
public class Userinfo {

    private String code;
    private String msg;
    private DataEntity data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public DataEntity getData() { return data; }

    public static class DataEntity {
        private List<ClassListEntity> classList;

        public List<ClassListEntity> getClassList() { return classList; }

        public static class ClassListEntity implements Serializable {
            /**
             * Fixed so that serialized entries keep matching this class while its fields stay the
             * same.
             */
            private static final long serialVersionUID = 1L;
            private String id;
            private String name;

            public ClassListEntity(String id, String name) {
                this.id = id;
                this.name = name;
            }

            public String getId() { return id; }
            public String getName() { return name; }
        }
    }
}
