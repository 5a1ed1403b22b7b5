// Part of the stand-in for the school's server, which can't be had: relatives sharing a child
// (list, invitation, unbinding, the invitation page), a parent's profile and the class lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.State.str;

/**
 * A relative shares a child when the child's "parentIds" holds the relative's parentId; the first
 * one is the child's main guardian. An invitation makes a parent account for the relative (user
 * name = the phone, a random password), bound to the child, and keeps a record in "familyInvits"
 * {id, stuId, inviterParentId, parentId, relType, degreeName, mobileNum, account, createTime}.
 * "materialClasses" {fcode, name, dictId, headImgUrl, code, ...} are the class lists by fcode;
 * the "family" rows carry the relType (0..6) their dictId stands for.
 */
final class ShareApi {

    private static final String MOBILE = "1\\d{10}";
    private static final SecureRandom RANDOM = new SecureRandom();

    private ShareApi() {
    }

    static void register(StubServer server) {
        State s = server.state;

        // fcode -> data [{name, dictId, headImgUrl, ...}]: every field of the rows but fcode and relType
        server.route("queryMaterialClassList_app.kq", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject row : s.where("materialClasses", "fcode", r.p("fcode"))) {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                    if (!e.getKey().equals("fcode") && !e.getKey().equals("relType")) {
                        o.add(e.getKey(), e.getValue());
                    }
                }
                data.add(o);
            }
            return Reply.ok(data);
        });

        // parentId (stuId) -> data {name, gender, relationOfStu, mobileNum, age, career, headImgUrl}
        server.route("queryPersonalInfo_parent_app.kq", r -> {
            JsonObject parent = s.find("parents", "parentId", r.p("parentId"));
            if (parent == null) {
                return Reply.fail(-1, "用户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("name", str(parent, "name"));
            data.addProperty("gender", intOf(parent, "gender"));
            data.addProperty("relationOfStu", intOf(parent, "relationOfStu"));
            data.addProperty("mobileNum", str(parent, "mobileNum"));
            data.addProperty("age", intOf(parent, "age"));
            data.addProperty("career", str(parent, "career"));
            data.addProperty("headImgUrl", str(parent, "headImgUrl"));
            return Reply.ok(data);
        });

        // userId, stuId -> data {familyInvitList: [{userId, parentId, relType, mobileNum, headImgUrl}], mainGuardian}
        server.route("queryFamilyInvit_app.kq", r -> {
            JsonObject child = s.find("children", "stuId", r.p("stuId"));
            JsonObject user = s.find("parents", "userId", r.p("userId"));
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            data.add("familyInvitList", list);
            if (child == null || user == null || !bound(child, str(user, "parentId"))) {
                JsonObject reply = Reply.fail(-1, "无权查看该宝宝的亲属");
                reply.add("data", data);
                return reply;
            }
            for (String parentId : parentIds(child)) {
                JsonObject p = s.find("parents", "parentId", parentId);
                if (p == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("userId", str(p, "userId"));
                o.addProperty("parentId", parentId);
                o.addProperty("relType", str(p, "relationOfStu"));
                o.addProperty("mobileNum", str(p, "mobileNum"));
                o.addProperty("headImgUrl", str(p, "headImgUrl"));
                list.add(o);
            }
            data.addProperty("mainGuardian", parentIds(child).get(0));
            return Reply.ok(data);
        });

        // userId, dictId (a "family" row), mobileNum, stuId -> data {account, password}
        server.route("addFamilyInvit_app.kq", r -> {
            JsonObject rel = null;
            for (JsonObject row : s.where("materialClasses", "fcode", "family")) {
                if (!r.p("dictId").isEmpty() && r.p("dictId").equals(str(row, "dictId"))) {
                    rel = row;
                }
            }
            if (rel == null) {
                return Reply.fail(-1, "请选择亲属关系");
            }
            return invite(s, r, intOf(rel, "relType"), "");
        });

        // userId, degreeName (typed by hand), mobileNum, stuId -> data {account, password}
        server.route("addFamilyInvitCustom_app.kq", r -> {
            String degreeName = r.p("degreeName").trim();
            if (degreeName.isEmpty()) {
                return Reply.fail(-1, "请输入亲属称谓");
            }
            return invite(s, r, 6, degreeName);
        });

        // userIds (comma-joined, empty items ignored): the signed-in parent unbinds these relatives
        // from every child they share with them
        server.route("unbindFamily_app.kq", r -> {
            JsonObject me = r.user() == null ? null : s.find("parents", "userId", r.user());
            if (me == null) {
                return Reply.fail(-1, "请先登录");
            }
            List<JsonObject> children = s.where("children", "parentIds", str(me, "parentId"));
            List<JsonObject> targets = new ArrayList<>();
            for (String id : r.p("userIds").split(",")) {
                id = id.trim();
                if (id.isEmpty()) {
                    continue;
                }
                JsonObject t = s.find("parents", "userId", id);
                if (t == null) {
                    return Reply.fail(-1, "用户不存在");
                }
                if (t == me) {
                    return Reply.fail(-1, "不能解绑自己");
                }
                String parentId = str(t, "parentId");
                boolean shared = false;
                for (JsonObject child : children) {
                    if (bound(child, parentId)) {
                        shared = true;
                        if (parentIds(child).get(0).equals(parentId)) {
                            return Reply.fail(-1, "不能解绑宝宝的主监护人");
                        }
                    }
                }
                if (!shared) {
                    return Reply.fail(-1, "该亲属未与宝宝绑定");
                }
                targets.add(t);
            }
            if (targets.isEmpty()) {
                return Reply.fail(-1, "请选择要解绑的亲属");
            }
            for (JsonObject t : targets) {
                for (JsonObject child : children) {
                    child.getAsJsonArray("parentIds").remove(new JsonPrimitive(str(t, "parentId")));
                }
            }
            return Reply.done("解绑成功");
        });

        // stuId, parentId (the inviter), account: the page the invitation link opens
        server.route("shareInvit.html", r -> {
            JsonObject invit = null;
            for (JsonObject i : s.where("familyInvits", "account", r.p("account"))) {
                if (str(i, "stuId").equals(r.p("stuId")) && str(i, "inviterParentId").equals(r.p("parentId"))) {
                    invit = i;
                }
            }
            JsonObject child = invit == null ? null : s.find("children", "stuId", str(invit, "stuId"));
            String body;
            if (child == null || !bound(child, str(invit, "parentId"))) {
                body = "<p>邀请不存在或已失效</p>";
            } else {
                JsonObject inviter = s.find("parents", "parentId", str(invit, "inviterParentId"));
                String stuName = html(str(child, "stuName"));
                body = "<h3>" + stuName + "的" + html(relation(inviter)) + "邀请您一起关注" + stuName + "的成长</h3>"
                        + "<p>下载智慧家长，用账号 " + html(str(invit, "account")) + " 登录（密码见邀请短信）。</p>";
            }
            return StubServer.Raw.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                    + "<title>智慧家园的邀请</title></head><body>" + body + "</body></html>");
        });
    }

    private static JsonObject invite(State s, Request r, int relType, String degreeName) {
        JsonObject inviter = s.find("parents", "userId", r.p("userId"));
        JsonObject child = s.find("children", "stuId", r.p("stuId"));
        if (inviter == null || child == null || !bound(child, str(inviter, "parentId"))) {
            return Reply.fail(-1, "无权邀请该宝宝的亲属");
        }
        String mobile = r.p("mobileNum").trim();
        if (!mobile.matches(MOBILE)) {
            return Reply.fail(-1, "手机号码格式不正确");
        }
        List<JsonObject> owners = new ArrayList<>(s.where("parents", "mobileNum", mobile));
        owners.addAll(s.where("parents", "username", mobile));
        owners.addAll(s.where("teachers", "mobileNum", mobile));
        if (!owners.isEmpty()) {
            return Reply.fail(-1, bound(child, str(owners.get(0), "parentId")) ? "该手机号已是宝宝的亲属" : "该手机号已注册，不能再邀请");
        }

        String password = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject p = new JsonObject();
        String parentId = s.nextId();
        p.addProperty("parentId", parentId);
        p.addProperty("userId", s.nextId());
        p.addProperty("accountId", s.nextId());
        p.addProperty("username", mobile);
        p.addProperty("password", password);
        p.addProperty("name", "");
        p.addProperty("mobileNum", mobile);
        // the phone is confirmed by an SMS code on the relative's first log-in
        p.addProperty("bindMobile", "0");
        p.addProperty("used", "1");
        p.addProperty("gender", relType == 6 ? -1 : relType % 2);
        p.addProperty("relationOfStu", relType);
        p.addProperty("degreeName", degreeName);
        p.addProperty("age", -1);
        p.addProperty("career", "");
        p.addProperty("headImgUrl", "share/relative.png");
        p.addProperty("schoolId", str(s.find("classes", "id", str(child, "clsId")), "schoolId"));
        s.insert("parents", p);
        child.getAsJsonArray("parentIds").add(parentId);

        JsonObject invit = new JsonObject();
        invit.addProperty("stuId", str(child, "stuId"));
        invit.addProperty("inviterParentId", str(inviter, "parentId"));
        invit.addProperty("parentId", parentId);
        invit.addProperty("relType", relType);
        invit.addProperty("degreeName", degreeName);
        invit.addProperty("mobileNum", mobile);
        invit.addProperty("account", mobile);
        invit.addProperty("createTime", System.currentTimeMillis());
        s.insert("familyInvits", invit);

        JsonObject data = new JsonObject();
        data.addProperty("account", mobile);
        data.addProperty("password", password);
        JsonObject reply = Reply.ok(data);
        reply.addProperty("msg", "邀请成功");
        return reply;
    }

    private static List<String> parentIds(JsonObject child) {
        List<String> ids = new ArrayList<>();
        JsonElement v = child.get("parentIds");
        if (v != null && v.isJsonArray()) {
            for (JsonElement x : v.getAsJsonArray()) {
                ids.add(x.getAsString());
            }
        }
        return ids;
    }

    private static boolean bound(JsonObject child, String parentId) {
        return !parentId.isEmpty() && parentIds(child).contains(parentId);
    }

    private static int intOf(JsonObject rec, String field) {
        try {
            return Integer.parseInt(str(rec, field));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String relation(JsonObject parent) {
        int rel = intOf(parent, "relationOfStu");
        String[] names = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆"};
        if (rel >= 0 && rel < names.length) {
            return names[rel];
        }
        return str(parent, "degreeName").isEmpty() ? "亲属" : str(parent, "degreeName");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
