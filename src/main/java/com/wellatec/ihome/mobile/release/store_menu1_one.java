package com.wellatec.ihome.mobile.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatec.view.SlidingMenu;

/**
 * The partner shops: the category menu (store_menu1_leftfragment) slides in on the left of the shop
 * list (store_menu1_list), with the city chooser above it and the shop menu bar below. The list
 * fragments hand their title here through store_transfer_msg.
 */
public class store_menu1_one extends FragmentActivity implements store_transfer_msg {

	private SlidingMenu mSlidingMenu;
	private TextView list_title;
	private Spinner sp_fcity;

	/** Position 0 is every city; position minus 1 is sent as the city code. */
	private String[] st_area = {"區域","基隆市","台北市","新北市","桃園縣","新竹市","新竹縣","苗栗縣","台中市","彰化縣","南投縣","雲林縣",
			"嘉義市","嘉義縣","台南市","高雄市","屏東縣","台東縣","花蓮縣","宜蘭縣","澎湖縣","金門縣","連江縣"};

	/** A title, or the URL the list loaded (kept out of the title); the list sends it from its download thread. */
	@Override
	public void storetransfermsg(final String title_name) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (title_name.indexOf("https://") < 0) {
					list_title.setText(title_name);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_activity_main);

		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.store_menu1_left_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.store_menu2_one, null));

		final MyfareApp app = (MyfareApp) getApplicationContext();
		Bundle b = new Bundle();
		b.putString("fkey", app.sFkey);
		b.putString("fcls", "");
		b.putString("fcity", app.sFcity == 0 ? "" : String.valueOf(app.sFcity - 1));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.left_frame, new store_menu1_leftfragment());
		ft.replace(R.id.center_frame, store_menu1_list.newInstance(b));
		ft.commit();

		list_title = (TextView) findViewById(R.id.list_contect_title);
		list_title.setText(getString(R.string.LeftTilte_1));
		View.OnClickListener left = new View.OnClickListener() {
			public void onClick(View v) {
				showLeft();
			}
		};
		list_title.setOnClickListener(left);
		findViewById(R.id.iv_left_title).setOnClickListener(left);

		ArrayAdapter<String> array_area = new ArrayAdapter<String>(this, R.layout.myspinner, st_area);
		array_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_fcity = (Spinner) findViewById(R.id.sp_fcity_sel);
		sp_fcity.setAdapter(array_area);
		sp_fcity.setSelection(app.sFcity, true);
		sp_fcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == app.sFcity) {
					return;
				}
				app.sFcity = position;
				Bundle b = new Bundle();
				b.putString("fkey", app.sFkey);
				b.putString("fcls", app.sFcls.equals("0") ? "" : app.sFcls);
				b.putString("fcity", String.valueOf(position - 1));
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.center_frame, store_menu1_list.newInstance(b));
				ft.commit();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		((LinearLayout) findViewById(R.id.store_meun_lay1)).addView(View.inflate(this, R.layout.store_menu1_main, null));
		((ImageView) findViewById(R.id.store_menu_imgbut1)).setImageResource(R.drawable.store_menu_icon01);
		int[] buttons = {R.id.bt_gotoButler, R.id.store_menu_imgbut1, R.id.store_menu_imgbut2, R.id.store_menu_imgbut3, R.id.store_menu_imgbut4};
		final Class<?>[] screens = {Myfare_butler.class, store_menu1_one.class, store_menu2_one.class, store_menu3_one.class, store_menu4_one.class};
		for (int i = 0; i < buttons.length; i++) {
			final Class<?> screen = screens[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Like the favourites screen: leaving clears the city, category and keyword.
					app.sFcity = 0;
					app.sFcls = "";
					app.sFkey = "";
					startActivityForResult(new Intent(store_menu1_one.this, screen), 0);
					finish();
				}
			});
		}
	}

	/** Opens or closes the category menu. */
	public void showLeft() {
		mSlidingMenu.showLeftView();
	}
}
