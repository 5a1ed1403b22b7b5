// Part of the stand-in for the school's server, which can't be had: teaching plans and their
// categories, the resource and parent-classroom materials, the app centre and the home carousel.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.State.str;

/**
 * Tables read: "teachCategories" {pk, name, type: subject|term|classname, fk: the parent pk},
 * "teachPlans" {id, clsId, classnameId, planTime, completeTime ("" while not done)}, "children"
 * {stuId, clsId}, "materialClasses" {code, name, fcode}, "materials" {resourceId, dictCode, title,
 * introduction, thumbnailPath, href, videoId, filePath, fileSize (KB), isVideo, type (0 a web
 * page at linkUrl, 1 a file), linkUrl}, "apps" {id, parentId (-1 at the top), name, type (0 folder,
 * 1 app), downloadUrl, urlType, imgPath, belongTo}, "carousel" {schoolId, belongTo, imgUrl,
 * linkUrl, title}. Paths are relative to the server, except a video's thumbnail and a website's
 * address (href holding a "/"), which are given whole, as the app takes them.
 */
final class TeachApi {

    private TeachApi() {
    }

    static void register(StubServer server) {
        State s = server.state;

        // type (subject|term|classname), fk (the parent's pk; none for subjects): one category level
        StubServer.Handler categories = r -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : s.where("teachCategories", "type", r.p("type"))) {
                if (r.p("type").equals("subject") || str(c, "fk").equals(r.p("fk"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("pk", str(c, "pk"));
                    o.addProperty("name", str(c, "name"));
                    data.add(o);
                }
            }
            return Reply.ok(data);
        };
        server.route("getTeachCategorys_app.kq", categories);
        server.route("queryTeachSelfPopList_app.kq", categories);
        server.route("queryArtTerm_app.kq", categories);
        server.route("queryTeamList_app.kq", categories);
        server.route("queryClassNameList_app.kq", categories);

        // stuId, type ("0" the plans of the child's class, "1" every course), subjectId, termId,
        // classnameId (each "" for all)
        server.route("queryTeachCornerList_app.kq", r -> {
            JsonObject child = s.find("children", "stuId", r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "学生不存在");
            }
            String clsId = str(child, "clsId");
            JsonArray data = new JsonArray();
            if (r.p("type").equals("0")) {
                for (JsonObject plan : s.where("teachPlans", "clsId", clsId)) {
                    JsonObject course = category(s, str(plan, "classnameId"));
                    if (course != null && matches(s, course, r)) {
                        data.add(row(s, course, plan));
                    }
                }
            } else {
                for (JsonObject course : s.where("teachCategories", "type", "classname")) {
                    if (matches(s, course, r)) {
                        JsonObject plan = null;
                        for (JsonObject p : s.where("teachPlans", "classnameId", str(course, "pk"))) {
                            if (str(p, "clsId").equals(clsId)) {
                                plan = p;
                            }
                        }
                        data.add(row(s, course, plan));
                    }
                }
            }
            return Reply.ok(data);
        });

        // queryMaterialClassList_app.kq (ShareApi) lists the categories of yezy and qzxt from "materialClasses"

        // dictCode, pageNum (from 1), pageSize: one page of a resource category
        server.route("queryMaterialList_app.kq", r -> Reply.ok(page(r, s)));

        // dictCode, pageNum, pageSize: one page of a parent-classroom category, with pageInfo
        server.route("queryResourceMaterialSchool_app.kq", r -> {
            JsonObject reply = Reply.ok(page(r, s));
            int rows = s.where("materials", "dictCode", r.p("dictCode")).size();
            int size = number(r.p("pageSize"), 10);
            JsonObject info = new JsonObject();
            info.addProperty("pageCount", String.valueOf((rows + size - 1) / size));
            info.addProperty("rowCount", rows);
            reply.add("pageInfo", info);
            return reply;
        });

