/*
 * Registers request handlers on the Portal, one per app path, each reading the query map and
 * answering with a JSONObject, a plain string, PNG bytes from qr, or an HTML page. The handlers
 * share state through the portal's tables: they read them with where and first, and change rows in
 * place or add them through table and nextId, so one handler's writes shape another's answers.
 * Placing an order sets the used ticket's hold to status "2". The C-cash charge finds an order
 * placed with paytype "5" whose paid is still "0", and cancelling a pending order with a non-zero
 * paid amount refunds it by putting an ivalue row first, which balance then counts. The shop lists
 * pick shops through shops and shape each one through row, and the distance list puts shops
 * without a position last.
 */
package portal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the portal stand-in: offers and partner shops, the butler's community hall and e-home pages.
 * Offers are rows of "discounts" (type "1" lucky draw, "0" discount ticket; v_type its category 1..7; area a city
 * label; a_num the places or tickets offered); "discount_holds" are the customers' (custid) collected tickets and
 * draw entries, status "1" usable, "2" used; an offer past expiration_e is over (sal_yn "1", status "3").
 * Partner shops are the "firms" of storetype "3" (特約) that have a "partner_shops" row (category cls 2..8, city fcity
 * as the app counts them, and their partner terms); "firm_love" holds each customer's favourite shops.
 * The shops' orders, C-cash and the delivery addresses ("ord_address"); see the seed's block on shop orders.
 */
class StorePref {

    static final String API = "/myfare_resident/mobile_app_api/";

