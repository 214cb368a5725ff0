package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the portal stand-in: the shopping paths (the butler's shop directory, products, cart and cash-on-delivery checkout).
 * Shops are rows of "firms" (type: goods category 1..6, storetype 1 self-run / 2 direct / 3 partner,
 * service: the codes "1" online and "0" in-store it offers), "venders" are the merchants of a category,
 * "products" belong to a shop by vid. A cart is an open row of "orders" (state "0") of one resident and
 * one shop with its "order_items"; the checkout closes it (state "1") with the buyer's contact details.
 * Category "0" in a request means every category.
 */
class Shopping {

    static void register(Portal p) {
        p.on("/mobile_and/get_firm_list.php", q -> {
            JSONArray self = new JSONArray(), com = new JSONArray(), ez = new JSONArray();
            for (JSONObject f : p.where("firms", "comid", q.get("comid"))) {
                if (category(f.getString("type"), q.get("type")) && f.getString("service").contains(q.get("service"))) {
                    String st = f.getString("storetype");
                    if (st.equals("1")) {
                        self.put(f);
                    } else if (st.equals("2")) {
                        com.put(f);
                    } else if (st.equals("3")) {
                        ez.put(f);
                    }
                }
            }
            return new JSONObject().put("func", "firm_list").put("self_data", self).put("com_data", com).put("ez_data", ez);
        });
        p.on("/mobile_and/get_vender_list.php", q -> {
            JSONArray data = new JSONArray();
            for (JSONObject v : p.where("venders")) {
                if (category(v.getString("type_cls"), q.get("type_cls"))) {
                    data.put(v);
                }
            }
            return new JSONObject().put("func", "vender_list").put("data", data);
        });
        p.on("/mobile_and/get_product_type_Mer.php", q -> {
            Set<String> types = new LinkedHashSet<>();
            for (JSONObject r : p.where("products", "vid", q.get("vid"))) {
                types.add(r.getString("ptype"));
            }
            JSONArray data = new JSONArray();
            for (String t : types) {
                data.put(new JSONObject().put("ptype", t));
            }
            return new JSONObject().put("func", "ProductType").put("data", data);
        });
        p.on("/mobile_and/get_product_list_Mer2.php", q -> new JSONObject().put("func", "ProductList")
                .put("data", new JSONArray(p.where("products", "vid", q.get("vid"), "ptype", q.get("ptype")))));

        // Puts a product in the resident's cart: oid "" or "0" opens a new cart, else adds to that open cart.
        p.on("/mobile_and/set_ord_content2.php", q -> {
            String oid = q.get("oid"), vid = q.get("vid"), iintid = q.get("iintid");
            JSONObject reply = new JSONObject().put("oid", oid).put("vid", vid);
            JSONObject prod = p.first("products", "vid", vid, "pid", q.get("pid"));
            boolean fresh = oid.isEmpty() || oid.equals("0");
            JSONObject order = fresh ? null : p.first("orders", "oid", oid, "vid", vid, "iintid", iintid, "state", "0");
            int count = number(q.get("pcount"));
            if (prod == null || !prod.getString("pstatus").equals("100") || count < 1 || (!fresh && order == null)) {
                return reply.put("chk_insert", "no_clear");
            }
            JSONObject line = fresh ? null : p.first("order_items", "oid", oid, "pid", q.get("pid"));
            int total = count + (line == null ? 0 : line.getInt("count"));
            if (total > number(prod.getString("sv"))) {
                return reply.put("chk_insert", "over");
            }
            if (fresh) {
                Date now = new Date();
                oid = p.nextId("orders", "oid");
                p.table("orders").put(new JSONObject().put("oid", oid).put("vid", vid).put("iintid", iintid)
                        .put("comid", q.get("comid")).put("freight", q.get("freight")).put("state", "0")
                        .put("cdate", new SimpleDateFormat("yyyy-MM-dd").format(now))
                        .put("ctime", new SimpleDateFormat("HH:mm:ss").format(now)));
            }
            if (line == null) {
                line = new JSONObject().put("oid", oid).put("pid", q.get("pid"));
                p.table("order_items").put(line);
            }
            line.put("count", String.valueOf(total)).put("price", q.get("price"));
            return reply.put("chk_insert", "ok").put("oid", oid);
        });
        // The lines of an order (a cart, or a placed order of the records screens), of that shop when vid is given.
        p.on("/mobile_and/get_buy_list.php", q -> {
            JSONArray data = new JSONArray();
            JSONObject order = p.first("orders", "oid", q.getOrDefault("oid", ""));
            if (order != null && (!q.containsKey("vid") || order.getString("vid").equals(q.get("vid")))) {
                for (JSONObject line : p.where("order_items", "oid", order.getString("oid"))) {
                    JSONObject prod = p.first("products", "vid", order.getString("vid"), "pid", line.getString("pid"));
                    String cost = line.optString("cost", line.optString("price"));
                    data.put(new JSONObject().put("pid", line.getString("pid"))
                            .put("pname", line.optString("pname", prod == null ? "" : prod.optString("pname")))
                            .put("cost", cost).put("count", line.getString("count"))
                            .put("psum", String.valueOf(number(cost) * number(line.getString("count")))));
                }
            }
            return new JSONObject().put("func", "buy_list").put("data", data);
        });
        p.on("/mobile_and/get_buy_detail.php", q -> {
            JSONObject order = p.first("orders", "oid", q.get("oid"), "vid", q.get("vid"));
            JSONObject line = p.first("order_items", "oid", q.get("oid"), "pid", q.get("pid"));
            if (order == null || line == null) {
                return null;
            }
            JSONObject prod = p.first("products", "vid", q.get("vid"), "pid", q.get("pid"));
            JSONObject firm = p.first("firms", "vid", q.get("vid"));
            return new JSONObject().put("cdate", order.getString("cdate")).put("ctime", order.getString("ctime"))
                    .put("v_name", firm.getString("vname")).put("v_type", firm.getString("vtype"))
                    .put("ptype", prod.getString("ptype")).put("pname", prod.getString("pname"))
                    .put("pprice", prod.getString("pprice")).put("pdisc", line.getString("price"))
                    .put("count", line.getString("count")).put("psum", String.valueOf(sum(line)));
        });
        // Empties an open cart: all_count is the number of rows removed, the order's own included.
        p.on("/mobile_and/put_ord_del2.php", q -> {
            int n = 0;
            if (p.first("orders", "oid", q.get("oid"), "state", "0") != null) {
                n = remove(p, "order_items", "oid", q.get("oid")) + remove(p, "orders", "oid", q.get("oid"));
            }
            return new JSONObject().put("func", "ord_del").put("all_count", String.valueOf(n));
        });
        p.on("/mobile_and/put_ord_del_detail2.php", q -> {
            int n = 0;
            if (p.first("orders", "oid", q.get("oid"), "state", "0") != null) {
                n = remove(p, "order_items", "oid", q.get("oid"), "pid", q.get("pid"));
            }
            return new JSONObject().put("func", "ord_del_detail").put("count", String.valueOf(n));
        });
        // The checkout form: the resident's contact details for an open cart of theirs; all null when there is none.
        p.on("/mobile_and/get_checkout.php", q -> {
            JSONObject order = p.first("orders", "oid", q.get("oid"), "vid", q.get("vid"), "iintid", q.get("iintid"), "state", "0");
            JSONObject r = order == null ? null : p.first("residents", "iintid", q.get("iintid"));
            JSONObject c = r == null ? null : p.first("communities", "comid", r.getString("comid"));
            JSONObject contact = r == null ? null : p.first("contacts", "iintid", q.get("iintid"));
            JSONObject reply = new JSONObject().put("func", "get_sum").put("comname", value(c, "comname"))
                    .put("comtype", value(c, "comtype")).put("hid", value(r, "hid")).put("iname", value(r, "iname"));
            for (String key : new String[] {"iphone1", "iphone2", "address"}) {
                reply.put(key, value(contact, key));
            }
            return reply;
        });
        // Cash on delivery: closes the resident's open, non-empty cart; a contact field left empty refuses it.
        p.on("/mobile_and/put_ord_sum.php", q -> {
            JSONObject order = p.first("orders", "oid", q.get("oid"), "vid", q.get("vid"), "iintid", q.get("iintid"), "state", "0");
            boolean filled = true;
            for (String key : new String[] {"iname", "iphone1", "iphone2", "iaddress"}) {
                filled &= q.get(key) != null && !q.get(key).trim().isEmpty();
            }
            if (order == null || !filled || p.where("order_items", "oid", q.get("oid")).isEmpty()) {
                return new JSONObject().put("func", "ord_sum").put("succ", "0");
            }
            for (String key : new String[] {"paytype", "iname", "iphone1", "iphone2", "iaddress"}) {
                order.put(key, q.get(key));
            }
            // Placed: the order now shows in the resident's order records, pending (ostatus 0).
            int total = 0;
            for (JSONObject line : p.where("order_items", "oid", q.get("oid"))) {
                total += sum(line);
            }
            Date now = new Date();
            order.put("state", "1").put("ostatus", "0").put("exp_date", new SimpleDateFormat("yyyy/MM/dd").format(now))
                    .put("exp_time", new SimpleDateFormat("HH:mm").format(now)).put("sum", String.valueOf(total))
                    .put("trans", order.optString("freight", "0")).put("v_name", p.first("firms", "vid", q.get("vid")).getString("vname"))
                    .put("isex", p.first("residents", "iintid", q.get("iintid")).getString("sex"));
            return new JSONObject().put("func", "ord_sum").put("succ", "1");
        });
        // The shop's map page: id is address=phone=website=longitude=latitude.
        p.on("/mobile_and/androidmap.php", q -> {
            String[] f = q.get("id").split("=", -1);
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + f[0] + "</h3><p>" + f[1] + "</p>"
                    + "<p>" + f[3] + ", " + f[4] + "</p></body></html>";
        });
    }

    /** Whether a row of category have answers a request for category want ("0": every category). */
    private static boolean category(String have, String want) {
        return "0".equals(want) || have.equals(want);
    }

    /** A row's field, or JSON null where there is no row or no such field. */
    private static Object value(JSONObject row, String key) {
        return row == null || !row.has(key) ? JSONObject.NULL : row.opt(key);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int sum(JSONObject line) throws Exception {
        return number(line.getString("count")) * number(line.getString("price"));
    }

    /** Removes the rows whose fields equal the given values; returns how many. */
    private static int remove(Portal p, String table, String... fieldValues) throws Exception {
        List<JSONObject> gone = p.where(table, fieldValues);
        JSONArray rows = p.table(table);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (gone.contains(rows.optJSONObject(i))) {
                rows.remove(i);
            }
        }
        return gone.size();
    }
}
