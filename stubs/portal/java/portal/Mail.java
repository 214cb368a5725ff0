package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The portal's mail room paths, on table "mail" (one row a parcel; pstate "0" waits at the desk, any
 * other state is collected): the resident's lists and details, the staff hand-over lists, and the
 * signed hand-over, which moves the parcels to collected and keeps the signature for the detail. Also the item and
 * cash exchange pages, on table "consigns" (a household's consigned items or cash, kind "item" or "zeny").
 */
class Mail {

    static void register(Portal p) {
        // The lists of Myfare_mail_unreceived ("pstate":"0") and Myfare_mail_received ("pstate":"1"):
        // a resident sees the household's parcels, a staff member the community's.
        p.on("/twibm_api/index.php?r=mail-reg/get-package-data", q -> {
            JSONObject d = new JSONObject(q.getOrDefault("data", "{}"));
            String comid = q.getOrDefault("comid", "");
            JSONObject resident = p.first("residents", "iintid", q.getOrDefault("iintid", ""), "comid", comid);
            if (resident == null && p.first("staff", "ausername", q.getOrDefault("iintid", ""), "comid", comid) == null) {
                return new JSONObject().put("status", "error").put("msg", "unknown user");
            }
            String hid = resident != null ? resident.getString("hid") : d.optString("hid").isEmpty() ? null : d.optString("hid");
            JSONArray msg = new JSONArray();
            for (JSONObject m : rows(p, comid, null, d.optString("ptype"), hid)) {
                if (d.optString("pstate").equals("0") == m.getString("pstate").equals("0")) {
                    msg.put(pick(m, "ptype", "intcode", "box_no", "extcode", "rec_datetime", "release_datetime", "receiver", "hid"));
                }
            }
            return new JSONObject().put("status", "success").put("msg", msg);
        });
        // One parcel (or a quoted list) of a household, and of the community by type.
        p.on("/mobile_and/get_mail_detail.php", q -> detail(rows(p, q.get("comid"), q.get("extcode"), null, q.get("hid"))));
        p.on("/mobile_and/get_mail_detail_all.php", q -> detail(rows(p, q.get("comid"), q.get("extcode"), q.get("ptype"), null)));
        // The staff hand-over lists: a household's or the community's parcels still at the desk.
        p.on("/mobile_and/get_mail_deliver.php", q -> deliver(pending(rows(p, q.get("comid"), null, q.get("ptype"), q.get("hid")))));
        p.on("/mobile_and/get_mail_deliver_all.php", q -> deliver(pending(rows(p, q.get("comid"), null, q.get("ptype"), null))));
        // The signed hand-over (the form's extcode list and sign): plain text, "OK" when parcels moved.
        p.on("/mobile_and/put_mail_sign.php", q -> sign(q, pending(rows(p, q.get("comid"), q.get("extcode"), null, q.get("hid")))));
        p.on("/mobile_and/put_mail_sign_all.php", q -> sign(q, pending(rows(p, q.get("comid"), q.get("extcode"), q.get("ptype"), null))));
        // The item and cash exchange pages (itemExchange; zenyExchange with which=1), in table consigns: on load the page
        // asks the app for the household (Android.savedata), whose answer calls main(), which lists that household's
        // entries of its kind; the barcode and finish pages hold the one entry of their barcode.
        for (String page : new String[] {"reservation_forward_list", "reservation_barcode", "reservation_finish"}) {
            p.on("/myfare_resident/Laundry/" + page + ".html", q -> exchange(p, q));
        }
    }

    /** The get_iintid.php reply for a staff member, whose account the staff screens post as iintid. */
    static JSONObject staff(Portal p, JSONObject s) throws Exception {
        JSONObject c = p.first("communities", "comid", s.getString("comid"));
        return new JSONObject().put("func", "iintid").put("status", "success")
                .put("comid", s.getString("comid"))
                .put("iintid", s.getString("ausername"))
                .put("ausername", s.getString("ausername"))
                .put("aname", s.getString("aname"))
                .put("email", s.getString("email"))
                .put("comname", c.getString("comname"))
                .put("cmc_title", c.getString("cmc_title"));
    }

    private static String exchange(Portal p, Map<String, String> q) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject c : q.containsKey("barcode") ? p.where("consigns", "barcode", q.get("barcode")) : p.where("consigns")) {
            String status = c.getString("status");
            rows.put(new JSONObject(c.toString()).put("page", (status.equals("未領取") || status.equals("已交託") ? "reservation_barcode" : "reservation_finish")
                    + ".html?" + (c.getString("kind").equals("zeny") ? "which=1&" : "") + "barcode=" + URLEncoder.encode(c.getString("barcode"), "UTF-8")
                    + "&status=" + (status.equals("已交託") ? "1" : "0")));
        }
        String title = "1".equals(q.get("which")) ? "現金寄放" : "物品寄放";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>var rows=" + rows + ";"
                + "function main(){var h='';rows.forEach(function(r){if(r.comid==localStorage.getItem('comid')&&r.hid==localStorage.getItem('hid')"
                + "&&r.kind==localStorage.getItem('zenyoritem'))h+='<li><a href=\"'+r.page+'\">'+r.barcode+' '+r.content+' '+r.status+' '+r.date+'</a></li>';});"
                + "document.getElementById('list').innerHTML=h;}"
                + "function picBack(){document.getElementById('pic').src=pic1;}"
                + "</script></head><body onload=\"Android.savedata()\"><h3>" + title + "</h3><ul id=\"list\"></ul><img id=\"pic\">"
                + "<button onclick=\"Android.picCall()\">拍照</button> <button onclick=\"Android.share(document.getElementById('list').innerText)\">分享</button>"
                + " <button onclick=\"Android.back()\">返回</button></body></html>";
    }

    /** The community's parcels, newest first, of the listed codes, types and household where given. */
    private static List<JSONObject> rows(Portal p, String comid, String extcodes, String ptypes, String hid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : p.where("mail", "comid", comid == null ? "" : comid)) {
            if (in(extcodes, m.getString("extcode")) && in(ptypes, m.getString("ptype"))
                    && (hid == null || hid.equals(m.getString("hid")))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> b.optString("rec_datetime").compareTo(a.optString("rec_datetime")));
        return out;
    }

    /** Whether a list such as "1,2,3" or "'A1','B2'" holds value; no list holds every value. */
    private static boolean in(String list, String value) {
        return list == null || Arrays.asList(list.replace("'", "").split(",")).contains(value);
    }

    private static List<JSONObject> pending(List<JSONObject> rows) {
        rows.removeIf(m -> !m.optString("pstate").equals("0"));
        return rows;
    }

    private static JSONObject pick(JSONObject m, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            out.put(k, m.getString(k));
        }
        return out;
    }

    private static JSONObject detail(List<JSONObject> rows) throws Exception {
        return new JSONObject().put("func", "mail_detail").put("data", new JSONArray(rows));
    }

    private static JSONObject deliver(List<JSONObject> rows) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject m : rows) {
            data.put(pick(m, "ptype", "intcode", "box_no", "extcode", "rec_datetime", "receiver", "hid"));
        }
        return new JSONObject().put("func", "mail_deliver").put("data", data);
    }

    private static String sign(Map<String, String> q, List<JSONObject> rows) throws Exception {
        String sign = q.getOrDefault("sign", "");
        if (rows.isEmpty() || sign.isEmpty()) {
            return "NO: nothing to hand over";
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (JSONObject m : rows) {
            m.put("pstate", "1").put("release_datetime", now).put("sign", sign);
        }
        return "OK";
    }
}