    static void register(Portal p) {
        p.on(API + "discount/list.php", q -> {
            String uid = q.getOrDefault("uid", "");
            if ("get_storage".equals(q.get("f"))) {
                JSONArray list = new JSONArray();
                for (JSONObject hold : p.where("discount_holds", "uid", uid)) {
                    JSONObject d = p.first("discounts", "aid", hold.getString("aid"), "type", q.getOrDefault("type", ""));
                    String status = d == null ? "" : over(d) ? "3" : hold.getString("status");
                    if (d != null && match(d, "area", q.get("area")) && (blank(q.get("status")) || status.equals(q.get("status")))) {
                        JSONObject f = p.first("firms", "vid", d.getString("vid"));
                        list.put(new JSONObject().put("aid", d.getString("aid")).put("vid", d.getString("vid"))
                                .put("v_name", f.getString("vname")).put("decription", d.getString("decription"))
                                .put("expiration_s", d.getString("expiration_s")).put("expiration_e", d.getString("expiration_e"))
                                .put("price", d.getString("price")).put("rule", d.getString("rule")).put("status", status)
                                .put("lat", f.getString("lat")).put("lng", f.getString("glong")));
                    }
                }
                // The screen reads an empty object as "no tickets".
                return list.length() == 0 ? new JSONObject() : new JSONObject().put("discount_list", list);
            }
            JSONArray list = new JSONArray();
            for (JSONObject d : p.where("discounts", "type", q.getOrDefault("type", ""))) {
                if (match(d, "v_type", q.get("v_type")) && match(d, "area", q.get("area"))) {
                    list.put(new JSONObject().put("aid", d.getString("aid")).put("vid", d.getString("vid"))
                            .put("v_name", p.first("firms", "vid", d.getString("vid")).getString("vname"))
                            .put("v_type", d.getString("v_type")).put("a_num", d.getString("a_num"))
                            .put("sal_num", String.valueOf(p.where("discount_holds", "aid", d.getString("aid")).size()))
                            .put("sal_yn", over(d) ? "1" : "0").put("decription", d.getString("decription"))
                            .put("expiration_s", d.getString("expiration_s")).put("expiration_e", d.getString("expiration_e")));
                }
            }
            // lucky_num: how many offers of this kind the customer holds.
            int held = 0;
            for (JSONObject hold : p.where("discount_holds", "uid", uid)) {
                held += p.first("discounts", "aid", hold.getString("aid"), "type", q.getOrDefault("type", "")) == null ? 0 : 1;
            }
            return new JSONObject().put("lucky_num", String.valueOf(held)).put("discount_list", list);
        });
        p.on(API + "discount/info.php", q -> {
            String f = q.getOrDefault("f", ""), uid = q.getOrDefault("uid", "");
            JSONObject d = p.first("discounts", "aid", q.getOrDefault("aid", ""));
            JSONObject reply = new JSONObject().put("f", f);
            if (f.equals("creat")) {
                if (d == null || blank(uid) || over(d)) {
                    return reply.put("result", "0");
                }
                if (p.first("discount_holds", "aid", d.getString("aid"), "uid", uid) == null) {
                    if (p.where("discount_holds", "aid", d.getString("aid")).size() >= Integer.parseInt(d.getString("a_num"))) {
                        return reply.put("result", "full");
                    }
                    p.table("discount_holds").put(new JSONObject().put("aid", d.getString("aid")).put("uid", uid).put("status", "1"));
                }
                return reply.put("result", "1");
            }
            if (d == null) {
                return reply;
            }
            JSONObject firm = p.first("firms", "vid", d.getString("vid"));
            return reply.put("v_name", firm.getString("vname")).put("expiration_s", d.getString("expiration_s"))
                    .put("expiration_e", d.getString("expiration_e")).put("description", d.getString("decription"))
                    .put("exist", p.first("discount_holds", "aid", d.getString("aid"), "uid", uid) == null ? "N" : "Y")
                    .put("notice", d.getString("notice")).put("lat", firm.getString("lat")).put("lng", firm.getString("glong"));
        });
        // The QR code a shop scans to redeem a collected ticket; none for a ticket the customer does not hold.
        p.on(API + "discount/getqrcode.php", q -> {
            if (p.first("discount_holds", "aid", q.getOrDefault("a_id", ""), "uid", q.getOrDefault("u_id", "")) == null) {
                return null;
            }
            return qr(q.get("v_id") + "," + q.get("a_id") + "," + q.get("u_id"));
        });
        // Pictures by their portal path (the real script also crops them to w x h).
        p.on("/timthumb/ImageCut.php", q -> p.files.get("/" + q.getOrDefault("src", "")));

        p.on(API + "special_shop/get_firm_list_vincenty.php", q -> {
            String[] at = q.getOrDefault("location", "null:null").split(":");
            final double[] me = at.length == 2 && !at[0].equals("null") ? new double[] {Double.parseDouble(at[0]), Double.parseDouble(at[1])} : null;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : shops(p, q)) {
                if (blank(q.get("fkey")) || f.getString("vname").contains(q.get("fkey"))) {
                    double km = me == null || blank(f.getString("lat")) ? -1 : km(me, f);
                    rows.add(row(p, q, f).put("kkm", km < 0 ? "" : String.format("%.2f km", km)).put("km", km));
                }
            }
            rows.sort(Comparator.comparingDouble(r -> r.optDouble("km") < 0 ? Double.MAX_VALUE : r.optDouble("km")));
            JSONArray data = new JSONArray();
            for (JSONObject r : rows) {
                r.remove("km");
                data.put(r);
            }
            return new JSONObject().put("data", data);
        });
        p.on(API + "special_shop/get_firm_love_list.php", q -> {
            JSONArray data = new JSONArray();
            for (JSONObject f : shops(p, q)) {
                if (love(p, q, f.getString("vid"))) {
                    data.put(row(p, q, f).put("kkm", ""));
                }
            }
            return new JSONObject().put("data", data);
        });
        p.on(API + "special_shop/get_firm_info.php", q -> {
            JSONObject f = p.first("firms", "vid", q.getOrDefault("vid", ""), "comid", q.getOrDefault("comid", ""));
            JSONObject s = f == null ? null : p.first("partner_shops", "vid", f.getString("vid"));
            if (s == null) {
                return new JSONObject();
            }
            JSONObject r = new JSONObject().put("vtel", f.getString("vtel")).put("vaddr", f.getString("vaddr"))
                    .put("vopentime", f.getString("opentime").replace('-', '~')).put("Official_time", s.getString("Official_time"))
                    .put("vinfo", f.getString("vinfo")).put("ondisc", s.getString("ondisc"))
                    .put("freightstr", f.getString("freight_cost").equals("0") ? "" : f.getString("freight_cost"))
                    .put("freallstr", s.getString("freall")).put("vip_switch", s.getString("vip_switch"))
                    .put("cashbox_o", f.getString("pay")).put("freight_sup", f.getString("freight_cost").equals("0") ? "0" : "1")
                    .put("freight", f.getString("freight")).put("fnote", "")
                    .put("vip_totle", String.valueOf(spent(p, f.getString("vid"), q.getOrDefault("iintid", ""))))
                    .put("htmlStr", f.getString("html")).put("fbStr", f.getString("fb").equals("null") ? "" : f.getString("fb"))
                    .put("app_ord", s.getString("app_ord")).put("openyn", s.getString("openyn")).put("long_time", s.getString("long_time"));
            if (s.getString("vip_switch").equals("1")) {
                r.put("vip_totlepay", s.getString("vip_totlepay")).put("vip_discount", s.getString("vip_discount"));
            }
            JSONArray data = new JSONArray();
            for (JSONObject pr : p.where("products", "vid", f.getString("vid"))) {
                // A product takes discounts when it has an online price below its list price or a special price.
                boolean prefer = Integer.parseInt(pr.getString("online_disc")) < Integer.parseInt(pr.getString("pprice"))
                        || !pr.optString("special").isEmpty();
                data.put(new JSONObject().put("pname", pr.getString("pname")).put("pcls", pr.getString("ptype"))
                        .put("pid", pr.getString("pid")).put("pstat", pr.getString("pstatus")).put("punit", pr.getString("punit"))
                        .put("pprice", pr.getString("pprice")).put("prefer_type", prefer ? "1" : "0")
                        .put("prefer_price", pr.getString("online_disc")).put("discount_type", "0").put("discount_date", "")
                        .put("discount_limit", "").put("discount_price", pr.optString("special")).put("knid2", pr.getString("premark"))
                        .put("sv", pr.getString("sv")).put("pstatus", pr.getString("pstatus")));
            }
            return r.put("data", data);
        });
        p.on(API + "special_shop/put_firm_love.php", q -> {
            String who = q.getOrDefault("iintid", ""), vid = q.getOrDefault("vid", "");
            if (blank(who) || p.first("partner_shops", "vid", vid) == null) {
                return "0";
            }
            JSONArray loves = p.table("firm_love");
            for (int i = loves.length() - 1; i >= 0; i--) {
                JSONObject l = loves.getJSONObject(i);
                if (l.getString("iintid").equals(who) && l.getString("vid").equals(vid)) {
                    loves.remove(i);
                }
            }
            if ("add".equals(q.get("act"))) {
                loves.put(new JSONObject().put("comid", q.getOrDefault("comid", "")).put("iintid", who).put("vid", vid));
            }
            return "1";
        });

