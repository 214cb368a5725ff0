/*
 * Shows one discount in detail. It reads aid, vid and a picture URL from the intent, opens a
 * loading dialog and requests discount/info.php. postComplete fills the name, validity range and
 * description, keeps the notice text and coordinates for later buttons, loads a QR image built
 * from the vendor, discount and user ids, and stores the name on MyfareApp. The store button sends
 * lat and lng, which stay empty until the reply has been parsed. The loading dialog closes after
 * the reply whether parsing succeeds or fails.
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
import android.widget.Toast;

import com.wellatec.myfare.mobile.parse.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferential_main2_two extends Activity implements View.OnClickListener,Htmlcallback{    
    private ImageView preferential_main2_two_ibt1,preferential_main2_two_img1,preferential_main2_two_img2;
    private ImageButton preferential_main2_two_ibt2,preferential_main2_two_ibt3,preferential_main2_two_ibt4,preferential_main2_two_ibt5;
    private String image;
    private String TAG = "Preferential_main1_two";
    private String aid = "" ,vid = "" ,uname  = "";//aid:優惠券id、uname:使用者id
    /**
     * Notice text for the usage dialog; it stays empty until postComplete sets it.
     */
    private String dialogcontent = "";
    private String lng = "";
    private String lat = "";
    private Button preferential_main2_two_bt;
    Dialog dialog;
    /**
     * Initialised to this activity and used for the image loader, the toast and the application
     * cast.
     */
    Context context = this;
    private TextView preferential_main2_two_txt1,preferential_main2_two_txt2,preferential_main2_two_txt3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferential_main2_two);
        setupComponentView();
    }
    
    private void setupComponentView(){
        SharedPreferences setting = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
        uname = setting.getString("custid", "");
        
        Intent intent = getIntent(); 
        // The intent must carry extras, because getExtras is dereferenced directly.
        aid = intent.getExtras().getString("aid");
        vid = intent.getExtras().getString("vid");
        image = intent.getExtras().getString("image");
        
        // The request is sent before the text views are bound, and postComplete writes into them.
        GetUrlValue(aid);   //取得系統資料
        
        preferential_main2_two_txt1 = (TextView)findViewById(R.id.preferential_main2_two_txt1);
        preferential_main2_two_txt2 = (TextView)findViewById(R.id.preferential_main2_two_txt2);
        preferential_main2_two_txt3 = (TextView)findViewById(R.id.preferential_main2_two_txt3); 
        preferential_main2_two_ibt1 = (ImageView)findViewById(R.id.preferential_main2_two_ibt1);
        preferential_main2_two_ibt2 = (ImageButton)findViewById(R.id.preferential_main2_two_ibt2);      
        preferential_main2_two_ibt3 = (ImageButton)findViewById(R.id.preferential_main2_two_ibt3);
        preferential_main2_two_ibt4 = (ImageButton)findViewById(R.id.preferential_main2_two_ibt4);       
        preferential_main2_two_ibt5 = (ImageButton)findViewById(R.id.preferential_main2_two_ibt5);                    
        preferential_main2_two_img1 = (ImageView)findViewById(R.id.preferential_main2_two_img1);
        preferential_main2_two_img2 = (ImageView)findViewById(R.id.preferential_main2_two_img2);   
        preferential_main2_two_bt = (Button)findViewById(R.id.preferential_main2_two_bt);
    
        preferential_main2_two_ibt1.setOnClickListener(this);
        preferential_main2_two_ibt2.setOnClickListener(this);
        preferential_main2_two_ibt3.setOnClickListener(this);
        preferential_main2_two_ibt4.setOnClickListener(this);
        preferential_main2_two_ibt5.setOnClickListener(this);
        preferential_main2_two_bt.setOnClickListener(this);
        ImageLoader imageLoader = new ImageLoader(Preferential_main2_two.this);
        // Shows the picture URL passed in by the list screen.
        imageLoader.DisplayImage(image, preferential_main2_two_img1);
    }
    
    public void onClick(View v) {
        switch(v.getId()){
            // Passes the coordinates taken from the reply to the store screen, then closes this
            // screen.
            case R.id.preferential_main2_two_bt:{//店家資訊
                Intent intent = new Intent(Preferential_main2_two.this,store_menu1_two.class);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("goback", "3");
                intent.putExtra("vid", vid);
                startActivityForResult(intent, 0);
                finish();
                break;
            }
            case R.id.preferential_main2_two_ibt1:{//回上一頁                 
                finish();
                break;
            }
            case R.id.preferential_main2_two_ibt2:{//使用說明  
                ShowUseContnet();
                break;
            }
            case R.id.preferential_main2_two_ibt3:{//跳回首頁
                Intent intent = new Intent(Preferential_main2_two.this, Preferential_main.class);
                intent.putExtra("goback", "1");
                startActivity(intent);
                finish();
                break;
            }
            // Opens a new list screen with goback "1" instead of returning to an earlier one.
            case R.id.preferential_main2_two_ibt5:{//goback to Preferential_main2 
                Intent intent = new Intent(Preferential_main2_two.this, Preferential_main2.class);
                intent.putExtra("goback", "1");
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Any missing key throws JSONException. Fields set before that key keep their new values, and
     * a toast reports the failure.
     */
    public void postComplete(String result) {
        Log.d(TAG,"result:"+result);
        try {
            JSONObject jobj = new JSONObject(result);
            preferential_main2_two_txt1.setText(jobj.getString("v_name").trim());
                // Keeps the date part before the first space with dashes turned to dots, joining
                // start and end with "~".
                String striparr[] =jobj.getString("expiration_s").trim().split(" ");
                striparr[0]=striparr[0].replaceAll("-", ".");            
                String striparr1[] =jobj.getString("expiration_e").trim().split(" ");
                striparr1[0]=striparr1[0].replaceAll("-", "."); 
                final String date = striparr[0]+"~"+striparr1[0];
            preferential_main2_two_txt2.setText(date.concat("有效"));//EffectiveDate                
            preferential_main2_two_txt3.setText(jobj.getString("description"));
            // Shown later by ShowUseContnet.
            dialogcontent = jobj.getString("notice");
            ImageLoader imageLoader = new ImageLoader(context);
            // QR image URL carries v_id, a_id and u_id taken from vid, aid and uname.
            imageLoader.DisplayImage(MyfareStartup.location_str+"/myfare_resident/mobile_app_api/discount/getqrcode.php?v_id="+vid+"&a_id="+aid+"&u_id="+uname, preferential_main2_two_img2);
            lng = jobj.getString("lng");
            lat = jobj.getString("lat");
            ((MyfareApp)context.getApplicationContext()).vname = jobj.getString("v_name").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "資料讀取失敗", Toast.LENGTH_SHORT).show();
        }        
        // Runs after both success and failure, so the dialog from GetUrlValue always closes once a
        // reply arrives.
        ShowDialog.closeProgressDialog();        
    }    
    
    
    /**
     * Opens the loading dialog itself and sends a fixed type of "0" together with aid and uid.
     */
    private void GetUrlValue(String aid){
        ShowDialog.showProgressDialog(Preferential_main2_two.this, "系統提示", "Loading...");
        Callhttpback httpexe = new Callhttpback("discount/info.php"); 
        httpexe.htmlcallback = this;
        httpexe .add("f","get");
        httpexe .add("aid",aid);
        httpexe .add("uid",uname);  
        httpexe .add("type","0");
        httpexe.execute(new String[]{""});
    }
    
    /**
     * Builds a new dialog on each call, showing the notice text in an EditText.
     */
    private void ShowUseContnet(){
        dialog =new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.preferential_main1_two_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        Preferential_main2_two.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels*7/ 10; 
        // Height also uses the screen width, so the dialog is square: a 1080-pixel-wide screen
        // gives 1080*7/10 = 756 for both.
        params.height= dm.widthPixels*7/ 10; 
        ImageView close = (ImageView)dialog.findViewById(R.id.preferential_main1_twodialog_img1);
        close.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        EditText dialogtxt = (EditText)dialog.findViewById(R.id.preferential_main1_twodialog_et1);
        dialogtxt.setText(dialogcontent);
        dialog.show();
    }
}
