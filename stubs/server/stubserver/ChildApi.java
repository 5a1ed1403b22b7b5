// Part of the stand-in for the school's server, which can't be had: the child's file and care
// (details, avatar, hobbies, care notes, entrusts, medicine reminders, leave, the teacher's appraisal).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.State.str;

/**
 * Tables read and written: "children" (also stuStatus: 0 not attending, 1 attending), "classes",
 * "parents", "hobbies" {id, hobbyName} the presets, "stuHobbies" {id, stuId, hobbyId, hobbyName},
 * "badHabits" {id, stuId, type (0 bad habit, 1 pathology, 2 drug allergy), content}, "entrusts"
 * {id, stuId, content, entrustTime}, "medicineTips" {id, stuId, medicineName, dose, beginTime,
 * endTime, tipDetailTime [HH:mm], status (0 on, 1 off)}, "leaves" {id, stuId, beginTime, endTime,
 * reason, status (0 pending, 1 agreed, 2 refused)}, "growthProjects" {id, projectName,
 * projectIntorduction}, "growthRecords" {stuId, term, teachEvaluate, teachEvaluateQz,
 * teachEvaluateQm, stars [[start, mid-term, end] a project, in growthProjects' order]}.
 * Lists that page come newest first.
 */
final class ChildApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter LOOSE_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    private ChildApi() {
    }

    static void register(StubServer server) {
        State s = server.state;

        // ---- details and avatars ----

        // stuId -> data {stuName, clsId, clsName, headImgUrl, birthdate, gender, stuStatus}
        server.route("queryStudentInfoByid_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            JsonObject data = new JsonObject();
            data.addProperty("stuId", str(child, "stuId"));
            data.addProperty("stuName", str(child, "stuName"));
            data.addProperty("clsId", str(child, "clsId"));
            data.addProperty("clsName", str(s.find("classes", "id", str(child, "clsId")), "name"));
            data.addProperty("headImgUrl", str(child, "headImgUrl"));
            data.addProperty("birthdate", str(child, "birthdate"));
            data.addProperty("gender", intOf(child, "gender", -1));
            data.addProperty("stuStatus", intOf(child, "stuStatus", 1));
            return Reply.ok(data);
        });

        // stuId, birthdate (yyyy-M-d, or "" to leave it), stuStatus (0/1), gender (0/1), classId
        server.route("setBirthdateStatus_parent_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            String birthdate = str(child, "birthdate");
            if (!r.p("birthdate").trim().isEmpty()) {
                LocalDate d = date(r.p("birthdate").trim(), LOOSE_DAY);
                if (d == null) {
                    return Reply.fail(-1, "出生日期格式有误");
                }
                if (d.isAfter(LocalDate.now())) {
                    return Reply.fail(-1, "生日日期不能超过今天");
                }
                birthdate = d.format(DAY);
            }
            if (!r.p("stuStatus").matches("[01]")) {
                return Reply.fail(-1, "请选择入园状态");
            }
            boolean genderKept = r.p("gender").equals(String.valueOf(intOf(child, "gender", -1)));
            if (!r.p("gender").matches("[01]") && !genderKept) {
                return Reply.fail(-1, "请选择性别");
            }
            String classId = r.p("classId");
            if (!classId.isEmpty() && !classId.equals(str(child, "clsId"))) {
                JsonObject cls = s.find("classes", "id", classId);
                String school = str(s.find("classes", "id", str(child, "clsId")), "schoolId");
                if (cls == null || !str(cls, "schoolId").equals(school)) {
                    return Reply.fail(-1, "请选择班级");
                }
                child.addProperty("clsId", classId);
            }
            child.addProperty("birthdate", birthdate);
            child.addProperty("stuStatus", Integer.parseInt(r.p("stuStatus")));
            child.addProperty("gender", Integer.parseInt(r.p("gender")));
            return Reply.done("保存成功");
        });

        // stuId, file (an image) -> data {headImgUrl}: the child's avatar, kept as "/upload/..."
        server.route("uploadStuHeadImg_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            Request.Upload image = image(r);
            if (image == null) {
                return Reply.fail(-1, "请上传图片");
            }
            child.addProperty("headImgUrl", "/" + r.store(image));
            JsonObject data = new JsonObject();
            data.addProperty("headImgUrl", str(child, "headImgUrl"));
            return Reply.ok(data);
        });

        // parentId, userId, file (an image) -> data {headImgUrl}: the parent's avatar, kept as "upload/..."
        server.route("uploadParentHeadImg_app.kq", r -> {
            JsonObject parent = r.p("parentId").isEmpty() ? null : s.find("parents", "parentId", r.p("parentId"));
            if (parent == null) {
                return Reply.fail(-1, "用户不存在");
            }
            Request.Upload image = image(r);
            if (image == null) {
                return Reply.fail(-1, "请上传图片");
            }
            parent.addProperty("headImgUrl", r.store(image));
            JsonObject data = new JsonObject();
            data.addProperty("headImgUrl", str(parent, "headImgUrl"));
            return Reply.ok(data);
        });

        // ---- hobbies ----

        // stuId -> data {stuOwerHobby [{relationId, hobbyName}], sysHobby [{id, hobbyName}]}
        server.route("queryStuHobbyByid_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            JsonArray own = new JsonArray();
            for (JsonObject h : s.where("stuHobbies", "stuId", str(child, "stuId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("relationId", str(h, "id"));
                o.addProperty("hobbyName", str(h, "hobbyName"));
                own.add(o);
            }
            JsonArray presets = new JsonArray();
            for (JsonElement e : s.table("hobbies")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(e.getAsJsonObject(), "id"));
                o.addProperty("hobbyName", str(e.getAsJsonObject(), "hobbyName"));
                presets.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("stuOwerHobby", own);
            data.add("sysHobby", presets);
            return Reply.ok(data);
        });

        // stuId, operate: "0" with hobbyId (a preset) or "1" with hobbyName (typed)
        server.route("addStuHobby_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            String hobbyId = "";
            String name;
            if ("0".equals(r.p("operate"))) {
                JsonObject preset = s.find("hobbies", "id", r.p("hobbyId"));
                if (preset == null || r.p("hobbyId").isEmpty()) {
                    return Reply.fail(-1, "该喜好特长不存在");
                }
                hobbyId = str(preset, "id");
                name = str(preset, "hobbyName");
            } else if ("1".equals(r.p("operate"))) {
                name = r.p("hobbyName").trim();
                if (name.isEmpty()) {
                    return Reply.fail(-1, "请填写喜好特长");
                }
            } else {
                return Reply.fail(-1, "参数错误");
            }
            for (JsonObject h : s.where("stuHobbies", "stuId", str(child, "stuId"))) {
                if (str(h, "hobbyName").equals(name)) {
                    return Reply.fail(-1, "已经添加过该喜好特长");
                }
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("stuId", str(child, "stuId"));
            rec.addProperty("hobbyId", hobbyId);
            rec.addProperty("hobbyName", name);
            s.insert("stuHobbies", rec);
            return Reply.done("添加成功");
        });

        // relationId
        server.route("delStuHobby_app.kq", r ->
                !r.p("relationId").isEmpty() && s.delete("stuHobbies", "id", r.p("relationId"))
                        ? Reply.done("删除成功") : Reply.fail(-1, "该喜好特长不存在"));

        // ---- bad habits, pathology, drug allergies ----

        // stuId, type -> data [{id, content}]
        server.route("queryBadHabitByStuType_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            if (!r.p("type").matches("[012]")) {
                return Reply.fail(-1, "参数错误");
            }
            JsonArray data = new JsonArray();
            for (JsonObject h : s.where("badHabits", "stuId", str(child, "stuId"))) {
                if (str(h, "type").equals(r.p("type"))) {
                    data.add(note(h));
                }
            }
            return Reply.ok(data);
        });

        // stuId, content, type
        server.route("addStuBadHabit_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            if (!r.p("type").matches("[012]")) {
                return Reply.fail(-1, "参数错误");
            }
            if (r.p("content").trim().isEmpty()) {
                return Reply.fail(-1, "请填写内容");
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("stuId", str(child, "stuId"));
            rec.addProperty("type", r.p("type"));
            rec.addProperty("content", r.p("content").trim());
            s.insert("badHabits", rec);
            return Reply.done("添加成功");
        });

        // id, content
        server.route("updateStuBadHabit_app.kq", r -> {
            JsonObject rec = byId(s, "badHabits", r.p("id"));
            if (rec == null) {
                return Reply.fail(-1, "该记录不存在");
            }
            if (r.p("content").trim().isEmpty()) {
                return Reply.fail(-1, "请填写内容");
            }
            rec.addProperty("content", r.p("content").trim());
            return Reply.done("修改成功");
        });

        // id
        server.route("delStuBadHabit_app.kq", r ->
                !r.p("id").isEmpty() && s.delete("badHabits", "id", r.p("id"))
                        ? Reply.done("删除成功") : Reply.fail(-1, "该记录不存在"));

        // ---- the parent's entrusts ----

        // stuId, pageNum, pageSize -> data [{id, content, entrustTime}]
        server.route("queryOtherEntrust_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            JsonArray data = new JsonArray();
            for (JsonObject e : page(s.where("entrusts", "stuId", str(child, "stuId")), r)) {
                JsonObject o = note(e);
                o.addProperty("entrustTime", str(e, "entrustTime"));
                data.add(o);
            }
            return Reply.ok(data);
        });

        // content, entrustTime (yyyy-MM-dd), stu_id
        server.route("addOtherEntrust_app.kq", r -> {
            JsonObject child = child(s, r.p("stu_id"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            if (r.p("content").trim().isEmpty()) {
                return Reply.fail(-1, "请填写嘱托内容");
            }
            LocalDate day = date(r.p("entrustTime"), DAY);
            JsonObject rec = new JsonObject();
            rec.addProperty("stuId", str(child, "stuId"));
            rec.addProperty("content", r.p("content").trim());
            rec.addProperty("entrustTime", (day == null ? LocalDate.now() : day).format(DAY));
            s.insert("entrusts", rec);
            return Reply.done("添加嘱托成功");
        });

        // id, content
        server.route("updateOtherEntrust_app.kq", r -> {
            JsonObject rec = byId(s, "entrusts", r.p("id"));
            if (rec == null) {
                return Reply.fail(-1, "该嘱托不存在");
            }
            if (r.p("content").trim().isEmpty()) {
                return Reply.fail(-1, "请填写嘱托内容");
            }
            rec.addProperty("content", r.p("content").trim());
            return Reply.done("修改嘱托成功");
        });

        // id
        server.route("delOtherEntrust_app.kq", r ->
                !r.p("id").isEmpty() && s.delete("entrusts", "id", r.p("id"))
                        ? Reply.done("删除嘱托成功") : Reply.fail(-1, "该嘱托不存在"));

        // ---- medicine reminders ----

        // stuId, pageNum, pageSize -> data [{id, stuName, medicineName, dose, beginTime, endTime,
        // tipDetailTime, status}], [] past the last page
        server.route("queryTakeMedicineTip_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            JsonArray data = new JsonArray();
            for (JsonObject m : page(s.where("medicineTips", "stuId", str(child, "stuId")), r)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(m, "id"));
                o.addProperty("stuName", str(child, "stuName"));
                for (String f : new String[]{"medicineName", "dose", "beginTime", "endTime"}) {
                    o.addProperty(f, str(m, f));
                }
                o.add("tipDetailTime", m.get("tipDetailTime").deepCopy());
                o.addProperty("status", intOf(m, "status", 0));
                data.add(o);
            }
            return Reply.ok(data);
        });

        // id, status ("0" on, "1" off)
        server.route("updateTipStatus_app.kq", r -> {
            JsonObject rec = byId(s, "medicineTips", r.p("id"));
            if (rec == null) {
                return Reply.fail(-1, "该提醒不存在");
            }
            if (!r.p("status").matches("[01]")) {
                return Reply.fail(-1, "参数错误");
            }
            rec.addProperty("status", Integer.parseInt(r.p("status")));
            return Reply.done("0".equals(r.p("status")) ? "提醒已开启" : "提醒已关闭");
        });

        // stuId, medicineName, dose, beginTime, endTime (yyyy-MM-dd), tipDetailTime ("HH:mm,HH:mm")
        server.route("addTakeMedicineTip_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("stuId", str(child, "stuId"));
            rec.addProperty("status", 0);
            JsonObject refused = fillMedicine(rec, r);
            if (refused != null) {
                return refused;
            }
            s.insert("medicineTips", rec);
            return Reply.done("添加成功");
        });

        // id and the fields of the add
        server.route("updateTakeMedicineTip_app.kq", r -> {
            JsonObject rec = byId(s, "medicineTips", r.p("id"));
            if (rec == null) {
                return Reply.fail(-1, "该提醒不存在");
            }
            JsonObject copy = rec.deepCopy();
            JsonObject refused = fillMedicine(copy, r);
            if (refused != null) {
                return refused;
            }
            for (String f : copy.keySet()) {
                rec.add(f, copy.get(f));
            }
            return Reply.done("修改成功");
        });

        // ---- leave ----

        // stuId, pageNum, pageSize -> data [{id, status, reason, startTime, endTime (yyyy-MM-dd),
        // upStartTime, upEndTime (yyyy-MM-dd HH:mm:ss), className}]
        server.route("getStudentLeaveList_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            String className = str(s.find("classes", "id", str(child, "clsId")), "name");
            JsonArray data = new JsonArray();
            for (JsonObject l : page(s.where("leaves", "stuId", str(child, "stuId")), r)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(l, "id"));
                o.addProperty("status", intOf(l, "status", 0));
                o.addProperty("reason", str(l, "reason"));
                o.addProperty("startTime", str(l, "beginTime"));
                o.addProperty("endTime", str(l, "endTime"));
                o.addProperty("upStartTime", str(l, "beginTime") + " 00:00:00");
                o.addProperty("upEndTime", str(l, "endTime") + " 00:00:00");
                o.addProperty("className", className);
                data.add(o);
            }
            return Reply.ok(data);
        });

        // stuId, beginTime, endTime (yyyy-MM-dd), reason
        server.route("addStudentLeaveInfo_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            if (child == null) {
                return Reply.fail(-1, "暂无该生信息");
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("stuId", str(child, "stuId"));
            rec.addProperty("status", 0);
            JsonObject refused = fillLeave(rec, r);
            if (refused != null) {
                return refused;
            }
            s.insert("leaves", rec);
            return Reply.done("请假条已提交");
        });

        // id, stuId and the fields of the add: only a pending leave
        server.route("updateStudentLeaveInfo_app.kq", r -> {
            JsonObject rec = byId(s, "leaves", r.p("id"));
            if (rec == null || !str(rec, "stuId").equals(r.p("stuId"))) {
                return Reply.fail(-1, "该请假条不存在");
            }
            if (intOf(rec, "status", 0) != 0) {
                return Reply.fail(-1, "已经处理请假条,不能再编辑");
            }
            JsonObject copy = rec.deepCopy();
            JsonObject refused = fillLeave(copy, r);
            if (refused != null) {
                return refused;
            }
            for (String f : copy.keySet()) {
                rec.add(f, copy.get(f));
            }
            return Reply.done("请假条已修改");
        });

        // id: only a pending leave
        server.route("delStudentLeaveInfo_app.kq", r -> {
            JsonObject rec = byId(s, "leaves", r.p("id"));
            if (rec == null) {
                return Reply.fail(-1, "该请假条不存在");
            }
            if (intOf(rec, "status", 0) != 0) {
                return Reply.fail(-1, "已经处理请假条,不能删除");
            }
            s.delete("leaves", rec);
            return Reply.done("删除成功");
        });

        // ---- the teacher's appraisal ----

        // stuId -> data {stuName, clsName, term, teachEvaluate, teachEvaluateQz, teachEvaluateQm,
        // pullulaterecord [{recordId, projectName, projectIntorduction, kxStar, qzStar, qmStar}]}.
        // Every project is listed (0 stars where none are given), and data comes with any code.
        server.route("queryStuPullulateByStuid_app.kq", r -> {
            JsonObject child = child(s, r.p("stuId"));
            JsonObject rec = child == null ? null : s.find("growthRecords", "stuId", str(child, "stuId"));
            JsonArray stars = rec != null && rec.has("stars") ? rec.getAsJsonArray("stars") : new JsonArray();
            JsonArray records = new JsonArray();
            JsonArray projects = s.table("growthProjects");
            for (int i = 0; i < projects.size(); i++) {
                JsonObject p = projects.get(i).getAsJsonObject();
                JsonArray star = i < stars.size() ? stars.get(i).getAsJsonArray() : new JsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("recordId", str(p, "id"));
                o.addProperty("projectName", str(p, "projectName"));
                o.addProperty("projectIntorduction", str(p, "projectIntorduction"));
                String[] fields = {"kxStar", "qzStar", "qmStar"};
                for (int k = 0; k < fields.length; k++) {
                    o.addProperty(fields[k], k < star.size() ? star.get(k).getAsInt() : 0);
                }
                records.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("pullulaterecord", records);
            if (child == null) {
                JsonObject reply = Reply.fail(-1, "暂无该生信息");
                reply.add("data", data);
                return reply;
            }
            data.addProperty("id", str(child, "stuId"));
            data.addProperty("stuName", str(child, "stuName"));
            data.addProperty("clsName", str(s.find("classes", "id", str(child, "clsId")), "name"));
            data.addProperty("term", rec == null ? 0 : intOf(rec, "term", 0));
            for (String f : new String[]{"teachEvaluate", "teachEvaluateQz", "teachEvaluateQm"}) {
                data.addProperty(f, str(rec, f));
            }
            return Reply.ok(data);
        });
    }

    private static JsonObject child(State s, String stuId) {
        return stuId == null || stuId.isEmpty() ? null : s.find("children", "stuId", stuId);
    }

    private static JsonObject byId(State s, String table, String id) {
        return id == null || id.isEmpty() ? null : s.find(table, "id", id);
    }

    private static int intOf(JsonObject rec, String field, int absent) {
        try {
            return Integer.parseInt(str(rec, field));
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    private static LocalDate date(String text, DateTimeFormatter f) {
        try {
            return LocalDate.parse(text, f);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject note(JsonObject rec) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(rec, "id"));
        o.addProperty("content", str(rec, "content"));
        return o;
    }

    /** The page pageNum (from 1) of pageSize records, newest first. */
    private static List<JsonObject> page(List<JsonObject> all, Request r) {
        List<JsonObject> list = new ArrayList<>(all);
        Collections.reverse(list);
        int num;
        int size;
        try {
            num = Math.max(1, Integer.parseInt(r.p("pageNum")));
            size = Math.max(1, Integer.parseInt(r.p("pageSize")));
        } catch (NumberFormatException e) {
            num = 1;
            size = 10;
        }
        int from = (int) Math.min((long) (num - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    /** The first file sent, if it is a PNG, JPEG, GIF or WebP image; else null. */
    private static Request.Upload image(Request r) {
        Request.Upload u = r.files.containsKey("file") ? r.files.get("file")
                : r.uploads.isEmpty() ? null : r.uploads.get(0);
        if (u == null || u.data.length < 4) {
            return null;
        }
        byte[] b = u.data;
        boolean png = (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpeg = (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8;
        boolean gif = b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
        boolean webp = b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E';
        return png || jpeg || gif || webp ? u : null;
    }

    /** Checks and copies the reminder's fields into rec; returns the refusal, or null. */
    private static JsonObject fillMedicine(JsonObject rec, Request r) {
        String name = r.p("medicineName").trim();
        String dose = r.p("dose").trim();
        if (name.isEmpty()) {
            return Reply.fail(-1, "请填写药品名称");
        }
        if (dose.isEmpty()) {
            return Reply.fail(-1, "请填写用药剂量");
        }
        LocalDate begin = date(r.p("beginTime"), DAY);
        LocalDate end = date(r.p("endTime"), DAY);
        if (begin == null || end == null) {
            return Reply.fail(-1, "请选择用药日期");
        }
        if (end.isBefore(begin)) {
            return Reply.fail(-1, "结束日期不能早于开始日期");
        }
        JsonArray times = new JsonArray();
        for (String t : r.p("tipDetailTime").split(",")) {
            if (!t.trim().matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                return Reply.fail(-1, "请添加提醒时间");
            }
            times.add(t.trim());
        }
        rec.addProperty("medicineName", name);
        rec.addProperty("dose", dose);
        rec.addProperty("beginTime", begin.format(DAY));
        rec.addProperty("endTime", end.format(DAY));
        rec.add("tipDetailTime", times);
        return null;
    }

    /** Checks and copies the leave's dates and reason into rec; returns the refusal, or null. */
    private static JsonObject fillLeave(JsonObject rec, Request r) {
        String reason = r.p("reason").trim();
        if (reason.isEmpty()) {
            return Reply.fail(-1, "请添加请假事由");
        }
        LocalDate begin = date(r.p("beginTime"), DAY);
        LocalDate end = date(r.p("endTime"), DAY);
        if (begin == null || end == null) {
            return Reply.fail(-1, "请添加请假日期");
        }
        if (end.isBefore(begin)) {
            return Reply.fail(-1, "结束日期不能早于开始日期");
        }
        rec.addProperty("reason", reason);
        rec.addProperty("beginTime", begin.format(DAY));
        rec.addProperty("endTime", end.format(DAY));
        return null;
    }
}