        // The cart's discount tickets and the saved addresses, the order, C-cash, my orders and my addresses.
        // The customer's usable discount tickets of the shop (status "1", not over), and whether the shop delivers.
        p.on(API + "special_shop/get_discount_list.php", q -> {
            String vid = q.getOrDefault("vid", "");
            JSONObject f = p.first("firms", "vid", vid);
            JSONArray data = new JSONArray();
            for (JSONObject hold : p.where("discount_holds", "uid", q.getOrDefault("uid", ""), "status", "1")) {
                JSONObject d = p.first("discounts", "aid", hold.getString("aid"), "vid", vid, "type", "0");
                if (d != null && !over(d)) {
                    data.put(new JSONObject().put("aid", d.getString("aid")).put("price", d.getString("price")).put("rule", d.getString("rule")));
                }
            }
            return new JSONObject().put("freight_sup", f != null && !f.getString("freight_cost").equals("0") ? "1" : "0").put("data", data);
        });
        p.on(API + "special_shop/get_ord_address.php", q -> new JSONObject().put("data",
                new JSONArray(p.where("ord_address", "comid", q.getOrDefault("comid", ""), "iintid", q.getOrDefault("iintid", "")))));
        p.on(API + "special_shop/put_ord_address.php", q -> {
            String who = q.getOrDefault("iintid", ""), comid = q.getOrDefault("comid", "");
            boolean add = "add".equals(q.get("act"));
            JSONObject a = add ? new JSONObject().put("aid", p.nextId("ord_address", "aid")).put("comid", comid).put("iintid", who)
                    : p.first("ord_address", "aid", q.getOrDefault("aid", ""), "comid", comid, "iintid", who);
            if (a == null || customer(p, who) == null) {
                return new JSONObject().put("succ", "0");
            }
            for (String key : new String[] {"iname", "itel", "addr", "uid", "city", "roads"}) {
                a.put(key, q.getOrDefault(key, ""));
            }
            if (add) {
                p.table("ord_address").put(a);
            }
            return new JSONObject().put("succ", "1");
        });
        p.on(API + "special_shop/put_ord_addr_del.php", q -> new JSONObject().put("all_count", String.valueOf(!"del".equals(q.get("act")) ? 0
                : remove(p, "ord_address", "aid", q.getOrDefault("aid", ""), "comid", q.getOrDefault("comid", ""), "iintid", q.getOrDefault("iintid", "")))));

