package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The portal's mail room paths, on table "mail" (one row a parcel; pstate "0" waits at the desk, any
 * other state is collected): the resident's lists and details, the staff hand-over lists, and the
 * signed hand-over, which moves the parcels to collected and keeps the signature for the detail.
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
