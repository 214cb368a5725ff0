/*
 * Lists discount entries for the signed-in customer. A status spinner and an area spinner filter
 * the list, and two image buttons switch between two kinds, rorc "1" for promotions and "0" for
 * hot plans. Every change calls GetUrlValue, which posts the current filters to discount/list.php.
 * The reply reaches postComplete, which refills parallel arrays and mlist and attaches a new
 * ListAdapter. Row taps use those arrays by position to open a detail screen, and the adapter
 * reads rorc and the status spinner while it draws. The loading dialog opened in setup is closed
 * by an empty reply, a JSON error, or any drawn row.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatec.myfare.mobile.parse.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferential_main2 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,Htmlcallback{
    
    
    private ImageView preferential_main2_back;//返回    
    private ImageButton preferential_main2_ibt1,preferential_main2_ibt2,preferential_main2_ibt3,preferential_main2_ibt4,preferential_main2_ibt5;
    private ListView preferential_main2_listview;
    private final String TAG = "Preferential_main2";
    private String uname = "";//用戶id
    /**
     * rorc is read as "1" for promotions and "0" for hot plans by onItemClick and the adapter;
     * vtype and vstatus are only ever assigned together, so they always hold the same value.
     */
    private String vtype = "", varea = "", rorc = "1", vstatus = "";//vtype:狀態、varea:地區、rorc:區分活動或廣告、vstatus:狀態
    /**
     * Parallel arrays, reallocated on each reply: index i in every one of them, and in mlist,
     * describes the same entry, so a list position indexes all of them.
     */
    private String aid[],vid[],v_name[],decription[],expirations[],expiratione[],price[],rule[],status[];//儲存店家資訊
    private String vareas[];//儲存地區資訊
    private Spinner preferential_main2_sp1,preferential_main2_sp2;//狀態、區域資料的下拉選單
    /**
     * Coordinates per entry, filled in the same loop as aid and read by dosomething.
     */
    private String _lat[],_lng[];
    /**
     * One map per entry, keyed as in postComplete; replaced on each spinner change and cleared at
     * the start of each reply.
     */
    ArrayList<HashMap<String,Object>>  mlist;//活動. 廣告
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferential_main2);
        setupComponentView();
    }
    /**
     * The customer id is read before the first request because GetUrlValue sends uname as uid; the
     * fetch starts before the views are looked up.
     */
    private void setupComponentView(){
        SharedPreferences setting = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        // With no stored id, an empty string is sent as uid.
        uname = setting.getString("custid", "");
        
        //取得地區string.xml的陣列資料
        vareas=getResources().getStringArray(R.array.preferential_areaarray);
        // Must exist before the first reply, since postComplete clears it.
        mlist = new ArrayList<HashMap<String,Object>>();
        //展示loading畫面
        ShowDialog.showProgressDialog(Preferential_main2.this, "系統提示", "Loading...");
        //取得資料
        GetUrlValue(rorc,varea,vstatus);
        
        preferential_main2_back = (ImageView)findViewById(R.id.preferential_main2_back);
        preferential_main2_ibt1 = (ImageButton)findViewById(R.id.preferential_main2_ibt1);
        preferential_main2_ibt2 = (ImageButton)findViewById(R.id.preferential_main2_ibt2);
        preferential_main2_ibt3 = (ImageButton)findViewById(R.id.preferential_main2_ibt3);
        preferential_main2_ibt4 = (ImageButton)findViewById(R.id.preferential_main2_ibt4);
        preferential_main2_ibt5 = (ImageButton)findViewById(R.id.preferential_main2_ibt5);
        preferential_main2_listview = (ListView)findViewById(R.id.preferential_main2_listview);
        //狀態下拉選單
        preferential_main2_sp1 = (Spinner)findViewById(R.id.preferential_main2_sp1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.preferential_usrarray, R.layout.spinner_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferential_main2_sp1.setAdapter(adapter);    
        preferential_main2_sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                mlist = new ArrayList<HashMap<String,Object>>();
                if(arg2==0){
                    // Either branch maps spinner position p to status p+1, so the first entry
                    // sends "1" and the third sends "3".
                    vtype = vstatus = String.valueOf(arg2+1);   
                }else{
                    vtype = vstatus = String.valueOf(arg2+1);
                }
                // Keeps the current kind and area and only changes the status filter.
                GetUrlValue(rorc,varea,vstatus);
                
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }          
        });
        //地域下拉選單
        preferential_main2_sp2 = (Spinner)findViewById(R.id.preferential_main2_sp2);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.preferential_areaarray, R.layout.spinner_layout);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preferential_main2_sp2.setAdapter(adapter2); 
        preferential_main2_sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mlist = new ArrayList<HashMap<String,Object>>();
                // Position 0 clears the area filter to an empty string. Any other position sends
                // the text at that index of preferential_areaarray, the same array that fills this
                // spinner, so the label and the value line up.
                if(arg2==0){
                    varea ="";
                }else{
                    varea = vareas[arg2];
                }
                
                GetUrlValue(rorc,varea,vstatus);
            }   
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        preferential_main2_back.setOnClickListener(this);
        preferential_main2_ibt1.setOnClickListener(this);
        preferential_main2_ibt2.setOnClickListener(this);
        preferential_main2_ibt3.setOnClickListener(this);
        preferential_main2_ibt4.setOnClickListener(this);
        preferential_main2_ibt5.setOnClickListener(this);
        preferential_main2_listview.setOnItemClickListener(this);
    }
    
    /**
     * Back only closes this screen; ibt1 and ibt2 open another screen with goback "1" and close
     * this one; ibt4 and ibt5 switch the kind and refetch; ibt3 has no case and does nothing.
     */
    public void onClick(View v) {
        switch(v.getId()){
          case R.id.preferential_main2_back:{//   首頁
            finish();
            break;
        }
            case R.id.preferential_main2_ibt1:{
                Intent intent = new Intent(Preferential_main2.this,Preferential_main.class);
                intent.putExtra("goback", "1");
                startActivity(intent);
                finish();
                break;
            }
            case R.id.preferential_main2_ibt2:{
                Intent intent = new Intent(Preferential_main2.this,Preferential_main1.class);
                intent.putExtra("goback", "1");
                startActivity(intent);
                finish();
                break;
            }
            // ibt4 selects kind "1" and ibt5 selects kind "0". Each swaps both button images to
            // mark the active one, then refetches with the current area and status.
            case R.id.preferential_main2_ibt4:{
                preferential_main2_ibt4.setImageResource(R.drawable.preferential_img29);
                preferential_main2_ibt5.setImageResource(R.drawable.preferential_img30);
                rorc="1";
                GetUrlValue(rorc,varea,vtype);
                break;
            }
            case R.id.preferential_main2_ibt5:{
                preferential_main2_ibt4.setImageResource(R.drawable.preferential_img31);
                preferential_main2_ibt5.setImageResource(R.drawable.preferential_img28);
                rorc="0";
                GetUrlValue(rorc,varea,vtype);
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(rorc.equals("0")){       //熱門方案 
            // For hot plans, only status 1 opens Preferential_main2_two; any other status does
            // nothing.
            if(Integer.parseInt(vtype)==1){   
                Intent intent = new Intent();
                intent.setClass(Preferential_main2.this, Preferential_main2_two.class);
                intent.putExtra("aid", aid[position]);
                intent.putExtra("vid", vid[position]);      
                // Same thumbnail URL the adapter builds for kind "0", so the detail screen shows
                // the picture from the row.
                intent.putExtra("image", MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm/"+vid[position]+"/discount/"+aid[position]+"_1.jpg&h=300&w=400&zc=4");              
                startActivity(intent);
                finish();
                }
        }else if(rorc.equals("1")){ //促銷活動
            Intent intent = new Intent();
            intent.setClass(Preferential_main2.this, Preferential_main_two.class);
            intent.putExtra("aid", aid[position]);
            intent.putExtra("vid", vid[position]);
            // comfrom "2" is passed only on this promotion path.
            intent.putExtra("comfrom", "2");
            startActivity(intent);
            finish();
        }        
    }   
    /**
     * Rebuilds all entry state from one reply and always attaches a fresh adapter afterwards, even
     * after a failure.
     */
    public void postComplete(String result) {
        Log.d(TAG,"result:"+result);
        // Clearing first means an empty or unreadable reply shows an empty list instead of stale
        // rows.
        mlist.clear();
        try {
            JSONObject jobj = new JSONObject(result);
            // An empty object means no entries, so no row will be drawn to close the dialog; it is
            // closed here.
            if(jobj.length()==0){//無資料
                //關閉loading畫面
                 ShowDialog.closeProgressDialog();
            }else{
                // discount_list is read as a string and parsed as an array, and each element is
                // parsed again as an object from its string.
                JSONArray jarrDiscount = new JSONArray(jobj.getString("discount_list"));        
                // Sized to the reply, so every array has exactly one slot per element.
                aid =new  String[jarrDiscount.length()];
                vid =new  String[jarrDiscount.length()];
                v_name =new  String[jarrDiscount.length()];
                decription =new  String[jarrDiscount.length()];
                expirations =new  String[jarrDiscount.length()];
                expiratione =new  String[jarrDiscount.length()];
                price =new  String[jarrDiscount.length()];
                rule =new  String[jarrDiscount.length()];
                status =new  String[jarrDiscount.length()];
                _lat=new  String[jarrDiscount.length()];
                _lng=new  String[jarrDiscount.length()];
                
                for(int i = 0 ; i < jarrDiscount.length() ; i++){
                    JSONObject obj = new JSONObject(jarrDiscount.getString(i));
                    // A missing key throws JSONException and ends the loop; entries already added
                    // to mlist stay and are still shown.
                    aid[i]=obj.getString("aid");
                    vid[i]=obj.getString("vid");
                    v_name[i]=obj.getString("v_name");
                    decription[i]=obj.getString("decription");
                    expirations[i]=obj.getString("expiration_s");
                    expiratione[i]=obj.getString("expiration_e");
                    price[i]=obj.getString("price");
                    rule[i]=obj.getString("rule");
                    status[i]=obj.getString("status");
                    _lat[i]=obj.getString("lat");
                    _lng[i]=obj.getString("lng");
                    
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        map.put("aid", obj.getString("aid"));
                        map.put("vid", obj.getString("vid"));
                        map.put("v_name", obj.getString("v_name"));
                        map.put("decription", obj.getString("decription"));
                        // expiration_s and expiration_e are stored as expirations and expiratione
                        // to match the key order passed to the adapter.
                        map.put("expirations", obj.getString("expiration_s"));
                        map.put("expiratione", obj.getString("expiration_e"));
                        map.put("price", obj.getString("price"));
                        map.put("rule", obj.getString("rule"));
                        map.put("status", obj.getString("status")); //目前的狀態
                        mlist.add(map);
                }
            }          
        } catch (JSONException e) {
            e.printStackTrace();            
            ShowDialog.closeProgressDialog();
        }        
        // getView reads the nine keys as keyString[0..8] and the seven view ids as
        // valueViewID[0..6] strictly by position, so both arrays must keep this order.
        ListAdapter lAdapter = new ListAdapter(
                this,
                mlist,
                R.layout.preferential_main2_listcontent,
                new String[]{
                "aid","vid","v_name","decription","expirations","expiratione","price","rule","status"
                    },
                new int[]{
                R.id.leftimage,R.id.restaurantname,R.id.consumption,R.id.free,
                R.id.EffectiveDate,R.id.imageView2,R.id.emptycolorline}
                );
        preferential_main2_listview.setAdapter(null);
        preferential_main2_listview.setAdapter(lAdapter);
    }
    /**
     * Sends ty as type, vt as status and ar as area, with a fixed f of get_storage and uid from
     * uname. This activity is set as htmlcallback so the reply goes to postComplete.
     */
    private void GetUrlValue(String ty,String ar,String vt){
        Callhttpback httpexe = new Callhttpback("discount/list.php"); 
        httpexe.htmlcallback = this;
        httpexe .add("f","get_storage");
        httpexe .add("uid",uname);
        httpexe .add("type",ty);
        httpexe .add("status",vt);
        httpexe .add("area",ar);
        httpexe.execute(new String[]{""});
    }
    //button的設定
    public void dosomething(int position){
        Log.d(TAG,""+position);
        Intent intent = new Intent(Preferential_main2.this,store_menu1_two.class);
        intent.putExtra("lat", _lat[position]);
        intent.putExtra("lng", _lng[position]);
        intent.putExtra("goback", "3");
        intent.putExtra("vid", vid[position]);
        startActivityForResult(intent, 0);
    }
    
    /**
     * Binds one list row per map in mapplist and looks up row values by the key and id arrays
     * given to the constructor.
     */
    class ListAdapter extends BaseAdapter{
        private Context mcontext;
        private int[] valueViewID;// widget ID
        private String[] keyString; //widget name
        private ArrayList<HashMap<String,Object>>  mapplist;//param1 applist        
        private LayoutInflater mInflater;//inflate view     
        /**
         * Holds the view holder of the row being bound; every getView call reassigns it.
         */
        private ItemView itemview;
        ImageLoader imageLoader;
        //constructor
        public ListAdapter(Context context,ArrayList<HashMap<String,Object>> applist,int resource,String[] from ,int[] to) {
            mapplist           =applist;
            mcontext         =context;
            mInflater           =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            keyString       =new  String[from.length];
            valueViewID   =new  int[to.length];
            imageLoader = new ImageLoader(context);
            // Both arrays are copied, so later changes to the caller's arrays do not affect row
            // binding.
            System.arraycopy(from, 0, keyString, 0, from.length);
            System.arraycopy(to, 0, valueViewID, 0, to.length);
        }
        //取得item的個數
        public int getCount() {
            return mapplist.size();
        }
        //取得當前資料
        public Object getItem(int position) {
            return mapplist.get(position);
        }
        //取得id
        public long getItemId(int position) {
            // The item id is the row position.
            return position;
        }
        //取得每列的view
        public View getView(final int position, View convertView, ViewGroup parent) {
            //取得資料
            View view = null;
            // A recycled row carries its ItemView in its tag, so the view lookups run only when a
            // row is first inflated.
            if(convertView != null){
                view = convertView;
                itemview = (ItemView)view.getTag();
            }else{
                // Always inflates preferential_main2_listcontent.
                view=mInflater.inflate(R.layout.preferential_main2_listcontent,null);
    
                itemview = new ItemView();
                    // valueViewID slots 0 to 6 map to leftimage, restaurantname, consumption,
                    // free, EffectiveDate, imageView2 and emptycolorline.
                    itemview.content_img=(ImageView)view.findViewById(valueViewID[0]);
                    itemview.content_title=(TextView)view.findViewById(valueViewID[1]);
                    itemview.content_content=(TextView)view.findViewById(valueViewID[2]);
                    itemview.content_free=(TextView)view.findViewById(valueViewID[3]);
                    itemview.content_date=(TextView)view.findViewById(valueViewID[4]);
                    itemview.content_rightimage=(ImageView)view.findViewById(valueViewID[5]);
                    itemview.emptycolorline=(TextView)view.findViewById(valueViewID[6]);
                    itemview.textView2 = (TextView)view.findViewById(R.id.textView2);
                    itemview.textView3 = (TextView)view.findViewById(R.id.textView3);
                    itemview.textView4 = (TextView)view.findViewById(R.id.textView4);
                    itemview.textView5 = (TextView)view.findViewById(R.id.textView5);
                    view.setTag(itemview);
            }
            HashMap<String,Object> map = mapplist.get(position);
            if(map != null){
                // keyString slots 0 to 8 are aid, vid, v_name, decription, expirations,
                // expiratione, price, rule and status.
                String L_aid = (String)map.get(keyString[0]);
                String L_vid = (String)map.get(keyString[1]);
                String L_L_vname = (String)map.get(keyString[2]);
                String L_descr = (String)map.get(keyString[3]);
                String L_sexpir = (String)map.get(keyString[4]);
                String L_eexpir = (String)map.get(keyString[5]);
                String L_price = (String)map.get(keyString[6]);
                String L_rule = (String)map.get(keyString[7]);
                String L_status = (String)map.get(keyString[8]);
                
                String imageURL = "";
                // The image is chosen from rorc at draw time. Kind "1" requests the vendor picture
                // firm/vid/vid, and kind "0" requests the discount picture
                // firm/vid/discount/aid_1.jpg, both at 400 by 300. Any other value leaves the URL
                // empty.
                if(rorc.equals("1"))                        
                    imageURL = MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm/"+L_vid+"/"+L_vid+"&h=300&w=400&zc=4";
                else if(rorc.equals("0"))
                    imageURL = MyfareStartup.location_str+"/timthumb/ImageCut.php?src=firm/"+L_vid+"/discount/"+L_aid+"_1.jpg&h=300&w=400&zc=4";
                //Picture
                Log.d("imageURL",imageURL);
                imageLoader.DisplayImage(
                        imageURL, 
                        itemview.content_img
                        );
                itemview.content_title.setText(L_L_vname);
                
                // Hot plans show the description in textView2. The rule and textView4 are set to
                // GONE and drop out of the layout, while textView3, textView5 and the price are
                // INVISIBLE and keep their space. Promotions show the rule and price in red.
                if(rorc.equals("0")){   
                    itemview.textView2.setText(L_descr); 
                    itemview.content_content.setVisibility(View.GONE);
                    itemview.textView4.setVisibility(View.GONE);
                    itemview.textView3.setVisibility(View.INVISIBLE);
                    itemview.textView5.setVisibility(View.INVISIBLE);
                    itemview.content_free.setVisibility(View.INVISIBLE);                    
                }else{
                    itemview.content_content.setText(L_rule);
                    itemview.content_content.setTextColor(Color.parseColor("#FF0000")); 
                    itemview.content_free.setText(L_price);
                    itemview.content_free.setTextColor(Color.parseColor("#FF0000")); 
                }               
                itemview.emptycolorline.setBackgroundColor(Color.rgb(206, 83, 85));
                // Only the part before the first space is kept, with dashes turned to dots, so a
                // start of "yyyy-MM-dd hh:mm" and a matching end give "yyyy.MM.dd~yyyy.MM.dd"
                // followed by 有效.
                String striparr[] =L_sexpir.split(" ");
                striparr[0]=striparr[0].replaceAll("-", ".");             
                String striparr1[] =L_eexpir.split(" ");
                striparr1[0]=striparr1[0].replaceAll("-", ".");
                final String d = striparr[0]+"~"+striparr1[0];
                itemview.content_date.setText(d.concat("有效"));
                
                // The right badge follows the status spinner's current position, read at draw
                // time: 0 gives img34, 1 gives img32, and any other position gives img33.
                if(preferential_main2_sp1.getSelectedItemPosition()==0){
                    itemview.content_rightimage.setImageResource(R.drawable.preferential_img34);
                }else if(preferential_main2_sp1.getSelectedItemPosition()==1){
                    itemview.content_rightimage.setImageResource(R.drawable.preferential_img32);
                }else{
                    itemview.content_rightimage.setImageResource(R.drawable.preferential_img33);
                }               
            }
            // Runs for every bound row, so the first drawn row ends the loading dialog.
            ShowDialog.closeProgressDialog();
            return view;
        }
        private class ItemView{//一個item包含的內容 
            ImageView content_img;//LeftImage
            TextView content_title;//店家名稱
            TextView content_content;//規則
            TextView content_free;//價格
            TextView content_date;//EffectiveDate
            ImageView content_rightimage;//右邊的圖片
            TextView emptycolorline;// 影線
            /**
             * These four views are found by fixed ids and not through valueViewID.
             */
            TextView textView2,textView3,textView4,textView5;
        }
    }
}