        // Places the cart as an order: the goods (";"-joined ids, counts and unit prices, "|"-joined notes) of one partner
        // shop, the delivery fee, and a discount ticket the customer holds for it, which is then used up.
        p.on(API + "special_shop/put_ord_sum_new.php", q -> {
            JSONObject refused = new JSONObject().put("succ", "0");
            String who = q.getOrDefault("iintid", ""), vid = q.getOrDefault("vid", "");
            JSONObject r = customer(p, who);
            JSONObject f = p.first("partner_shops", "vid", vid) == null ? null : p.first("firms", "vid", vid, "comid", q.getOrDefault("comid", ""));
            String[] pid = q.getOrDefault("pid", "").split(";"), pcu = q.getOrDefault("pcu", "").split(";");
            String[] pod = q.getOrDefault("pod", "").split(";"), dis = q.getOrDefault("dis", "").split(";");
            String[] pnt = q.getOrDefault("pnt", "").split("\\|", -1);
            boolean delivery = "1".equals(q.get("pickmod"));
            if (r == null || f == null || blank(q.get("iname")) || blank(q.get("itel")) || pcu.length != pid.length || pod.length != pid.length
                    || delivery && (f.getString("freight_cost").equals("0") || blank(q.get("roads")))) {
                return refused;
            }
            String oid = p.nextId("orders", "oid");
            List<JSONObject> lines = new ArrayList<>();
            int goods = 0;
            for (int i = 0; i < pid.length; i++) {
                JSONObject pr = p.first("products", "vid", vid, "pid", pid[i]);
                int count = number(pcu[i]), cost = number(pod[i]);
                if (pr == null || count < 1) {
                    return refused;
                }
                lines.add(new JSONObject().put("oid", oid).put("vid", vid).put("pid", pid[i]).put("pname", pr.getString("pname"))
                        .put("cost", String.valueOf(cost)).put("count", String.valueOf(count)).put("psum", String.valueOf(cost * count))
                        .put("pnote", i < pnt.length ? pnt[i] : "").put("dis_type", i < dis.length ? dis[i] : "0"));
                goods += cost * count;
            }
            String aid = q.getOrDefault("aid", "");
            JSONObject ticket = blank(aid) ? null : p.first("discounts", "aid", aid, "vid", vid, "type", "0");
            JSONObject hold = blank(aid) ? null : p.first("discount_holds", "aid", aid, "uid", who, "status", "1");
            if (!blank(aid) && (ticket == null || hold == null || over(ticket) || goods < number(ticket.getString("rule")))) {
                return refused;
            }
            int fre = number(q.getOrDefault("fre", "0")), off = ticket == null ? 0 : number(ticket.getString("price"));
            Date now = new Date();
            JSONObject order = new JSONObject().put("oid", oid).put("iintid", who).put("comid", f.getString("comid")).put("vid", vid)
                    .put("v_name", f.getString("vname")).put("state", "1").put("exp_date", new SimpleDateFormat("yyyy/MM/dd").format(now))
                    .put("exp_time", new SimpleDateFormat("HH:mm").format(now)).put("ostatus", "0").put("paytype", q.getOrDefault("paytype", "4"))
                    .put("sum", String.valueOf(goods + fre - off)).put("trans", String.valueOf(fre)).put("iname", q.get("iname"))
                    .put("isex", r.getString("sex")).put("iphone1", "").put("iphone2", q.get("itel"))
                    .put("address", delivery ? q.get("roads") : "").put("ab_sever", q.getOrDefault("ab_sever", ""))
                    .put("pickmod", delivery ? "1" : "2").put("uniform_number", q.getOrDefault("uniform_number", "")).put("aid", aid)
                    .put("o_price", ticket == null ? "" : ticket.getString("price")).put("o_rule", ticket == null ? "" : ticket.getString("rule"));
            if ("5".equals(order.getString("paytype"))) {
                order.put("paid", "0");
            }
            if (hold != null) {
                hold.put("status", "2");
            }
            p.table("orders").put(order);
            for (JSONObject line : lines) {
                p.table("order_items").put(line);
            }
            return new JSONObject().put("succ", "1").put("theid", oid);
        });

