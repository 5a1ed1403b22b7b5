// Part of the stand-in for the school's server, which can't be had: the address book, a user's
// latest post pictures, and class and school notices.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.State.str;

/**
 * Tables read: "children", "classes", "teachers", "parents" (see AccountApi), "posts" {type, userId,
 * createTime, imgList [{imgPath, isVideo, smallImgPath}]} (see PostsApi), and "notices" {id, scope ("class" or "school"),
 * classId (class notices), schoolId, teachUserId (the teacher who wrote it), content, createTime}.
 */
final class ContactApi {

    /** How many pictures of a user's latest posts the profile shows. */
    private static final int LATELY_IMAGES = 4;

    private ContactApi() {
    }

    static void register(StubServer server) {
        State s = server.state;

        // parentId -> data [{groupId, name, faceUrl}]: one IM group for each class of the parent's children
        server.route("queryGroupByParent_app.kq", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject child : s.where("children", "parentIds", r.p("parentId"))) {
                JsonObject group = new JsonObject();
                group.addProperty("groupId", "class_" + str(child, "clsId"));
                group.addProperty("name", str(s.find("classes", "id", str(child, "clsId")), "name"));
                group.addProperty("faceUrl", "");
                if (!data.contains(group)) {
                    data.add(group);
                }
            }
            return Reply.ok(data);
        });

        // stuId -> data {teachList [{teachId, teachName, mobileNum, headImgUrl, accountName, userId}],
        // clsList [{clsId, clsName, commonClsStu [{stuId, stuName, headImgUrl, userId}]}]}:
        // the teachers of the child's school and the children of the child's class with a parent's user id
        server.route("queryPhonebook_app.kq", r -> {
            JsonObject child = s.find("children", "stuId", r.p("stuId"));
            if (child == null || r.p("stuId").isEmpty()) {
                return Reply.fail(-1, "学生不存在");
            }
            JsonObject cls = s.find("classes", "id", str(child, "clsId"));
            JsonArray teachList = new JsonArray();
            for (JsonObject t : s.where("teachers", "schoolId", str(cls, "schoolId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("teachId", str(t, "userId"));
                o.addProperty("teachName", str(t, "name"));
                o.addProperty("mobileNum", str(t, "mobileNum"));
                o.addProperty("headImgUrl", str(t, "headImgUrl"));
                o.addProperty("accountName", str(t, "username"));
                o.addProperty("userId", str(t, "userId"));
                teachList.add(o);
            }
            JsonArray stuList = new JsonArray();
            for (JsonObject c : s.where("children", "clsId", str(cls, "id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("stuId", str(c, "stuId"));
                o.addProperty("stuName", str(c, "stuName"));
                o.addProperty("headImgUrl", str(c, "headImgUrl"));
                JsonArray parentIds = c.getAsJsonArray("parentIds");
                JsonObject parent = parentIds == null || parentIds.size() == 0 ? null
                        : s.find("parents", "parentId", parentIds.get(0).getAsString());
                o.addProperty("userId", str(parent, "userId"));
                stuList.add(o);
            }
            JsonObject clsRec = new JsonObject();
            clsRec.addProperty("clsId", str(cls, "id"));
            clsRec.addProperty("clsName", str(cls, "name"));
            clsRec.add("commonClsStu", stuList);
            JsonArray clsList = new JsonArray();
            clsList.add(clsRec);
            JsonObject data = new JsonObject();
            data.add("teachList", teachList);
            data.add("clsList", clsList);
            return Reply.ok(data);
        });

        // userId -> data [{imgPath}]: the pictures of the user's latest posts (those the user's post
        // page lists: no family records), newest first; a video gives its thumbnail
        server.route("queryParentTeacherDynamicLately_app.kq", r -> {
            List<JsonObject> posts = s.where("posts", "userId", r.p("userId"));
            posts.removeIf(p -> "4".equals(str(p, "type")));
            posts.sort(Comparator.comparing((JsonObject p) -> str(p, "createTime")).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject post : posts) {
                JsonArray imgList = post.has("imgList") && post.get("imgList").isJsonArray()
                        ? post.getAsJsonArray("imgList") : new JsonArray();
                for (JsonElement img : imgList) {
                    if (data.size() < LATELY_IMAGES) {
                        JsonObject o = new JsonObject();
                        JsonObject i = img.getAsJsonObject();
                        o.addProperty("imgPath", str(i, "isVideo").equals("0") ? str(i, "smallImgPath") : str(i, "imgPath"));
                        data.add(o);
                    }
                }
            }
            return Reply.ok(data);
        });

        // stuId, pageNum, pageSize -> data [{headImgUrl, content, createTime, className, teachName}]:
        // the notices of the child's class, newest first
        server.route("queryClassTeachNotice_parent_app.kq", r -> {
            JsonObject child = s.find("children", "stuId", r.p("stuId"));
            if (child == null || r.p("stuId").isEmpty()) {
                return Reply.fail(-1, "学生不存在");
            }
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject n : s.where("notices", "scope", "class")) {
                if (str(n, "classId").equals(str(child, "clsId"))) {
                    notices.add(n);
                }
            }
            return page(s, notices, r);
        });

        // pageNum, pageSize -> the same for the notices of the signed-in user's school
        server.route("querySchoolTeachNotice_app.kq", r -> {
            String userId = r.user();
            JsonObject user = userId == null ? null : s.find("parents", "userId", userId);
            if (user == null && userId != null) {
                user = s.find("teachers", "userId", userId);
            }
            if (user == null) {
                return Reply.fail(-1, "请先登录");
            }
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject n : s.where("notices", "scope", "school")) {
                if (str(n, "schoolId").equals(str(user, "schoolId"))) {
                    notices.add(n);
                }
            }
            return page(s, notices, r);
        });
    }

    /** One page (pageNum from 1) of the notices, newest first; a page past the end is empty. */
    private static JsonObject page(State s, List<JsonObject> notices, Request r) {
        int pageNum;
        int pageSize;
        try {
            pageNum = r.p("pageNum").isEmpty() ? 1 : Integer.parseInt(r.p("pageNum"));
            pageSize = r.p("pageSize").isEmpty() ? 10 : Integer.parseInt(r.p("pageSize"));
        } catch (NumberFormatException e) {
            return Reply.fail(-1, "参数错误");
        }
        if (pageNum < 1 || pageSize < 1) {
            return Reply.fail(-1, "参数错误");
        }
        notices.sort(Comparator.comparing((JsonObject n) -> str(n, "createTime")).reversed());
        JsonArray data = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < notices.size() && i < pageNum * pageSize; i++) {
            JsonObject n = notices.get(i);
            JsonObject teacher = s.find("teachers", "userId", str(n, "teachUserId"));
            JsonObject o = new JsonObject();
            o.addProperty("headImgUrl", str(teacher, "headImgUrl"));
            o.addProperty("content", str(n, "content"));
            o.addProperty("createTime", str(n, "createTime"));
            o.addProperty("className", str(s.find("classes", "id", str(n, "classId")), "name"));
            o.addProperty("teachName", str(teacher, "name"));
            data.add(o);
        }
        return Reply.ok(data);
    }
}
