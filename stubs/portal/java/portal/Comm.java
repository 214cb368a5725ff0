/*
 * Registers the portal's community request handlers (threads and posts, documents, committee
 * roster, notices, and one-to-one and group messages), each of which reads the query map and
 * answers with a JSONObject, an HTML string, or null. Rows are found by name and field values
 * through first and where, and new rows take an id from nextId before they are put into their
 * table. Lists shown newest first go through sorted, which compares the date fields as text in
 * descending order and so depends on the "yyyy-MM-dd HH:mm:ss" strings that now() writes. The
 * message handlers are added at the end of register, through registerTalk.
 */
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal's community paths: committee items and resident feedback threads (tables comm_threads and
 * comm_posts), documents (webdocs and webdoc_links, each also served as a small page), the committee roster,
 * notices, and the conversations of the message service (pushmsg between two people; group_msgs and
 * group_members for the community's group conversation).
 */
class Comm {

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static void register(Portal p) {
        p.on("/mobile_and/u_comm_admin.php", q -> threads(p, q, "admin"));
        p.on("/mobile_and/u_comm_user.php", q -> threads(p, q, "user"));
        p.on("/mobile_and/u_comm_detail.php", q -> posts(p, q));
        p.on("/mobile_and/u_comm_detail_user.php", q -> posts(p, q));
        p.on("/mobile_and/put_comm_admin.php", q -> newThread(p, q, "admin"));
        p.on("/mobile_and/put_comm_user.php", q -> newThread(p, q, "user"));
        // A reply to a thread, by a resident of its community.
        p.on("/mobile_and/put_comm_reply.php", q -> {
            JSONObject r = p.first("residents", "iintid", q.get("iintid"), "comid", q.get("comid"));
            JSONObject t = p.first("comm_threads", "threadid", q.get("threadid"), "comid", q.get("comid"));
            if (r == null || t == null || q.getOrDefault("fcontent", "").trim().isEmpty()) {
                return new JSONObject().put("func", "NO");
            }
            JSONObject post = post(p, t, r, "0", q.get("fcontent"), "null").put("reply_to", q.getOrDefault("accesskey", ""));
            return new JSONObject().put("func", "reply").put("id", post.getString("id"));
        });
        // Deleting a post marks it deleted; the thread screens strike it through or leave it out.
        p.on("/mobile_and/del_form_item.php", q -> delete(p, q, false));
        p.on("/mobile_and/del_formxu_item.php", q -> delete(p, q, true));
        // Handing a feedback thread to the staff's work log: the thread is marked and today gets an entry.
        p.on("/mobile_and/put_trans_day_plan_user.php", q -> {
            JSONObject t = p.first("comm_threads", "threadid", q.get("tid"));
            if (t == null) {
                return null;
            }
            t.put("transed", "1");
            LocalDateTime d = LocalDateTime.now();
            String id = p.nextId("day_plan", "id");
            p.table("day_plan").put(new JSONObject().put("id", id).put("comid", t.getString("comid"))
                    .put("author", t.getString("hid")).put("year", "" + d.getYear()).put("month", "" + d.getMonthValue())
                    .put("day", "" + d.getDayOfMonth()).put("info", "住戶反應：" + t.getString("ftitle")).put("result", "")
                    .put("plan_cost", "").put("pic1", "").put("pic2", "").put("pic3", "").put("pic4", "").put("pic5", "")
                    .put("state", "0").put("next_year", "").put("next_month", "").put("next_day", ""));
            return new JSONObject().put("func", "trans").put("id", id);
        });
        // One category of documents, or the community's own link when it keeps that category elsewhere.
        p.on("/mobile_and/get_webdoc.php", q -> {
            JSONObject link = p.first("webdoc_links", "comid", q.get("comid"), "dtype", q.get("dtype"));
            if (link != null) {
                return new JSONObject().put("func", "webdoc_custom").put("link", p.url + link.getString("path"));
            }
            return new JSONObject().put("func", "webdoc").put("data", sorted(p.where("webdocs", "comid", q.get("comid"), "dtype", q.get("dtype")), "ddatetime"));
        });
        // What a document row opens (/web/doctypeDTYPE/COMID/DFILENAME) and the community's own link: a small page.
        p.on("/web/*", q -> {
            String[] part = q.get("*").split("/", 3);
            JSONObject d = part.length < 3 || !part[0].startsWith("doctype") ? null
                    : p.first("webdocs", "dtype", part[0].substring(7), "comid", part[1], "dfilename", part[2]);
            JSONObject link = p.first("webdoc_links", "path", "/web/" + q.get("*"));
            return d != null ? document(d.getString("ddesc"), d.getString("ddatetime"), d.getString("remarks"))
                    : link != null ? document(link.getString("title"), "", link.getString("remarks")) : null;
        });
        p.on("/mobile_and/get_cmt_list.php", q -> {
            JSONObject term = p.first("cmt_terms", "comid", q.get("comid"));
            if (term == null) {
                return new JSONObject().put("func", "NO");
            }
            JSONArray data = new JSONArray();
            for (JSONObject m : p.where("cmt_members", "comid", q.get("comid"))) {
                data.put(new JSONObject().put("cmt_title", m.getString("cmt_title")).put("iname", m.getString("iname"))
                        .put("hid", m.getString("hid")).put("email", m.getString("email")));
            }
            return new JSONObject().put("func", "cmt_list").put("cmtno", term.getString("cmtno"))
                    .put("cmtsdate", term.getString("cmtsdate")).put("cmtedate", term.getString("cmtedate")).put("data", data);
        });
        // Notices of the community for this person, and those sent to everyone (iintid "").
        p.on("/mobile_and/get_message.php", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : p.where("messages", "comid", q.get("comid"), "type", q.get("type"))) {
                if (m.getString("iintid").isEmpty() || m.getString("iintid").equals(q.get("iintid"))) {
                    rows.add(m);
                }
            }
            return new JSONObject().put("func", "msg").put("data", sorted(rows, "create_date"));
        });
        registerTalk(p);
    }

    /** The message service: conversations between a resident and the staff, and the community's group conversation. */
    static void registerTalk(Portal p) {
        p.on("/mobile_and/get_pushmsg_group.php", q -> new JSONObject().put("func", "msg").put("data", talks(p, q.get("comid"), q.get("iintid"))));
        // The same, with the community's group conversation first.
        p.on("/mobile_and/get_newpushmsg_group.php", q -> {
            JSONObject c = p.first("communities", "comid", q.get("comid"));
            JSONObject r = p.first("residents", "iintid", q.get("iintid"), "comid", q.get("comid"));
            if (c == null || r == null) {
                return new JSONObject().put("func", "NO");
            }
            JSONArray data = new JSONArray().put(new JSONObject().put("f", c.getString("comid")).put("ft", c.getString("cmc_title"))
                    .put("ftt", "2").put("lastmessage", "您尚未加入對話").put("lastdate", ""));
            if (p.first("group_members", "comid", c.getString("comid"), "hid", r.getString("hid")) != null) {
                JSONArray said = sorted(p.where("group_msgs", "comid", c.getString("comid")), "send_date");
                data.getJSONObject(0).put("lastmessage", said.length() > 0 ? said.getJSONObject(0).getString("context") : "")
                        .put("lastdate", said.length() > 0 ? said.getJSONObject(0).getString("send_date") : "");
            }
            JSONArray talks = talks(p, c.getString("comid"), r.getString("iintid"));
            for (int i = 0; i < talks.length(); i++) {
                data.put(talks.get(i));
            }
            return new JSONObject().put("func", "msg").put("data", data);
        });
        // One conversation: the messages between iintid and sid, oldest first; "out" are those iintid sent.
        p.on("/mobile_and/get_pushmsg_detail.php", q -> {
            JSONArray data = new JSONArray();
            for (JSONObject m : p.where("pushmsg", "comid", q.get("comid"))) {
                boolean out = m.getString("f").equals(q.get("iintid")) && m.getString("t").equals(q.get("sid"));
                if (out || m.getString("t").equals(q.get("iintid")) && m.getString("f").equals(q.get("sid"))) {
                    data.put(new JSONObject().put("id", m.getString("id")).put("type", out ? "out" : "in")
                            .put("context", m.getString("context")).put("send_date", m.getString("send_date")));
                }
            }
            return new JSONObject().put("func", "msg").put("data", data);
        });
        // The group conversation, for the members' households only.
        p.on("/mobile_and/get_pushmsg_detail_cmc.php", q -> {
            JSONObject r = p.first("residents", "iintid", q.get("userid"), "comid", q.get("comid"));
            JSONArray data = new JSONArray();
            if (r != null && p.first("group_members", "comid", q.get("comid"), "hid", r.getString("hid")) != null) {
                for (JSONObject m : p.where("group_msgs", "comid", q.get("comid"))) {
                    JSONObject from = p.first("residents", "iintid", m.getString("f"));
                    data.put(new JSONObject().put("type", m.getString("f").equals(r.getString("iintid")) ? "out" : "in")
                            .put("ctxt", m.getString("context")).put("sd", m.getString("send_date"))
                            .put("iname", from != null ? from.getString("iname") : ""));
                }
            }
            return new JSONObject().put("func", "msg").put("data", data);
        });
        // Sending: the stored message comes back; an unknown sender or recipient gets no answer (404).
        p.on("/mobile_and/send_msg_to.php", q -> {
            if (name(p, q.get("f"), q.get("ft")) == null || name(p, q.get("t"), q.get("tt")) == null
                    || q.getOrDefault("context", "").isEmpty()) {
                return null;
            }
            JSONObject m = new JSONObject().put("id", p.nextId("pushmsg", "id")).put("comid", q.get("comid"))
                    .put("f", q.get("f")).put("ft", q.get("ft")).put("t", q.get("t")).put("tt", q.get("tt"))
                    .put("context", q.get("context")).put("send_date", now());
            p.table("pushmsg").put(m);
            return m;
        });
        p.on("/mobile_and/send_msg_to_cmc.php", q -> {
            JSONObject r = p.first("residents", "iintid", q.get("f"), "comid", q.get("comid"));
            if (r == null || p.first("group_members", "comid", q.get("comid"), "hid", r.getString("hid")) == null
                    || q.getOrDefault("context", "").isEmpty()) {
                return null;
            }
            JSONObject m = new JSONObject().put("id", p.nextId("group_msgs", "id")).put("comid", q.get("comid"))
                    .put("f", q.get("f")).put("context", q.get("context")).put("send_date", now());
            p.table("group_msgs").put(m);
            return m;
        });
        // gpall 1 joins the households in hidall (comma separated) to the group conversation, 0 takes them out.
        p.on("/mobile_and/put_group_cmt.php", q -> {
            JSONArray hids = new JSONArray();
            for (String hid : q.getOrDefault("hidall", "").split(",")) {
                if (hid.trim().isEmpty() || p.first("residents", "comid", q.get("comid"), "hid", hid.trim()) == null) {
                    continue;
                }
                JSONArray members = p.table("group_members");
                for (int i = members.length() - 1; i >= 0; i--) {
                    JSONObject m = members.getJSONObject(i);
                    if (m.getString("comid").equals(q.get("comid")) && m.getString("hid").equals(hid.trim())) {
                        members.remove(i);
                    }
                }
                if ("1".equals(q.get("gpall"))) {
                    members.put(new JSONObject().put("comid", q.get("comid")).put("hid", hid.trim()));
                }
                hids.put(hid.trim());
            }
            return hids.length() == 0 ? null : new JSONObject().put("func", "group_cmt").put("gpall", q.get("gpall")).put("hid", hids);
        });
        // Whom one may write to: a resident (type 0) writes to the staff, the staff (type 1) to the residents.
        p.on("/mobile_and/get_recv_list.php", q -> {
            JSONArray data = new JSONArray();
            if ("0".equals(q.get("type"))) {
                for (JSONObject s : p.where("staff", "comid", q.get("comid"))) {
                    data.put(new JSONObject().put("ausername", s.getString("ausername")).put("aname", s.getString("aname"))
                            .put("director", s.optString("director")));
                }
            } else {
                for (JSONObject r : p.where("residents", "comid", q.get("comid"))) {
                    data.put(new JSONObject().put("iintid", r.getString("iintid")).put("iname", r.getString("iname")).put("hid", r.getString("hid")));
                }
            }
            return new JSONObject().put("func", "recv_list").put("data", data);
        });
    }

    /** The name of a resident (type 0, by iintid) or a staff member (type 1, by account); null if none. */
    static String name(Portal p, String id, String type) throws Exception {
        JSONObject o = "0".equals(type) ? p.first("residents", "iintid", id) : "1".equals(type) ? p.first("staff", "ausername", id) : null;
        return o == null ? null : o.getString("0".equals(type) ? "iname" : "aname");
    }

    /** One row per person that id has written with: who (f, ft its name, ftt its type) and the last message, newest first. */
    static JSONArray talks(Portal p, String comid, String id) throws Exception {
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject m : p.where("pushmsg", "comid", comid)) {
            boolean out = m.getString("f").equals(id);
            if (out || m.getString("t").equals(id)) {
                String other = out ? m.getString("t") : m.getString("f");
                String type = out ? m.getString("tt") : m.getString("ft");
                last.put(other, new JSONObject().put("f", other).put("ft", String.valueOf(name(p, other, type))).put("ftt", type)
                        .put("lastmessage", m.getString("context")).put("lastdate", m.getString("send_date")));
            }
        }
        return sorted(new ArrayList<>(last.values()), "lastdate");
    }

    /** The threads of one kind in a community, newest first, those whose title or text holds key if one is given. */
    static JSONObject threads(Portal p, Map<String, String> q, String kind) throws Exception {
        if (p.first("residents", "iintid", q.get("iintid"), "comid", q.get("comid")) == null) {
            return new JSONObject().put("func", "NO");
        }
        String key = q.getOrDefault("key", "").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : p.where("comm_threads", "comid", q.get("comid"), "kind", kind)) {
            JSONObject first = p.first("comm_posts", "tid", t.getString("threadid"), "first", "1");
            if (t.getString("ftitle").contains(key) || first != null && first.getString("fcontent").contains(key)) {
                rows.add(t);
            }
        }
        JSONArray data = sorted(rows, "fdatetime");
        for (int i = 0; i < data.length(); i++) {
            JSONObject t = data.getJSONObject(i);
            int rep = p.where("comm_posts", "tid", t.getString("threadid"), "first", "0", "deleted", "0").size();
            data.put(i, new JSONObject().put("seq", "" + (i + 1)).put("threadid", t.getString("threadid"))
                    .put("ftitle", t.getString("ftitle")).put("fdatetime", t.getString("fdatetime")).put("rep", "" + rep)
                    .put("exe", t.getString("exe")).put("hid", t.getString("hid"))
                    .put("occupation", t.getString("occupation")).put("transed", t.getString("transed")));
        }
        return new JSONObject().put("func", "comm").put("data", data);
    }

    /** The posts of a thread in order; the opening post carries the threadid, replies carry "". */
    static JSONObject posts(Portal p, Map<String, String> q) throws Exception {
        JSONObject t = p.first("comm_threads", "threadid", q.get("threadid"), "comid", q.get("comid"));
        if (t == null || p.first("residents", "iintid", q.get("iintid"), "comid", q.get("comid")) == null) {
            return new JSONObject().put("func", "NO");
        }
        List<JSONObject> posts = p.where("comm_posts", "tid", t.getString("threadid"));
        boolean replied = !p.where("comm_posts", "tid", t.getString("threadid"), "first", "0", "deleted", "0").isEmpty();
        JSONArray data = new JSONArray();
        for (JSONObject o : posts) {
            boolean first = o.getString("first").equals("1");
            data.put(new JSONObject().put("hid", o.getString("hid")).put("author", o.getString("author"))
                    .put("fdatetime", o.getString("fdatetime")).put("ftitle", t.getString("ftitle"))
                    .put("fcontent", o.getString("fcontent")).put("fcontent2", o.getString("fcontent2"))
                    .put("editable", o.getString("iintid").equals(q.get("iintid")) ? "1" : "0")
                    .put("threadid", first ? t.getString("threadid") : "").put("deleted", o.getString("deleted"))
                    .put("iintid", o.getString("iintid")).put("accesskey", o.getString("accesskey"))
                    .put("picurl", o.getString("picurl")).put("freply", replied ? "1" : "0"));
        }
        return new JSONObject().put("func", "comm_detail").put("data", data);
    }

    static JSONObject newThread(Portal p, Map<String, String> q, String kind) throws Exception {
        JSONObject r = p.first("residents", "iintid", q.get("iintid"), "comid", q.get("comid"));
        String title = q.getOrDefault("ftitle", "").trim();
        if (r == null || title.isEmpty()) {
            return new JSONObject().put("func", "NO");
        }
        JSONObject member = p.first("cmt_members", "comid", r.getString("comid"), "hid", r.getString("hid"), "iname", r.getString("iname"));
        JSONObject t = new JSONObject().put("threadid", p.nextId("comm_threads", "threadid")).put("comid", r.getString("comid"))
                .put("kind", kind).put("ftitle", title).put("fdatetime", now()).put("hid", r.getString("hid"))
                .put("occupation", member != null ? member.getString("cmt_title") : "住戶").put("exe", "未處理").put("transed", "0");
        p.table("comm_threads").put(t);
        post(p, t, r, "1", q.getOrDefault("fcontent", ""), "null");
        return new JSONObject().put("func", "put_comm").put("threadid", t.getString("threadid"));
    }

    static JSONObject post(Portal p, JSONObject t, JSONObject r, String first, String content, String content2) throws Exception {
        String id = p.nextId("comm_posts", "id");
        JSONObject o = new JSONObject().put("id", id).put("tid", t.getString("threadid")).put("first", first)
                .put("iintid", r.getString("iintid")).put("hid", r.getString("hid")).put("author", r.getString("iname"))
                .put("fdatetime", now()).put("fcontent", content).put("fcontent2", content2).put("accesskey", "ak" + id)
                .put("picurl", "").put("deleted", "0");
        p.table("comm_posts").put(o);
        return o;
    }

    static JSONObject delete(Portal p, Map<String, String> q, boolean byDate) throws Exception {
        int n = 0;
        for (JSONObject o : p.where("comm_posts", "tid", q.get("tkey"), "author", q.get("aname"), "accesskey", q.get("akey"))) {
            if (!byDate || o.getString("fdatetime").equals(q.get("fdate"))) {
                o.put("deleted", "1");
                n++;
            }
        }
        return new JSONObject().put("func", "del").put("count", "" + n);
    }

    /** A plain HTML page of the title, the date and the text ("null" shows as none). */
    static String document(String title, String date, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + date + "</p><p>" + ("null".equals(text) ? "" : text) + "</p></body></html>";
    }

    /** The rows, newest first by the given date field. */
    static JSONArray sorted(List<JSONObject> rows, String field) {
        List<JSONObject> copy = new ArrayList<>(rows);
        copy.sort((a, b) -> b.optString(field).compareTo(a.optString(field)));
        return new JSONArray(copy);
    }
}
