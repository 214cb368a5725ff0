package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The portal's repair paths: threads of table repair_threads (kind "pub" for public areas, "local" for a
 * household's unit) and their entries in repair_entries (the report first, then the replies). Photos are
 * kept under /maintenance/COMID/THREADID/FILE, the share posts of the activity screens in table shares
 * with their photos under /o2_img/.
 */
class Repair {

    static void register(Portal p) {
        p.on("/mobile_and/u_publist.php", q -> list(p, "publist", p.where("repair_threads", "comid", q.get("comid"), "kind", "pub")));
        // The household is the one of the asking resident.
        p.on("/mobile_and/u_locallist.php", q -> {
            JSONObject r = p.first("residents", "iintid", q.get("iintid"), "comid", q.get("comid"));
            return r == null ? null : list(p, "locallist",
                    p.where("repair_threads", "comid", q.get("comid"), "kind", "local", "hid", r.getString("hid")));
        });
        // Both thread screens read here; an entry is editable by the resident who wrote it.
        p.on("/mobile_and/u_publist_detail.php", q -> {
            if (p.first("repair_threads", "threadid", q.get("threadid"), "comid", q.get("comid")) == null) {
                return null;
            }
            JSONArray data = new JSONArray();
            for (JSONObject e : p.where("repair_entries", "threadid", q.get("threadid"))) {
                data.put(new JSONObject(e.toString()).put("editable", e.getString("iintid").equals(q.get("iintid")) ? "1" : "0"));
            }
            return new JSONObject().put("func", "publist_detail").put("data", data);
        });
        p.on("/mobile_and/del_formx_item.php", q -> {
            JSONObject e = p.first("repair_entries", "threadid", q.get("tkey"), "accesskey", q.get("akey"),
                    "author", q.get("aname"), "fdatetime", q.get("fdate"));
            return e == null ? null : e.put("deleted", "1");
        });
        p.on("/mobile_and/get_popup_ib.php", q -> {
            JSONObject r = p.resident(q.get("iextid"), q.get("passwd"));
            JSONObject t = r == null ? null : p.first("repair_threads", "threadid", q.get("threadid"), "comid", r.getString("comid"));
            return t == null ? null : new JSONObject().put("func", "popup_ib").put("comid", r.getString("comid"))
                    .put("hid", r.getString("hid")).put("name", r.getString("iname")).put("sex", r.getString("sex"))
                    .put("iintid", r.getString("iintid")).put("title", t.getString("ftitle"));
        });
        // The reply form (UploadAsync): name, content and title come URL-encoded, the rest as they are.
        p.on("/mobile_and/put_popup_ib.php", q -> {
            JSONObject r = p.first("residents", "iintid", q.get("iintid"), "comid", q.get("icomid"));
            JSONObject t = r == null ? null : p.first("repair_threads", "threadid", q.get("itid"), "comid", q.get("icomid"));
            return t == null ? null : entry(p, t, r, decode(q.get("iname")), decode(q.get("ititle")), decode(q.get("icontent")), "", "", q)
                    .put("email", q.get("iemail")).put("sex", q.get("isex")).put("reply_to", q.get("iaccesskey"));
        });
        // The two new-report forms (UploadAsync_Publist_Add / _Locallist_Add): every text field URL-encoded.
        p.on("/mobile_and/put_publist_add.php", q -> report(p, "pub", q));
        p.on("/mobile_and/put_locallist_add.php", q -> report(p, "local", q));
        // A new post of an activity's share thread (UploadAsync_Publist_Add2), photos in pfile1..pfileN; a GET with
        // share_id deletes one (Act).
        p.on("/mobile_and/put_new_share.php", q -> {
            if (q.containsKey("share_id")) {
                return Act.unshare(p, q);
            }
            JSONObject r = p.first("residents", "iintid", decode(q.get("iintid")), "comid", decode(q.get("curr_comid")));
            if (r == null || !"1".equals(decode(q.get("type")))) {
                return null;
            }
            String id = p.nextId("shares", "id");
            StringBuilder pics = new StringBuilder();
            for (int n = 1; p.uploads.containsKey("pfile" + n); n++) {
                String name = "o2_SharePic_" + id + "_" + n + ".jpg";
                p.files.put("/o2_img/" + name, p.uploads.get("pfile" + n));
                pics.append(pics.length() > 0 ? "," : "").append(name);
            }
            JSONObject s = new JSONObject().put("id", id).put("o2_id", decode(q.get("o2_id"))).put("iintid", r.getString("iintid"))
                    .put("comid", r.getString("comid")).put("name", decode(q.get("post_name"))).put("pic", pics.toString())
                    .put("mov", "").put("info", decode(q.get("post_info"))).put("post_date", now()).put("del", "0");
            p.table("shares").put(s);
            return s;
        });
    }

