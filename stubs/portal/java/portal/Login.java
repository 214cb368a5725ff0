package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The portal's login paths: the account check of the login screen and the look-up of a resident's ids. */
class Login {

    static void register(Portal p) {
        // ident 0 is a resident; the reply's status is "OK" only for a known account and its password.
        p.on("/mobile_and/checklogintype.php", q -> {
            // ident 1 is a staff member: the login screen reads status, comname and aname; the work-log screens
            // read func "iintid", comid and aname.
            JSONObject s = "1".equals(q.get("ident")) ? p.first("staff", "ausername", String.valueOf(q.get("iextid")).trim()) : null;
            if (s != null && s.getString("passwd").equals(String.valueOf(q.get("passwd")).trim())) {
                return new JSONObject().put("status", "OK").put("func", "iintid").put("comid", s.getString("comid"))
                        .put("comname", p.first("communities", "comid", s.getString("comid")).getString("comname"))
                        .put("aname", s.getString("aname"));
            }
            JSONObject r = "0".equals(q.get("ident")) ? p.resident(q.get("iextid"), q.get("passwd")) : null;
            if (r == null) {
                return new JSONObject().put("status", "NO");
            }
            JSONObject c = p.first("communities", "comid", r.getString("comid"));
            // The account's households, one a community it lives in (the web login and the launcher save them).
            JSONArray coms = new JSONArray();
            for (JSONObject h : p.where("residents", "iextid", r.getString("iextid"))) {
                JSONObject hc = p.first("communities", "comid", h.getString("comid"));
                coms.put(new JSONObject().put("comid", h.getString("comid")).put("comname", hc.getString("comname"))
                        .put("hid", h.getString("hid")).put("cmc_title", hc.getString("cmc_title")).put("iintid", h.getString("iintid"))
                        .put("comurl", hc.getString("comurl")).put("iextid", h.getString("iextid")).put("iextpasswd", Base64.getEncoder()
                                .encodeToString(h.getString("passwd").getBytes(StandardCharsets.UTF_8))));
            }
            return new JSONObject().put("status", "OK").put("com_num", String.valueOf(coms.length())).put("com_array", coms)
                    .put("comid", r.getString("comid"))
                    .put("comname", c.getString("comname"))
                    .put("cmc_title", c.getString("cmc_title"))
                    .put("comurl", c.getString("comurl"))
                    .put("hid", r.getString("hid"))
                    .put("iname", r.getString("iname"))
                    .put("iintid", r.getString("iintid"))
                    .put("custid", r.getString("custid"))
                    .put("custpass", r.getString("custpass"))
                    .put("usertype", r.getString("usertype"))
                    .put("iextid", r.getString("iextid"))
                    .put("iextpasswd", Base64.getEncoder().encodeToString(
                            r.getString("passwd").getBytes(StandardCharsets.UTF_8)))
                    .put("sex", r.getString("sex"))
                    .put("email", r.getString("email"));
        });
        // The ids the screens ask for before their own call.
        p.on("/mobile_and/get_iintid.php", q -> {
            JSONObject r = p.resident(q.get("iextid"), q.get("passwd"));
            // The mail room's staff screens post the staff account (a staff login's iintid) instead.
            JSONObject s = r == null ? p.first("staff", "ausername", q.getOrDefault("iintid", "")) : null;
            if (s != null) {
                return Mail.staff(p, s);
            }
            if (r == null) {
                return new JSONObject().put("func", "NO");
            }
            JSONObject c = p.first("communities", "comid", r.getString("comid"));
            return new JSONObject().put("func", "iintid")
                    .put("comid", r.getString("comid"))
                    .put("iintid", r.getString("iintid"))
                    .put("ihid", r.getString("hid"))
                    .put("iname", r.getString("iname"))
                    .put("isex", r.getString("sex"))
                    .put("email", r.getString("email"))
                    .put("comname", c.getString("comname"))
                    .put("cmc_title", c.getString("cmc_title"));
        });
    }
}
