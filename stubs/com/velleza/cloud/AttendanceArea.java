// Stand-in for the robot cloud's kindergarten attendance (part of the robot cloud server): the parks and their
// classes, the children, their punches (time and body temperature) and the attendance setting; the daily
// statistics (absent, late, left early, temperature abnormal), the punch list of a class and a child's punches
// are worked out from them. A child's parent logs in here (Kaoqin_Login_V1) with a parent's profile; other
// log-ins are left to the account area.
package com.velleza.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AttendanceArea implements RobotCloud.Area {

    public static final String WORK_ON = "08:30:00", WORK_OFF = "17:00:00";
    public static final float FEVER = 37.3f;
    /** The kindergarten's account, and a parent's (of child S002) log-in. */
    public static final String KINDERGARTEN = "kindergarten", PARENT = "parent1", PARENT_PASSWORD = "123456";

    public static class Child {
        public String id, userId, name, department, group;
    }

    public static class Punch {
        public String userId, time, temperature; // time "yyyy-MM-dd HH:mm:ss"
    }

    /** park -> its classes */
    public final Map<String, List<String>> departments = new LinkedHashMap<String, List<String>>();
    public final List<Child> children = new ArrayList<Child>();
    public final List<Punch> punches = new ArrayList<Punch>();

    public AttendanceArea() {
        seed();
    }

    /** A park with two classes and three children; today one child came late with a fever and left early, one is absent. */
    public synchronized void seed() {
        departments.clear();
        children.clear();
        punches.clear();
        List<String> groups = new ArrayList<String>();
        groups.add("Class 1");
        groups.add("Class 2");
        departments.put("Sunshine Park", groups);
        child("c1", "S001", "Amy", "Class 1");
        child("c2", "S002", "Ben", "Class 1");
        child("c3", "S003", "Cat", "Class 2");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        punch("S001", today + " 08:10:00", "36.5");
        punch("S001", today + " 17:30:00", "36.6");
        punch("S002", today + " 09:05:00", "37.8");
        punch("S002", today + " 15:00:00", "37.6");
    }

    private void child(String id, String userId, String name, String group) {
        Child c = new Child();
        c.id = id;
        c.userId = userId;
        c.name = name;
        c.department = "Sunshine Park";
        c.group = group;
        children.add(c);
    }

    private void punch(String userId, String time, String temperature) {
        Punch p = new Punch();
        p.userId = userId;
        p.time = time;
        p.temperature = temperature;
        punches.add(p);
    }

    @Override
    public synchronized Object serve(String service, String api, JSONObject params) throws Exception {
        switch (api) {
            case "Kaoqin_Login_V1":
                return PARENT.equals(params.optString("LoginName")) ? parentLogin(params.optString("PassWord")) : null;
            default:
                break;
        }
        // the kindergarten's data is for its own account only
        if (!KINDERGARTEN.equals(params.optString("LoginName", params.optString("ParLoginName", params.optString("UseLoginName"))))) {
            return api.startsWith("Kaoqin") || "GetDepartmentGroup".equals(api) ? "" : null;
        }
        switch (api) {
            case "Kaoqin_Setting":
                return new JSONObject().put("Workon_Time", WORK_ON).put("Workoff_Time", WORK_OFF)
                        .put("Temperature", String.valueOf(FEVER)).put("Model", "1").toString();
            case "GetDepartmentGroup":
                return departmentTree();
            case "Kaoqin_TJ":
                return statistics(params.optString("date"), params.optString("DepartmentorGroup"));
            case "Kaoqin_List":
                return punchList(params);
            case "KaoqinStudentInfo":
                return childInfo(params);
            default:
                return null;
        }
    }

    /** The parent's profile (the child's id, park and class), "" for a wrong password. */
    private Object parentLogin(String password) throws Exception {
        if (!PARENT_PASSWORD.equals(password)) {
            return "";
        }
        Child child = children.get(1);
        return new JSONObject().put("LoginName", PARENT).put("NickName", "Ben's parent").put("UserId", child.userId)
                .put("Dtype", "\u5bb6\u957f").put("Department", child.department).put("Group", child.group)
                .put("ParLoginName", KINDERGARTEN).put("Phone", "").put("CountryCode", 0).put("JiGuangId", PARENT).toString();
    }

    private Object departmentTree() throws Exception {
        JSONArray list = new JSONArray();
        int id = 1;
        for (Map.Entry<String, List<String>> d : departments.entrySet()) {
            JSONArray groups = new JSONArray();
            int parent = id++;
            for (String g : d.getValue()) {
                groups.put(new JSONObject().put("id", id++).put("text", g));
            }
            list.put(new JSONObject().put("id", parent).put("text", d.getKey()).put("children", groups));
        }
        return list.toString();
    }

    /** "ALL," every child; "park," a park's; "park,class," a class's. */
    private boolean inScope(Child c, String scope) {
        String[] parts = scope.split(",");
        return parts.length == 0 || "ALL".equals(parts[0])
                || parts[0].equals(c.department) && (parts.length < 2 || parts[1].isEmpty() || parts[1].equals(c.group));
    }

    private List<Punch> punchesOf(String userId, String from, String to) {
        List<Punch> list = new ArrayList<Punch>();
        for (Punch p : punches) {
            if (p.userId.equals(userId) && p.time.compareTo(from) >= 0 && p.time.compareTo(to) <= 0) {
                list.add(p);
            }
        }
        return list;
    }

    private JSONObject row(Child c, Punch p) throws Exception {
        return new JSONObject().put("Photo", "").put("UserName", c.name).put("UserId", c.userId)
                .put("Department", c.department).put("Group", c.group)
                .put("Dtime", p == null ? "" : p.time).put("Time", p == null ? "" : p.time.substring(11))
                .put("Temperature", p == null ? "" : p.temperature);
    }

    private static JSONObject item(List<JSONObject> rows) {
        try {
            return new JSONObject().put("total", rows.size()).put("rows", new JSONArray(rows));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object statistics(String date, String scope) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>(), attended = new ArrayList<JSONObject>(),
                absent = new ArrayList<JSONObject>(), late = new ArrayList<JSONObject>(),
                early = new ArrayList<JSONObject>(), fever = new ArrayList<JSONObject>();
        for (Child c : children) {
            if (!inScope(c, scope)) {
                continue;
            }
            List<Punch> day = punchesOf(c.userId, date + " 00:00:00", date + " 23:59:59");
            all.add(row(c, null));
            if (day.isEmpty()) {
                absent.add(row(c, null));
                continue;
            }
            Punch first = day.get(0), last = day.get(day.size() - 1);
            attended.add(row(c, first));
            if (first.time.substring(11).compareTo(WORK_ON) > 0) {
                late.add(row(c, first));
            }
            if (day.size() > 1 && last.time.substring(11).compareTo(WORK_OFF) < 0) {
                early.add(row(c, last));
            }
            for (Punch p : day) {
                if (Float.parseFloat(p.temperature) >= FEVER) {
                    fever.add(row(c, p));
                    break;
                }
            }
        }
        return new JSONObject().put("ZongRenShu", item(all)).put("KaoQinShu", item(attended))
                .put("KuangGong", item(absent)).put("ChiDao", item(late)).put("ZaoTui", item(early))
                .put("TiWenYiChang", item(fever)).toString();
    }

    /** The punches of a class between StartDate and EndDate, PageSize a page. */
    private Object punchList(JSONObject params) throws Exception {
        String scope = params.optString("DepartmentorGroupValue");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Child c : children) {
            if (inScope(c, scope)) {
                for (Punch p : punchesOf(c.userId, params.optString("StartDate"), params.optString("EndDate"))) {
                    rows.add(row(c, p));
                }
            }
        }
        int size = params.optInt("PageSize", 10), from = (params.optInt("CurrentPage", 1) - 1) * size;
        return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))).toString();
    }

    private Object childInfo(JSONObject params) throws Exception {
        JSONArray list = new JSONArray();
        for (Child c : children) {
            if (c.userId.equals(params.optString("UserId"))) {
                JSONArray records = new JSONArray();
                for (Punch p : punchesOf(c.userId, params.optString("StartDate"), params.optString("EndDate"))) {
                    records.put(new JSONObject().put("DDate", p.time).put("Temperature", p.temperature));
                }
                list.put(new JSONObject().put("_id", c.id).put("UserName", c.name).put("UserId", c.userId)
                        .put("Department", c.department).put("Group", c.group).put("Records", records));
            }
        }
        return list.toString();
    }
}
