package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myfare_loadpicture_2cata extends Activity {

	public String time_range_s;
	public String time_range_e;
	public String time_part;
	public String bhp_art_title;
	public String bhp_art_link;
	public String bhp_art_3cata;
	public String bhp_art_date;

	public String comid;
	public String g_cata0;
	public String g_cata1;

	public String notex;

	public String sTitle;
	
	public String pricex;
	
	private ListView mListView;
	private SpecialAdapter mSimpleAdapter;
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	public String bhp_order_week;
	public TextView date_dis = null;
	public TextView order_place = null;

	public String src2;
	public String g_remark;
	/** The culture feed's host and the community pictures' host: settings, as MyfareStartup.location_str. */
	public static String culture_str = "http://cloud.culture.tw";
	public static String cimgs_str = "http://www.company-site.example";
	
	@Override
	protected void onCreate (Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_loadpicture_1cata);
		SharedPreferences settings			= getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);		
		comid = settings.getString("comid", "");
		
		g_cata0 = "2";

		mListView = (ListView) findViewById(R.id.main_butler_art_3detail_listview1);
		LayoutInflater inflater_title = LayoutInflater.from(Myfare_loadpicture_2cata.this);
		mListView.addHeaderView(inflater_title.inflate(R.layout.main_butler_art_3detail_list_title, null));
		mSimpleAdapter = new SpecialAdapter(
				this,
				mList,
				R.layout.main_butler_hsr_time,
				new String[] {"time_part" },
				new int[] {R.id.main_butler_hsr_time_list_textView1});
		
		mListView.setItemsCanFocus(true);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setTextFilterEnabled(true);			
		
		if(g_cata0.equals("1")) {
			
			RemoteProc remoteProc1 = new RemoteProc(this, callback);
			remoteProc1.execute(MyfareStartup.location_str + "/mobile_and/get_ibon_detail.php?link=" + bhp_art_link);

			getData(MyfareStartup.location_str + "/mobile_and/get_ibon_detail.php?link=" + bhp_art_link);
			
		}
		else if(g_cata0.equals("2")) {
			g_cata1 = "1";
			getData(culture_str + "/frontsite/trans/SearchShowAction.do?method=doFindTypeJ&category=" + g_cata1);
		}
		
		Button back = (Button)this.findViewById(R.id.main_butler_art_3detail_btn1);
        back.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(Myfare_loadpicture_2cata.this, MyfareActivity.class);
                startActivity(it);
                Myfare_loadpicture_2cata.this.finish();
            }
        });
		
	}

	public void getData(String url) {
		RemoteProc remoteProc = new RemoteProc(this, callback);
		remoteProc.execute(url);
	}
	
	HttpCallback callback = new HttpCallback() {
		
		public void OnSuccess(String response) throws JSONException {
			
			mList.clear();
			
			if(g_cata0.equals("1")) {
				try {
					
					JSONObject result = new JSONObject(response);
					String func     = result.getString("func");
					
					src2 = cimgs_str + "/web/cimgs/" + comid + "/comImg_" + comid + ".jpg";

					new HashMap<String, String>();
					String src  = src2.replace("../", "");
		            
					ImageView image = (ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1);
					image.setTag(src.trim());
		            	
					DownloadImageTask di = new DownloadImageTask((ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1));
	        
					di.execute(src2);
					
					if(func.equals("ibon_detail")) {
						JSONArray response1 = new JSONArray(result.getString("data"));
						for(int x = 0; x < response1.length(); x++) {
						
							JSONObject d = response1.getJSONObject(x);
						
							item = new HashMap<String, String>();
							
							item.put("time_part", d.getString("date"));
							item.put("time_range_s", d.getString("position"));
							item.put("time_range_e", d.getString("link"));
							
							mList.add(item);
						}
						mSimpleAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
	
		    }	
		    else if(g_cata0.equals("2")) {

		    	src2 = cimgs_str + "/web/cimgs/" + comid + "/comImg_" + comid + ".jpg";
		    	
		    	if(!src2.equals("")) {
	            	new HashMap<String, String>();
	            	String src  = src2.replace("../", "");
	            
	            	ImageView image = (ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1);
	            	image.setTag(src.trim());
			
	            	DownloadImageTask di = new DownloadImageTask((ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1));
        
	            	di.execute(src2);
		    	}
		    	else {
					  Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.noimages_b);
					  ImageView imgView = (ImageView) findViewById(R.id.main_butler_art_3detail_jpgview1);
					  imgView.setImageBitmap(mask);			    		
		    	}
		    }
			
		}
		
		public void onFail() {
			ShowDialog("系統提示", "無法連線請確認網路連線!");
		} 
	};

	public class RemoteProc extends AsyncTask<String, String, String> {
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
		private ProgressDialog mProgressDialog;
		private Context        context;
		
		public RemoteProc(Context context, HttpCallback callback) {
			this.context = context;
			this.callback = callback;
			
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("處理中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
		}
	    
		HttpCallback callback = null;
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mProgressDialog.show(); 
	    }
	    
	    @Override
	    protected String doInBackground(String... path) {
	    	HttpGet httpRequest = null;
	    	
	    	String result = null;
	    	httpRequest = new HttpGet(path[0].trim());
	    	Log.d("DEBUG", path[0].trim());
	    	
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == 200) {
	    		    // Extract data from the response
					String strResult = EntityUtils.toString(response.getEntity());
					result = strResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
	    	
	    	return result;
	    }

	    @Override
	    protected void onProgressUpdate(String... values) {
	        // setting progress percentage
	    	mProgressDialog.setProgress(Integer.parseInt(values[0]));
	    }
	    
	    @Override
	    protected void onPostExecute(String response) {
	    	try {
	        	mProgressDialog.dismiss();
	        	mProgressDialog = null;
			} catch (Exception e) {
				
			}
	    	
			try {
				if(!response.equals("")) {
					try {
			        	callback.OnSuccess(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					
				} else {
					callback.onFail();
					
				}
				
			} catch(Exception e) {
				callback.onFail();
			}
	    }
	}

	public void ShowDialog(String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(Myfare_loadpicture_2cata.this);
			builder.setTitle(title.toString());
			builder.setMessage(message.toString());
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} catch (Exception e) {
		}
	}

	public class SpecialAdapter extends SimpleAdapter {
	    private int[]     colors = new int[] { 0x000000ff, 0xd00000ff };
	    
		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, String> obj = mList.get(position);
			
			return view;
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);	
	}
	
	
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
              InputStream in = new URL(urldisplay).openStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                } catch (Exception e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
                
                return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
        	try {
        		  bmImage.setImageBitmap(result);
        	} catch (Exception e) {
        		
        	}
        	
        }
    }
	
}
