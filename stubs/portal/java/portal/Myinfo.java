package portal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The portal's paths of the my-info group: the partner-shop check of a scanned shop QR, the stored-value
 * history, the management-fee bills with their receipt and payment slip, the membership certificate, and the
 * portal pages these screens load (the fee page, the web login page, the my-info page and the cCash pages).
 * Also the QR chart service (an outside host that DrawQRCode.chart_str points here), which draws the QR code of
 * the text it is given.
 * Seed tables: ivalue (stored-value movements; "result" 成功 counts towards the balance), manage_fees (bills:
 * stat "1" paid with its receipt id rid, "0" not yet), members (certificate level and rates) and cards.
 */
class Myinfo {

    static void register(Portal p) {
        p.on("/chart", q -> {
            String[] size = q.getOrDefault("chs", "480x480").split("x");
            BitMatrix m = new QRCodeWriter().encode(q.get("chl"), BarcodeFormat.QR_CODE, Integer.parseInt(size[0]),
                    Integer.parseInt(size[1]), Collections.singletonMap(EncodeHintType.CHARACTER_SET, q.getOrDefault("choe", "UTF-8")));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });

        // A shop is a partner ("特約商") when its storetype is 3; general is the offer it gives residents in store.
        p.on("/mobile_and/get_sscqr.php", q -> {
            JSONObject f = p.first("firms", "vid", q.getOrDefault("vid", ""), "storetype", "3");
            JSONObject r = new JSONObject().put("func", "firm_QR").put("firm", f == null ? "NO" : "OK");
            return f == null ? r : r.put("vname", f.getString("vname")).put("general", f.getString("sale_sh"));
        });

        // The household's stored-value movements, newest first, rows start to end.
        p.on("/mobile_and/get_newivalue_limit.php", q -> {
            List<JSONObject> rows = p.where("ivalue", "comid", q.get("curr_comid"), "iintid", q.get("iintid"));
            int start = Math.min(Integer.parseInt(q.get("start")), rows.size());
            int end = Math.min(Math.max(Integer.parseInt(q.get("end")), start), rows.size());
            return new JSONObject().put("func", "ivalue").put("data", new JSONArray(rows.subList(start, end)));
        });

        p.on("/mobile_and/get_manage_fee.php", q -> {
            JSONObject r = p.resident(q.get("iextid"), q.get("passwd"));
            if (r == null) {
                return new JSONObject().put("func", "NO");
            }
            return new JSONObject().put("func", "managefee")
                    .put("data", new JSONArray(p.where("manage_fees", "comid", r.getString("comid"), "iintid", r.getString("iintid"))));
        });
        // The receipt of one of the resident's paid bills.
        p.on("/mobile_and/get_manage_fee_receipt.php", q -> {
            JSONObject r = p.resident(q.get("iextid"), q.get("passwd"));
            JSONObject b = r == null ? null : p.first("manage_fees", "cindex", q.getOrDefault("cid", ""),
                    "iintid", r.getString("iintid"), "stat", "1");
            if (b == null) {
                return new JSONObject().put("func", "NO");
            }
            return new JSONObject().put("func", "rid").put("comid", b.getString("comid")).put("rid", b.getString("rid"));
        });
        p.on("/mobile_and/print_receipt.php", q -> {
            JSONObject b = p.first("manage_fees", "comid", q.getOrDefault("comid", ""), "rid", q.getOrDefault("rid", ""));
            if (b == null || b.getString("rid").isEmpty()) {
                return null;
            }
            return page(p, b.getString("comid"), b.getString("iintid"), "收據 " + b.getString("rid"),
                    row(b, b.getString("paid")), "已收 " + b.getString("paid") + " 元");
        });
        // The payment slip: every bill of the household not paid in full, and the sum still due.
        p.on("/mobile_and/print_payment.php", q -> {
            StringBuilder rows = new StringBuilder();
            int due = 0;
            for (JSONObject b : p.where("manage_fees", "comid", q.getOrDefault("curr_comid", ""), "iintid",
                    q.getOrDefault("iintid", ""), "stat", "0")) {
                int remain = b.getInt("amount") - b.getInt("paid");
                rows.append(row(b, String.valueOf(remain)));
                due += remain;
            }
            return rows.length() == 0 ? null
                    : page(p, q.get("curr_comid"), q.get("iintid"), "繳款單", rows.toString(), "應繳 " + due + " 元");
        });

        // The certificate: the member's level and rates, the cards, and the balance of the stored value.
        p.on("/mobile_and/get_myinfo_warrant_soar.php", q -> {
            JSONObject m = p.first("members", "comid", q.getOrDefault("comid", ""), "iintid", q.getOrDefault("iintid", ""));
            if (m == null) {
                return new JSONObject().put("func", "NO");
            }
            StringBuilder ids = new StringBuilder();
            List<JSONObject> cards = p.where("cards", "comid", m.getString("comid"), "iintid", m.getString("iintid"));
            for (JSONObject c : cards) {
                ids.append(ids.length() == 0 ? "" : ";").append(c.getString("card_id"));
            }
            int balance = 0;
            for (JSONObject v : p.where("ivalue", "comid", m.getString("comid"), "iintid", m.getString("iintid"), "result", "成功")) {
                balance += v.getInt("point");
            }
            return new JSONObject(m.toString()).put("func", "warrant").put("card_num", String.valueOf(cards.size()))
                    .put("card_id", ids.toString()).put("ivalue", String.valueOf(balance));
        });

        // The fee page: the app's bridge (Android.managegee) hands it the account and calls findlist.
        p.on("/myfare_resident/consumption/LifeMaintainFeeAll.html", q -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>管理費</title></head><body><h3>管理費</h3><table id=\"list\"></table>"
                + "<button onclick=\"Android.gobacklist()\">返回</button><script>var iextid='',passwd='';"
                + "function findlist(){var x=new XMLHttpRequest();x.open('GET','/mobile_and/get_manage_fee.php?iextid='"
                + "+encodeURIComponent(iextid)+'&passwd='+encodeURIComponent(passwd));x.onload=function(){"
                + "var t='<tr><th>項目</th><th>期間</th><th>金額</th><th>已繳</th></tr>';"
                + "(JSON.parse(x.responseText).data||[]).forEach(function(b){t+='<tr><td>'+[b.feename,b.sdate+'~'+b.edate,"
                + "b.amount,b.paid].join('</td><td>')+'</td></tr>';});document.getElementById('list').innerHTML=t;};x.send();}"
                + "if(window.Android){Android.managegee();}</script></body></html>");
        // The web login: the account is checked as the login screen checks it, and the page hands the app the
        // resident's communities and data (Android.getvlu). A page at http://localhost/ means the home menu.
        p.on("/myfare_resident/cCash/CcashIntro.html", q -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>登入</title></head><body><h3>iHome 登入</h3><input id=\"u\" placeholder=\"帳號\">"
                + "<input id=\"w\" type=\"password\" placeholder=\"密碼\"><button onclick=\"login()\">登入</button>"
                + "<p id=\"msg\"></p><a href=\"http://localhost/\">回首頁</a><script>function login(){"
                + "var u=document.getElementById('u').value,w=document.getElementById('w').value,x=new XMLHttpRequest();"
                + "x.open('GET','/mobile_and/checklogintype.php?ident=0&iextid='+encodeURIComponent(u)+'&passwd='"
                + "+encodeURIComponent(w));x.onload=function(){var r=JSON.parse(x.responseText);if(r.status!='OK'){"
                + "document.getElementById('msg').textContent='帳號或密碼錯誤';return;}"
                + "Android.getvlu(JSON.stringify({com_array:r.com_array,iname:r.iname,com_num:r.com_num,"
                + "custid:r.custid,custpass:r.custpass,usertype:r.usertype,logintype:'m',email:r.email,sex:r.sex}),u,w);};"
                + "x.send();}</script></body></html>");

        // The my-info page (id_detail for an account login, id_fb_detail otherwise: the same page here). Its
        // Android.getVid() on load hands it the badges, the account and localStorage and calls findlist(); $ is
        // the little of jQuery that the app's script uses.
        Portal.Handler info = q -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的資訊</title></head><body>"
                + "<div><h3 class=\"content_title_01\">我的資訊</h3><span class=\"content_title_01\"></span></div>"
                + "<p>暱稱 <b id=\"nickname\"></b> 帳號 <b id=\"acc\"></b> <span id=\"home\"></span></p>"
                + "<p><input id=\"nick\" placeholder=\"暱稱\"><button onclick=\"Android.save_nickname(v('nick'));"
                + "$('#nickname').text(v('nick'))\">儲存暱稱</button></p><p><select id=\"sex\" onchange=\"Android.save_sex(v('sex'))\">"
                + "<option value=\"1\">男</option><option value=\"0\">女</option></select> <input id=\"email\" placeholder=\"e-mail\">"
                + "<button onclick=\"Android.save_email(v('email'))\">儲存 e-mail</button></p>"
                + "<p><img id=\"pic\" width=\"96\"><button onclick=\"Android.picCall()\">拍照</button>"
                + "<button onclick=\"Android.picImgCall()\">相簿</button></p>"
                + "<p>手機條碼 <b id=\"card\"></b><button onclick=\"Android.qrCall()\">掃描</button>"
                + "<button onclick=\"Android.copyToClipboard(localStorage.getItem('mobilecard')||'')\">複製</button></p>"
                + "<p><button onclick=\"Android.gotosms()\">簡訊服務 <b id=\"sms_push\"></b></button>"
                + "<button onclick=\"Android.gotomessage()\">訊息公告</button>"
                + "<button onclick=\"Android.prepaid()\">儲值紀錄</button><button onclick=\"Android.gotocretificate()\">會員證 "
                + "<b id=\"management_push\"></b></button></p><p><input id=\"hacc\" placeholder=\"住戶帳號\">"
                + "<input id=\"hpw\" type=\"password\" placeholder=\"密碼\"><button onclick=\"addHid()\">新增住戶</button></p>"
                + "<p><button onclick=\"Android.logout()\">登出</button><button onclick=\"Android.relogin()\">重新登入</button>"
                + "<button onclick=\"Android.back()\">返回</button></p><script>var account='';"
                + "function $(s){var e=document.querySelectorAll(s);return{html:function(h){e.forEach(function(x){x.innerHTML=h;});},"
                + "text:function(t){e.forEach(function(x){x.textContent=t;});}};}"
                + "function v(id){return document.getElementById(id).value;}"
                + "function show_push(id,n){$('#'+id).text(n);}function hide_push(id){$('#'+id).text('');}"
                + "function findlist(){var s=localStorage;$('#acc').text(account);$('#home').text(s.getItem('comname')+' '+s.getItem('hid'));"
                + "document.getElementById('sex').value=s.getItem('sex');document.getElementById('email').value=s.getItem('email');"
                + "$('#card').text(s.getItem('mobilecard')||'');}"
                + "function getBarcodeStatus(code){localStorage.setItem('mobilecard',code);$('#card').text(code);}"
                + "function picBack(){document.getElementById('pic').src='data:image/jpeg;base64,'+pic1;}"
                + "function addHid(){var a=v('hacc'),w=v('hpw'),x=new XMLHttpRequest();x.open('GET','/mobile_and/get_iintid.php?iextid='"
                + "+encodeURIComponent(a)+'&passwd='+encodeURIComponent(w));x.onload=function(){var r=JSON.parse(x.responseText);"
                + "if(r.func=='iintid'){Android.add_hid(a,JSON.stringify({comid:r.comid,comname:r.comname,iintid:r.iintid,hid:r.ihid,"
                + "iextid:a,ipasswd:btoa(w)}));}};x.send();}"
                + "if(window.Android){Android.getVid();}</script></body></html>";
        p.on("/myfare_resident/information/id_detail.html", info);
        p.on("/myfare_resident/information/id_fb_detail.html", info);

        // The cCash pages a notification opens: each asks the app for the account (Android.getaccandtype) and
        // its findlist() shows what belongs to it. The bills of a resident's account (custid)...
        p.on("/myfare_resident/cCash_admin/bill_detail.html", q -> {
            JSONArray rows = new JSONArray();
            for (JSONObject b : p.where("manage_fees")) {
                JSONObject r = p.first("residents", "iintid", b.getString("iintid"));
                rows.put(new JSONObject(b.toString()).put("custid", r == null ? "" : r.getString("custid")));
            }
            return cash("帳單明細", rows, "if(b.custid==account)t+='<p>'+[b.feename,b.sdate+'~'+b.edate,b.amount,'已繳 '+b.paid].join(' ')+'</p>';");
        });
        // ...a payment of a bill (status 1 paid, 2 failed)...
        p.on("/myfare_resident/cCash_admin/pay_add.html", q -> cash("2".equals(q.get("status")) ? "繳費失敗" : "繳費成功",
                new JSONArray(p.where("manage_fees", "cindex", q.getOrDefault("id", ""))),
                "t+='<p>'+[b.feename,b.sdate+'~'+b.edate,b.amount].join(' ')+'</p>';"));
        // ...and one stored-value authorization.
        p.on("/myfare_resident/cCash_admin/auth_history_detail.html", q -> cash("授權紀錄",
                new JSONArray(p.where("ivalue", "id", q.getOrDefault("id", ""))),
                "t+='<p>'+[b.type,b.date,b.time,b.point,b.result].join(' ')+'</p>';"));
    }