    /** The rows of a thread list, newest first, with their reply count and last reply time. */
    private static JSONObject list(Portal p, String func, List<JSONObject> threads) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = threads.size() - 1; i >= 0; i--) {
            JSONObject t = threads.get(i);
            List<JSONObject> entries = p.where("repair_entries", "threadid", t.getString("threadid"), "deleted", "0");
            data.put(new JSONObject().put("seq", String.valueOf(data.length() + 1)).put("threadid", t.getString("threadid"))
                    .put("ftitle", t.getString("ftitle")).put("fdatetime", t.getString("fdatetime"))
                    .put("replytime", entries.size() > 1 ? entries.get(entries.size() - 1).getString("fdatetime") : "")
                    .put("rep", String.valueOf(Math.max(entries.size() - 1, 0))).put("exe", t.getString("exe")).put("clo", t.getString("clo")));
        }
        return new JSONObject().put("func", func).put("data", data);
    }

    /** Opens a thread with its report; places and problems end with their "other" texts. */
    private static Object report(Portal p, String kind, Map<String, String> q) throws Exception {
        JSONObject r = p.first("residents", "iintid", decode(q.get("iintid")), "comid", decode(q.get("icomid")));
        if (r == null) {
            return null;
        }
        String title = decode(q.get("ititle"));
        JSONObject t = new JSONObject().put("threadid", p.nextId("repair_threads", "threadid")).put("comid", r.getString("comid"))
                .put("kind", kind).put("hid", r.getString("hid")).put("iintid", r.getString("iintid")).put("ftitle", title)
                .put("fdatetime", now()).put("exe", "").put("clo", "");
        p.table("repair_threads").put(t);
        return entry(p, t, r, decode(q.get("iname")), title, decode(q.get("icontent")),
                join(decode(q.get("iplace")), decode(q.get("iplaceother"))), join(decode(q.get("iproblem")), decode(q.get("iproblemother"))), q)
                .put("fdatetime", t.getString("fdatetime")).put("email", decode(q.get("iemail"))).put("sex", decode(q.get("isex")))
                .put("misc", decode(q.get("imisc")));
    }

    /** Adds an entry to a thread, keeping its photo (form part item_pic) in the thread's folder. */
    private static JSONObject entry(Portal p, JSONObject t, JSONObject r, String author, String title, String content,
            String place, String problem, Map<String, String> q) throws Exception {
        String no = p.nextId("repair_entries", "no");
        String photo = "";
        if (p.uploads.containsKey("item_pic")) {
            photo = q.get("item_pic") + "_" + no + ".jpg";
            p.files.put("/maintenance/" + t.getString("comid") + "/" + t.getString("threadid") + "/" + photo, p.uploads.get("item_pic"));
        }
        JSONObject e = new JSONObject().put("no", no).put("threadid", t.getString("threadid")).put("hid", r.getString("hid"))
                .put("author", author).put("iintid", r.getString("iintid")).put("accesskey", "ak" + no).put("fdatetime", now())
                .put("ftitle", title).put("fcontent", content).put("fcontent2", photo).put("picurl", "")
                .put("splace", place).put("sproblem", problem).put("deleted", "0");
        p.table("repair_entries").put(e);
        return e;
    }

    private static String join(String list, String other) {
        return other.isEmpty() ? list : list + "," + other;
    }

    private static String decode(String s) throws Exception {
        return s == null ? "" : URLDecoder.decode(s, "UTF-8");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
