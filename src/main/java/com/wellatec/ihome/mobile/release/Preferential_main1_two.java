/*
 * Shows one discount offer, lets the user collect it, and links to its shop and usage notes. On
 * creation it reads aid and vid from the intent, loads the offer picture, and requests
 * discount/info.php with f=get; the collect button sends f=creat to the same script. Both replies
 * reach postComplete, which branches on the echoed f field. The get reply fills the texts and
 * stores notice, lat and lng, which ShowUseContnet and the shop button read later, so they hold
 * empty strings until it arrives.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.myfare.mobile.parse.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferential_main1_two extends Activity implements View.OnClickListener,Htmlcallback{
	private String TAG="Preferential_main1_two";
	private ImageView preferential_main1_two_ibt1;
	private ImageButton  preferential_main1_two_ibt2;
	private ImageButton  preferential_main1_two_ibt3;
	private ImageButton  preferential_main1_two_ibt4;
	private ImageButton  preferential_main1_two_ibt5;
	private ImageButton  preferential_main1_two_ibt6;
	private Button preferential_main1_two_bt;
	private ImageView preferential_main1_two_img1;
	private TextView preferential_main1_two_txt1;
	private TextView preferential_main1_two_txt2;
	private TextView preferential_main1_two_txt3;
	/**
	 * Offer and firm ids passed by Preferential_main1.onItemClick; they build the picture URL and
	 * the requests.
	 */
	private String aid="";
	private String vid="";
	private String uname="";
	/**
	 * Filled from the get reply: notice text for the usage dialog, and coordinates handed to the
	 * shop screen.
	 */
	private String dialogcontent="";
	private String _lng="";
	private String _lat="";
	Intent intent;
	ImageLoader imageLoader;
	Dialog dialog;
	Context context=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_main1_two);
		setupComponentView();
	}

	private void setupComponentView() {
		SharedPreferences preferences = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);  
		uname=preferences.getString("custid", "");
		Intent intent=getIntent();
		aid =intent.getExtras().getString("aid");
		vid =intent.getExtras().getString("vid");
				
		imageLoader = new ImageLoader(context);
		GetUrlValue(aid);
		preferential_main1_two_ibt1= (ImageView) findViewById(R.id.preferential_main1_two_ibt1);
		preferential_main1_two_ibt2= (ImageButton) findViewById(R.id.preferential_main1_two_ibt2);
		preferential_main1_two_ibt3= (ImageButton) findViewById(R.id.preferential_main1_two_ibt3);
		preferential_main1_two_ibt4= (ImageButton) findViewById(R.id.preferential_main1_two_ibt4);
		preferential_main1_two_ibt5= (ImageButton) findViewById(R.id.preferential_main1_two_ibt5);
		preferential_main1_two_ibt6= (ImageButton) findViewById(R.id.preferential_main1_two_ibt6);
		preferential_main1_two_bt=(Button) findViewById(R.id.preferential_main1_two_bt);
		preferential_main1_two_img1=(ImageView) findViewById(R.id.preferential_main1_two_img1);
		preferential_main1_two_txt1= (TextView) findViewById(R.id.preferential_main1_two_txt1);
		preferential_main1_two_txt2= (TextView) findViewById(R.id.preferential_main1_two_txt2);
		preferential_main1_two_txt3=(TextView) findViewById(R.id.preferential_main1_two_txt3);
		
		// Full-size picture path, unlike the thumbnail the list requests.
		String Url=MyfareStartup.location_str+"/firm/"+vid+"/discount/"+aid+"_1.jpg";
		imageLoader.DisplayImage(Url,preferential_main1_two_img1);
		preferential_main1_two_ibt1.setOnClickListener(this);
		preferential_main1_two_ibt2.setOnClickListener(this);
		preferential_main1_two_ibt3.setOnClickListener(this);
		preferential_main1_two_ibt4.setOnClickListener(this);
		preferential_main1_two_ibt5.setOnClickListener(this);
		preferential_main1_two_ibt6.setOnClickListener(this);
		preferential_main1_two_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// ibt1 and ibt4 both reopen the list with goback "1", so the list's back button then only
		// closes it.
		case R.id.preferential_main1_two_ibt1:
			intent=new Intent(this,Preferential_main1.class);
			intent.putExtra("goback", "1");
			startActivity(intent);
			finish();
			break;
		case R.id.preferential_main1_two_ibt2:
			ShowUseContnet();			
			break;
		case R.id.preferential_main1_two_ibt3:
			intent=new Intent(this,Preferential_main.class);
			intent.putExtra("goback", "1");
			startActivity(intent);
			finish();
			break;
		case R.id.preferential_main1_two_ibt4:
			intent=new Intent(this,Preferential_main1.class);
			intent.putExtra("goback", "1");
			startActivity(intent);
			finish();
			break;
		case R.id.preferential_main1_two_ibt5:
			intent=new Intent(this,Preferential_main2.class);
			intent.putExtra("goback", "1");
			startActivity(intent);
			finish();
			break;							
		// Collects the offer for this user; the reply arrives with f "creat".
		case R.id.preferential_main1_two_ibt6:
			{
				Callhttpback callhttpback = new Callhttpback("discount/info.php");
				callhttpback.htmlcallback=this;
				callhttpback.add("f","creat");
		    	callhttpback.add("aid",aid);
		    	callhttpback.add("type", "0");
		    	callhttpback.add("uid", uname);
		    	callhttpback.execute(new String[]{""});
			}
			break;	
		case R.id.preferential_main1_two_bt:
			{
				// Opens the shop with the coordinates from the get reply; before that reply they
				// are still empty strings.
				intent=new Intent(this,store_menu1_two.class);
				intent.putExtra("lat",_lat);
				intent.putExtra("lng",_lng);
				intent.putExtra("goback", "3");
				intent.putExtra("vid", vid);
				startActivityForResult(intent,0);
			}
			break;		
		default:
			break;
		}
	}


	
	@Override
	public void postComplete(final String result) {
		Log.d(TAG,"result:"+result);
		try {
			
			JSONObject obj = new JSONObject(result);
			// The reply echoes the request's f, which tells a collect result from a detail load.
			if(obj.getString("f").equals("creat"))
			{
				// "full" and "0" are shown as failures; any other result counts as success and
				// returns to the list with goback "1".
				if(obj.getString("result").equals("full"))
					ShowDialog.ShowDialog("系統公告", "票卡收納失敗:已被搶光",this);
				else if(obj.getString("result").equals("0"))
					ShowDialog.ShowDialog("系統公告", "票卡收納失敗:資料庫錯誤",this);
				else
				{
					intent=new Intent(this,Preferential_main1.class);
					intent.putExtra("goback", "1");
					startActivity(intent);
					finish();
				}
				
			}
			else if(obj.getString("f").equals("get"))
			{
				preferential_main1_two_txt1.setText(obj.getString("v_name").trim());
				// The shop's page (bt) takes its title from here.
				((MyfareApp) getApplicationContext()).vname = obj.getString("v_name").trim();
				String s[]=obj.getString("expiration_s").trim().split(" ");
				s[0]=s[0].replaceAll("-", ".");
				String s1[]=obj.getString("expiration_e").trim().split(" ");
				s1[0]=s1[0].replaceAll("-", ".");
				preferential_main1_two_txt2.setText(s[0]+"~"+s1[0].concat("有效"));
				preferential_main1_two_txt3.setText(obj.getString("description"));
				// When exist is "Y", the collect button switches image and is disabled, so f=creat
				// cannot be sent again from this screen.
				if(obj.getString("exist").trim().equals("Y"))
				{
					preferential_main1_two_ibt6.setImageResource(R.drawable.preferential_img38);
					preferential_main1_two_ibt6.setBackgroundResource(R.color.result_minor_text);
					preferential_main1_two_ibt6.setEnabled(false);
				}
				dialogcontent=obj.getString("notice");
				_lat=obj.getString("lat");
				_lng=obj.getString("lng");
				
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Runs after both branches and after a parse error, closing the dialog opened in
		// GetUrlValue.
		ShowDialog.closeProgressDialog();
		
	}

	/**
	 * Shows the progress dialog before the request, so postComplete has one to close.
	 */
	private void GetUrlValue(String aid) {
		ShowDialog.showProgressDialog(Preferential_main1_two.this, "系統提示", "Loading...");
		Callhttpback callhttpback = new Callhttpback("discount/info.php");
		callhttpback.htmlcallback=this;
		callhttpback.add("f","get");
    	callhttpback.add("aid",aid);
    	callhttpback.add("uid",uname);
    	callhttpback.add("type", "0");
    	callhttpback.execute(new String[]{""});					
	}

	/**
	 * Opens a square dialog with the notice text from the get reply; width and height are both 70%
	 * of the screen width, e.g. 756 px on a 1080 px wide screen. Tapping the image inside
	 * dismisses it.
	 */
	private void ShowUseContnet()
	{
		 // Kept in a field so the inner click listener can dismiss it.
		 dialog = new Dialog(this,R.style.MyDialog);
		 dialog.setContentView(R.layout.preferential_main1_two_dialog);
		 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		 DisplayMetrics dm=new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 lp.width=(dm.widthPixels*7)/10;
		 lp.height=(dm.widthPixels*7)/10;

		 ((ImageView) dialog.findViewById(R.id.preferential_main1_twodialog_img1)).setOnClickListener(new View.OnClickListener(){
			
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}});
		 ((EditText) dialog.findViewById(R.id.preferential_main1_twodialog_et1)).setText(dialogcontent);
		 dialog.show();
	}
}