        // resourceId: a video and the other videos of its category
        server.route("queryEduResourceDetail_app.kq", r -> {
            JsonObject video = s.find("materials", "resourceId", r.p("resourceId"));
            if (video == null) {
                return Reply.fail(-1, "资源不存在");
            }
            JsonArray others = new JsonArray();
            for (JsonObject m : s.where("materials", "dictCode", str(video, "dictCode"))) {
                if (m != video && str(m, "isVideo").equals("true")) {
                    others.add(item(r, m));
                }
            }
            JsonObject data = new JsonObject();
            data.add("otherList", others);
            return Reply.ok(data);
        });

        // parentId ("-1" the top), belongTo: the apps and folders in one folder
        server.route("queryAppList_app.kq", r -> {
            String parentId = r.p("parentId");
            JsonObject folder = s.find("apps", "id", parentId);
            String grandFatherId = folder == null ? "" : str(folder, "parentId");
            JsonArray data = new JsonArray();
            for (JsonObject a : s.where("apps", "parentId", parentId)) {
                if (str(a, "belongTo").equals(r.p("belongTo"))) {
                    JsonObject o = a.deepCopy();
                    o.addProperty("grandFatherId", grandFatherId);
                    data.add(o);
                }
            }
            return Reply.ok(data);
        });

        // schoolId, belongTo: the home carousel's images
        server.route("queryIndexCarouselImg_app.kq", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : s.where("carousel", "schoolId", r.p("schoolId"))) {
                if (str(c, "belongTo").equals(r.p("belongTo"))) {
                    data.add(c.deepCopy());
                }
            }
            return Reply.ok(data);
        });
    }

    private static JsonObject category(State s, String pk) {
        return pk.isEmpty() ? null : s.find("teachCategories", "pk", pk);
    }

    /** Whether the course (a class name) lies under the subject, term and class name asked for. */
    private static boolean matches(State s, JsonObject course, Request r) {
        JsonObject term = category(s, str(course, "fk"));
        String termId = term == null ? "" : str(term, "pk");
        String subjectId = term == null ? "" : str(term, "fk");
        return (r.p("subjectId").isEmpty() || r.p("subjectId").equals(subjectId))
                && (r.p("termId").isEmpty() || r.p("termId").equals(termId))
                && (r.p("classnameId").isEmpty() || r.p("classnameId").equals(str(course, "pk")));
    }

    /** A teaching row: the course, its term and subject, and the class's plan of it (or none). */
    private static JsonObject row(State s, JsonObject course, JsonObject plan) {
        JsonObject term = category(s, str(course, "fk"));
        JsonObject subject = term == null ? null : category(s, str(term, "fk"));
        JsonObject o = new JsonObject();
        o.addProperty("className", str(course, "name"));
        o.addProperty("termName", str(term, "name"));
        o.addProperty("subjectName", str(subject, "name"));
        o.addProperty("planTimeText", str(plan, "planTime"));
        o.addProperty("completeTime", str(plan, "completeTime"));
        o.addProperty("isComplete", str(plan, "completeTime").isEmpty() ? 0 : 1);
        return o;
    }

    private static JsonArray page(Request r, State s) {
        List<JsonObject> all = s.where("materials", "dictCode", r.p("dictCode"));
        int num = Math.max(1, number(r.p("pageNum"), 1));
        int size = Math.max(1, number(r.p("pageSize"), 10));
        JsonArray data = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
            data.add(item(r, all.get(i)));
        }
        return data;
    }

    /** A material as sent: a video's thumbnail and a website's address made whole. */
    private static JsonObject item(Request r, JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("dictCode");
        if (str(m, "isVideo").equals("true")) {
            o.addProperty("thumbnailPath", base(r) + str(m, "thumbnailPath"));
        }
        if (str(m, "href").contains("/")) {
            o.addProperty("href", base(r) + str(m, "href"));
        }
        return o;
    }

    /** "http://host:port/" as the app reached the server. */
    private static String base(Request r) {
        String host = r.headers.getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/";
    }

    private static int number(String v, int otherwise) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
