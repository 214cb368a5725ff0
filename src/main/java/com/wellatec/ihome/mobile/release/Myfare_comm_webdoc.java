/*
 * Shows the community documents of one category as a list and opens a tapped one in an outside
 * viewer. onCreate reads the saved login from the MYFARE_MOBILE preferences and the category code
 * dtype ("1" to "7") from the launching intent. It then sets the title, loads that category's
 * saved timestamp list and count, and starts a RemoteProc request. Every RemoteProc reply goes to
 * the shared callback dc, which dispatches on the reply's "func" field: "iintid" chains a second
 * request for the document list, "webdoc" fills mList and flags entries whose ddatetime appears in
 * the saved list, and "webdoc_custom" shows one entry carrying a full link. Tapping an entry
 * clears the category's saved list and count, refreshes the launcher badge and builds the document
 * URL.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.FnToolString;

public class Myfare_comm_webdoc extends Activity {
    private String uname;
    private String uident;
    private int threadid;
    /**
     * 0 for a normal document list, 1 after a "webdoc_custom" reply; the click handler reads it to
     * decide whether dfilename is a relative file name or a complete URL.
     */
    private int webtype;
    /**
     * Holds the value stored under "iextpasswd"; the login request in onCreate Base64-decodes it
     * before URL-encoding it into the query.
     */
    private String upass;
    private String comid;
    private String dtype;
    private String iintid;
    private Context cont;
    /**
     * Filled only when the saved list for the current dtype is neither "" nor "0", and read only
     * while checke is "1".
     */
    private String[] splitStringArray;
    private HashMap<String, String> item;
    /**
     * The same list object is handed to RecyclerViewAdapter, so clearing or adding here changes
     * what the adapter shows once it is rebound.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();
    private ImageButton comeback;
    /**
     * Becomes "1" once a saved list has been split into splitStringArray, and nothing in this
     * activity sets it back to "0".
     */
    private String checke = "0";
    private String chknew = "N";
    private String ctime = "";
    private String goback = "0";
    Integer xno3 = 0;
    Integer xno8 = 0;
    Integer xno21 = 0;
    Integer xno22 = 0;
    Integer xno41 = 0;
    Integer xno42 = 0;
    /**
     * xno51 to xno57 hold the saved count for dtype "1" to "7"; only the one matching dtype is
     * loaded in onCreate, and it is reset to 0 when no listed document matches the saved list.
     */
    Integer xno51 = 0;
    Integer xno52 = 0;
    Integer xno53 = 0;
    Integer xno54 = 0;
    Integer xno55 = 0;
    Integer xno56 = 0;
    Integer xno57 = 0;
    String xno3s = "";
    /**
     * String form of the counts above, exactly as read from the preference keys "xno51" to
     * "xno57".
     */
    String xno51s = "";
    String xno52s = "";
    String xno53s = "";
    String xno54s = "";
    String xno55s = "";
    String xno56s = "";
    String xno57s = "";
    String xno3t = "";
    String xno8t = "";
    String xno21t = "";
    String xno22t = "";
    /**
     * Comma-separated lists read from the keys "xno51t" to "xno57t"; each token is compared with a
     * document's ddatetime to flag it as new.
     */
    String xno51t = "";
    String xno52t = "";
    String xno53t = "";
    String xno54t = "";
    String xno55t = "";
    String xno56t = "";
    String xno57t = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_comm_webdoc);
        cont = this;
        threadid = 0;
        webtype = 0;
        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        uname = settings.getString("iextid", "");
        upass = settings.getString("iextpasswd", "");
        uident = settings.getString("uident", "");
        Intent intent = getIntent();
        // The launching intent must carry extras with comid, dtype and goback, because getExtras()
        // returns null otherwise and this line would throw.
        comid = intent.getExtras().getString("comid");
        dtype = intent.getExtras().getString("dtype");
        goback = intent.getExtras().getString("goback");
        TextView tview = (TextView) findViewById(R.id.main_comm_webdoc_title);
        comeback = (ImageButton) findViewById(R.id.imageButton1);
        comeback.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // A null dtype makes this String switch throw; a value outside "1" to "7" leaves the title
        // unset and loads no saved list, so no entry can later be flagged.
        switch(dtype) {
            case "1":
                tview.setText("一般公告");
                xno51t = settings.getString("xno51t", "");
                xno51s = settings.getString("xno51", "");
                // An empty saved count leaves xno51 at its default 0; a non-numeric stored value
                // would make Integer.valueOf throw a NumberFormatException.
                if (xno51s.equals(""))
                    xno51s = "";
                else
                    xno51 = Integer.valueOf(xno51s);
                break;
            case "2":
                tview.setText("文藝、宣導");
                xno52t = settings.getString("xno52t", "");
                xno52s = settings.getString("xno52", "");
                if (xno52s.equals(""))
                    xno52s = "";
                else
                    xno52 = Integer.valueOf(xno52s);
                break;
            case "3":
                tview.setText("環保、設備");
                xno53t = settings.getString("xno53t", "");
                xno53s = settings.getString("xno53", "");
                if (xno53s.equals(""))
                    xno53s = "";
                else
                    xno53 = Integer.valueOf(xno53s);
                break;
            case "4":
                tview.setText("會議紀錄");
                xno54t = settings.getString("xno54t", "");
                xno54s = settings.getString("xno54", "");
                if (xno54s.equals(""))
                    xno54s = "";
                else
                    xno54 = Integer.valueOf(xno54s);
                break;
            case "5":
                tview.setText("財務報表");
                xno55t = settings.getString("xno55t", "");
                xno55s = settings.getString("xno55", "");
                if (xno55s.equals(""))
                    xno55s = "";
                else
                    xno55 = Integer.valueOf(xno55s);
                break;
            case "6":
                tview.setText("公設介紹");
                xno56t = settings.getString("xno56t", "");
                xno56s = settings.getString("xno56", "");
                if (xno56s.equals(""))
                    xno56s = "";
                else
                    xno56 = Integer.valueOf(xno56s);
                break;
            case "7":
                tview.setText("管理規章");
                xno57t = settings.getString("xno57t", "");
                xno57s = settings.getString("xno57", "");
                if (xno57s.equals(""))
                    xno57s = "";
                else
                    xno57 = Integer.valueOf(xno57s);
                break;
        }
        recycler = (RecyclerView) findViewById(R.id.main_comm_webdoc_listview1);
        // Requires uname and upass to be non-null; settings.getString supplies "" when a key is
        // missing. The reply arrives at dc's "iintid" branch, which then starts the document-list
        // request.
        new RemoteProc(this, dc).execute(MyfareStartup.location_str + "/mobile_and/get_iintid.php?iextid=" + Uri.encode(uname.trim()) + "&passwd=" + Uri.encode(Base64.decode(upass.trim())));
    }

    RecyclerView recycler;

    /**
     * One callback serves both requests in the chain, and the "func" value of each JSON reply
     * picks the branch. A JSONException thrown here is caught in RemoteProc.onPostExecute, which
     * then calls onFail, so a malformed reply also shows the connection message.
     */
    HttpCallback dc = new HttpCallback(){
        @Override
        public void onFail() {
            ShowDialog("系統提示", "無法連線請確認網路連線!");
        }
        // Number of matches between the saved timestamps and the received documents, reset at the
        // start of every "webdoc" reply.
        int chk_count;
        @Override
        public void OnSuccess(String result) throws JSONException {
            // Runs for every reply, including "iintid", so each list is rebuilt from empty rather
            // than appended to an earlier one.
            mList.clear();
            JSONObject res2 = new JSONObject(result);
            String func = res2.getString("func");

            switch (func) {

                case "iintid":
                    // The server's comid replaces the one from the intent; it is used in the next
                    // request and later in the document URL built by the click handler.
                    comid = res2.getString("comid");
                    iintid = res2.getString("iintid");

                    // comid and dtype are only trimmed here, not URI-encoded like the login
                    // parameters.
                    new RemoteProc(cont,dc).execute(MyfareStartup.location_str + "/mobile_and/get_webdoc.php?comid=" + comid.trim() + "&dtype=" + dtype.trim());

                    break;
                case "webdoc":
                    chk_count = 0;
                    switch (dtype) {
                        case "1":
                            // "" and "0" both mean that nothing is saved for this type; in that
                            // case splitStringArray and checke keep whatever values they already
                            // had.
                            if (!xno51t.equals("") && !xno51t.equals("0")) {
                                splitStringArray = xno51t.split(",");
                                checke = "1";
                            }
                            break;
                        case "2":
                            if (!xno52t.equals("") && !xno52t.equals("0")) {
                                splitStringArray = xno52t.split(",");
                                checke = "1";
                            }
                            break;
                        case "3":
                            if (!xno53t.equals("") && !xno53t.equals("0")) {
                                splitStringArray = xno53t.split(",");
                                checke = "1";
                            }
                            break;
                        case "4":
                            if (!xno54t.equals("") && !xno54t.equals("0")) {
                                splitStringArray = xno54t.split(",");
                                checke = "1";
                            }
                            break;
                        case "5":
                            if (!xno55t.equals("") && !xno55t.equals("0")) {
                                splitStringArray = xno55t.split(",");
                                checke = "1";
                            }
                            break;
                        case "6":
                            if (!xno56t.equals("") && !xno56t.equals("0")) {
                                splitStringArray = xno56t.split(",");
                                checke = "1";
                            }
                            break;
                        case "7":
                            if (!xno57t.equals("") && !xno57t.equals("0")) {
                                splitStringArray = xno57t.split(",");
                                checke = "1";
                            }
                            break;
                    }

                    JSONArray res_array = new JSONArray(res2.getString("data"));
                    for (int i = 0; i < res_array.length(); i++) {
                        JSONObject obj = res_array.getJSONObject(i);

                        item = new HashMap<>();
                        // getString throws when a key is missing, which aborts the whole list and
                        // ends in onFail through RemoteProc.onPostExecute.
                        item.put("comid", obj.getString("comid"));
                        item.put("dtype", obj.getString("dtype"));
                        item.put("ddatetime", obj.getString("ddatetime"));
                        item.put("dfilename", obj.getString("dfilename"));
                        item.put("ddesc", obj.getString("ddesc"));
                        // Defaults that mark an entry as not new; they are overwritten below when
                        // its ddatetime matches a saved token.
                        item.put("chknew", "N");
                        item.put("ctime", "");
                        if (checke.equals("1")){
                            // Example: saved list "t1,t2" and documents with ddatetime "t2" and
                            // "t3". Only the "t2" entry gets ctime "t2" and chknew "Y", so
                            // chk_count ends at 1. A token repeated in the saved list adds to
                            // chk_count once per repeat.
                            for (String splitString : splitStringArray) {
                                if (obj.getString("ddatetime").equals(splitString)){
                                    item.put("ctime", splitString);
                                    item.put("chknew", "Y");
                                    chk_count++;
                                }
                            }

                        }
                        // org.json returns a JSON null as the text "null", so that text is swapped
                        // for the "no remarks" label shown in the list.
                        if(obj.getString("remarks").toString().equals("null"))
                            item.put("remarks", "無備註");
                        else
                            item.put("remarks", obj.getString("remarks"));


                        mList.add(item);

                    }
                    webtype = 0;
                    // When no saved token matches any current document, the saved list and count
                    // for this type are cleared in both the fields and the preferences. Stale
                    // entries are therefore dropped once none of them appear in the list any more.
                    if (chk_count == 0){
                        SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        switch (dtype) {
                            case "1":
                                xno51 = 0;
                                xno51t = "";
                                xno51s = xno51 + "";
                                editor.putString("xno51t", xno51t);
                                editor.putString("xno51", xno51s);
                                editor.apply();
                                break;
                            case "2":
                                xno52 = 0;
                                xno52t = "";
                                xno52s = xno52 + "";
                                editor.putString("xno52t", xno52t);
                                editor.putString("xno52", xno52s);
                                editor.apply();
                                break;
                            case "3":
                                xno53 = 0;
                                xno53t = "";
                                xno53s = xno53 + "";
                                editor.putString("xno53t", xno53t);
                                editor.putString("xno53", xno53s);
                                editor.apply();
                                break;
                            case "4":
                                xno54 = 0;
                                xno54t = "";
                                xno54s = xno54 + "";
                                editor.putString("xno54t", xno54t);
                                editor.putString("xno54", xno54s);
                                editor.apply();
                                break;
                            case "5":
                                xno55 = 0;
                                xno55t = "";
                                xno55s = xno55 + "";
                                editor.putString("xno55t", xno55t);
                                editor.putString("xno55", xno55s);
                                editor.apply();
                                break;
                            case "6":
                                xno56 = 0;
                                xno56t = "";
                                xno56s = xno56 + "";
                                editor.putString("xno56t", xno56t);
                                editor.putString("xno56", xno56s);
                                editor.apply();
                                break;
                            case "7":
                                xno57 = 0;
                                xno57t = "";
                                xno57s = xno57 + "";
                                editor.putString("xno57t", xno57t);
                                editor.putString("xno57", xno57s);
                                editor.apply();
                                break;
                        }
                    }

                    // The adapter is given mList itself, so the rows reflect the items built just
                    // above.
                    recycler.setLayoutManager(new LinearLayoutManager(Myfare_comm_webdoc.this));
                    recycler.setAdapter(new RecyclerViewAdapter(Myfare_comm_webdoc.this,mList));


                    DividerItemDecoration itemDecoration = new DividerItemDecoration(Myfare_comm_webdoc.this, 1,  new ColorDrawable(Color.parseColor("#000000")));
                    itemDecoration.setHeight(1);
                    recycler.addItemDecoration(itemDecoration);

                    break;
                // The server sends one link instead of a document list. It is shown as a single
                // dtype "7" entry with an empty ddatetime, which onBindViewHolder hides the date
                // for. The entry has no "ctime" or "chknew" keys, so the click handler reads null
                // for both.
                case "webdoc_custom":
                    item = new HashMap<>();
                    item.put("comid", comid);
                    item.put("dtype", "7");
                    item.put("ddatetime", "");
                    item.put("dfilename", res2.getString("link"));
                    item.put("ddesc", "標準社區規約");
                    item.put("remarks", "無備註");
                    mList.add(item);
                    // Makes the click handler use dfilename as a complete URL instead of appending
                    // it to the server path.
                    webtype = 1;
                    recycler.setLayoutManager(new LinearLayoutManager(Myfare_comm_webdoc.this));
                    recycler.setAdapter(new RecyclerViewAdapter(Myfare_comm_webdoc.this,mList));
                    break;
            }
        }
    };

    /**
     * Binds each HashMap in items to one row and attaches a click handler that opens the document
     * for that row.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<HashMap<String,String>> items; // 文件集合
        private Context context; // 上下文物件

        RecyclerViewAdapter(Context context, ArrayList<HashMap<String,String>> data) {
            this.context = context;
            this.items = data;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 建立 RecyclerView 資料綁定介面。
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_comm_webdoc_list, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // 設定 RecyclerView 資料內容。  item 取得資料，holder 放資料
            try {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.main_comm_webdoc_list_textView2.setText(items.get(position).get("ddesc"));
                itemViewHolder.main_comm_webdoc_list_textView3.setText(items.get(position).get("remarks"));
                itemViewHolder.main_comm_webdoc_list_textView1.setText(items.get(position).get("ddatetime"));
                // Only entries of type "7" without a date, such as the single "webdoc_custom"
                // entry, get their time field hidden.
                if (dtype.equals("7") && items.get(position).get("ddatetime").equals("")) {
                    itemViewHolder.main_comm_webdoc_list_textView1.setVisibility(View.GONE);
                }
                // 定義 onClick 設定在這裡。 不使用 ViewHolder 處理，ViewHolder 只做定義
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // position is captured when the row is bound, so the handler reads the
                            // entry that was at that index at bind time.
                            String get_webdoc = items.get(position).get("dfilename");
                            ctime = items.get(position).get("ctime");
                            chknew = items.get(position).get("chknew");
                            String sUrl = MyfareStartup.location_str + "/web/";

                            SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            sUrl += "doctype" + dtype + "/";
                            // Opening any document clears the whole saved list and count for the
                            // current type, not only the clicked entry. apply() updates the
                            // in-memory preferences at once, so any read of them on the next line
                            // already sees the cleared values.
                            switch (dtype) {
                                case "1":
                                    editor.putString("xno51t", "");
                                    editor.putString("xno51", "0");
                                    editor.apply();
                                    break;
                                case "2":
                                    editor.putString("xno52t", "");
                                    editor.putString("xno52", "0");
                                    editor.apply();
                                    break;
                                case "3":
                                    editor.putString("xno53t", "");
                                    editor.putString("xno53", "0");
                                    editor.apply();
                                    break;
                                case "4":
                                    editor.putString("xno54t", "");
                                    editor.putString("xno54", "0");
                                    editor.apply();
                                    break;
                                case "5":
                                    editor.putString("xno55t", "");
                                    editor.putString("xno55", "0");
                                    editor.apply();
                                    break;
                                case "6":
                                    editor.putString("xno56t", "");
                                    editor.putString("xno56", "0");
                                    editor.apply();
                                    break;
                                case "7":
                                    editor.putString("xno57t", "");
                                    editor.putString("xno57", "0");
                                    editor.apply();
                                    break;
                            }
                            // The total from FnTotalOperationUnread is passed to
                            // FnSetShortcutBadger after this type's count has been cleared.
                            FnToolString.FnSetShortcutBadger(getApplicationContext(), FnToolString.FnTotalOperationUnread(getApplicationContext()));

                            // Example: dtype "4", comid "C1" and dfilename "a.pdf" give
                            // location_str + "/web/doctype4/C1/a.pdf".
                            sUrl += comid;
                            // An empty dfilename, or the text "null", starts no activity, but the
                            // preference reset and badge update above have already run.
                            if(!get_webdoc.equals("") && !get_webdoc.equals("null") && !get_webdoc.isEmpty()) {
                                sUrl += "/" + get_webdoc;

                                // 自訂連結直接使用完整網址
                                if(webtype == 1) {
                                    sUrl = get_webdoc;
                                }

                                // indexOf finds an extension anywhere in the URL, not only at its
                                // end; ".docx", ".xlsx", ".pptx" and ".ppsx" already contain the
                                // shorter extensions, so the longer checks never change the
                                // outcome.
                                int idPdf = sUrl.indexOf(".pdf");
                                int idDoc = sUrl.indexOf(".doc");
                                int idDocx = sUrl.indexOf(".docx");
                                int idXls = sUrl.indexOf(".xls");
                                int idXlsx = sUrl.indexOf(".xlsx");
                                int idPpt = sUrl.indexOf(".ppt");
                                int idPptx = sUrl.indexOf(".pptx");
                                int idPps = sUrl.indexOf(".pps");
                                int idPpsx = sUrl.indexOf(".ppsx");

                                // Both branches open the URL with ACTION_VIEW. Other URLs go
                                // through startActivityForResult with request code 0, and
                                // onActivityResult only passes that result to the superclass.
                                if (idPdf == -1 && idDoc == -1 && idDocx == -1 && idXls == -1 && idXlsx == -1 && idPpt == -1 && idPptx == -1 && idPps == -1 && idPpsx == -1) {
                                    Log.e("else sUrl", sUrl);

                                    Intent intent = new Intent(Intent.ACTION_VIEW, (Uri.parse(sUrl)));
                                    startActivityForResult(intent, 0);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, (Uri.parse(sUrl)));
                                    startActivity(intent);
                                }
                            }
                        }catch(Exception e) {
                            ShowDialog("系統提示", "無法開啟此文件!");
                        }
                    }

                });

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // RecyclerView.Adapter 定義的方法，回傳資料項目的數量。 其實回傳總共有多少清單筆數
            return items.size();
        }

        @Override // 所有項目使用同一種版面
        public int getItemViewType(int position) {
            return 0;
        }

        // RecyclerView 資料項目客製化 ViewHolder 物件。
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView main_comm_webdoc_list_textView1,main_comm_webdoc_list_textView2,main_comm_webdoc_list_textView3;


            /**
             * All three TextViews are looked up once per inflated row and reused whenever
             * RecyclerView rebinds it.
             */
            ItemViewHolder(View itemView) {
                super(itemView);
                main_comm_webdoc_list_textView2 = (TextView) itemView.findViewById(R.id.main_comm_webdoc_list_textView2);  // 說明
                main_comm_webdoc_list_textView3 = (TextView) itemView.findViewById(R.id.main_comm_webdoc_list_textView3);  // 備註
                main_comm_webdoc_list_textView1 = (TextView) itemView.findViewById(R.id.main_comm_webdoc_list_textView1);  // 檔案時間
            }
        }

    }


    /**
     * The OK button only closes the dialog. show() can throw when the activity window is already
     * gone, for example if a reply arrives after finish(), and any such failure is only printed.
     */
    public void ShowDialog(String title, String message){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only the back key has an effect here: it finishes the activity. The method returns false for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs a single HTTP GET off the UI thread while a progress dialog is shown, then hands the
     * body to the callback. Create it on the UI thread, because its constructor builds the dialog;
     * each instance runs once, as every AsyncTask does.
     */
    public class RemoteProc extends AsyncTask<String, String, String> {
        HttpCallback dc = null;
        private Context context;
        private ProgressDialog mProgressDialog;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

        public RemoteProc(Context context,HttpCallback dc)
        {
            this.context = context;
            this.dc = dc;
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("處理中...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog only hides it; the request keeps running and its reply still
            // reaches the callback.
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses params[0] only, trimmed; one URL per execute call.
            HttpGet method = new HttpGet(params[0].trim());
            String result = null;
            // A fresh client is built for each request and shut down in the finally block, so no
            // connections outlive the call.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(method);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    result = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }

            // Null when the status is not 200 or the request threw; only a 200 response returns
            // its body.
            return result;
        }

        @Override
        protected void onProgressUpdate(String...values){
            // Expects values[0] to be a whole-number string for the bar position.
            mProgressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                mProgressDialog.dismiss();
                mProgressDialog = null;
                // A null result makes equals throw, which lands in the catch and calls onFail, so
                // a non-200 response and a network error both show the connection message. An
                // empty body calls onFail directly, and an exception thrown inside OnSuccess also
                // ends in onFail.
                if(!result.equals("")){
                    dc.OnSuccess(result);
                }else{
                    dc.onFail();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                dc.onFail();
            }
        }
    }

}
