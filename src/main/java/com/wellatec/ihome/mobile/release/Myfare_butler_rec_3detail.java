/*
 * Shows the details of one service request using only values passed in the launching Intent, with
 * no network access. The stype extra selects one of five fixed label sets, for types 1, 2, 3, 100
 * and 101. Each set fills between six and eleven label/value TextView pairs, and any other stype
 * leaves every pair as the layout defines it. The activity also reports each resume and pause to
 * MyfareApp.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class Myfare_butler_rec_3detail extends Activity {
	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;
	public String uident;
	public String iintid;
	public String g_stype,g_stype2,g_sstate2,g_cata1,g_service_item2,g_sdatetime,g_service_time,g_param2,g_param22,g_remarks;
	public String g_owner_name,g_owner_sex2,g_owner_phone1,g_owner_phone2,g_owner_opt12;
	public String comid;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  SharedPreferences sp;
	  // Session values stored under MYFARE_MOBILE, each defaulting to an empty string when absent.
	  sp = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE);
	  comid = sp.getString("comid", "");
	  iintid = sp.getString("iintid", "");  
	  uident = sp.getString("uident", "");
	  
	  this.setContentView(R.layout.main_butler_rec_3detail);
	    
	  /*Get intent value*/
	  Intent intent=this.getIntent();
	  // getExtras() must not be null, and stype must be present: the equals calls below
	  // dereference g_stype, so a missing stype throws NullPointerException during onCreate. Other
	  // missing keys only give null, which setText shows as empty.
	  g_cata1 = (String) intent.getExtras().get("cata1");
	  g_stype = (String) intent.getExtras().get("stype");
	  g_stype2 = (String) intent.getExtras().get("stype2");
	  g_sstate2 = (String) intent.getExtras().get("sstate2");
	  g_sdatetime = (String) intent.getExtras().get("sdatetime");
	  g_service_time = (String) intent.getExtras().get("service_time");
	  g_remarks = (String) intent.getExtras().get("remarks");
	  g_owner_name = (String) intent.getExtras().get("owner_name");
	  g_owner_sex2 = (String) intent.getExtras().get("owner_sex2");
	  g_owner_phone1 = (String) intent.getExtras().get("owner_phone1");
	  g_owner_phone2 = (String) intent.getExtras().get("owner_phone2");
	  g_service_item2 = (String) intent.getExtras().get("service_item2");
	  g_owner_opt12 = (String) intent.getExtras().get("owner_opt12");
	  
	  // param2 is read only for type 3, the only branch that displays it; for every other type
	  // g_param2 stays null.
	  if(g_stype.equals("3")){
	  g_param2 = (String) intent.getExtras().get("param2");
	  }
	  
	  // INVISIBLE keeps the button's space in the layout while hiding it, and disabling it also
	  // blocks taps.
	  ImageButton btn = (ImageButton) findViewById(R.id.main_butler_hsr_place_imbtn2);
	  btn.setEnabled(false);
	  btn.setVisibility(View.INVISIBLE);
	  	    
	// Types 1 and 2 fill the same nine pairs, ca/c1 through ci/c9: status, category, item searched
	// for, publish time, contact name and sex, home and mobile phone, and contact period. The
	// pairs cj/c10 and ck/c11 keep their layout content.
	if(g_stype.equals("1")){
	  TextView view1 = (TextView) this.findViewById(R.id.ca);	  
	  view1.setText("目前狀態：");
	  TextView view12 = (TextView) this.findViewById(R.id.c1);
	  view12.setText(g_sstate2);
	  TextView view2 = (TextView) this.findViewById(R.id.cb);	  
	  view2.setText("類    別    ：");
	  TextView view22 = (TextView) this.findViewById(R.id.c2);
	  view22.setText(g_stype2);	  
	  TextView view3 = (TextView) this.findViewById(R.id.cc);	  
	  view3.setText("協尋項目：");
	  TextView view32 = (TextView) this.findViewById(R.id.c3);
	  view32.setText(g_service_item2);	  
	  TextView view4 = (TextView) this.findViewById(R.id.cd);	  
	  view4.setText("發佈日期時間：");
	  TextView view42 = (TextView) this.findViewById(R.id.c4);
	  view42.setText(g_sdatetime);	  
	  TextView view5 = (TextView) this.findViewById(R.id.ce);	  
	  view5.setText("聯絡人姓名：");
	  TextView view52 = (TextView) this.findViewById(R.id.c5);
	  view52.setText(g_owner_name);	  
	  TextView view6 = (TextView) this.findViewById(R.id.cf);	  
	  view6.setText("聯絡人性別：");
	  TextView view62 = (TextView) this.findViewById(R.id.c6);
	  view62.setText(g_owner_sex2);
	  TextView view7 = (TextView) this.findViewById(R.id.cg);	  
	  view7.setText("住家電話：");
	  TextView view72 = (TextView) this.findViewById(R.id.c7);
	  view72.setText(g_owner_phone1);
	  TextView view8 = (TextView) this.findViewById(R.id.ch);	  
	  view8.setText("行動電話：");
	  TextView view82 = (TextView) this.findViewById(R.id.c8);
	  view82.setText(g_owner_phone2);
	  TextView view9 = (TextView) this.findViewById(R.id.ci);	  
	  view9.setText("連絡時段：");
	  TextView view92 = (TextView) this.findViewById(R.id.c9);
	  view92.setText(g_owner_opt12);
	  
	  } else if(g_stype.equals("2")){
	  TextView view1 = (TextView) this.findViewById(R.id.ca);	  
	  view1.setText("目前狀態：");
	  TextView view12 = (TextView) this.findViewById(R.id.c1);
	  view12.setText(g_sstate2);
	  TextView view2 = (TextView) this.findViewById(R.id.cb);	  
	  view2.setText("類    別    ：");
	  TextView view22 = (TextView) this.findViewById(R.id.c2);
	  view22.setText(g_stype2); 	  
	  TextView view3 = (TextView) this.findViewById(R.id.cc);	  
	  view3.setText("協尋項目：");
	  TextView view32 = (TextView) this.findViewById(R.id.c3);
	  view32.setText(g_service_item2);	  
	  TextView view4 = (TextView) this.findViewById(R.id.cd);	  
	  view4.setText("發佈日期時間：");
	  TextView view42 = (TextView) this.findViewById(R.id.c4);
	  view42.setText(g_sdatetime);	  
	  TextView view5 = (TextView) this.findViewById(R.id.ce);	  
	  view5.setText("聯絡人姓名：");
	  TextView view52 = (TextView) this.findViewById(R.id.c5);
	  view52.setText(g_owner_name);	  
	  TextView view6 = (TextView) this.findViewById(R.id.cf);	  
	  view6.setText("聯絡人性別：");
	  TextView view62 = (TextView) this.findViewById(R.id.c6);
	  view62.setText(g_owner_sex2);
	  TextView view7 = (TextView) this.findViewById(R.id.cg);	  
	  view7.setText("住家電話：");
	  TextView view72 = (TextView) this.findViewById(R.id.c7);
	  view72.setText(g_owner_phone1);
	  TextView view8 = (TextView) this.findViewById(R.id.ch);	  
	  view8.setText("行動電話：");
	  TextView view82 = (TextView) this.findViewById(R.id.c8);
	  view82.setText(g_owner_phone2);
	  TextView view9 = (TextView) this.findViewById(R.id.ci);	  
	  view9.setText("連絡時段：");
	  TextView view92 = (TextView) this.findViewById(R.id.c9);
	  view92.setText(g_owner_opt12);
	  
	  } else if(g_stype.equals("3")){
	  TextView view1 = (TextView) this.findViewById(R.id.ca);	  
	  view1.setText("目前狀態：");
	  TextView view12 = (TextView) this.findViewById(R.id.c1);
	  view12.setText(g_sstate2);
	  TextView view2 = (TextView) this.findViewById(R.id.cb);	  
	  view2.setText("類    別    ：");
	  TextView view22 = (TextView) this.findViewById(R.id.c2);
	  view22.setText(g_stype2); 	  
	  TextView view3 = (TextView) this.findViewById(R.id.cc);	  
	  view3.setText("服務項目：");
	  TextView view32 = (TextView) this.findViewById(R.id.c3);
	  view32.setText(g_service_item2);	  
	  TextView view4 = (TextView) this.findViewById(R.id.cd);	  
	  view4.setText("發佈日期時間：");
	  TextView view42 = (TextView) this.findViewById(R.id.c4);
	  view42.setText(g_sdatetime);	  
	  TextView view5 = (TextView) this.findViewById(R.id.ce);	  
	  view5.setText("派車日期時間：");
	  TextView view52 = (TextView) this.findViewById(R.id.c5);
	  view52.setText(g_service_time);	  
	  TextView view6 = (TextView) this.findViewById(R.id.cf);	  
	  view6.setText("指派車隊：");
	  TextView view62 = (TextView) this.findViewById(R.id.c6);
	  view62.setText(g_param2);
	  // The remarks pair appears only when the item text equals 預約派車 exactly; otherwise cg/c7 keep
	  // their layout content. A null service_item2 throws here.
	  if(g_service_item2.equals("預約派車")){	  
	  TextView view7 = (TextView) this.findViewById(R.id.cg);	  
	  view7.setText("備    註    ：");
	  TextView view72 = (TextView) this.findViewById(R.id.c7);
	  view72.setText(g_remarks);
	  }
	  
	  } else if(g_stype.equals("100")){
	  TextView view1 = (TextView) this.findViewById(R.id.ca);	  
	  view1.setText("目前狀態：");
	  TextView view12 = (TextView) this.findViewById(R.id.c1);
	  view12.setText(g_sstate2);
	  TextView view2 = (TextView) this.findViewById(R.id.cb);	  
	  view2.setText("類    別    ：");
	  TextView view22 = (TextView) this.findViewById(R.id.c2);
	  view22.setText(g_stype2); 
	  TextView view3 = (TextView) this.findViewById(R.id.cc);	  
	  view3.setText("代辦項目：");
	  TextView view32 = (TextView) this.findViewById(R.id.c3);
	  view32.setText(g_service_item2);	  
	  TextView view4 = (TextView) this.findViewById(R.id.cd);	  
	  view4.setText("發佈日期時間：");
	  TextView view42 = (TextView) this.findViewById(R.id.c4);
	  view42.setText(g_sdatetime);	  
	  TextView view5 = (TextView) this.findViewById(R.id.ce);	  
	  view5.setText("需求日期時間：");
	  TextView view52 = (TextView) this.findViewById(R.id.c5);
	  view52.setText(g_service_time);	  
	  TextView view6 = (TextView) this.findViewById(R.id.cf);	  
	  view6.setText("需求內容：");
	  TextView view62 = (TextView) this.findViewById(R.id.c6);
	  view62.setText(g_remarks);
	  TextView view7 = (TextView) this.findViewById(R.id.cg);	  
	  view7.setText("聯絡人姓名：");
	  TextView view72 = (TextView) this.findViewById(R.id.c7);
	  view72.setText(g_owner_name);
	  TextView view8 = (TextView) this.findViewById(R.id.ch);	  
	  view8.setText("聯絡人性別：");
	  TextView view82 = (TextView) this.findViewById(R.id.c8);
	  view82.setText(g_owner_sex2);
	  TextView view9 = (TextView) this.findViewById(R.id.ci);	  
	  view9.setText("住家電話：");
	  TextView view92 = (TextView) this.findViewById(R.id.c9);
	  view92.setText(g_owner_phone1);
	  TextView view10 = (TextView) this.findViewById(R.id.cj);	  
	  view10.setText("行動電話：");
	  TextView view102 = (TextView) this.findViewById(R.id.c10);
	  view102.setText(g_owner_phone2);
	  
	  }else if(g_stype.equals("101")){  
	  TextView view1 = (TextView) this.findViewById(R.id.ca);	  
	  view1.setText("目前狀態：");
	  TextView view12 = (TextView) this.findViewById(R.id.c1);
	  view12.setText(g_sstate2);
	  TextView view2 = (TextView) this.findViewById(R.id.cb);	  
	  view2.setText("類    別    ：");
	  TextView view22 = (TextView) this.findViewById(R.id.c2);
	  view22.setText(g_stype2);  	  
	  TextView view3 = (TextView) this.findViewById(R.id.cc);	  
	  view3.setText("安排項目：");
	  TextView view32 = (TextView) this.findViewById(R.id.c3);
	  view32.setText(g_service_item2);	  
	  TextView view4 = (TextView) this.findViewById(R.id.cd);	  
	  view4.setText("發佈日期時間：");
	  TextView view42 = (TextView) this.findViewById(R.id.c4);
	  view42.setText(g_sdatetime);	  
	  TextView view5 = (TextView) this.findViewById(R.id.ce);	  
	  view5.setText("需求日期時間：");
	  TextView view52 = (TextView) this.findViewById(R.id.c5);
	  view52.setText(g_service_time);	  
	  TextView view6 = (TextView) this.findViewById(R.id.cf);	  
	  view6.setText("需求內容：");
	  TextView view62 = (TextView) this.findViewById(R.id.c6);
	  view62.setText(g_remarks);
	  TextView view7 = (TextView) this.findViewById(R.id.cg);	  
	  view7.setText("聯絡人姓名：");
	  TextView view72 = (TextView) this.findViewById(R.id.c7);
	  view72.setText(g_owner_name);
	  TextView view8 = (TextView) this.findViewById(R.id.ch);	  
	  view8.setText("聯絡人性別：");
	  TextView view82 = (TextView) this.findViewById(R.id.c8);
	  view82.setText(g_owner_sex2);
	  TextView view9 = (TextView) this.findViewById(R.id.ci);	  
	  view9.setText("住家電話：");
	  TextView view92 = (TextView) this.findViewById(R.id.c9);
	  view92.setText(g_owner_phone1);
	  TextView view10 = (TextView) this.findViewById(R.id.cj);	  
	  view10.setText("行動電話：");
	  TextView view102 = (TextView) this.findViewById(R.id.c10);
	  view102.setText(g_owner_phone2);
	  TextView view11 = (TextView) this.findViewById(R.id.ck);	  
	  view11.setText("連絡時段：");
	  TextView view112 = (TextView) this.findViewById(R.id.c11);
	  view112.setText(g_owner_opt12);
	  }
}

public void doVibrate(int mod) {
	Vibrator v = (Vibrator) (this.getApplication().getSystemService(this.VIBRATOR_SERVICE));
	switch(mod) {
	default:
		break;
	}
		
}

/**
 * Android requires the super call. Afterwards MyfareApp is told that this screen has resumed.
 */
@Override
protected void onResume() {
	super.onResume();
	MyfareApp.activityResumed();
}

/**
 * Paired with onResume, so that each resume reported to MyfareApp is followed by a matching pause.
 */
@Override
protected void onPause() {
	super.onPause();
	MyfareApp.activityPaused();
}
}
