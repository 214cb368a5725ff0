/*
 * Shows a document or web page chosen by the launching intent: onCreate reads a mode and a link
 * from the extras and puts the link in src3. Office or PDF links load in the WebView through the
 * Google Docs viewer; any other link goes to an external app. A second path fetches JSON over
 * HTTP: getData starts a RemoteProc task, and its result goes to the callback field, which
 * rebuilds mList from an order_detail reply that SpecialAdapter rows read. getUrlVideoRTSP and
 * extractYoutubeId are static helpers that turn a YouTube watch link into a stream URL taken from
 * the YouTube data feed.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Myfare_butler_ds_13webview extends Activity {
		private WebView webView;
		WebView webview2;
		/**
		 * Shared by the callback, which clears and refills it, and by SpecialAdapter.getView,
		 * which reads rows from it by position; both run on the UI thread because OnSuccess is
		 * called from onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String,String>>();
		/**
		 * Holds the row the callback built last; each loop pass puts a new map here, so rows
		 * already added to mList are not changed.
		 */
		private HashMap<String, String> item;
		        private SpecialAdapter mSimpleAdapter;
		    	private ListView mListView;
		/**
		 * Decides which extras onCreate reads and which link goes into src3: "url", "fb" or
		 * "webdoc".
		 */
		public String g_mode;
	    //global
	    public String g_sid;
	    public String g_sname;
	    public String g_sloc;
	    public String g_stel;
	    public String g_spay;
	    public String g_spic;
	    public String g_surl;
	    public String g_sfb;
	    public String g_sgmapla;
	    public String g_sgmaplo;
	    public String g_pcata1;
	    public String g_pname1;
	    public String g_opentime;
	    public String g_slogi;
	    public String g_snote;
	    public String g_kupon1;
	    public String g_kupon2;
	    public String g_surl2;
	    public String g_ktype;
	    public String g_ktype2;
	    public String g_pcount;
	    public String g_pcount1;
	
	    public String g_pid;
	    public String g_pimg;
	    public String g_punit;
	    public String g_pstate;
	    public String g_pprice;
	    public String g_pexp;
	    public String g_online_disc;
	    public String g_shop_disc;
	    public String g_svid;

		
		
		//-----bhp_art
	    public String       bhp_art_title;
	    public String       bhp_art_src;
	    public String       bhp_art_pos;
	    public String       bhp_art_date;
	    public String       bhp_art_note;
	    public String       bhp_art_cata;
	    public String       bhp_art_link;
	    public String       bhp_art_showdate;
	    public String       bhp_art_showlink;
	    public String       bhp_art_price;
		//----bhd_info
	    public String       bhd_type;
	    public String       bhd_title_EN;
	    public String       bhd_title_CN;
	    public String       bhd_order_date;
	    public String       bhd_order_place1;
	    public String       bhd_order_place2;
	    public String       bhd_content;
	    public String       bhd_length;
	    public String       bhd_actors;
	    public String       bhd_director;
	    public String       bhd_src2;
		//----bhd_order
	    public String       bhd_order_train_num;
		
		
		
	    /**
	     * The link finally shown or opened, set in onCreate from g_surl or g_sfb according to
	     * g_mode.
	     */
	    public String src3 ;
	    /**
	     * Copied from the "uident" preference in onCreate; an empty string when the preference is
	     * absent.
	     */
	    public String user_type;
	    public String browser;
	    public String YoutubeURL;
	    public String CVView;
	    public String train_time;
	    public String train_time_range;
	    public String train_num;
	    
	    /**
	     * RemoteProc.onPostExecute calls this on the UI thread with a non-empty response body.
	     * mList is cleared before parsing, so a reply whose func is not order_detail leaves the
	     * list empty. A missing key makes getString throw JSONException, which RemoteProc only
	     * prints, without calling onFail.
	     */
	    HttpCallback callback = new HttpCallback() {
	        @Override
	        public void OnSuccess(String result) throws JSONException {
	           mList.clear();
	           JSONObject json = new JSONObject(result);
	           if (json.getString("func").equals("order_detail")) {   
	                 JSONArray detailobjs= new JSONArray(json.getString("data"));
	                 // Each element becomes one row with train_num, train_time_range and
	                 // train_time, in array order; for example, a two-element data array gives two
	                 // rows.
	                 for (int j= 0;j<detailobjs.length();j++) {
	    	           JSONObject detailobj= detailobjs.getJSONObject(j);
			           	 item = new HashMap<String, String>();
			           	 item.put("train_num",detailobj.getString("train_num"));
			           	 item.put("train_time_range",detailobj.getString("train_time_range"));
			           	 item.put("train_time",detailobj.getString("train_time"));
			           	 mList.add(item);
	                 }
	             // Notifying makes a ListView bound to this adapter redraw from the refilled
	             // mList; when no adapter exists, only the data changes.
	             if (mSimpleAdapter != null) {
	                 mSimpleAdapter.notifyDataSetChanged();
	             }
	           }
	        }
	       
	        @Override
	        public void onFail() {
	            // Shown for an empty or null body, or for any other failure in onPostExecute, as a
	            // connection-failure notice.
	            ShowDialog("系統提示","無法連線請確認網路連線!");
	        }
	    };
		
	    /**
	     * SimpleAdapter that maps row fields into views. getView keeps the base behaviour and
	     * looks the row up in the activity's mList by position, so the list passed to the
	     * constructor must be that same mList for positions to line up.
	     */
	    public class SpecialAdapter extends SimpleAdapter {
	        private int[] colors = new int[] { 0x000000ff, 0xd00000ff };
	 
	        public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
	            super(context, items, resource, from, to);
	        }
	 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView,parent);
	            HashMap<String,String> item = mList.get(position);
	            return view;
	        }
	    }	    
	    
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Private preferences stored under the name MYFARE_MOBILE, which other screens also
            // read.
            SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE",MODE_PRIVATE);
            user_type = settings.getString("uident", "");
            
            setContentView(R.layout.main_butler_ds_13webview);

		    Intent intent = this.getIntent();
		    // The starting intent must carry extras with a mode string, since these reads make no
		    // null check.
		    g_mode   = (String) intent.getExtras().get("mode");
		    // webdoc needs only the document link; every other mode copies the full set of shop
		    // and product extras, of which only surl and sfb are used below.
		    if (g_mode.equals("webdoc")) {
		        g_surl   = (String) intent.getExtras().get("surl");
		    }
		    else { 
			    g_ktype  = (String) intent.getExtras().get("ktype");
			    g_ktype2  = (String) intent.getExtras().get("ktype2");
			    g_sid    = (String) intent.getExtras().get("sid");
			    g_sname  = (String) intent.getExtras().get("sname");
			    g_sloc   = (String) intent.getExtras().get("sloc");
			    g_stel   = (String) intent.getExtras().get("stel");
			    g_spay   = (String) intent.getExtras().get("spay");
			    g_spic   = (String) intent.getExtras().get("spic");
			    g_surl   = (String) intent.getExtras().get("surl");
			    g_sfb   = (String) intent.getExtras().get("sfb");
			    g_opentime   = (String) intent.getExtras().get("opentime");
			    g_slogi   = (String) intent.getExtras().get("slogi");
			    g_snote   = (String) intent.getExtras().get("snote");
			    g_sgmaplo = (String) intent.getExtras().get("sgmaplo");
			    g_sgmapla = (String) intent.getExtras().get("sgmapla");
			    g_kupon1 = (String) intent.getExtras().get("kupon1");
			    g_kupon2 = (String) intent.getExtras().get("kupon2");
			    g_pcata1  = (String) intent.getExtras().get("pcata1");
			    g_pname1  = (String) intent.getExtras().get("pname1");
			    g_svid  = (String) intent.getExtras().get("svid");
			    g_online_disc  = (String) intent.getExtras().get("online_disc");
			    g_shop_disc  = (String) intent.getExtras().get("shop_disc");
			    g_pid  = (String) intent.getExtras().get("pid");
			    g_pimg  = (String) intent.getExtras().get("pimg");
			    g_punit  = (String) intent.getExtras().get("punit");
			    g_pstate  = (String) intent.getExtras().get("pstate");
			    g_pprice  = (String) intent.getExtras().get("pprice");
			    g_pexp  = (String) intent.getExtras().get("pexp");
			    g_pcount  = (String) intent.getExtras().get("pcount");
		    }

		    if (g_mode.equals("url")) {
			    src3=g_surl;
		    }
		    else if  (g_mode.equals("fb")) {
			    src3=g_sfb;
		    }
		    else if (g_mode.equals("webdoc")) {
			    src3=g_surl;
		    }
		    
		    int pdf_file = src3.indexOf(".pdf");
		    int doc_file = src3.indexOf(".doc");
		    int docx_file = src3.indexOf(".docx");
		    int xls_file = src3.indexOf(".xls");
		    int xlsx_file = src3.indexOf(".xlsx");
		    int ppt_file = src3.indexOf(".ppt");
		    int pptx_file = src3.indexOf(".pptx");
		    int pps_file = src3.indexOf(".pps");
		    int ppsx_file = src3.indexOf(".ppsx");
		    
		    
            webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            
            // Office/PDF documents are shown through the Google Docs viewer, anything else goes to an external app
            if ((pdf_file == -1) && (doc_file == -1) && (docx_file == -1) && (xls_file == -1) && (xlsx_file == -1) && (ppt_file == -1) && (pptx_file == -1) && (pps_file == -1) && (ppsx_file == -1)) {
            	// With no document extension, ACTION_VIEW lets the system pick an app for the
            	// link; request code 0 brings the result back to onActivityResult.
            	Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(src3));
            	startActivityForResult(viewIntent, 0);
            }
            else {
            	webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(src3));
            }
            // Installed after loadUrl; it governs the links followed inside the viewer page from
            // then on.
            webView.setWebViewClient(new WebViewClient()); 
	}
	    

	    
	    /**
	     * Keeps navigation inside this activity: each link tapped in the page loads into the same
	     * WebView instead of opening another app.
	     */
	    private class WebViewClient extends android.webkit.WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);  
	            return super.shouldOverrideUrlLoading(view, url);
	        }
	    }
		
	    /**
	     * Fetches the video's feed entry and reads the attributes of its media:content elements.
	     * Each element with both yt:format and url replaces the result; the first with format "1"
	     * returns at once, otherwise the last such url is returned, and with none the input comes
	     * back. Example: entries (format 5, url A) then (format 1, url B) return B. Any exception,
	     * such as a network or parse error, also returns the input link.
	     */
	    public static String getUrlVideoRTSP(String urlYoutube) {

	        try {
	        	
	        	
	            String gdy = "http://gdata.youtube.com/feeds/api/videos/";
	            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	            // Entity references in the fetched XML stay as reference nodes instead of being
	            // replaced by their text.
	            dbf.setExpandEntityReferences(false);
	            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
	            String id = extractYoutubeId(urlYoutube);
	            URL url = new URL(gdy + id);
	            HttpURLConnection urlConnection = (HttpURLConnection) url
	                    .openConnection();
	            Document doc;
	            try {
	                doc = documentBuilder
	                        .parse(urlConnection.getInputStream());
	            } finally {
	                // Closes the connection once parsing ends, whether parsing succeeded or threw.
	                urlConnection.disconnect();
	            }
	            Element el = doc.getDocumentElement();
	            NodeList list = el.getElementsByTagName("media:content");
	            String videoUrl = urlYoutube;
	            for (int i = 0; i < list.getLength(); i++) {

	                Node node = list.item(i);
	                if (node != null) {
	                    NamedNodeMap nodeMap = node.getAttributes();
	                    HashMap<String, String> maps = new HashMap<String, String>();
	                    // Copies every attribute of the element into a name-to-value map so that
	                    // yt:format and url can be looked up by name.
	                    for (int j = 0; j < nodeMap.getLength(); j++) {
	                        Attr att = (Attr) nodeMap.item(j);
	                        maps.put(att.getName(), att.getValue());
	                    }
	                    if (maps.containsKey("yt:format")) {
	                        String f = maps.get("yt:format");
	                        if (maps.containsKey("url")) {
	                            videoUrl = maps.get("url");
	                        }
	                        if (f.equals("1")){
	                        	                          	
	                            return videoUrl;
	                        }

	                    }
	                }
	            }
	            return videoUrl;
	        } catch (Exception ex) {
	            return urlYoutube;
	        }
	    }
	
	    /**
	     * Returns the value of the last v parameter in the query, or null when there is none; for
	     * example, ...watch?v=abc123&t=10 gives abc123. A string that is not a URL throws
	     * MalformedURLException, and a URL without a query fails at split; getUrlVideoRTSP catches
	     * both.
	     */
	    public static String extractYoutubeId(String url) throws MalformedURLException {
	        String id = null;
	        URL youtubeUrl = new URL(url);
	        String query = youtubeUrl.getQuery();
	        String[] pairs = query.split("&");
	        for (String pair : pairs) {
	            String[] kv = pair.split("=");
	            if (kv[0].equals("v")) {
	                id = kv[1];
	            }
	        }
	        return id;
	    }
	    
		
	    /**
	     * Runs an HTTP GET off the UI thread and hands the body to an HttpCallback on the UI
	     * thread, showing two progress dialogs meanwhile. An AsyncTask runs only once, so getData
	     * builds a new one for each request.
	     */
	    public class RemoteProc extends AsyncTask<String, String, String> {
		        private Context context;
		        HttpCallback callback = null;
		        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		        private ProgressDialog mProgressDialog;
		        ProgressDialog progressDialog;
		        public RemoteProc(Context context, HttpCallback callback) {
		            this.context = context;
		            this.callback = callback;
		            // Horizontal bar with a range of 0 to 100 that onProgressUpdate fills; it is
		            // cancelable, so the back key can dismiss it.
		            mProgressDialog =  new ProgressDialog(context);
			        mProgressDialog.setMessage("\ufffd\ue7e1\ufffd\u929d\ufffd..");
			        mProgressDialog.setIndeterminate(false);
			        mProgressDialog.setMax(100);
			        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			        mProgressDialog.setCancelable(true);

		        }
		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            // An indeterminate spinner is shown alongside the horizontal bar;
		            // onPostExecute dismisses both.
		            progressDialog = ProgressDialog.show(Myfare_butler_ds_13webview.this, "", "Loading Video wait...", true);
		            mProgressDialog.show();
		        }
		 
		        @Override
		        protected String doInBackground(String... params) {
		            String content = null;
		            // Trims the URL so that stray whitespace from the caller does not reach the
		            // request.
		            HttpGet httpget = new HttpGet(params[0].trim());
		            HttpClient httpclient = new DefaultHttpClient();
		            try {
		                HttpResponse response = httpclient.execute(httpget);
		                int statusCode = response.getStatusLine().getStatusCode();
		                // Only a 200 reply yields a body; any other status, or any exception,
		                // returns null, which onPostExecute turns into onFail.
		                if (statusCode == 200) {
		                    content = EntityUtils.toString(response.getEntity());
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		            } finally {
		                // Releases the client's connections after every request, since each task
		                // builds a new DefaultHttpClient.
		                httpclient.getConnectionManager().shutdown();
		            }
		            return content;
		        }
		 
		        @Override
		        protected void onProgressUpdate(String... progress) {
		            // The first progress value must be a decimal string; for example, "40" sets
		            // the bar to 40 of 100.
		            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		         
		        }
		 
		        @Override
		        protected void onPostExecute(String result) {
		            try {
		                // Errors while dismissing are ignored so the result is still delivered;
		                // mProgressDialog is set to null after it is dismissed.
		                progressDialog.dismiss();
		                mProgressDialog.dismiss();
		                mProgressDialog = null;
		            }catch (Exception e) {}		            
		            try {
		                // A null result throws here and lands in the outer catch, so null and
		                // empty bodies both reach onFail.
		                if (!result.equals("")) {
		                    try {
		                        callback.OnSuccess(result);
		                    } catch (JSONException e) {
		                        e.printStackTrace();
		                    }
		                } else {
		                    callback.onFail();
		                }
		            }catch (Exception e) {
		                callback.onFail();
		            }
		        }
	    }    	    
	    
	    
		/**
		 * Starts a new RemoteProc for URL s with the activity's callback field, so an order_detail
		 * reply refills mList.
		 */
		public void getData(String s){
	        RemoteProc proc = new RemoteProc(Myfare_butler_ds_13webview.this, callback);
	        String[] params = new String[] {s};
	        proc.execute(params);            
		}			    
		
		/**
		 * Shows an alert whose single button only closes it; any exception while building or
		 * showing it is swallowed.
		 */
		public void ShowDialog(String title,String msg){
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Myfare_butler_ds_13webview.this);
				dialog.setTitle(title.toString());
				dialog.setMessage(msg.toString());
		
				dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
	
					}
				});
				dialog.show();	
			}catch (Exception e) {}
		}

	    /**
	     * Receives the result of the external app started with request code 0 in onCreate and
	     * passes it only to the base class.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	            Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }            
	    
}