        // C-cash, the stored-value payment service: the customer's password (custpass), the balance of the household's
        // stored value (table ivalue, as the my-info certificate counts it), and the charge of an order paid with it,
        // refused when the balance does not cover it. The app's key is not checked.
        p.on("/ccash/ccashcheck.php", q -> {
            JSONObject r = customer(p, q.getOrDefault("cid", ""));
            if (r == null || !r.getString("custpass").equals(q.getOrDefault("password", ""))) {
                return new JSONObject().put("status", "Fail").put("msg", r == null ? "查無此帳戶" : "密碼錯誤");
            }
            return new JSONObject().put("status", "OK").put("msg", r.getString("custid"));
        });
        p.on("/ccash/ccashinfo.php", q -> {
            JSONObject r = customer(p, q.getOrDefault("aid", ""));
            return r == null ? new JSONObject().put("status", "Fail").put("msg", "查無此帳戶")
                    : new JSONObject().put("status", "OK").put("msg", new JSONObject().put("sum", String.valueOf(balance(p, r))));
        });
        p.on("/ccash/order.php", q -> {
            String who = q.getOrDefault("cid", "");
            JSONObject r = customer(p, who);
            JSONObject o = p.first("orders", "oid", q.getOrDefault("oid", ""), "iintid", who, "paytype", "5", "paid", "0");
            int value = number(q.getOrDefault("value", ""));
            if (r == null || o == null || value <= 0) {
                return new JSONObject().put("status", "Fail").put("msg", "查無此訂單");
            }
            if (balance(p, r) < value) {
                return new JSONObject().put("status", "Fail").put("msg", "餘額不足");
            }
            stored(p, r, "消費", -value);
            o.put("paid", String.valueOf(value));
            return new JSONObject().put("status", "OK").put("msg", "扣款成功");
        });

