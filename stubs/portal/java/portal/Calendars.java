package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * The portal's paths of the calendar group: the community and household calendars, the household's video
 * messages, the staff work log (entries, their photos under /web_plan/ and their results) and the booking
 * list page.
 */
class Calendars {

    static void register(Portal p) {
        // Both calendars read the one reply: s_list the community's events, f_list the household's services.
        p.on("/mobile_and/get_comMsg_json.php", q -> {
            if (p.first("communities", "comid", q.get("comid")) == null) {
                return new JSONObject().put("func", "NO");
            }
            return new JSONObject().put("func", "srv_record")
                    .put("s_list", new JSONArray(p.where("events", "comid", q.get("comid"))))
                    .put("f_list", new JSONArray(p.where("services", "comid", q.get("comid"), "iintid", q.get("iintid"))));
        });
        p.on("/mobile_and/get_iintid_video.php", q -> new JSONObject().put("func", "ord_record")
                .put("list_create", new JSONArray(p.where("videos", "iintid", q.get("iintid")))));
        p.on("/mobile_and/put_vmsg_del.php", q -> new JSONObject().put("func", "vmsg_del")
                .put("stat", remove(p, "videos", "seqid", q.get("seq")) ? "1" : "0"));

        // The work log of a community's day; a new entry is dated the day it is written.
        p.on("/mobile_and/get_day_plan.php", q -> new JSONObject().put("func", "dayplan").put("data", new JSONArray(
                p.where("day_plan", "comid", q.get("comid"), "year", number(q.get("yy")), "month", number(q.get("mm")),
                        "day", number(q.get("dd"))))));
        p.on("/mobile_and/put_day_plan.php", q -> {
            if (p.first("communities", "comid", q.get("comid")) == null) {
                return null;
            }
            Calendar now = Calendar.getInstance();
            JSONObject row = new JSONObject().put("id", p.nextId("day_plan", "id")).put("comid", q.get("comid"))
                    .put("author", q.get("author")).put("info", q.get("info")).put("result", "").put("plan_cost", "")
                    .put("state", "0").put("next_year", "").put("next_month", "").put("next_day", "")
                    .put("year", String.valueOf(now.get(Calendar.YEAR)))
                    .put("month", String.valueOf(now.get(Calendar.MONTH) + 1))
                    .put("day", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
            for (int i = 1; i <= 5; i++) {
                row.put("pic" + i, "");
            }
            p.table("day_plan").put(row);
            return new JSONObject().put("func", "put_day_plan").put("id", row.getString("id"));
        });
        p.on("/mobile_and/del_day_plan.php", q -> remove(p, "day_plan", "id", q.get("id"))
                ? new JSONObject().put("func", "del_day_plan").put("stat", "1") : null);
        // Photo slot N of an entry: the file is served at /web_plan/NAME and NAME stored as picN.
        p.on("/mobile_and/put_day_plan_pic.php", q -> {
            JSONObject row = p.first("day_plan", "id", q.get("id"));
            if (row == null) {
                return null;
            }
            for (int i = 1; i <= 5; i++) {
                byte[] photo = p.uploads.get("pic" + i);
                if (photo != null) {
                    String name = "plan" + q.get("id") + "_" + i + "_" + q.get("pic" + i);
                    p.files.put("/web_plan/" + name, photo);
                    row.put("pic" + i, name);
                }
            }
            return new JSONObject().put("func", "dayplan_pic").put("stat", "1");
        });
        // The result of an entry; an entry not done keeps the next date ("yyyy-M-d") it is due.
        p.on("/mobile_and/put_day_plan_result.php", q -> {
            JSONObject row = p.first("day_plan", "id", q.get("id"));
            if (row == null) {
                return null;
            }
            String[] next = "0".equals(q.get("done")) ? q.get("next").split("-") : new String[] {"", "", ""};
            row.put("result", q.get("result")).put("plan_cost", q.get("cost")).put("state", q.get("done"))
                    .put("next_year", next[0]).put("next_month", next[1]).put("next_day", next[2]);
            return new JSONObject().put("func", "dayplan_result").put("stat", "1");
        });

        // The booking list page: the app's bridge (Android.Start) fills localStorage and calls getlist, which
        // lists the bookings of that household.
        p.on("/myfare_resident/pub", q -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>預約清單</title></head>"
                + "<body><h3 id=\"who\"></h3><table id=\"list\"></table>"
                + "<button onclick=\"Android.backtolifebutler()\">回首頁</button><script>var rows=" + p.table("bookings") + ";"
                + "function getlist(){var s=localStorage,t='<tr><th>設施</th><th>日期</th><th>時段</th><th>狀態</th></tr>';"
                + "document.getElementById('who').textContent=s.getItem('nickname')+' 的預約';"
                + "rows.forEach(function(r){if(r.comid==s.getItem('comid')&&r.iintid==s.getItem('iintid'))"
                + "t+='<tr><td>'+[r.facility,r.date,r.time,r.state].join('</td><td>')+'</td></tr>';});"
                + "document.getElementById('list').innerHTML=t;}"
                + "if(window.Android){Android.Start();}</script></body></html>");
    }

    /** "07" and "7" alike as "7", the way the work log stores its dates. */
    private static String number(String text) {
        return String.valueOf(Integer.parseInt(text.trim()));
    }

    /** Deletes the rows whose field has this value; true if there was one. */
    private static boolean remove(Portal p, String table, String field, String value) throws Exception {
        JSONArray rows = p.table(table);
        boolean found = false;
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).optString(field).equals(value)) {
                rows.remove(i);
                found = true;
            }
        }
        return found;
    }
}
