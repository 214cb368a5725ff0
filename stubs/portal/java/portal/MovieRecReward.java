package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal's movie, records and rewards paths: movie lists, details and trailers; a
 * resident's service requests and shop orders, their lines, deletion and cancelling; the invoice
 * winning numbers and the lottery draws. Every value is sent as a string, as the screens compare them.
 */
class MovieRecReward {

    /** The title words the screens strip before they search a trailer, as they strip them. */
    private static final String TITLE_TAGS = "數位 國|數位 英|數位|3D|CG|IMAX|[() ]";

    static void register(Portal p) {
        p.on("/mobile_and/get_movie_list.php", q -> {
            JSONArray data = new JSONArray();
            for (JSONObject m : p.where("movies", "type", q.getOrDefault("type", ""))) {
                data.put(pick(m, "ctitle", "etitle", "link", "date", "rating").put("img", p.url + m.getString("img")));
            }
            return new JSONObject().put("func", "movie_list").put("data", data);
        });
        p.on("/mobile_and/get_movie_detail.php", q -> {
            JSONObject m = p.first("movies", "link", q.getOrDefault("link", ""));
            if (m == null) {
                return null;
            }
            JSONArray shows = new JSONArray();
            for (JSONObject s : p.where("showtimes", "movie", m.getString("link"))) {
                shows.put(pick(s, "date", "position", "link"));
            }
            JSONObject reply = pick(m, "director", "actors", "length", "content")
                    .put("func", "movie_detail").put("title_CN", m.getString("ctitle")).put("title_EN", m.getString("etitle"))
                    .put("type", m.getString("genre")).put("data", shows);
            if (m.has("rating")) {
                reply.put("rateing", m.getString("rating"));
            }
            return reply;
        });
        // The keyword is the stripped title followed by " 電影 預告".
        p.on("/mobile_and/get_movie_preview.php", q -> {
            String title = q.getOrDefault("keyword", "").replace("電影 預告", "").trim();
            for (JSONObject m : p.where("movies")) {
                if (!title.isEmpty() && m.getString("ctitle").replaceAll(TITLE_TAGS, "").equals(title)) {
                    return new JSONObject().put("func", "movie_preview").put("video", m.getString("video"))
                            .put("videoRTSP", m.getString("video_rtsp")).put("data", new JSONArray());
                }
            }
            return null;
        });

        // A resident's service requests, with the columns asked for.
        p.on("/mobile_and/get_svc_by_iintid.php", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject s : p.where("services", "iintid", q.getOrDefault("iintid", ""))) {
                list.put(pick(s, q.getOrDefault("cols", "").split(",")));
            }
            return new JSONObject().put("func", "srv_record").put("list_create", list);
        });
        // Deleting a request stops it: it stays in the records as 128 (stopped) and leaves the delete list.
        p.on("/mobile_and/put_rec_del2.php", q -> {
            int n = 0;
            for (JSONObject s : p.where("services", "svcid", q.getOrDefault("svcid", ""), "iintid", q.getOrDefault("iintid", ""))) {
                s.put("sstate", "128");
                n++;
            }
            return new JSONObject().put("func", "rec_del").put("all_count", String.valueOf(n));
        });

        // A resident's orders; "2" lists those still pending (ostatus 0), the ones a resident may cancel.
        p.on("/mobile_and/get_ord_by_iintid.php", q -> orders(p.where("orders", "iintid", q.getOrDefault("iintid", ""))));
        p.on("/mobile_and/get_ord_by_iintid2.php", q -> orders(p.where("orders", "iintid", q.getOrDefault("iintid", ""), "ostatus", "0")));
        // Cancelling a pending order marks it 200 (cancelled by the resident).
        p.on("/mobile_and/put_rec_orddel.php", q -> {
            int n = 0;
            for (JSONObject o : p.where("orders", "oid", q.getOrDefault("oid", ""), "iintid", q.getOrDefault("iintid", ""), "ostatus", "0")) {
                o.put("ostatus", "200");
                n++;
            }
            return new JSONObject().put("func", "rec_del").put("all_count", String.valueOf(n));
        });
        // The two invoice periods: set 1 is the latest, set 2 the one before.
        p.on("/mobile_and/get_invoice.php", q -> {
            JSONObject reply = new JSONObject().put("func", "invoice");
            for (JSONObject inv : p.where("invoice")) {
                String set = inv.getString("set");
                reply.put("head" + set, inv.getString("head")).put("foot" + set, inv.getString("foot"))
                        .put("data" + set, inv.getJSONArray("prizes"));
            }
            return reply;
        });
        for (String game : new String[] {"539", "649", "638"}) {
            p.on("/mobile_and/get_lotto_" + game + ".php", q -> {
                List<JSONObject> draws = new ArrayList<>(p.where("lotto", "game", game));
                draws.sort((a, b) -> b.optString("term").compareTo(a.optString("term")));
                JSONArray data = new JSONArray();
                for (JSONObject d : draws) {
                    data.put(pick(d, "term", "date", "no1", "no2", "no3", "no4", "no5", "no6", "no7"));
                }
                return new JSONObject().put("func", "lotto_" + game).put("data", data);
            });
        }
    }

    private static JSONObject orders(List<JSONObject> rows) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject o : rows) {
            if ("0".equals(o.optString("state"))) {
                continue; // an open cart is not an order yet
            }
            list.put(pick(o, "oid", "exp_date", "exp_time", "vid", "ostatus", "paytype", "sum", "trans", "iname", "isex",
                    "iphone1", "iphone2", "v_name"));
        }
        return new JSONObject().put("func", "ord_record").put("list_ord", list);
    }

    /** The named fields of a row that it has, as strings. */
    private static JSONObject pick(JSONObject row, String... fields) throws Exception {
        JSONObject out = new JSONObject();
        for (String f : fields) {
            if (row.has(f)) {
                out.put(f, row.getString(f));
            }
        }
        return out;
    }
}
