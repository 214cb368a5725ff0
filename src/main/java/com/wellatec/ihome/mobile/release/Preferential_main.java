/*
 * Shows a server-fetched list of discount activities that the user can filter by category and
 * area, and opens a detail screen for eligible rows. setupComponentView reads the customer id,
 * shows a progress dialog and calls GetUrlValue. GetUrlValue posts the filters to
 * "discount/list.php" with this activity as the callback, so the reply arrives in postComplete.
 * postComplete parses the JSON into mlist and the parallel arrays, then attaches a new
 * ListAdapter, whose getView draws each row and closes the dialog. Either spinner changing a
 * filter runs the same request-and-rebuild cycle again.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import tool.FnToolConfig;

public class Preferential_main extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Htmlcallback {

	private String TAG="Preferential_main";
	private String uname = "";
	private String vtype="";									//分類ID
	private String varea="";									//區域ID
	private ImageView preferential_main_back;
	private ImageButton preferential_main_bt1,preferential_main_bt2,preferential_main_bt3;
	private TextView preferential_main_peoplenum;
	private ListView preferential_main_listview;
	/**
	 * These parallel arrays are refilled in postComplete using the same counter as the rows added
	 * to mlist, so a list position indexes both; onItemClick relies on this to read aid and vid.
	 */
	private String[] vid;										//店家編號
	private String[] aid;										//優惠活動ID
	private String[] v_type;									//活動分類
	private String[] a_num;										//參與會員數
	private String[] v_name;									//分店名稱
	private String[] sal_num;									//活動抽獎人數
	private String[] sal_yn;									//是否可以抽獎	
	/**
	 * Rows backing the adapter; each reply clears and refills it before a new adapter is built
	 * over it.
	 */
	private ArrayList<HashMap<String,Object>> mlist;
	private Spinner preferential_main_sp1,preferential_main_sp2;
	/**
	 * Area labels from resources, indexed by area spinner position; the label text itself is sent
	 * as the area filter.
	 */
	private String[] vareas;
	/**
	 * "0" makes the back button relaunch MyfareActivity; any other value just finishes this
	 * screen.
	 */
	private String goback="";									//回首頁時判斷哪個頁面進來
	private ArrayList<String> asSaveexist = new ArrayList<String>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.preferential_main);
        setupComponentView();
    }
	
    private void setupComponentView(){
    	
    	// The customer id is sent as both vid and uid in every request from GetUrlValue.
    	uname = FnToolConfig.FnReadConfig(this, "MYFARE_MOBILE", "custid");
    	Log.d("查看", uname);
    	
    	vareas=getResources().getStringArray(R.array.preferential_areaarray);
    	
    	mlist = new ArrayList<HashMap<String, Object>>();
    	
    	ShowDialog.showProgressDialog(Preferential_main.this, "系統提示", "Loading...");		//show loadingbar
    	
    	GetUrlValue(varea,vtype);
		
    	Bundle bundle = this.getIntent().getExtras();
    	// Read from the launching intent; the tab buttons in this class pass "1" to their target
    	// screens.
    	goback=bundle.getString("goback").toString();										//回首頁時判斷哪個頁面進來
		
		preferential_main_back=(ImageView)this.findViewById(R.id.preferential_main_back);
		preferential_main_bt1=(ImageButton)this.findViewById(R.id.preferential_main_bt1);
		preferential_main_bt2=(ImageButton)this.findViewById(R.id.preferential_main_bt2);
		preferential_main_bt3=(ImageButton)this.findViewById(R.id.preferential_main_bt3);
		preferential_main_peoplenum=(TextView)this.findViewById(R.id.preferential_main_peoplenum);
		preferential_main_listview=(ListView)this.findViewById(R.id.preferential_main_listview);
		preferential_main_sp1=(Spinner)this.findViewById(R.id.preferential_main_sp1);
		preferential_main_sp2=(Spinner)this.findViewById(R.id.preferential_main_sp2);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.preferential_typearray,
				R.layout.spinner_layout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preferential_main_sp1.setAdapter(adapter);
		preferential_main_sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// Android also reports the spinner's initial selection, so each spinner can trigger a
			// request at startup besides the one in setupComponentView. Position 0 means no
			// category filter; otherwise the position number is the category id, e.g. position 3
			// sends v_type "3".
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
					if(position==0)
					{
						vtype="";
					}
					else
					{
						vtype=String.valueOf(position);
					}
					GetUrlValue(varea,vtype);
					
					// The adapter already attached keeps its old list until the reply builds a new
					// adapter over this one.
					mlist = new ArrayList<HashMap<String, Object>>();									//重新載入
					mlist.clear();
			}
			public void onNothingSelected(AdapterView<?> parent) {
		
			}});
		
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, R.array.preferential_areaarray,
				R.layout.spinner_layout);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preferential_main_sp2.setAdapter(adapter1);
		preferential_main_sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
					// Unlike the category spinner, a nonzero position sends the area label from
					// vareas rather than the index.
					if(position==0)
					{
						varea="";
					}
					else
					{
						varea=vareas[position];
					}
					GetUrlValue(varea,vtype);
					
					mlist = new ArrayList<HashMap<String, Object>>();									//重新載入
					mlist.clear();
			}
			public void onNothingSelected(AdapterView<?> parent) {
		
			}});
		
		preferential_main_back.setOnClickListener(this);
		preferential_main_bt1.setOnClickListener(this);
		preferential_main_bt2.setOnClickListener(this);
		preferential_main_bt3.setOnClickListener(this);
		preferential_main_listview.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		Intent i;
		switch (v.getId()) 
		{
			case R.id.preferential_main_back:
				// With "0" a fresh MyfareActivity is started before this one finishes; otherwise
				// finishing returns to whatever screen is beneath on the back stack.
				if(goback.equals("0"))
				{
					i = new Intent(Preferential_main.this, MyfareActivity.class);
					startActivity(i);
					finish();
				}
				else
				{
					finish();
				}
				break;
			case R.id.preferential_main_bt2:
				// Switching to a sibling screen passes goback "1" and finishes this one, so it is
				// not kept on the back stack.
				i = new Intent(Preferential_main.this, Preferential_main1.class);
				i.putExtra("goback", "1");
				startActivity(i);
				finish();
				break;
			case R.id.preferential_main_bt3:
				i = new Intent(Preferential_main.this, Preferential_main2.class);
				i.putExtra("goback", "1");
				startActivity(i);
				finish();
				break;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		HashMap<String,Object> item = (HashMap<String,Object>)parent.getItemAtPosition(position);
		// Opens the detail only when a_num exceeds sal_num, e.g. 12 against 10 opens it while 10
		// against 10 does nothing; this matches rows whose up arrow getView hides.
		if(Integer.parseInt(item.get("a_num").toString())>Integer.parseInt(item.get("sal_num").toString()))
		{
			Intent i=new Intent();
			i.setClass(Preferential_main.this, Preferential_main_two.class);
			i.putExtra("aid", aid[position]);
			i.putExtra("vid", vid[position]);
			startActivity(i);
			finish();
		}
	}

	public void postComplete(String result) {
		Log.d("Preferential_main", "result:" + result);
		
		try {
			JSONObject jsonObj = new JSONObject(result);

			mlist.clear();
			// Pads lucky_num with spaces to six characters for lengths 1 to 4, e.g. "37" gets four
			// spaces; five or more digits get no padding.
			preferential_main_peoplenum.setText(jsonObj.getString("lucky_num").trim().concat(
					(jsonObj.getString("lucky_num").trim().length()==1?"     ":(jsonObj.getString("lucky_num").trim().length()==2?"    "
						:(jsonObj.getString("lucky_num").trim().length()==3?"   ":(jsonObj.getString("lucky_num").trim().length()==4?"  ":""))))));
			
			JSONArray firm_list = new JSONArray(jsonObj.getString("discount_list").trim());
		
		
			// Sized to the full reply, but only the first a slots are filled, so entries past the
			// kept rows stay null.
			aid=new String[firm_list.length()];
			vid=new String[firm_list.length()];
			a_num=new String[firm_list.length()];
			v_name=new String[firm_list.length()];
			sal_num=new String[firm_list.length()];
			v_type=new String[firm_list.length()];
			sal_yn=new String[firm_list.length()];
		
			int a=0;
			for(int i=0;i<firm_list.length();i++)
			{
				JSONObject firm_result = new JSONObject(firm_list.getString(i));
			
				// Because the second clause also requires sal_yn 0, only rows whose sal_yn parses
				// to 0 are kept. A non-numeric count throws NumberFormatException, which the
				// JSONException handler does not catch.
				if(Integer.parseInt(firm_result.getString("sal_yn"))==0
					||((Integer.parseInt(firm_result.getString("a_num"))>=Integer.parseInt(firm_result.getString("sal_num"))&&Integer.parseInt(firm_result.getString("sal_yn"))==0)))
				{
					aid[a]=firm_result.getString("aid");
					vid[a]=firm_result.getString("vid");
					a_num[a]=firm_result.getString("a_num");
					v_name[a]=firm_result.getString("v_name");
					sal_num[a]=firm_result.getString("sal_num");
					v_type[a]=firm_result.getString("v_type");
					sal_yn[a]=firm_result.getString("sal_yn");
					
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("aid",firm_result.getString("aid"));
					item.put("vid",firm_result.getString("vid"));
					item.put("a_num",firm_result.getString("a_num"));
					item.put("v_name",firm_result.getString("v_name"));
					item.put("sal_num",firm_result.getString("sal_num"));
					item.put("v_type",firm_result.getString("v_type"));
					item.put("sal_yn",firm_result.getString("sal_yn"));
					mlist.add(item);
					
					a+=1;
				}
			}
			
			// With no rows getView never runs, so the dialog must be closed here.
			if(mlist.size()==0)
			{
				ShowDialog.closeProgressDialog();
			}
			
			// The key and id arrays are positional: getView reads keyString[0..6] and
			// valueViewID[0..7] by index, so their order must not change.
			ListAdapter adapter = new ListAdapter(this, mlist,
					R.layout.perferential_main_listcontent,
					new String[] {"aid", "vid", "a_num","v_name","sal_num","v_type","sal_yn"}, 				//aid=活動編號 vid=店家編號 a_num=別人按表示人數 
					new int[] { R.id.preferential_main_img01, 												//v_name 店名  sal_num 活動送的人數 v_type 活動的種類
								R.id.preferential_main_img02,												//sal_yn 是否還有抽獎以及預抽品項
								R.id.preferential_main_img03,
								R.id.preferential_main_img04,
								R.id.preferential_main_txt01,
								R.id.preferential_main_txt03,
								R.id.radline,
								R.id.totalLinear });
			
			preferential_main_listview.setAdapter(null);
			preferential_main_listview.setAdapter(adapter);
			adapter.notifyDataSetChanged(); 
			
		}catch (JSONException e) {
			// A parse failure after mlist.clear() leaves an empty list; an earlier one keeps the
			// previous rows on screen.
			ShowDialog.closeProgressDialog();
			ListAdapter adapter = new ListAdapter(this, mlist,
					R.layout.perferential_main_listcontent,
					new String[] {"aid", "vid", "a_num","v_name","sal_num","v_type","sal_yn"}, 				//aid=活動編號 vid=店家編號 a_num=別人按表示人數 
					new int[] { R.id.preferential_main_img01, 												//v_name 店名  sal_num 活動送的人數 v_type 活動的種類
								R.id.preferential_main_img02,												//sal_yn 是否還有抽獎以及預抽品項
								R.id.preferential_main_img03,
								R.id.preferential_main_img04,
								R.id.preferential_main_txt01,
								R.id.preferential_main_txt03,
								R.id.radline,
								R.id.RelativeLayout1 });
			
			preferential_main_listview.setAdapter(null);
			preferential_main_listview.setAdapter(adapter);
			e.printStackTrace();
		}		
	}
	
	// 為了加快速度重新利用view
  	class ItemView {   
	    ImageView content_img_title;   
	    TextView  content_title;
	    TextView  content_anum;
	    ImageView content_img_type;
	    ImageView content_img_up;
	    ImageView content_img_check;
	    TextView radline;
	    LinearLayout linear_1;
  	}
  	 
  	 
    /**
     * Reads rows by position from the list passed in, which is the same ArrayList object as mlist,
     * not a copy.
     */
    class ListAdapter extends BaseAdapter {
	   
    private Context           mcontext;   
    private LayoutInflater    mInflater;  
    ArrayList<HashMap<String, Object>> mapplist=new ArrayList<HashMap<String,Object>>();   
    /**
     * A single holder field shared by all getView calls; it is reassigned for the row being drawn
     * each time.
     */
    ItemView                  itemview;   
    private String[]          keyString;   
	private int[]             valueViewID;
	
	ImageLoader imageLoader; 
	
	public ListAdapter(Context context, ArrayList<HashMap<String, Object>> list,
					   		int resource, String[] from, int[] to) {
		mapplist = list;   
		mcontext = context;  
		mInflater = (LayoutInflater)mcontext.getSystemService(    
				                    Context.LAYOUT_INFLATER_SERVICE);   
		// Copying the key and id arrays means later changes to the caller's arrays do not affect
		// this adapter.
		keyString = new String[from.length];   
		valueViewID = new int[to.length];   
		System.arraycopy(from, 0, keyString, 0, from.length);   
		System.arraycopy(to, 0, valueViewID, 0, to.length); 
		
		//宣告圖片
		imageLoader = new ImageLoader(context);
    }
	
  
    public int getCount() { 
    	return mapplist.size(); 
    	} 
     public Object getItem(int position) { 
    	 return mapplist.get(position); 
     }
     public long getItemId(int position) { 
    	 return position; 
     }
     public View getView(int position, View convertView, ViewGroup parent) {   
            if(convertView == null){   
               convertView = mInflater.inflate(    
                   R.layout.perferential_main_listcontent, null);   
               itemview = new ItemView();   
               // Id order: 0 shop image, 1 type icon, 2 up arrow, 3 draw status, 4 name, 5 count,
               // 6 colour line, 7 container.
               itemview.content_img_title = (ImageView)convertView.findViewById(valueViewID[0]);
               itemview.content_img_type = (ImageView)convertView.findViewById(valueViewID[1]); 
               itemview.content_img_up = (ImageView)convertView.findViewById(valueViewID[2]);
               itemview.content_img_check= (ImageView)convertView.findViewById(valueViewID[3]);
               itemview.content_title= (TextView)convertView.findViewById(valueViewID[4]);
               itemview.content_anum= (TextView)convertView.findViewById(valueViewID[5]);
               itemview.radline= (TextView)convertView.findViewById(valueViewID[6]);
               itemview.linear_1= (LinearLayout)convertView.findViewById(valueViewID[7]);
               convertView.setTag(itemview);   
            }   
            else{   
              itemview= (ItemView)convertView.getTag();   
            }   
             
           	HashMap<String,Object> appitem = mapplist.get(position); 
           	if(appitem!=null)
           	{
           		// Values are looked up through keyString, so the keys must hold String values or
           		// the casts fail.
           		String t_aid = (String)appitem.get(keyString[0]);						//活動編號
           		String t_bid = (String)appitem.get(keyString[1]);                    	//分店編號															
           		String t_anum = (String)appitem.get(keyString[2]);                      //愛睞的人數
           		String t_name = (String)appitem.get(keyString[3]); 						//分店名稱 
           		String t_snum = (String)appitem.get(keyString[4]);						//限定幸運人數
           		String t_type = (String)appitem.get(keyString[5]); 						//活動分類
           		String t_sal_yn = (String)appitem.get(keyString[6]); 					//活動結束與否
         
           		itemview.content_anum.setText(t_anum);
           		itemview.content_title.setText(t_name);
           		
           		// The thumbnail URL uses the branch id twice, as folder and file name, and asks
           		// the server for a 400 by 300 crop.
           		String tempurl =MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm/"+t_bid+"/"+t_bid+"&h=300&w=400&zc=4";
           		Log.d("flag", tempurl);
           		imageLoader.DisplayImage(tempurl, itemview.content_img_title); 
           		
           		//顏色設定
           		itemview.radline.setBackgroundColor(Color.rgb(206, 83, 85));
           		
           		//若是大於限定幸運人數則隱藏向上的箭頭
           		if(Integer.parseInt(t_anum)>Integer.parseInt(t_snum))
           		{
           			// Hidden once interest passes the lucky limit, e.g. 12 against 10; at 10
           			// against 10 it shows.
           			itemview.content_img_up.setVisibility(View.INVISIBLE);
           		}
           		else
           		{
           			itemview.content_img_up.setVisibility(View.VISIBLE);
           		}
           		
           		//活動種類類型
           		if(t_type.equals("1"))
           		{
           			// Types "1" to "7" each pick an icon; any other value sets nothing, so a
           			// recycled row keeps the previous row's icon.
           			itemview.content_img_type.setImageResource(R.drawable.eat);
           		}
           		else if(t_type.equals("2"))
           		{
           			itemview.content_img_type.setImageResource(R.drawable.preferential_img04);
           		}
           		else if(t_type.equals("3"))
           		{
           			itemview.content_img_type.setImageResource(R.drawable.preferential_img01);
           		}
           		else if(t_type.equals("4"))
           		{
           			itemview.content_img_type.setImageResource(R.drawable.preferential_img05);
           		}
           		else if(t_type.equals("5"))
           		{
           			itemview.content_img_type.setImageResource(R.drawable.preferential_img02);
           		}
           		else if(t_type.equals("6"))
           		{
           			itemview.content_img_type.setImageResource(R.drawable.preferential_img07);
           		}
           		else if(t_type.equals("7"))
           		{
           			itemview.content_img_type.setImageResource(R.drawable.preferential_img08);
           		}
           		
           		//是否還有抽獎包含預抽
           		if(t_sal_yn.equals("1"))
           		{
           			// Only "1" shows this icon; rows kept by postComplete carry sal_yn 0, so they
           			// get the other one.
           			itemview.content_img_check.setImageResource(R.drawable.storage_30);//對
           		}
           		else 
           		{
           			itemview.content_img_check.setImageResource(R.drawable.preferential_img11);//錯
           		}
           	}
            
           	// Runs for every row drawn, so the first row rendered dismisses the loading dialog.
           	ShowDialog.closeProgressDialog();//當Listview 都好時要關閉介面
      
           return convertView;   
     }   
} 
	
    /**
     * Builds a new request on each call and registers this activity as its callback. Requests can
     * overlap when filters change quickly, and whichever reply reaches postComplete last decides
     * the list shown.
     */
    private void GetUrlValue(String pa_area,String pv_type)
    {
    	Log.e("look", "查看 : " + pv_type);
    	
    	//連到Server上將參數傳過去
    	Callhttpback callhttpback = new Callhttpback("discount/list.php");
    	callhttpback.htmlcallback = this;
    	callhttpback.add("f", "get");
    	callhttpback.add("vid", uname);
    	callhttpback.add("uid", uname);
    	callhttpback.add("type", "1");
    	// An empty string means no category filter, set by spinner position 0.
    	callhttpback.add("v_type", pv_type);			//分類id
    	callhttpback.add("area", pa_area);				//區域id
    	callhttpback.execute("");		
    }	
}
