/*
 * Shows a filtered list of discount offers and opens the detail screen for an offer that still has
 * stock. On creation it reads the customer id from shared preferences and requests the list from
 * discount/list.php. Each change of the type or area spinner sends a new request with the current
 * vtype and varea. The reply comes back in postComplete, which keeps rows whose sal_yn is 0, fills
 * the parallel arrays and the row maps in the same order, and sets a fresh Listadapter. The
 * progress dialog opened on creation is closed in postComplete when nothing is listed, or by the
 * adapter when a row is drawn.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatec.myfare.mobile.parse.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferential_main1 extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,Htmlcallback {
	private String TAG="Preferential_main1";
	private String uname="";
	private String vtype="";
	private String varea="";
	private String goback="";
	/**
	 * Row maps shown by the list. Every reply clears it first, so each response replaces the
	 * earlier rows, and the adapter receives this same list object.
	 */
	ArrayList<HashMap<String, Object>> mlist;
	private ImageView preferential_main1_back;
	private ImageButton preferential_main1_bt1;
	private ImageButton preferential_main1_bt2;
	private ImageButton preferential_main1_bt3;
	private ListView preferential_main1_listview;
	private Spinner preferential_main1_sp1;
	private Spinner preferential_main1_sp2;
	private TextView preferential_main_peoplenum;

	/**
	 * Area labels from the same resource array that fills the area spinner, so a selected position
	 * maps straight to its label.
	 */
	private String[] vareas;
	/**
	 * Parallel arrays indexed like mlist: entry k of each belongs to the k-th kept row, which lets
	 * onItemClick use the list position directly. They are sized to the full reply, so entries
	 * past the kept count stay null.
	 */
	private String[]  aid;
	private String[]  vid;
	private String[]  a_num;
	private String[]  v_name; 
	private String[]  v_type;
	private String[]  decription;
	private String[]  expirations; //活動開始時間
	private String[]  expiratione;
	private String[]  sal_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_main1);
		setupComponentView();
	}

	private void setupComponentView() {
		

        // The stored customer id goes into every list request as uname; an empty string is sent
        // when none is stored.
        SharedPreferences preferences = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);  
		uname=preferences.getString("custid", "");
		vareas=getResources().getStringArray(R.array.preferential_areaarray);
		
		mlist=new ArrayList<HashMap<String,Object>>();
		// Opened before the first request; postComplete or the adapter's getView closes it.
		ShowDialog.showProgressDialog(Preferential_main1.this, "系統提示", "Loading...");
		// Both filters are still empty strings here, so the first request carries no type and no
		// area.
		GetUrlValue(varea,vtype);
    	Intent intent = getIntent();
    	
    	goback = intent.getExtras().getString("goback").toString();
		preferential_main1_back=(ImageView) findViewById(R.id.preferential_main1_back);
		preferential_main1_bt1= (ImageButton) findViewById(R.id.preferential_main1_bt1);
		preferential_main1_bt2= (ImageButton) findViewById(R.id.preferential_main1_bt2);
		preferential_main1_bt3= (ImageButton) findViewById(R.id.preferential_main1_bt3);
		preferential_main1_listview= (ListView) findViewById(R.id.preferential_main1_listview);
		
		preferential_main1_sp1=(Spinner) findViewById(R.id.preferential_main1_sp1);
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this,R.array.preferential_typearray,
				R.layout.spinner_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferential_main1_sp1.setAdapter(adapter);	
        preferential_main1_sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 clears the type filter; any other position is sent as its index, e.g.
				// the third entry sends "2".
				switch(position)
				{
				case 0: vtype=""; 
					break;
					default : vtype=String.valueOf(position); break;
				}
				// Refetches with the new type and the area currently chosen in the other spinner.
				GetUrlValue(varea,vtype);
				Log.d(TAG,"1");
			}
        	@Override
			public void onNothingSelected(AdapterView<?> parent) {}});
        preferential_main1_sp2=(Spinner) findViewById(R.id.preferential_main1_sp2);
        ArrayAdapter<CharSequence> adapter2=ArrayAdapter.createFromResource(this,R.array.preferential_areaarray,
				R.layout.spinner_layout);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferential_main1_sp2.setAdapter(adapter2);
        preferential_main1_sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 clears the area filter; other positions send the label text from
				// vareas, not an index.
				switch(position)
				{
				case 0: varea=""; 
					break;
					default : varea=vareas[position]; break;
				}
				GetUrlValue(varea,vtype);
				Log.d(TAG,"2");
			}
        	@Override
			public void onNothingSelected(AdapterView<?> parent) {}});
        
        preferential_main_peoplenum=(TextView) findViewById(R.id.preferential_main_peoplenum);
        
        preferential_main1_back.setOnClickListener(this);
        preferential_main1_bt1.setOnClickListener(this);
        preferential_main1_bt2.setOnClickListener(this);
        preferential_main1_bt3.setOnClickListener(this);
        preferential_main1_listview.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// bt2 has no case here and falls to default, doing nothing.
		switch(v.getId())
		{				
		case R.id.preferential_main1_back:		
			// goback "0" starts MyfareActivity before closing; the screens in this document pass
			// "1", which only closes this one.
			if(goback.equals("0")) 
			{
				startActivity(new Intent(this,MyfareActivity.class));
				this.finish();
			}
			else 
				this.finish();	
			break;
		case R.id.preferential_main1_bt1:		
			Intent intent1=new Intent(this,Preferential_main.class);
			intent1.putExtra("goback", "1");
			startActivity(intent1);
			finish();
			break;			
		case R.id.preferential_main1_bt3:
			
			Intent intent3=new Intent(this,Preferential_main2.class);
			intent3.putExtra("goback", "1");
			startActivity(intent3);
			finish();
			break;			
		default: break;
		}		
	}
	/**
	 * Opens the detail screen only when a_num exceeds sal_num, the same test getView uses to show
	 * a row as available; e.g. a_num 10 and sal_num 10 leaves the tap ignored. aid and vid go to
	 * Preferential_main1_two, which loads that offer.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
		Log.e("卡優待",a_num[position]+" "+sal_num[position]);
		if(Integer.parseInt(a_num[position])>Integer.parseInt(sal_num[position]))
		{
			Intent intent=new Intent();
			intent.setClass(this,Preferential_main1_two.class);
			intent.putExtra("aid", aid[position]);
			intent.putExtra("vid", vid[position]);
			startActivity(intent);
			finish();
		}
	}

	
	@Override
	public void postComplete(final String result) {
		Log.d(TAG,"result:"+result);
		// Cleared first so a reply replaces, rather than extends, the rows of an earlier filter.
		mlist.clear();
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject subObj;
			// Pads lucky_num with spaces to six characters for lengths one to four, e.g. "42"
			// gains four spaces; five or more characters get no padding.
			preferential_main_peoplenum.setText(obj.getString("lucky_num").trim()+((obj.getString("lucky_num").trim().length()==1)?"     ":(obj.getString("lucky_num").trim().length()==2)?"    ":
				(obj.getString("lucky_num").trim().length()==3)?"   ":(obj.getString("lucky_num").trim().length()==4)?"  ":""));
			// The array is parsed from the field's text, then its elements are each parsed again
			// as objects.
			JSONArray jobjArray=new JSONArray(obj.getString("discount_list").trim());
			aid=new String[jobjArray.length()]; 
			vid=new String[jobjArray.length()];
			a_num=new String[jobjArray.length()];
			v_name=new String[jobjArray.length()];
			v_type=new String[jobjArray.length()];
			decription=new String[jobjArray.length()];
			expirations=new String[jobjArray.length()];
			expiratione=new String[jobjArray.length()];
			sal_num=new String[jobjArray.length()];
			
			// at counts kept rows and is the next free slot in every parallel array, keeping the
			// arrays aligned with mlist.
			int at=0;
			for(int i=0;i<jobjArray.length();i++)
			{
				subObj=new JSONObject(jobjArray.getString(i));
				
				// The test passes exactly when sal_yn parses to 0, because the second clause also
				// requires sal_yn to be 0; a row with any other sal_yn is skipped whatever its
				// counts.
				if(Integer.parseInt(subObj.getString("sal_yn"))==0||(Integer.parseInt(subObj.getString("a_num"))>=Integer.parseInt(subObj.getString("sal_num"))&&Integer.parseInt(subObj.getString("sal_yn"))==0))
				{
					aid[at]=subObj.getString("aid");
					vid[at]=subObj.getString("vid");
					a_num[at]=subObj.getString("a_num");
					v_name[at]=subObj.getString("v_name");
					v_type[at]=subObj.getString("v_type");
					decription[at]=subObj.getString("decription");
					expirations[at]=subObj.getString("expiration_s");
					expiratione[at]=subObj.getString("expiration_e");
					sal_num[at]=subObj.getString("sal_num");

					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("aid",subObj.getString("aid"));
					map.put("vid",subObj.getString("vid"));
					map.put("a_num",subObj.getString("a_num"));
					map.put("v_name",subObj.getString("v_name"));
					map.put("v_type", subObj.getString("v_type"));
					// Only the map's description is trimmed for display; the array copy keeps the
					// raw text.
					map.put("decription",subObj.getString("decription").trim());
					map.put("expirations", subObj.getString("expiration_s"));
					map.put("expiratione", subObj.getString("expiration_e"));
					map.put("sal_num", subObj.getString("sal_num"));
					mlist.add(map);
					at++;
				}	
			}
			if(mlist.size()==0)
			{
				// No row is drawn to close the loading dialog.
				ShowDialog.closeProgressDialog();
			}
			
		} catch (JSONException e1) {
			ShowDialog.closeProgressDialog();
			e1.printStackTrace();
		}
		// Keys and view ids are matched by position inside Listadapter.getView, so the order of
		// both arrays must stay as written.
		final Listadapter listdemoadapter=new Listadapter(Preferential_main1.this,mlist,
                R.layout.preferential_main1_listcontent,new String[]{"aid","vid","a_num","v_name","v_type","decription","expirations","expiratione","sal_num"}, 
                 new int[]{R.id.preferential_main1_txt01,R.id.preferential_main1_txt02,R.id.preferential_main1_txt03,R.id.preferential_main1_img01,R.id.preferential_main1_img02,R.id.nomore
                		 ,R.id.layouttotal});

        // Reached after a parse error too, so the list then shows whatever rows were added before
        // the failure.
        preferential_main1_listview.setAdapter(null);
        preferential_main1_listview.setAdapter(listdemoadapter);		
	}

	/**
	 * Posts the list query; the reply comes back through postComplete because this activity is set
	 * as the callback. The customer id is sent as both vid and uid.
	 */
	private  void GetUrlValue(String vpar,String vtypes) {
		Callhttpback callhttpback = new Callhttpback("discount/list.php");
		callhttpback.htmlcallback=this;
		callhttpback.add("f","get");
    	callhttpback.add("vid",uname);
    	callhttpback.add("uid",uname);
    	callhttpback.add("type", "0");
    	callhttpback.add("v_type", vtypes);
    	callhttpback.add("area", vpar);
    	callhttpback.execute(new String[]{""});						
	}


	/**
	 * Binds mlist rows to the row layout: keyString indices 0 to 8 select map values and
	 * valueViewID indices 0 to 6 select the row's views, with redline2 looked up by its own id.
	 */
	class Listadapter extends BaseAdapter{
		private Context mcontext;
		private ArrayList<HashMap<String, Object>> mapplist;
		private LayoutInflater mInflater;
		private String[] keyString;
		private int[] valueViewID;
		private ItemView itemview;
		ImageLoader imageLoader;
		
		public Listadapter(Context context, ArrayList<HashMap<String, Object>> appList,int layoutid, String[] from,int[] to) {
			super();
			mapplist=appList;
			mcontext=context;
			mInflater=(LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			keyString= new String[from.length];
			valueViewID= new int[to.length];

			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
			imageLoader = new ImageLoader(context);
		}
		
		@Override
		public int getCount() {
			return mapplist.size();
		}

		@Override
		public Object getItem(int i) {			
			return mapplist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View paramView, ViewGroup paramViewGroup) {
			// A recycled row carries its ItemView in the tag, so findViewById runs only when a row
			// is first inflated.
			if(paramView!=null)
			{
				itemview=(ItemView) paramView.getTag();
			}
			else 
			{
				paramView=mInflater.inflate(R.layout.preferential_main1_listcontent, null);
				itemview=new ItemView();
				itemview.content_title=(TextView) paramView.findViewById(valueViewID[0]);
				itemview.content_content=(TextView) paramView.findViewById(valueViewID[1]);
				itemview.content_date=(TextView) paramView.findViewById(valueViewID[2]);
				itemview.content_img_title=(ImageView) paramView.findViewById(valueViewID[3]);
				itemview.content_img_type=(ImageView) paramView.findViewById(valueViewID[4]);
				itemview.redline2=(TextView) paramView.findViewById(R.id.redline2);
				itemview.nomore=(ImageView) paramView.findViewById(valueViewID[5]);
				itemview.layouttotal=(LinearLayout) paramView.findViewById(valueViewID[6]);
				paramView.setTag(itemview);
			}
			HashMap<String,Object> map = mapplist.get(position);

			if(map!=null)
			{
				String aid=(String) map.get(keyString[0]);
				String vid=(String) map.get(keyString[1]);
				String a_num=(String) map.get(keyString[2]);
				String v_name=(String) map.get(keyString[3]);
				String v_type=(String) map.get(keyString[4]);
				String decription=(String) map.get(keyString[5]);
				String expirations=(String) map.get(keyString[6]);
				String expiratione=(String) map.get(keyString[7]);
				String sal_num=(String) map.get(keyString[8]);
				
				// Keeps only the date part before the first space and swaps dashes for dots, so
				// "YYYY-MM-DD hh:mm" to "YYYY-MM-DD hh:mm" renders as "YYYY.MM.DD~YYYY.MM.DD有效".
				String s[]=expirations.split(" ");
				s[0]=s[0].replaceAll("-", ".");
				String s1[]=expiratione.split(" ");
				s1[0]=s1[0].replaceAll("-", ".");
				String date=s[0]+"~"+s1[0].concat("有效");
				itemview.content_title.setText(v_name);
				itemview.content_content.setText(decription);
				itemview.content_date.setText(date);
				itemview.redline2.setBackgroundColor(Color.rgb(206,83,85));
				// Asks ImageCut.php for a 400 by 300 thumbnail of the offer's first picture, whose
				// path is built from the firm id and the offer id.
				String Url = MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm/"+vid+"/discount/"+aid+"_1.jpg&h=300&w=400&zc=4";
				Log.d("flag",Url+"--"+itemview.content_img_title);
				imageLoader.DisplayImage(Url, itemview.content_img_title);
				
				// Types 1 to 7 each pick an icon; other values set none.
				if(v_type.equals("1"))
					itemview.content_img_type.setImageResource(R.drawable.eat);
				else if(v_type.equals("2"))
					itemview.content_img_type.setImageResource(R.drawable.preferential_img04);
				else if(v_type.equals("3"))
					itemview.content_img_type.setImageResource(R.drawable.preferential_img01);
				else if(v_type.equals("4"))
					itemview.content_img_type.setImageResource(R.drawable.preferential_img05);
				else if(v_type.equals("5"))
					itemview.content_img_type.setImageResource(R.drawable.preferential_img02);
				else if(v_type.equals("6"))
					itemview.content_img_type.setImageResource(R.drawable.preferential_img07);
				else if(v_type.equals("7"))
					itemview.content_img_type.setImageResource(R.drawable.preferential_img08);

				Log.d("a_num : sal_num",a_num+" : "+sal_num);
				// Rows with stock left show at full opacity with nomore hidden; the rest show
				// nomore at half opacity, matching the tap rule in onItemClick.
				if(Integer.parseInt(a_num)>Integer.parseInt(sal_num))
				{
					itemview.nomore.setVisibility(View.INVISIBLE);
					itemview.layouttotal.setAlpha(1f);
				}else 
				{
					itemview.nomore.setVisibility(View.VISIBLE);
					itemview.layouttotal.setAlpha(0.5f);
				}
			}	
			
			// Closes the loading dialog once any row is drawn; an empty reply closes it in
			// postComplete instead.
			ShowDialog.closeProgressDialog();
			
			return paramView;
		}
		/**
		 * Holds one row's views so recycled rows skip lookups; stored as the row view's tag.
		 */
		private class ItemView{   //自定義控件集合  
		
			TextView content_title;
			TextView content_content;	
			ImageView content_img_title;
			ImageView content_img_type;
			ImageView content_img_up;
			TextView content_date;
			TextView redline2;
			ImageView nomore;
			LinearLayout layouttotal;
		}
	}
}
