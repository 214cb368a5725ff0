package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Part of the portal stand-in: the paths of the performances, housekeeping and coupon screens: the ticketed
 * performances of a genre (table ibon) with their shows (ibon_shows), the culture events of a category (the
 * rows of the culture feed, shows), the housekeeping requests, stored in the household's services, and the
 * community's coupons (coupons, on the shops and products of firms and products) with the residents' saved
 * ones (coupon_saves: cstate "YES" once redeemed; each has a QR picture under /coupons/qrcode/, of the coupon and
 * the resident as its file name holds them).
 */
class ArtAssCou {

    static void register(Portal p) {
        p.on("/mobile_and/get_ibon.php", q -> {
            JSONArray data = new JSONArray();
            for (JSONObject e : p.where("ibon", "cata", q.getOrDefault("cata", ""))) {
                data.put(new JSONObject().put("date", e.getString("date")).put("link", e.getString("link"))
                        .put("title", e.getString("title")));
            }
            return new JSONObject().put("func", "ibon").put("data", data);
        });
        // One performance: its picture (an absolute address), prices, notes and shows.
        p.on("/mobile_and/get_ibon_detail.php", q -> {
            JSONObject e = p.first("ibon", "link", q.getOrDefault("link", ""));
            if (e == null) {
                return null;
            }
            JSONArray data = new JSONArray();
            for (JSONObject s : p.where("ibon_shows", "link", e.getString("link"))) {
                data.put(new JSONObject().put("date", s.getString("date")).put("position", s.getString("position"))
                        .put("link", s.getString("show")));
            }
            return new JSONObject().put("func", "ibon_detail").put("title", e.getString("title"))
                    .put("src", p.url + e.getString("src")).put("price", e.getString("price"))
                    .put("note", e.getString("note")).put("data", data);
        });
        // The culture events of one category, as a bare array; an event without a picture has an empty imageUrl.
        p.on("/myfare_resident/performances/get_moc.php", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject s : p.where("shows", "category", q.getOrDefault("category", ""))) {
                String image = s.optString("image");
                list.put(new JSONObject().put("startDate", s.getString("startDate")).put("endDate", s.getString("endDate"))
                        .put("imageUrl", image.isEmpty() ? "" : p.url + image).put("title", s.getString("title"))
                        .put("descriptionFilterHtml", s.getString("descriptionFilterHtml")));
            }
            return list;
        });

        // A housekeeping request of a household: p1 the family (1, 2, 100, 101), p2 the service, dt the time
        // asked for (errands and household staff). Stored as a new request (sstate 0) that the records and
        // the household calendar list; "0" when the household is not known.
        p.on("/mobile_and/put_new_service.php", q -> {
            JSONObject r = p.first("residents", "comid", q.getOrDefault("comid", ""), "iintid", q.getOrDefault("iintid", ""),
                    "hid", q.getOrDefault("hid", ""));
            if (r == null) {
                return new JSONObject().put("func", "new_svc").put("stat", "0");
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date asked = q.containsKey("dt") ? f.parse(q.get("dt")) : null;
            Calendar day = Calendar.getInstance();
            if (asked != null) {
                day.setTime(asked);
            }
            JSONObject row = new JSONObject().put("svcid", p.nextId("services", "svcid")).put("comid", r.getString("comid"))
                    .put("iintid", r.getString("iintid")).put("hid", r.getString("hid"))
                    .put("stype", q.getOrDefault("p1", "")).put("service_item", q.getOrDefault("p2", ""))
                    .put("sdatetime", f.format(new Date())).put("service_time", asked == null ? "" : f.format(asked))
                    .put("sstate", "0").put("remarks", q.getOrDefault("rmk", ""))
                    .put("owner_name", q.getOrDefault("on", "")).put("owner_sex", q.getOrDefault("os", ""))
                    .put("owner_phone1", q.getOrDefault("op1", "")).put("owner_phone2", q.getOrDefault("op2", ""))
                    .put("owner_opt1", q.getOrDefault("sec", "")).put("ra", q.getOrDefault("ra", ""))
                    .put("year", String.valueOf(day.get(Calendar.YEAR)))
                    .put("month", String.format("%02d", day.get(Calendar.MONTH) + 1))
                    .put("day", String.format("%02d", day.get(Calendar.DAY_OF_MONTH)));
            p.table("services").put(row);
            return new JSONObject().put("func", "new_svc").put("stat", "1");
        });

        // The community's coupons running today (types 1 to 3; the screen keeps those of its kind), or the
        // resident's saved ones (type 4, datetype "1" once ended), each with the resident's save if any.
        p.on("/mobile_and/get_coupons_record.php", q -> {
            String iintid = q.getOrDefault("iintid", ""), today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            boolean mine = "4".equals(q.get("type"));
            JSONArray data = new JSONArray();
            for (JSONObject c : p.where("coupons", "comid", q.getOrDefault("comid", ""))) {
                JSONObject save = p.first("coupon_saves", "aid", c.getString("aid"), "iintid", iintid);
                boolean ended = c.getString("edate").compareTo(today) < 0;
                if (mine ? save == null : ended || c.getString("sdate").compareTo(today) > 0) {
                    continue;
                }
                JSONObject firm = p.first("firms", "vid", c.getString("vid"));
                JSONObject product = p.first("products", "vid", c.getString("vid"), "pid", c.getString("pid"));
                JSONObject e = new JSONObject(c.toString()).put("vname", firm.getString("vname"))
                        .put("pname", product.getString("pname")).put("price", product.getString("pprice"))
                        .put("favorite", save == null ? "NO" : "YES")
                        .put("qrcode_link", save == null ? "" : save.getString("qrcode_link"))
                        .put("cdate", save == null ? "" : save.getString("cdate"))
                        .put("cstate", save == null ? "NO" : save.getString("cstate"));
                if (save != null) {
                    e.put("datetype", ended ? "1" : "0");
                }
                data.put(e);
            }
            return new JSONObject().put("func", "coupons_list").put("data", data);
        });
        // A saved coupon's shop and product, and how many have been redeemed (convert).
        p.on("/mobile_and/get_coupons_list.php", q -> {
            JSONObject c = p.first("coupons", "aid", q.getOrDefault("aid", ""), "comid", q.getOrDefault("comid", ""));
            if (c == null) {
                return null;
            }
            JSONObject firm = p.first("firms", "vid", c.getString("vid"));
            JSONObject product = p.first("products", "vid", c.getString("vid"), "pid", c.getString("pid"));
            return new JSONObject().put("func", "coupons_list")
                    .put("convert", String.valueOf(p.where("coupon_saves", "aid", c.getString("aid"), "cstate", "YES").size()))
                    .put("htm", firm.getString("html")).put("fb", firm.getString("fb")).put("tel", firm.getString("vtel"))
                    .put("addr", firm.getString("vaddr")).put("otime", firm.getString("opentime"))
                    .put("pnote", product.getString("premark"));
        });
        p.on("/coupons/qrcode/*", q -> {
            JSONObject save = p.first("coupon_saves", "qrcode_link", q.get("*"));
            return save == null ? null : StorePref.qr(save.getString("aid") + "-" + save.getString("iintid"));
        });
        // type 0 saves a coupon of the community (once), with its QR picture; type 1 deletes the save.
        p.on("/mobile_and/put_coupons.php", q -> {
            String aid = q.getOrDefault("aid", ""), iintid = q.getOrDefault("iintid", "");
            JSONObject save = p.first("coupon_saves", "aid", aid, "iintid", iintid);
            boolean done = false;
            if ("0".equals(q.get("type")) && save == null && p.first("coupons", "aid", aid, "comid", q.getOrDefault("comid", "")) != null
                    && p.first("residents", "iintid", iintid, "comid", q.getOrDefault("comid", "")) != null) {
                String qr = aid + "-" + iintid + ".png";
                p.table("coupon_saves").put(new JSONObject().put("aid", aid).put("iintid", iintid).put("cstate", "NO")
                        .put("cdate", new SimpleDateFormat("yyyy/MM/dd").format(new Date())).put("qrcode_link", qr));
                done = true;
            } else if ("1".equals(q.get("type")) && save != null) {
                JSONArray saves = p.table("coupon_saves");
                for (int i = saves.length() - 1; i >= 0; i--) {
                    if (saves.getJSONObject(i) == save) {
                        saves.remove(i);
                    }
                }
                done = true;
            }
            return new JSONObject().put("func", "new_coupons").put("stat", done ? "1" : "0");
        });
    }
}
