package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The portal's group-activity paths: activities (table activities, photos under /o2_img/), their sign-ups
 * (act_members, one row a household with its head counts), follows (act_interests) and message boards
 * (table shares, written by Repair's put_new_share.php handler); and the two web group-buy pages, drawn
 * from tables tg_goods and tg_messages. Times are kept as the app sends them, "yyyy-MM-dd H:m".
 */
class Act {

    static void register(Portal p) {
        // fid "" gives my own lists; a category code "0".."4" gives that category's activities of my community.
        p.on("/mobile_and/get_listactivity.php", q -> {
            JSONObject r = p.first("residents", "iintid", q.get("iintid"), "comid", q.get("curr_comid"));
            if (r == null) {
                return null;
            }
            String me = r.getString("iintid"), fid = q.containsKey("fid") ? q.get("fid") : "";
            JSONArray create = new JSONArray(), interest = new JSONArray(), add = new JSONArray();
            for (JSONObject a : p.where("activities")) {
                String id = a.getString("id");
                boolean mine = a.getString("iintid").equals(me);
                if (!fid.isEmpty()) {
                    if (a.getString("type").equals(fid) && (a.getString("comid").equals(r.getString("comid")) || a.getString("open").equals("1"))) {
                        create.put(row(p, a));
                    }
                    continue;
                }
                if (mine) {
                    create.put(row(p, a));
                }
                if (p.first("act_interests", "o2_id", id, "iintid", me) != null) {
                    interest.put(row(p, a));
                }
                if (mine || p.first("act_members", "o2_id", id, "iintid", me) != null) {
                    add.put(row(p, a));
                }
            }
            return fid.isEmpty() ? new JSONObject().put("func", "listactivity").put("list_create", create)
                    .put("list_interest", interest).put("list_add", add)
                    : new JSONObject().put("func", "listactivity_fid").put("list_create", create);
        });
        // One activity with its sign-ups, their communities and its message board; count is how often I signed up.
        p.on("/mobile_and/get_listactivity_info.php", q -> {
            JSONObject r = p.first("residents", "iintid", q.get("iintid"), "comid", q.get("curr_comid"));
            JSONObject a = p.first("activities", "id", q.get("o2_id"));
            if (r == null || a == null || !(a.getString("comid").equals(r.getString("comid")) || a.getString("open").equals("1"))) {
                return null;
            }
            JSONArray members = new JSONArray(), comnames = new JSONArray(), shares = new JSONArray();
            for (JSONObject m : p.where("act_members", "o2_id", a.getString("id"))) {
                members.put(new JSONObject(m.toString()).put("people", String.valueOf(heads(m))));
                JSONObject c = p.first("communities", "comid", m.getString("comid"));
                comnames.put(new JSONObject().put("mem_comname", c == null ? "" : c.getString("comname")));
            }
            for (JSONObject s : p.where("shares", "o2_id", a.getString("id"), "del", "0")) {
                shares.put(s);
            }
            JSONObject reply = new JSONObject().put("func", "listactivity_info");
            for (String key : new String[] {"title", "m_name", "local", "address", "glong", "lat", "people", "cost", "open",
                    "over_date", "info", "sdate", "edate", "pic"}) {
                reply.put(key, a.getString(key));
            }
            return reply.put("range", a.getString("sdate") + " ~ " + a.getString("edate"))
                    .put("a_people", String.valueOf(taken(p, a.getString("id"))))
                    .put("count", String.valueOf(p.where("act_members", "o2_id", a.getString("id"), "iintid", r.getString("iintid")).size()))
                    .put("member_list", members).put("Mcomname", comnames).put("share_list", shares);
        });
        // type 0 sign-up, 1 follow, 2 change my sign-up; act 1 adds, 0 removes.
        p.on("/mobile_and/put_new_member.php", q -> {
            JSONObject a = p.first("activities", "id", q.get("o2_id"));
            String me = q.get("iintid"), type = q.get("type"), act = q.get("act");
            boolean ok = false;
            if (a == null || me == null) {
                return new JSONObject().put("func", "member_ass_action").put("stat", "0");
            } else if ("1".equals(type) && "1".equals(act)) {
                JSONObject r = p.first("residents", "iintid", me, "comid", q.get("comid"));
                ok = r != null && p.first("act_interests", "o2_id", a.getString("id"), "iintid", me) == null;
                if (ok) {
                    p.table("act_interests").put(new JSONObject().put("o2_id", a.getString("id")).put("iintid", me).put("comid", r.getString("comid")));
                }
            } else if ("1".equals(type) && "0".equals(act)) {
                ok = remove(p, "act_interests", a.getString("id"), me);
            } else if ("0".equals(type) && "0".equals(act)) {
                ok = remove(p, "act_members", a.getString("id"), me);
            } else if ("0".equals(type) && "1".equals(act)) {
                JSONObject r = p.first("residents", "iintid", me, "comid", q.get("comid"));
                JSONObject m = counts(q, new JSONObject());
                ok = r != null && !over(a) && p.first("act_members", "o2_id", a.getString("id"), "iintid", me) == null
                        && fits(p, a, m, 0);
                if (ok) {
                    p.table("act_members").put(m.put("o2_id", a.getString("id")).put("iintid", me).put("comid", r.getString("comid"))
                            .put("name", q.get("name")).put("tel", q.get("tel")).put("add_date", now()));
                }
            } else if ("2".equals(type)) {
                JSONObject m = p.first("act_members", "o2_id", a.getString("id"), "iintid", me);
                JSONObject changed = counts(q, new JSONObject());
                ok = m != null && fits(p, a, changed, heads(m));
                if (ok) {
                    counts(q, m).put("name", q.get("name")).put("tel", q.get("tel"));
                }
            }
            return new JSONObject().put("func", "member_ass_action").put("stat", ok ? "1" : "0");
        });
        // The organiser closes (del=1) or edits (ptype=0) the activity; seats can't go below those taken.
        p.on("/mobile_and/update_new_activity.php", q -> {
            JSONObject a = p.first("activities", "id", q.get("o2_id"), "iintid", q.get("iintid"));
            boolean ok = a != null;
            if (ok && "1".equals(q.get("del"))) {
                a.put("del", "1");
            } else if (ok && "0".equals(q.get("ptype"))) {
                ok = number(q.get("o2_people")) >= Math.max(1, taken(p, a.getString("id")));
                if (ok) {
                    a.put("local", q.get("o2_local")).put("people", q.get("o2_people")).put("cost", q.get("o2_cost"))
                            .put("over_date", q.get("oDate")).put("info", q.get("o2_info"));
                }
            } else {
                ok = false;
            }
            return new JSONObject().put("func", "update_activity").put("stat", ok ? "1" : "0");
        });
        // A new activity (UploadAsync_Publist_Add3): every text part URL-encoded, photos in pfile1..pfileN.
        p.on("/mobile_and/put_new_activity.php", q -> {
            JSONObject r = p.first("residents", "iintid", decode(q.get("iintid")), "comid", decode(q.get("curr_comid")));
            if (r == null) {
                return null;
            }
            String id = p.nextId("activities", "id");
            StringBuilder pics = new StringBuilder();
            for (int n = 1; p.uploads.containsKey("pfile" + n); n++) {
                String name = "o2_ActPic_" + id + "_" + n + ".jpg";
                p.files.put("/o2_img/" + name, p.uploads.get("pfile" + n));
                pics.append(pics.length() > 0 ? "," : "").append(name);
            }
            JSONObject a = new JSONObject().put("id", id).put("comid", r.getString("comid")).put("iintid", r.getString("iintid"))
                    .put("m_name", r.getString("iname")).put("glong", "").put("lat", "").put("pic", pics.toString()).put("del", "0")
                    .put("sdate", decode(q.get("o2_sdate")) + " " + decode(q.get("o2_shour")) + ":" + decode(q.get("o2_smin")))
                    .put("edate", decode(q.get("o2_edate")) + " " + decode(q.get("o2_ehour")) + ":" + decode(q.get("o2_emin")))
                    .put("over_date", decode(q.get("o2_ddate")) + " " + decode(q.get("o2_dhour")) + ":" + decode(q.get("o2_dmin")));
            for (String[] f : new String[][] {{"type", "o2_type"}, {"title", "o2_title"}, {"local", "o2_local"},
                    {"address", "o2_address"}, {"people", "o2_people"}, {"cost", "o2_cost"}, {"open", "o2_open"}, {"info", "o2_info"}}) {
                a.put(f[0], decode(q.get(f[1])));
            }
            p.table("activities").put(a);
            return new JSONObject().put("func", "new_activity").put("stat", "1").put("id", id);
        });
        // The web group-buy board and its message page; the page filters by what the app's bridge hands it.
        p.on("/myfare_resident/teamgroup/tggoodstuff.html", q -> page("社區團購", "goods", p.table("tg_goods"),
                "function getlist(){var c=localStorage.getItem('comid'),h='';goods.forEach(function(g){if(g.comid==c)"
                + "h+='<li>'+g.name+' '+g.price+'元/'+g.unit+' <input type=\"number\" value=\"0\"> <a href=\"tel:'+g.tel+'\">'+g.organizer+'</a></li>';});"
                + "$('#list').html(h);Android.inputNickname();Android.getAll();}"
                + "function picBack(){document.getElementById('pic').src='data:image/jpeg;base64,'+pic1;}",
                "Android.savedata()",
                "<form>訂購人 <input id=\"contact\"> 社區 <select id=\"com\"></select> <span id=\"nickname\"></span> <span id=\"comhid\"></span>"
                + " <img id=\"pic\"> <button type=\"button\" onclick=\"Android.picCall()\">拍照</button>"
                + " <button type=\"button\" onclick=\"Android.picImgCall()\">相簿</button></form>"
                + "<button id=\"pdf_btn\" onclick=\"this.style.display='none';$('#back_btn').hide();Android.pdf('')\">匯出團購單</button>"
                + " <button id=\"back_btn\" onclick=\"Android.backtolifebutler()\">返回</button>"));
        p.on("/myfare_resident/teamgroup/tgmymessage.html", q -> page("團購訊息", "msgs", p.table("tg_messages"),
                "function getlist(){var h='';msgs.forEach(function(m){if(m.custid==iintid)h+='<li>'+m.date+' '+m.sender+'：'+m.text+'</li>';});"
                + "$('#list').html(h);}",
                "Android.getIintid()", "<button onclick=\"Android.backtolifebutler()\">返回</button>"));
    }

    /** A GET of put_new_share.php with share_id (4a4msg): its poster or the activity's organiser deletes a message. */
    static JSONObject unshare(Portal p, Map<String, String> q) throws Exception {
        JSONObject s = p.first("shares", "id", q.get("share_id"), "o2_id", q.get("o2_id"), "del", "0");
        JSONObject a = p.first("activities", "id", q.get("o2_id"));
        String me = q.get("iintid");
        boolean ok = "0".equals(q.get("type")) && s != null && (s.getString("iintid").equals(me) || (a != null && a.getString("iintid").equals(me)));
        if (ok) {
            s.put("del", "1");
        }
        return new JSONObject().put("func", "share_action").put("stat", ok ? "1" : "0");
    }

    /** A row of the activity lists: over "Y" once closed or past its end. */
    private static JSONObject row(Portal p, JSONObject a) throws Exception {
        Date now = new Date();
        boolean over = over(a);
        String stat = over ? "已結束" : taken(p, a.getString("id")) >= number(a.getString("people")) ? "已額滿"
                : now.after(time(a.getString("over_date"))) ? "已截止" : "報名中";
        return new JSONObject().put("id", a.getString("id")).put("stat", stat).put("type", a.getString("type"))
                .put("start_date", a.getString("sdate")).put("started", now.after(time(a.getString("sdate"))) ? "已開始" : "未開始")
                .put("over", over ? "Y" : "N").put("title", a.getString("title")).put("iintid", a.getString("iintid"));
    }

    private static boolean over(JSONObject a) throws Exception {
        return a.getString("del").equals("1") || new Date().after(time(a.getString("edate")));
    }

    /** Whether a sign-up of these counts fits the seats left, the sign-up's old heads given back. */
    private static boolean fits(Portal p, JSONObject a, JSONObject m, int old) throws Exception {
        int h = heads(m);
        return h >= 1 && taken(p, a.getString("id")) - old + h <= number(a.getString("people"));
    }

    private static JSONObject counts(Map<String, String> q, JSONObject m) throws Exception {
        for (String k : new String[] {"male", "female", "old", "young"}) {
            m.put(k, String.valueOf(number(q.get(k))));
        }
        return m;
    }

    /** The heads of one sign-up; a count that is no number spoils it. */
    private static int heads(JSONObject m) {
        int sum = 0;
        for (String k : new String[] {"male", "female", "old", "young"}) {
            int n = number(m.optString(k));
            sum += n;
            if (n < 0) {
                return -1;
            }
        }
        return sum;
    }

    private static int taken(Portal p, String id) throws Exception {
        int sum = 0;
        for (JSONObject m : p.where("act_members", "o2_id", id)) {
            sum += heads(m);
        }
        return sum;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean remove(Portal p, String table, String id, String iintid) throws Exception {
        JSONArray rows = p.table(table);
        boolean removed = false;
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).optString("o2_id").equals(id) && rows.getJSONObject(i).optString("iintid").equals(iintid)) {
                rows.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static String page(String title, String var, JSONArray rows, String script, String onload, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>var " + var + "=" + rows + ";"
                + "function $(s){var e=document.querySelector(s);return{html:function(h){e.innerHTML=h;},"
                + "show:function(){e.style.display='';},hide:function(){e.style.display='none';}};}" + script
                + "</script></head><body onload=\"" + onload + "\"><h3>" + title + "</h3><ul id=\"list\"></ul>" + body + "</body></html>";
    }

    private static Date time(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd H:m").parse(s);
    }

    private static String decode(String s) throws Exception {
        return s == null ? "" : URLDecoder.decode(s, "UTF-8");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