    /** A cCash page: title, the account the app hands it, and the rows that script each adds to t. */
    private static String cash(String title, JSONArray rows, String each) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p id=\"acc\"></p><div id=\"list\"></div><button onclick=\"Android.back()\">返回</button><script>"
                + "var account='',logintype='',rows=" + rows + ";function findlist(){var t='';rows.forEach(function(b){" + each
                + "});document.getElementById('acc').textContent='帳號 '+account;document.getElementById('list').innerHTML=t;}"
                + "if(window.Android){Android.getaccandtype();}</script></body></html>";
    }

    /** One bill as a table row: item, period and the given amount. */
    private static String row(JSONObject b, String amount) throws Exception {
        return "<tr><td>" + b.getString("feename") + "</td><td>" + b.getString("sdate") + "~" + b.getString("edate")
                + "</td><td>" + amount + "</td></tr>";
    }

    /** A printable page of the community and household with a table of bills and its closing line. */
    private static String page(Portal p, String comid, String iintid, String title, String rows, String total) throws Exception {
        JSONObject c = p.first("communities", "comid", comid);
        JSONObject r = p.first("residents", "iintid", iintid);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + (c == null ? "" : c.getString("comname")) + " 管理費" + title + "</h3><p>"
                + (r == null ? "" : r.getString("hid") + " " + r.getString("iname")) + "</p><table>" + rows
                + "</table><p>" + total + "</p></body></html>";
    }
}
