// Part of the stand-in for the school's server, which can't be had: log-in, SMS codes, passwords,
// filling in a new account, binding the phone, and the app's newest version.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import static stubserver.State.str;

/**
 * Tables read: "schools" {id, name}, "classes" {id, name, schoolId}, "teachers" {userId,
 * username, password, name, mobileNum, headImgUrl, classId, schoolId}, "parents" {parentId,
 * userId, accountId, username, password, name, mobileNum, bindMobile, used, gender,
 * relationOfStu, age, career, headImgUrl, schoolId}, "children" {stuId, stuName, gender,
 * birthdate, clsId, headImgUrl, parentIds}, "version" {versionCode, versionName, content, filePath}.
 * A parent with used "0" is an account the school gave out that has not been filled in yet.
 */
final class AccountApi {

    private static final String MOBILE = "1\\d{10}";

    private AccountApi() {
    }

    static void register(StubServer server) {
        State s = server.state;

        // mobile, type: "1" log-in and "2" reset (a parent's bound phone), "0" bind or fill in (a phone no one has bound)
        server.route("sendMsg_app.kq", r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches(MOBILE)) {
                return Reply.fail(-1, "请输入正确的手机号码");
            }
            switch (r.p("type")) {
                case "1":
                case "2":
                    if (boundParent(s, mobile) == null) {
                        return Reply.fail(-1, "该手机号未绑定账号");
                    }
                    break;
                case "0":
                    if (boundParent(s, mobile) != null) {
                        return Reply.fail(-1, "该手机号已被绑定");
                    }
                    break;
                default:
                    return Reply.fail(-1, "参数错误");
            }
            String code = s.sendCode(mobile);
            if (server.log) {
                System.out.println("[stub] SMS to " + mobile + ": " + code);
            }
            JsonObject reply = Reply.done("验证码已发送");
            reply.addProperty("sessionId", s.hasSession(r.session) ? r.session : s.newSession(null));
            reply.addProperty("createTime", s.codeTime(mobile));
            return reply;
        });

        // username (a parent's user name or bound phone, or a teacher's user name or phone), password
        server.route("tchLogin_app.kq", r -> {
            String name = r.p("username").trim();
            String password = r.p("password");
            boolean teacher = false;
            JsonObject rec = name.isEmpty() ? null : s.find("parents", "username", name);
            if (rec == null && name.matches(MOBILE)) {
                rec = boundParent(s, name);
            }
            if (rec == null && !name.isEmpty()) {
                rec = s.find("teachers", "username", name);
                if (rec == null && name.matches(MOBILE)) {
                    rec = s.find("teachers", "mobileNum", name);
                }
                teacher = rec != null;
            }
            if (rec == null || password.isEmpty() || !password.equals(str(rec, "password"))) {
                return Reply.fail(-1, "用户名或密码错误");
            }
            return login(s, rec, teacher, "0");
        });

        // mobileNum, valcode, createTime: log-in by a code sent to a parent's bound phone
        server.route("loginByValcode_app.kq", r -> {
            String mobile = r.p("mobileNum");
            JsonObject rec = boundParent(s, mobile);
            if (rec == null) {
                return Reply.fail(-1, "该手机号未绑定账号");
            }
            JsonObject refused = checkCode(s, mobile, r.p("valcode"), r.p("createTime"));
            if (refused != null) {
                return refused;
            }
            s.dropCode(mobile);
            return login(s, rec, false, "1");
        });

        // mobile, valcode, newPassword, createTime
        server.route("resetTchPassword_app.kq", r -> {
            String mobile = r.p("mobile");
            String newPassword = r.p("newPassword");
            JsonObject rec = boundParent(s, mobile);
            if (rec == null) {
                return Reply.fail(-1, "该手机号未绑定账号");
            }
            JsonObject refused = checkCode(s, mobile, r.p("valcode"), r.p("createTime"));
            if (refused != null) {
                return refused;
            }
            if (newPassword.length() < 6 || newPassword.length() > 16) {
                return Reply.fail(-1, "密码长度应为6~16位");
            }
            s.dropCode(mobile);
            rec.addProperty("password", newPassword);
            return Reply.done("密码重置成功");
        });

        // userId, password, newPassword, confirmPassword
        server.route("updatePassword_app.kq", r -> {
            String userId = r.p("userId");
            JsonObject rec = s.find("parents", "userId", userId);
            if (rec == null) {
                rec = s.find("teachers", "userId", userId);
            }
            if (rec == null || userId.isEmpty()) {
                return Reply.fail(-1, "用户不存在");
            }
            if (!r.p("password").equals(str(rec, "password"))) {
                return Reply.fail(-1, "原密码错误");
            }
            String newPassword = r.p("newPassword");
            if (!newPassword.equals(r.p("confirmPassword"))) {
                return Reply.fail(-1, "两次输入的新密码不一致");
            }
            if (newPassword.length() < 6 || newPassword.length() > 16) {
                return Reply.fail(-1, "密码长度应为6~16位");
            }
            rec.addProperty("password", newPassword);
            return Reply.done("密码修改成功");
        });

        // schoolId -> data [{id, name}]
        server.route("queryClass_app.kq", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : s.where("classes", "schoolId", r.p("schoolId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "id"));
                o.addProperty("name", str(c, "name"));
                data.add(o);
            }
            return Reply.ok(data);
        });

        // parentId -> data {stuList: [{stuId, stuName, clsId, clsName}]}: the parent's children
        server.route("queryAllStuClassByParent_app.kq", r -> {
            JsonArray stuList = new JsonArray();
            for (JsonObject child : s.where("children", "parentIds", r.p("parentId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("stuId", str(child, "stuId"));
                o.addProperty("stuName", str(child, "stuName"));
                o.addProperty("clsId", str(child, "clsId"));
                o.addProperty("clsName", str(s.find("classes", "id", str(child, "clsId")), "name"));
                stuList.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("stuList", stuList);
            return Reply.ok(data);
        });

        // accountId, schoolId, classId, name, mobileNum, valcode, vcreateTime, stuName,
        // stuGender (0/1), stuBirthdate (yyyy-M-d), relType (0..6): fills in a new account
        server.route("supplementParentInfo_app.kq", r -> {
            JsonObject parent = s.find("parents", "accountId", r.p("accountId"));
            if (parent == null || r.p("accountId").isEmpty()) {
                return Reply.fail(-1, "账号不存在");
            }
            if ("1".equals(str(parent, "used"))) {
                return Reply.fail(-1, "该账号已完善过信息");
            }
            String schoolId = str(parent, "schoolId");
            if (!r.p("schoolId").isEmpty() && !r.p("schoolId").equals(schoolId)) {
                return Reply.fail(-1, "学校信息有误");
            }
            JsonObject cls = s.find("classes", "id", r.p("classId"));
            if (cls == null || !schoolId.equals(str(cls, "schoolId"))) {
                return Reply.fail(-1, "请选择班级");
            }
            String name = r.p("name").trim();
            String stuName = r.p("stuName").trim();
            if (name.isEmpty() || stuName.isEmpty()) {
                return Reply.fail(-1, "请填写姓名");
            }
            String mobile = r.p("mobileNum");
            if (!mobile.matches(MOBILE)) {
                return Reply.fail(-1, "请输入正确的手机号码");
            }
            if (boundParent(s, mobile) != null) {
                return Reply.fail(-1, "该手机号已被绑定");
            }
            JsonObject refused = checkCode(s, mobile, r.p("valcode"), r.p("vcreateTime"));
            if (refused != null) {
                return refused;
            }
            int stuGender;
            int relType;
            try {
                stuGender = Integer.parseInt(r.p("stuGender"));
                relType = Integer.parseInt(r.p("relType"));
            } catch (NumberFormatException e) {
                return Reply.fail(-1, "参数错误");
            }
            if (stuGender < 0 || stuGender > 1 || relType < 0 || relType > 6) {
                return Reply.fail(-1, "参数错误");
            }
            String birthdate;
            try {
                LocalDate d = LocalDate.parse(r.p("stuBirthdate").trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
                if (d.isAfter(LocalDate.now())) {
                    return Reply.fail(-1, "生日日期不能超过今天");
                }
                birthdate = d.toString();
            } catch (RuntimeException e) {
                return Reply.fail(-1, "出生日期格式有误");
            }
            s.dropCode(mobile);

            parent.addProperty("name", name);
            parent.addProperty("mobileNum", mobile);
            parent.addProperty("bindMobile", "1");
            parent.addProperty("used", "1");
            parent.addProperty("relationOfStu", relType);
            // 爸爸 爷爷 外公 are men, 妈妈 奶奶 外婆 women; 其他亲属 is not known
            parent.addProperty("gender", relType == 6 ? -1 : relType % 2);
            if (!parent.has("age")) {
                parent.addProperty("age", -1);
            }
            for (String f : new String[]{"career", "headImgUrl"}) {
                if (!parent.has(f)) {
                    parent.addProperty(f, "");
                }
            }

            addChild(s, stuName, stuGender, birthdate, str(cls, "id"), str(parent, "parentId"));
            return Reply.done("信息提交成功");
        });

        // schoolId, classId, stuName, parentId, stuGender, stuBirthdate (yyyy-M-d), relType: a parent adds a child
        server.route("parentAddStudent_app.kq", r -> {
            JsonObject parent = s.find("parents", "parentId", r.p("parentId"));
            JsonObject cls = s.find("classes", "id", r.p("classId"));
            if (parent == null || cls == null || r.p("stuName").trim().isEmpty()) {
                return Reply.fail(-1, "请填写完整信息");
            }
            String birthdate;
            try {
                birthdate = LocalDate.parse(r.p("stuBirthdate").trim(), DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
            } catch (RuntimeException e) {
                return Reply.fail(-1, "出生日期格式有误");
            }
            addChild(s, r.p("stuName").trim(), Integer.parseInt(r.p("stuGender")), birthdate, str(cls, "id"), r.p("parentId"));
            return Reply.done("添加成功");
        });

        // id (the parentId), stuId, name, gender, age ("未设置" when unset), career, relationOfStu: edits the parent
        server.route("updatePersonalInfo_parent_app.kq", r -> {
            JsonObject parent = s.find("parents", "parentId", r.p("id"));
            if (parent == null) {
                return Reply.fail(-1, "用户不存在");
            }
            parent.addProperty("name", r.p("name"));
            parent.addProperty("gender", Integer.parseInt(r.p("gender")));
            parent.addProperty("age", r.p("age").matches("\\d+") ? Integer.parseInt(r.p("age")) : -1);
            parent.addProperty("career", r.p("career"));
            parent.addProperty("relationOfStu", Integer.parseInt(r.p("relationOfStu")));
            return Reply.done("修改成功");
        });

        // valcode, createTime, LoginType, mobile, userId (the parentId): binds the phone on first log-in
        server.route("bindMobile_app.kq", r -> {
            JsonObject parent = s.find("parents", "parentId", r.p("userId"));
            return bind(s, parent, r.p("mobile"), r.p("valcode"), r.p("createTime"), "绑定成功");
        });

        // valcode, createTime, mobileNum, userId (the userId): changes the bound phone
        server.route("modifyBindMobile_app.kq", r -> {
            JsonObject parent = s.find("parents", "userId", r.p("userId"));
            return bind(s, parent, r.p("mobileNum"), r.p("valcode"), r.p("createTime"), "手机号修改成功");
        });

        // -> data {versionCode, versionName, content, filePath}: the newest of the table "version"
        server.route("queryNewVersionApk_app.kq", r -> {
            JsonObject newest = null;
            for (JsonElement e : s.table("version")) {
                JsonObject v = e.getAsJsonObject();
                if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                    newest = v;
                }
            }
            if (newest == null) {
                return Reply.fail(-1, "暂无新版本");
            }
            JsonObject data = new JsonObject();
            data.addProperty("versionCode", newest.get("versionCode").getAsInt());
            data.addProperty("versionName", str(newest, "versionName"));
            data.addProperty("content", str(newest, "content"));
            data.addProperty("filePath", str(newest, "filePath"));
            return Reply.ok(data);
        });
    }

    private static void addChild(State s, String stuName, int gender, String birthdate, String clsId, String parentId) {
        JsonObject child = new JsonObject();
        String stuId = s.nextId();
        child.addProperty("id", stuId);
        child.addProperty("stuId", stuId);
        child.addProperty("stuName", stuName);
        child.addProperty("gender", gender);
        child.addProperty("birthdate", birthdate);
        child.addProperty("clsId", clsId);
        child.addProperty("headImgUrl", "");
        JsonArray parentIds = new JsonArray();
        parentIds.add(parentId);
        child.add("parentIds", parentIds);
        s.insert("children", child);
    }

    /** The parent who has bound this phone, or null. */
    static JsonObject boundParent(State s, String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        List<JsonObject> all = s.where("parents", "mobileNum", mobile);
        for (JsonObject p : all) {
            if ("1".equals(str(p, "bindMobile"))) {
                return p;
            }
        }
        return null;
    }

    /** null when the code is the one last sent to the phone (and createTime, if sent, is its time); else the refusal. */
    private static JsonObject checkCode(State s, String mobile, String code, String createTime) {
        if (s.smsCode(mobile) == null) {
            return Reply.fail(-1, "请先获取验证码");
        }
        if (!s.checkCode(mobile, code)
                || !(createTime.isEmpty() || createTime.equals(String.valueOf(s.codeTime(mobile))))) {
            return Reply.fail(-1, "验证码错误或已失效");
        }
        return null;
    }

    private static JsonObject bind(State s, JsonObject parent, String mobile, String code, String createTime,
                                   String done) {
        if (parent == null) {
            return Reply.fail(-1, "用户不存在");
        }
        if (!mobile.matches(MOBILE)) {
            return Reply.fail(-1, "请输入正确的手机号码");
        }
        JsonObject other = boundParent(s, mobile);
        if (other != null && other != parent) {
            return Reply.fail(-1, "该手机号已被绑定");
        }
        JsonObject refused = checkCode(s, mobile, code, createTime);
        if (refused != null) {
            return refused;
        }
        s.dropCode(mobile);
        parent.addProperty("mobileNum", mobile);
        parent.addProperty("bindMobile", "1");
        JsonObject reply = Reply.done(done);
        reply.addProperty("sessionId", s.newSession(str(parent, "userId")));
        return reply;
    }

    /**
     * The log-in reply: 200 with the account (parentId "" for a teacher), or -2 for a parent's
     * account not filled in yet. username is the IM identity, sig a token issued for it.
     */
    private static JsonObject login(State s, JsonObject rec, boolean teacher, String loginType) {
        String schoolId = str(rec, "schoolId");
        if (schoolId.isEmpty() && teacher) {
            schoolId = str(s.find("classes", "id", str(rec, "classId")), "schoolId");
        }
        String schoolName = str(s.find("schools", "id", schoolId), "name");
        if (!teacher && !"1".equals(str(rec, "used"))) {
            JsonObject data = new JsonObject();
            data.addProperty("type", "1");
            data.addProperty("accountId", str(rec, "accountId"));
            data.addProperty("schoolId", schoolId);
            data.addProperty("schoolName", schoolName);
            data.addProperty("used", "0");
            JsonObject reply = Reply.fail(-2, "初次登录需完善基本信息");
            reply.add("data", data);
            return reply;
        }
        String userId = str(rec, "userId");
        String sig = "sig" + UUID.randomUUID().toString().replace("-", "");
        rec.addProperty("sig", sig);
        JsonObject data = new JsonObject();
        data.addProperty("parentId", teacher ? "" : str(rec, "parentId"));
        data.addProperty("schoolId", schoolId);
        data.addProperty("schoolName", schoolName);
        data.addProperty("accountId", str(rec, "accountId"));
        data.addProperty("type", teacher ? "0" : "1");
        data.addProperty("used", "1");
        data.addProperty("bindMobile", teacher ? (str(rec, "mobileNum").isEmpty() ? "0" : "1") : str(rec, "bindMobile"));
        data.addProperty("mobileNum", str(rec, "mobileNum"));
        data.addProperty("loginType", loginType);
        data.addProperty("userId", userId);
        data.addProperty("username", str(rec, "username"));
        data.addProperty("sig", sig);
        data.addProperty("name", str(rec, "name"));
        data.addProperty("headImgUrl", str(rec, "headImgUrl"));
        JsonObject reply = Reply.ok(data);
        reply.addProperty("msg", "登录成功");
        reply.addProperty("sessionId", s.newSession(userId));
        return reply;
    }
}
