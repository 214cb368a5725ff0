/*
 * Shows the details of one calendar entry as label/value rows. It copies values from the launching
 * Intent's extras, chosen by the "cata1" extra. "1" is a community notice with title, category,
 * community name and dates. "2" is a service request whose "stype" picks which rows appear. The
 * fields filled while reading extras in onCreate are then written into fixed pairs of TextViews:
 * label views ca to ck and value views c1 to c11. The login identity is read from the same
 * MYFARE_MOBILE preferences the calendar menu uses. Resume and pause are reported to MyfareApp.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class Myfare_calendar_3detail extends Activity {
	/**
	 * Only the fields for the branch picked by g_cata1 are set in onCreate; the rest stay null.
	 * For example, g_title is filled only when cata1 is "1".
	 */
	public String g_cata1, 	//選單分類
				  g_stype,	//類別(3:派車,100:代辦項目,101:安排項目)
				  g_stype2,	//類別
				  g_sstate2,	//目前狀態
				  g_sdatetime,	//發佈時間日期
				  g_service_time,	//派車時間日期
				  g_remarks,	//內容
				  g_owner_name,	//姓名
				  g_owner_sex2,	//性別
				  g_owner_phone1,	//電話1
				  g_owner_phone2,	//電話2
				  g_owner_opt12,	//時段
				  g_service_item2,	//協尋項目
				  g_param2,	//指派車隊
				  g_eMsgid,	//(6:社區事件,9:社區活動,10:社區會議,2:管理費開徵)
				  g_eMcid,
				  g_title,	//標題
				  g_mcreater,	//社區名稱
				  g_StartDate,
				  g_EndDate,
				  g_param22;
  
	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;
	/**
	 * Read from the MYFARE_MOBILE preferences; each is an empty string when its key is missing.
	 */
	public String comid,iintid,uident;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("MYFARE_MOBILE", MODE_PRIVATE); 
		comid = settings.getString("comid", ""); 
		iintid = settings.getString("iintid", ""); 
		uident = settings.getString("uident", ""); 
		
		// The layout must be set before any findViewById call below, or the lookups find no views.
		setContentView(R.layout.main_calendar_3detail);
		
		Bundle extras = getIntent().getExtras();		
        
        // Only "1" and "2" are handled; any other value fills no fields and changes no rows.
        g_cata1 = (String) extras.get("cata1");

        // Service-request branch: every field used by the stype layouts is read here, so the
        // display code below only reads these fields.
        if (g_cata1.equals("2"))
        {
        	g_stype = (String) extras.get("stype");
			g_stype2 = (String) extras.get("stype2");
	    	g_sstate2 = (String) extras.get("sstate2");
	    	g_sdatetime = (String) extras.get("sdatetime");
	    	g_service_time = (String) extras.get("service_time");
	    	g_remarks = (String) extras.get("remarks");
	    	g_owner_name = (String) extras.get("owner_name");
	    	g_owner_sex2 = (String) extras.get("owner_sex2");
	    	g_owner_phone1 = (String) extras.get("owner_phone1");
	    	g_owner_phone2 = (String) extras.get("owner_phone2");		    	
	    	g_service_item2 = (String) extras.get("service_item2");
			g_owner_opt12 = (String) extras.get("owner_opt12");
			
			// The fleet value is read only for stype "3", the one layout that shows it in row
			// cf/c6.
			if (g_stype.equals("3"))
			{
				g_param2 = (String) extras.get("param2");
			}
        }
        else if (g_cata1.equals("1"))
        {
			// Community-notice branch: eMsgid is the notice kind and is mapped to a readable
			// category further down.
			g_eMsgid = (String) extras.get("eMsgid");
			g_eMcid = (String) extras.get("eMcid");
			g_title = (String) extras.get("title");
			// The community name comes from the "cname" preference rather than from the extras, so
			// it is the one stored for the current user.
			g_mcreater = settings.getString("cname", "");
			g_StartDate = (String) extras.get("StartDate");
			g_EndDate = (String) extras.get("EndDate");
			g_remarks = (String) extras.get("remarks");
        }
	
		// The image button is disabled and made invisible, so it takes no taps in any branch.
		ImageButton btn2 = (ImageButton)findViewById(R.id.main_butler_hsr_place_imbtn2);
		btn2.setEnabled(false);
		btn2.setVisibility(View.INVISIBLE);
		
		// Each layout writes a label into a view from ca to ck and its value into the matching
		// view from c1 to c11. Rows a branch does not write keep the text from the layout.
		if (g_cata1.equals("1"))
    	{
			TextView cata1_3= (TextView) findViewById(R.id.ca);
			cata1_3.setText((CharSequence) ("標    題    ："));
			TextView cata1_2= (TextView) findViewById(R.id.c1);
			cata1_2.setText((CharSequence) (g_title));
			TextView cb_3= (TextView) findViewById(R.id.cb);
			cb_3.setText((CharSequence) ("類    別    ："));
			TextView cb_2= (TextView) findViewById(R.id.c2);
			
			// Known codes map to fixed names: "6", "9", "10" and "2". Any other code, such as "7",
			// is shown raw. A null code leaves c2 as the layout had it.
			if (g_eMsgid != null)
			{
				if (g_eMsgid.equals("6"))
				{
					cb_2.setText((CharSequence) ("社區事件"));						
				}else if (g_eMsgid.equals("9"))
				{
					cb_2.setText((CharSequence) ("社區活動"));						
				}else if (g_eMsgid.equals("10"))
				{
					cb_2.setText((CharSequence) ("社區會議"));						
				}else if (g_eMsgid.equals("2"))
				{
					cb_2.setText((CharSequence) ("管理費開徵"));						
				}else
				{
					cb_2.setText((CharSequence) (g_eMsgid));
				}
			}
			
			TextView cc_3= (TextView) findViewById(R.id.cc);
			cc_3.setText((CharSequence) ("社區名稱："));
			TextView cc_2= (TextView) findViewById(R.id.c3);
			cc_2.setText((CharSequence) (g_mcreater));
			
			TextView cd_3= (TextView) findViewById(R.id.cd);
			cd_3.setText((CharSequence) ("發布日期："));
			TextView cd_2= (TextView) findViewById(R.id.c4);
			cd_2.setText((CharSequence) (g_StartDate));
			
			TextView ce_3= (TextView) findViewById(R.id.ce);
			ce_3.setText((CharSequence) ("執行日期："));
			TextView ce_2= (TextView) findViewById(R.id.c5);
			ce_2.setText((CharSequence) (g_EndDate));
			
			TextView cf_3= (TextView) findViewById(R.id.cf);
			cf_3.setText((CharSequence) ("內    容    ："));
			TextView cf_2= (TextView) findViewById(R.id.c6);
			cf_2.setText((CharSequence) (g_remarks));
			
			
    	}
        else if (g_cata1.equals("2"))
        {
			// stype "1" shows nine rows: status, category, search item, publish time, contact name
			// and sex, home and mobile phone, and contact time slot. The service time and remarks
			// rows ce and cf are left untouched.
			if (g_stype.equals("1"))
			{
				TextView cata1_3= (TextView) findViewById(R.id.ca);
	        	cata1_3.setText((CharSequence) ("目前狀態："));
	        	TextView cata1_2= (TextView) findViewById(R.id.c1);
	        	cata1_2.setText((CharSequence) (g_sstate2));
	        	TextView cb_3= (TextView) findViewById(R.id.cb);
	        	cb_3.setText((CharSequence) ("類    別    ："));
				TextView cb_2= (TextView) findViewById(R.id.c2);
				cb_2.setText((CharSequence) (g_stype2));
				TextView cc_3= (TextView) findViewById(R.id.cc);
				cc_3.setText((CharSequence) ("協尋項目："));
				TextView cc_2= (TextView) findViewById(R.id.c3);
				cc_2.setText((CharSequence) (g_service_item2));
				TextView cd_3= (TextView) findViewById(R.id.cd);
				cd_3.setText((CharSequence) ("發佈日期時間："));
				TextView cd_2= (TextView) findViewById(R.id.c4);
				cd_2.setText((CharSequence) (g_sdatetime));
				TextView cg_3= (TextView) findViewById(R.id.cg);
				cg_3.setText((CharSequence) ("聯絡人姓名："));
				TextView cg_2= (TextView) findViewById(R.id.c7);
				cg_2.setText((CharSequence) (g_owner_name));
				TextView ch_3= (TextView) findViewById(R.id.ch);
				ch_3.setText((CharSequence) ("聯絡人性別："));
				TextView ch_2= (TextView) findViewById(R.id.c8);
				ch_2.setText((CharSequence) (g_owner_sex2));
				TextView ci_3= (TextView) findViewById(R.id.ci);
				ci_3.setText((CharSequence) ("住家電話："));
				TextView ci_2= (TextView) findViewById(R.id.c9);
				ci_2.setText((CharSequence) (g_owner_phone1));
				TextView cj_3= (TextView) findViewById(R.id.cj);
				cj_3.setText((CharSequence) ("行動電話："));
				TextView cj_2= (TextView) findViewById(R.id.c10);
				cj_2.setText((CharSequence) (g_owner_phone2));
				TextView ck_3= (TextView) findViewById(R.id.ck);
				ck_3.setText((CharSequence) ("連絡時段："));
				TextView ck_2= (TextView) findViewById(R.id.c11);
				ck_2.setText((CharSequence) (g_owner_opt12));
			}
			else if (g_stype.equals("2"))
			{
				TextView cata1_3= (TextView) findViewById(R.id.ca);
				cata1_3.setText((CharSequence) ("目前狀態："));
				TextView cata1_2= (TextView) findViewById(R.id.c1);
				cata1_2.setText((CharSequence) (g_sstate2));
				TextView cb_3= (TextView) findViewById(R.id.cb);
	        	cb_3.setText((CharSequence) ("類    別    ："));
				TextView cb_2= (TextView) findViewById(R.id.c2);
				cb_2.setText((CharSequence) (g_stype2));
				TextView cc_3= (TextView) findViewById(R.id.cc);
				cc_3.setText((CharSequence) ("協尋項目："));
				TextView cc_2= (TextView) findViewById(R.id.c3);
				cc_2.setText((CharSequence) (g_service_item2));
				TextView cd_3= (TextView) findViewById(R.id.cd);
				cd_3.setText((CharSequence) ("發佈日期時間："));
				TextView cd_2= (TextView) findViewById(R.id.c4);
				cd_2.setText((CharSequence) (g_sdatetime));
				TextView cg_3= (TextView) findViewById(R.id.cg);
				cg_3.setText((CharSequence) ("聯絡人姓名："));
				TextView cg_2= (TextView) findViewById(R.id.c7);
				cg_2.setText((CharSequence) (g_owner_name));
				TextView ch_3= (TextView) findViewById(R.id.ch);
				ch_3.setText((CharSequence) ("聯絡人性別："));
				TextView ch_2= (TextView) findViewById(R.id.c8);
				ch_2.setText((CharSequence) (g_owner_sex2));
				TextView ci_3= (TextView) findViewById(R.id.ci);
				ci_3.setText((CharSequence) ("住家電話："));
				TextView ci_2= (TextView) findViewById(R.id.c9);
				ci_2.setText((CharSequence) (g_owner_phone1));
				TextView cj_3= (TextView) findViewById(R.id.cj);
				cj_3.setText((CharSequence) ("行動電話："));
				TextView cj_2= (TextView) findViewById(R.id.c10);
				cj_2.setText((CharSequence) (g_owner_phone2));
				TextView ck_3= (TextView) findViewById(R.id.ck);
				ck_3.setText((CharSequence) ("連絡時段："));
				TextView ck_2= (TextView) findViewById(R.id.c11);
				ck_2.setText((CharSequence) (g_owner_opt12));
			}
			else if (g_stype.equals("3"))
			{
				TextView cata1_3= (TextView) findViewById(R.id.ca);
				cata1_3.setText((CharSequence) ("目前狀態："));
				TextView cata1_2= (TextView) findViewById(R.id.c1);
				cata1_2.setText((CharSequence) (g_sstate2));
				TextView cb_3= (TextView) findViewById(R.id.cb);
	        	cb_3.setText((CharSequence) ("類    別    ："));
				TextView cb_2= (TextView) findViewById(R.id.c2);
				cb_2.setText((CharSequence) (g_stype2));
				TextView cc_3= (TextView) findViewById(R.id.cc);
				cc_3.setText((CharSequence) ("服務項目："));
				TextView cc_2= (TextView) findViewById(R.id.c3);
				cc_2.setText((CharSequence) (g_service_item2));
				TextView cd_3= (TextView) findViewById(R.id.cd);
				cd_3.setText((CharSequence) ("發佈日期時間："));
				TextView cd_2= (TextView) findViewById(R.id.c4);
				cd_2.setText((CharSequence) (g_sdatetime));
				TextView ce_3= (TextView) findViewById(R.id.ce);
				ce_3.setText((CharSequence) ("派車日期時間："));
				TextView ce_2= (TextView) findViewById(R.id.c5);
				ce_2.setText((CharSequence) (g_service_time));
				TextView cf_3= (TextView) findViewById(R.id.cf);
				cf_3.setText((CharSequence) ("指派車隊："));
				TextView cf_2= (TextView) findViewById(R.id.c6);
				cf_2.setText((CharSequence) (g_param2));	
				// The remarks row cg/c7 is written only for the one service item compared here.
				// For any other item, cg/c7 keeps its layout text.
				if (g_service_item2.equals("預約派車"))
				{
					TextView cg_3= (TextView) findViewById(R.id.cg);
					cg_3.setText((CharSequence) ("備    註    ："));
					TextView cg_2= (TextView) findViewById(R.id.c7);
					cg_2.setText((CharSequence) (g_remarks));					
				}
			}
			else if (g_stype.equals("100"))
			{
				TextView cata1_3= (TextView) findViewById(R.id.ca);
				cata1_3.setText((CharSequence) ("目前狀態："));
				TextView cata1_2= (TextView) findViewById(R.id.c1);
				cata1_2.setText((CharSequence) (g_sstate2));
				TextView cb_3= (TextView) findViewById(R.id.cb);
	        	cb_3.setText((CharSequence) ("類    別    ："));
				TextView cb_2= (TextView) findViewById(R.id.c2);
				cb_2.setText((CharSequence) (g_stype2));
				TextView cc_3= (TextView) findViewById(R.id.cc);
				cc_3.setText((CharSequence) ("代辦項目："));
				TextView cc_2= (TextView) findViewById(R.id.c3);
				cc_2.setText((CharSequence) (g_service_item2));
				TextView cd_3= (TextView) findViewById(R.id.cd);
				cd_3.setText((CharSequence) ("發佈日期時間："));
				TextView cd_2= (TextView) findViewById(R.id.c4);
				cd_2.setText((CharSequence) (g_sdatetime));
				TextView ce_3= (TextView) findViewById(R.id.ce);
				ce_3.setText((CharSequence) ("需求日期時間："));
				TextView ce_2= (TextView) findViewById(R.id.c5);
				ce_2.setText((CharSequence) (g_service_time));
				TextView cf_3= (TextView) findViewById(R.id.cf);
				cf_3.setText((CharSequence) ("需求內容："));
				TextView cf_2= (TextView) findViewById(R.id.c6);
				cf_2.setText((CharSequence) (g_remarks));
				TextView cg_3= (TextView) findViewById(R.id.cg);
				cg_3.setText((CharSequence) ("聯絡人姓名："));
				TextView cg_2= (TextView) findViewById(R.id.c7);
				cg_2.setText((CharSequence) (g_owner_name));
				TextView ch_3= (TextView) findViewById(R.id.ch);
				ch_3.setText((CharSequence) ("聯絡人性別："));
				TextView ch_2= (TextView) findViewById(R.id.c8);
				ch_2.setText((CharSequence) (g_owner_sex2));
				TextView ci_3= (TextView) findViewById(R.id.ci);
				ci_3.setText((CharSequence) ("住家電話："));
				TextView ci_2= (TextView) findViewById(R.id.c9);
				ci_2.setText((CharSequence) (g_owner_phone1));
				TextView cj_3= (TextView) findViewById(R.id.cj);
				cj_3.setText((CharSequence) ("行動電話："));
				TextView cj_2= (TextView) findViewById(R.id.c10);
				cj_2.setText((CharSequence) (g_owner_phone2));
			}
			else if (g_stype.equals("101"))
			{
				TextView cata1_3= (TextView) findViewById(R.id.ca);
				cata1_3.setText((CharSequence) ("目前狀態："));
				TextView cata1_2= (TextView) findViewById(R.id.c1);
				cata1_2.setText((CharSequence) (g_sstate2));
				TextView cb_3= (TextView) findViewById(R.id.cb);
	        	cb_3.setText((CharSequence) ("類    別    ："));
				TextView cb_2= (TextView) findViewById(R.id.c2);
				cb_2.setText((CharSequence) (g_stype2));
				TextView cc_3= (TextView) findViewById(R.id.cc);
				cc_3.setText((CharSequence) ("安排項目："));
				TextView cc_2= (TextView) findViewById(R.id.c3);
				cc_2.setText((CharSequence) (g_service_item2));
				TextView cd_3= (TextView) findViewById(R.id.cd);
				cd_3.setText((CharSequence) ("發佈日期時間："));
				TextView cd_2= (TextView) findViewById(R.id.c4);
				cd_2.setText((CharSequence) (g_sdatetime));
				TextView ce_3= (TextView) findViewById(R.id.ce);
				ce_3.setText((CharSequence) ("需求日期時間："));
				TextView ce_2= (TextView) findViewById(R.id.c5);
				ce_2.setText((CharSequence) (g_service_time));
				TextView cf_3= (TextView) findViewById(R.id.cf);
				cf_3.setText((CharSequence) ("需求內容："));
				TextView cf_2= (TextView) findViewById(R.id.c6);
				cf_2.setText((CharSequence) (g_remarks));
				TextView cg_3= (TextView) findViewById(R.id.cg);
				cg_3.setText((CharSequence) ("聯絡人姓名："));
				TextView cg_2= (TextView) findViewById(R.id.c7);
				cg_2.setText((CharSequence) (g_owner_name));
				TextView ch_3= (TextView) findViewById(R.id.ch);
				ch_3.setText((CharSequence) ("聯絡人性別："));
				TextView ch_2= (TextView) findViewById(R.id.c8);
				ch_2.setText((CharSequence) (g_owner_sex2));
				TextView ci_3= (TextView) findViewById(R.id.ci);
				ci_3.setText((CharSequence) ("住家電話："));
				TextView ci_2= (TextView) findViewById(R.id.c9);
				ci_2.setText((CharSequence) (g_owner_phone1));
				TextView cj_3= (TextView) findViewById(R.id.cj);
				cj_3.setText((CharSequence) ("行動電話："));
				TextView cj_2= (TextView) findViewById(R.id.c10);
				cj_2.setText((CharSequence) (g_owner_phone2));
				TextView ck_3= (TextView) findViewById(R.id.ck);
				ck_3.setText((CharSequence) ("連絡時段："));
				TextView ck_2= (TextView) findViewById(R.id.c11);
				ck_2.setText((CharSequence) (g_owner_opt12));
			}
        	
		}   
	}
		
	
	public void doVibrate(int mode)
	{
		
		// The system vibrator service is looked up through the application context before the mode
		// switch runs.
		Vibrator vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);

        switch (mode) {
	        default:
	            return;
        }
    }

	/**
	 * MyfareApp.activityResumed is called after the superclass resume; it is paired with
	 * activityPaused in onPause below.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MyfareApp.activityResumed();
	}
	@Override
	protected void onPause()
	{
		// The superclass pause runs first, then MyfareApp is told this activity is paused,
		// mirroring onResume.
		super.onPause();
		MyfareApp.activityPaused();
	}
		
}