        // My placed orders, newest first; one order with its lines; cancelling a pending one (a C-cash payment goes back
        // to the stored value); confirming receipt of a ready one; the QR code the shop scans at hand-over.
        p.on(API + "special_shop/get_ord_by_iintid.php", q -> {
            List<JSONObject> mine = p.where("orders", "iintid", q.getOrDefault("iintid", ""), "state", "1");
            mine.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("oid")).reversed());
            JSONArray list = new JSONArray();
            for (JSONObject o : mine) {
                list.put(new JSONObject().put("oid", o.getString("oid")).put("v_name", o.getString("v_name")).put("vid", o.getString("vid"))
                        .put("exp_date", o.getString("exp_date")).put("exp_time", o.getString("exp_time")).put("ostatus", o.getString("ostatus")));
            }
            return new JSONObject().put("list_ord", list);
        });
        p.on(API + "special_shop/get_buy_list.php", q -> {
            JSONObject o = p.first("orders", "oid", q.getOrDefault("oid", ""), "iintid", q.getOrDefault("iintid", ""), "state", "1");
            if (o == null) {
                return null;
            }
            JSONArray data = new JSONArray();
            for (JSONObject line : p.where("order_items", "oid", o.getString("oid"))) {
                JSONObject pr = p.first("products", "vid", o.getString("vid"), "pid", line.getString("pid"));
                data.put(new JSONObject().put("pname", line.getString("pname")).put("count", line.getString("count"))
                        .put("psum", line.getString("psum")).put("pid", line.getString("pid")).put("cost", line.getString("cost"))
                        .put("pnote", line.optString("pnote")).put("dis_type", line.optString("dis_type", "0"))
                        .put("kind2", pr == null ? "" : pr.getString("premark")));
            }
            return new JSONObject().put("fre", o.getString("trans")).put("vid", o.getString("vid")).put("u_name", o.getString("iname"))
                    .put("u_phone", o.getString("iphone2")).put("inv_uno", o.getString("uniform_number"))
                    .put("o_ab_sever", o.getString("ab_sever")).put("exp_datetime", o.getString("exp_date").replace('/', '-') + " " + o.getString("exp_time"))
                    .put("o_pickmod", o.getString("pickmod")).put("u_address", o.getString("address")).put("paytype", o.getString("paytype"))
                    .put("data", data).put("o_price", o.getString("o_price")).put("o_rule", o.getString("o_rule")).put("o_ostatus", o.getString("ostatus"));
        });
        p.on(API + "special_shop/put_rec_orddel.php", q -> {
            int n = 0;
            for (JSONObject o : p.where("orders", "oid", q.getOrDefault("oid", ""), "iintid", q.getOrDefault("iintid", ""), "state", "1", "ostatus", "0")) {
                o.put("ostatus", "200");
                if (number(o.optString("paid", "0")) > 0) {
                    stored(p, customer(p, o.getString("iintid")), "退款", number(o.getString("paid")));
                    o.put("paid", "0");
                }
                n++;
            }
            return new JSONObject().put("all_count", String.valueOf(n));
        });
        p.on(API + "special_shop/put_ord_status.php", q -> {
            JSONObject o = p.first("orders", "oid", q.getOrDefault("oid", ""), "iintid", q.getOrDefault("iintid", ""), "state", "1", "ostatus", "10");
            if (o == null) {
                return new JSONObject().put("status", "N").put("theid", "");
            }
            o.put("ostatus", "100");
            return new JSONObject().put("status", "Y").put("theid", o.getString("oid"));
        });
        p.on(API + "order/getqrcode.php", q -> p.first("orders", "oid", q.getOrDefault("oid", ""), "vid", q.getOrDefault("vid", ""), "state", "1") == null
                ? null : qr(q.get("oid") + "," + q.get("vid")));
        // The push to a shop about an order (msgtype ord_order, ord_cancal, ord_confirm): kept as the shop's notices.
        p.on("/mobile_and/send_msg_notification.php", q -> {
            p.table("shop_notices").put(new JSONObject().put("vid", q.getOrDefault("t", "")).put("msgtype", q.getOrDefault("msgtype", ""))
                    .put("theid", q.getOrDefault("theid", "")));
            return new JSONObject().put("status", "OK");
        });

        // The ticket prices of one show of a performance (tables ibon and ibon_shows), for its ticket step.
        p.on("/mobile_and/get_ibon_final.php", q -> {
            JSONObject show = p.first("ibon_shows", "show", q.getOrDefault("link", ""));
            JSONObject e = show == null ? null : p.first("ibon", "link", show.getString("link"));
            return e == null ? null : new JSONObject().put("func", "ibon_final")
                    .put("data", new JSONArray().put(new JSONObject().put("price", e.getString("price"))));
        });

        // The portal's own web pages for the butler's hall and e-home screens: plain pages on the app's JS bridge.
        p.on("/myfare_resident/hall/index.html", q -> "<html><head><meta charset=\"utf-8\"><script>"
                + "function getlist(){document.getElementById('who').innerText=localStorage.getItem('hid')+' '+localStorage.getItem('nickname');}"
                + "function qrback(a,b,c,d){document.getElementById('scan').innerText=[a,b,c,d].join(' / ');}"
                + "</script></head><body onload=\"Android.Start()\"><h3>社區會館</h3><p id=\"who\"></p>"
                + "<button onclick=\"Android.qrcall()\">掃描 QR code</button><p id=\"scan\"></p>"
                + "<button onclick=\"Android.backtolifebutler()\">返回</button></body></html>");
        p.on("/mobile_ehome/index.htm", q -> "<html><head><meta charset=\"utf-8\"></head><body><h3>居家監控</h3>"
                + "<button onclick=\"Android.backtolifebutler()\">返回</button></body></html>");
    }

    /** The community's partner shops of the requested category ("" or "0": all) and city ("" or "-1": all). */
    private static List<JSONObject> shops(Portal p, java.util.Map<String, String> q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : p.where("firms", "comid", q.getOrDefault("comid", ""))) {
            JSONObject s = p.first("partner_shops", "vid", f.getString("vid"));
            if (s != null && f.getString("storetype").equals("3") && all(q.get("fcls"), "0", s.getString("cls")) && all(q.get("fcity"), "-1", s.getString("fcity"))) {
                out.add(f);
            }
        }
        return out;
    }

    /** One shop of the lists, in the shape both list screens read. */
    private static JSONObject row(Portal p, java.util.Map<String, String> q, JSONObject f) throws Exception {
        JSONObject s = p.first("partner_shops", "vid", f.getString("vid"));
        return new JSONObject().put("love", love(p, q, f.getString("vid")) ? "1" : "0").put("vname", f.getString("vname"))
                .put("vid", f.getString("vid")).put("cls", CLASSES[Integer.parseInt(s.getString("cls")) - 2])
                .put("on_disc", s.getString("ondisc").equals("0") ? "0" : "1").put("ondisc", s.getString("ondisc"))
                .put("v_addr", f.getString("vaddr")).put("long_time", s.getString("long_time"))
                .put("far_distance", s.getString("far_distance")).put("app_ord", s.getString("app_ord"))
                .put("opentime", f.getString("opentime")).put("Official_time", s.getString("Official_time"))
                .put("vinfo", f.getString("vinfo")).put("vip_switch", s.getString("vip_switch"))
                .put("lat", f.getString("lat")).put("lng", f.getString("glong")).put("openyn", s.getString("openyn"))
                .put("freight_sup", f.getString("freight_cost").equals("0") ? "0" : "1");
    }

    private static final String[] CLASSES = {"餐飲美食", "美容美髮", "生活娛樂", "住宿交通", "便利服務", "文教醫療", "其他"};

    private static boolean love(Portal p, java.util.Map<String, String> q, String vid) throws Exception {
        return p.first("firm_love", "iintid", q.getOrDefault("iintid", ""), "vid", vid) != null;
    }

    /** What the customer has spent at the shop: their placed orders there, less cancelled ones. */
    private static int spent(Portal p, String vid, String who) throws Exception {
        int total = 0;
        for (JSONObject o : p.where("orders", "vid", vid, "iintid", who)) {
            if (!o.optString("state").equals("0") && !o.optString("ostatus").equals("200")) {
                for (JSONObject line : p.where("order_items", "oid", o.getString("oid"))) {
                    total += Integer.parseInt(line.optString("cost", line.optString("price", "0"))) * Integer.parseInt(line.getString("count"));
                }
            }
        }
        return total;
    }

    /** The resident whose shop customer id (custid) this is: the store screens send it as iintid, uid, cid or aid. */
    private static JSONObject customer(Portal p, String custid) throws Exception {
        return blank(custid) ? null : p.first("residents", "custid", custid);
    }

    /** The balance of the resident's household's stored value: its movements that went through. */
    private static int balance(Portal p, JSONObject r) throws Exception {
        int sum = 0;
        for (JSONObject v : p.where("ivalue", "comid", r.getString("comid"), "iintid", r.getString("iintid"), "result", "成功")) {
            sum += number(v.getString("point"));
        }
        return sum;
    }

    /** Adds a movement of the stored value, first, as the list of movements is newest first. */
    private static void stored(Portal p, JSONObject r, String type, int point) throws Exception {
        JSONArray rows = p.table("ivalue");
        String id = p.nextId("ivalue", "id");
        for (int i = rows.length(); i > 0; i--) {
            rows.put(i, rows.get(i - 1));
        }
        Date now = new Date();
        rows.put(0, new JSONObject().put("id", id).put("comid", r.getString("comid")).put("iintid", r.getString("iintid")).put("type", type)
                .put("date", new SimpleDateFormat("yyyy/MM/dd").format(now)).put("time", new SimpleDateFormat("HH:mm").format(now))
                .put("point", String.valueOf(point)).put("result", "成功"));
    }

    /** Removes the rows of a table whose fields equal the given values; how many went. */
    private static int remove(Portal p, String table, String... fieldValues) throws Exception {
        List<JSONObject> gone = p.where(table, fieldValues);
        JSONArray rows = p.table(table);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (gone.contains(rows.get(i))) {
                rows.remove(i);
            }
        }
        return gone.size();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Distance in km between a point and a shop (great circle). */
    private static double km(double[] me, JSONObject f) throws Exception {
        double la1 = Math.toRadians(me[0]), la2 = Math.toRadians(Double.parseDouble(f.getString("lat")));
        double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(f.getString("glong")) - me[1]);
        double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Whether the offer is past its end. */
    private static boolean over(JSONObject d) throws Exception {
        return d.getString("expiration_e").compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) < 0;
    }

    private static boolean match(JSONObject row, String field, String want) throws Exception {
        return blank(want) || row.getString(field).equals(want);
    }

    /** Whether a filter lets have through: an empty filter, or every (the code for all), lets all through. */
    private static boolean all(String want, String every, String have) {
        return blank(want) || want.equals(every) || want.equals(have);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
