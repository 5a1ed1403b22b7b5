// Part of the stand-in for the school's server, which can't be had: posts (class feed, week recipe,
// family record, show-show space), their agrees and comments, deleting and publishing them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static stubserver.State.str;

/**
 * Table "posts" {id, type ("0" class feed, "3" week recipe, "4" family record, "5" show-show
 * space), userId, classIds [..], stuId (family record), schoolId, subjectName, termName, classname
 * (a show-show post's teaching class name, when one was picked), content,
 * createTime "yyyy-MM-dd HH:mm", imgList [{imgPath, isVideo (0 video, 1 picture), smallImgPath}],
 * agreeList [{userId, name}], commentList [{id, commentUserId, commentUserName, byUserId,
 * byUserName, content, msgType (0 on the post, 1 a reply)}]}. Authors are parents or teachers by
 * userId; names, avatars, class names and the child's age are looked up when a post is sent.
 */
final class PostsApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private PostsApi() {
    }

    static void register(StubServer server) {
        State s = server.state;

        // classId, pageNum, pageSize, type ("0"): the class feed
        server.route("queryClassDynamic_app.kq", r -> page(s, r, p -> type(p, r.p("type").isEmpty() ? "0" : r.p("type"))
                && inClass(p, r.p("classId"))));

        // stuId (a child; a class id is taken as the class): the week recipe of the child's class
        server.route("queryDietDynamic_app.kq", r -> {
            JsonObject child = s.find("children", "stuId", r.p("stuId"));
            String classId = child == null ? r.p("stuId") : str(child, "clsId");
            return page(s, r, p -> type(p, "3") && inClass(p, classId));
        });

        // classId, schoolId: the show-show space of the class
        server.route("queryShowShowSpaceDynamic_app.kq", r -> page(s, r, p -> type(p, "5") && inClass(p, r.p("classId"))
                && (r.p("schoolId").isEmpty() || r.p("schoolId").equals(str(p, "schoolId")))));

        // userId, queryType: a user's posts, family records left out
        server.route("queryDynamicByUserId_app.kq", r -> page(s, r, p -> !type(p, "4")
                && !r.p("userId").isEmpty() && r.p("userId").equals(str(p, "userId"))));

        // stuId: the child's family record
        server.route("queryFamilyDynamic_app.kq", r -> page(s, r, p -> type(p, "4")
                && !r.p("stuId").isEmpty() && r.p("stuId").equals(str(p, "stuId"))));

        // dynamicId
        server.route("queryDynamicDetailById_app.kq", r -> {
            JsonObject post = s.find("posts", "id", r.p("dynamicId"));
            return post == null ? Reply.fail(-1, "动态不存在") : Reply.ok(view(s, post));
        });

        // dyNamicId, userId: the full agree list after adding
        server.route("addTeachAgree_app.kq", r -> {
            JsonObject post = s.find("posts", "id", r.p("dyNamicId"));
            JsonObject user = user(s, r.p("userId"));
            if (post == null || user == null) {
                return Reply.fail(-1, post == null ? "动态不存在" : "用户不存在");
            }
            JsonArray agrees = post.getAsJsonArray("agreeList");
            if (indexOf(agrees, "userId", r.p("userId")) < 0) {
                JsonObject agree = new JsonObject();
                agree.addProperty("userId", r.p("userId"));
                agree.addProperty("name", str(user, "name"));
                agrees.add(agree);
            }
            return Reply.ok(agrees);
        });

        // dyNamicId, userId: the agrees left
        server.route("cancelTeachAgree_app.kq", r -> {
            JsonObject post = s.find("posts", "id", r.p("dyNamicId"));
            if (post == null) {
                return Reply.fail(-1, "动态不存在");
            }
            JsonArray agrees = post.getAsJsonArray("agreeList");
            int at = indexOf(agrees, "userId", r.p("userId"));
            if (at >= 0) {
                agrees.remove(at);
            }
            return Reply.ok(agrees);
        });

        // comment_user_id, by_user_id, dynamic_id, type, msgType, content (URL-encoded by the app
        // before the request encodes it again): the post's comments after adding
        server.route("addTeachComment_app.kq", r -> {
            JsonObject post = s.find("posts", "id", r.p("dynamic_id"));
            JsonObject from = user(s, r.p("comment_user_id"));
            JsonObject to = user(s, r.p("by_user_id"));
            String content = URLDecoder.decode(r.p("content"), StandardCharsets.UTF_8);
            String msgType = "1".equals(r.p("msgType")) ? "1" : "0";
            if (post == null) {
                return Reply.fail(-1, "动态不存在");
            }
            if (from == null || to == null) {
                return Reply.fail(-1, "用户不存在");
            }
            if (content.trim().isEmpty()) {
                return Reply.fail(-1, "评论内容不能为空");
            }
            if ("1".equals(msgType) && r.p("comment_user_id").equals(r.p("by_user_id"))) {
                return Reply.fail(-1, "自己不能回复自己");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", s.nextId());
            comment.addProperty("commentUserId", r.p("comment_user_id"));
            comment.addProperty("commentUserName", str(from, "name"));
            comment.addProperty("byUserId", r.p("by_user_id"));
            comment.addProperty("byUserName", str(to, "name"));
            comment.addProperty("content", content);
            comment.addProperty("msgType", Integer.parseInt(msgType));
            post.getAsJsonArray("commentList").add(comment);
            return Reply.ok(post.getAsJsonArray("commentList"));
        });

        // dynamicId: only the author (by the session, when it names a user) deletes a post
        server.route("deleteDynamic_app.kq", r -> {
            JsonObject post = s.find("posts", "id", r.p("dynamicId"));
            if (post == null) {
                return Reply.fail(-1, "动态不存在");
            }
            if (r.user() != null && !r.user().equals(str(post, "userId"))) {
                return Reply.fail(-1, "只能删除自己的动态");
            }
            s.delete("posts", post);
            return Reply.done("删除成功");
        });

        // Publishing, multipart: userId, type, classId (ids split by ","), stuId, schoolId, content,
        // classnameId (show-show space), pictures or a video as files
        server.route("addClassDynamic_app.kq", r -> publish(s, r, "3".equals(r.p("type")) ? "3" : "0"));
        server.route("addShowShowSpaceDynamic_app.kq", r -> publish(s, r, "5"));
        server.route("addFamilyDynamic_app.kq", r -> publish(s, r, "4"));
    }

    private static JsonObject publish(State s, Request r, String type) {
        JsonObject author = user(s, r.p("userId"));
        if (author == null) {
            return Reply.fail(-1, "用户不存在");
        }
        String content = r.p("content").trim();
        if (content.isEmpty() && r.uploads.isEmpty()) {
            return Reply.fail(-1, "发表内容不能为空");
        }
        if (r.uploads.size() > 9) {
            return Reply.fail(-1, "最多只能上传9张图片");
        }
        JsonObject post = new JsonObject();
        post.addProperty("type", type);
        post.addProperty("userId", r.p("userId"));
        JsonArray classIds = new JsonArray();
        if ("4".equals(type)) {
            JsonObject child = s.find("children", "stuId", r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "孩子不存在");
            }
            post.addProperty("stuId", r.p("stuId"));
            classIds.add(str(child, "clsId"));
        } else {
            for (String id : r.p("classId").split(",")) {
                if (s.find("classes", "id", id.trim()) != null) {
                    classIds.add(id.trim());
                }
            }
            if (classIds.size() == 0) {
                return Reply.fail(-1, "请选择班级");
            }
        }
        post.add("classIds", classIds);
        JsonObject cls = s.find("classes", "id", classIds.get(0).getAsString());
        post.addProperty("schoolId", str(cls, "schoolId"));
        // a show-show post may name a teaching class name: its term and subject come with it
        JsonObject classname = "5".equals(type) ? s.find("teachCategories", "pk", r.p("classnameId")) : null;
        JsonObject term = classname == null ? null : s.find("teachCategories", "pk", str(classname, "fk"));
        JsonObject subject = term == null ? null : s.find("teachCategories", "pk", str(term, "fk"));
        post.addProperty("subjectName", subject != null ? str(subject, "name") : "5".equals(type) ? "秀秀空间" : "");
        post.addProperty("termName", str(term, "name"));
        if (classname != null) {
            post.addProperty("classname", str(classname, "name"));
        }
        post.addProperty("content", content);
        post.addProperty("createTime", LocalDateTime.now().format(TIME));
        JsonArray imgList = new JsonArray();
        for (Request.Upload u : r.uploads) {
            String path = r.store(u);
            String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            JsonObject img = new JsonObject();
            img.addProperty("imgPath", path);
            boolean video = ext.equals("mp4") || ext.equals("3gp");
            img.addProperty("isVideo", video ? 0 : 1);
            img.addProperty("smallImgPath", video ? "" : path);
            imgList.add(img);
        }
        post.add("imgList", imgList);
        post.add("agreeList", new JsonArray());
        post.add("commentList", new JsonArray());
        s.insert("posts", post);
        JsonObject data = new JsonObject();
        data.addProperty("id", str(post, "id"));
        JsonObject reply = Reply.ok(data);
        reply.addProperty("msg", "发表成功");
        return reply;
    }

    /** The page of posts matching, newest first: {code, msg, pageInfo {pageCount, rowCount}, data}. */
    private static JsonObject page(State s, Request r, Predicate<JsonObject> which) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.table("posts")) {
            if (e.isJsonObject() && which.test(e.getAsJsonObject())) {
                all.add(e.getAsJsonObject());
            }
        }
        all.sort(Comparator.comparing((JsonObject p) -> str(p, "createTime"))
                .thenComparing(p -> Long.parseLong(str(p, "id"))).reversed());
        int size = number(r.p("pageSize"), 10);
        int num = number(r.p("pageNum"), 1);
        JsonArray data = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
            data.add(view(s, all.get(i)));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("pageCount", Math.max(1, (all.size() + size - 1) / size));
        pageInfo.addProperty("rowCount", all.size());
        JsonObject reply = Reply.ok(data);
        reply.add("pageInfo", pageInfo);
        return reply;
    }

    /** A post as the app reads it: the record plus its author, class, counts and the child's age. */
    private static JsonObject view(State s, JsonObject post) {
        JsonObject v = post.deepCopy();
        JsonObject author = user(s, str(post, "userId"));
        v.addProperty("userName", str(author, "name"));
        v.addProperty("headImgUrl", str(author, "headImgUrl"));
        v.addProperty("relationOfStu", str(author, "relationOfStu"));
        JsonArray classIds = post.getAsJsonArray("classIds");
        JsonObject cls = classIds == null || classIds.size() == 0 ? null
                : s.find("classes", "id", classIds.get(0).getAsString());
        v.addProperty("className", str(cls, "name"));
        v.addProperty("classname", post.has("classname") ? str(post, "classname") : str(cls, "name"));
        v.addProperty("agreeCount", post.getAsJsonArray("agreeList").size());
        v.addProperty("commentCount", post.getAsJsonArray("commentList").size());
        JsonObject child = s.find("children", "stuId", str(post, "stuId"));
        if (child != null) {
            v.addProperty("stuName", str(child, "stuName"));
            v.addProperty("age", age(str(child, "birthdate"), str(post, "createTime")));
        }
        return v;
    }

    /** "4岁2个月": the child's age when the post was made. */
    private static String age(String birthdate, String createTime) {
        try {
            Period p = Period.between(LocalDate.parse(birthdate), LocalDate.parse(createTime.substring(0, 10)));
            return p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A parent or teacher by userId, or null. */
    static JsonObject user(State s, String userId) {
        if (userId == null || userId.isEmpty()) {
            return null;
        }
        JsonObject rec = s.find("parents", "userId", userId);
        return rec != null ? rec : s.find("teachers", "userId", userId);
    }

    private static boolean type(JsonObject post, String type) {
        return type.equals(str(post, "type"));
    }

    private static boolean inClass(JsonObject post, String classId) {
        JsonArray ids = post.getAsJsonArray("classIds");
        if (ids == null || classId == null || classId.isEmpty()) {
            return false;
        }
        for (JsonElement id : ids) {
            if (classId.equals(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(JsonArray list, String field, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(str(list.get(i).getAsJsonObject(), field))) {
                return i;
            }
        }
        return -1;
    }

    private static int number(String value, int orElse) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return orElse;
        }
    }
}
