/*
 * Shows one store's location on an embedded map view, with the store name as title, a back arrow
 * and the same four-button store menu bar the other store screens use. onCreate copies latitude,
 * longitude, phone and name from the launching intent into static fields, inflates the map layout
 * into the center container and requests the map asynchronously. The map view's lifecycle is
 * driven by forwarding this activity's onCreate, onResume, onPause and onDestroy to it. Once the
 * map is ready, onMapReady drops a marker with its info window open and moves the camera onto the
 * same point.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class store_menu1_two_map extends Activity  implements OnMapReadyCallback{
	private GoogleMap map;
	private View mapView,MeunBarView;
	private LinearLayout mapLinearLayout,MeunLinearLayout;
	private TextView l_c_title;
	/**
	 * These are static and are read later by onMapReady, which runs after onCreate has returned.
	 */
	private static String _vname ,_lat ,_lng ,_vtel;
	private ImageView bt_Previous, bt_menu1,bt_menu2,bt_menu3,bt_menu4;
	private TextView tx_title,tx_title2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);				
			setContentView(R.layout.store_menu1_map);
			// All four extras are required; a missing one makes getString return null, and the
			// toString call then throws.
			Bundle extras = getIntent().getExtras();   
			_lat = extras.getString("lat").toString();
			_lng = extras.getString("lng").toString();
			_vtel = extras.getString("vtel").toString();
			_vname = extras.getString("vname").toString();
			
			// The map layout is inflated on its own and added to center_map, and each lifecycle
			// callback below searches mapView again for the MapView inside it.
			mapView = View.inflate(this, R.layout.store_menu1_map1, null);
			mapLinearLayout = (LinearLayout)findViewById(R.id.center_map);
			mapLinearLayout.addView(mapView);
			
			tx_title = (TextView) findViewById(R.id.list_contect_title);
			tx_title.setText(_vname.toString());
			tx_title2 = (TextView) findViewById(R.id.list_contect_title2);
			tx_title2.setText("商店位置");
			
			// The map is made by the map view; onMapReady places the marker and moves the camera.
			((MapView) mapView.findViewById(R.id.map)).onCreate(savedInstanceState);
			((MapView) mapView.findViewById(R.id.map)).getMapAsync(this);
			
			
			// This is the same view as tx_title, looked up again, so tapping the store name closes
			// the screen like the back arrow.
			l_c_title = (TextView) findViewById(R.id.list_contect_title);
			l_c_title.setOnClickListener(btPreviousListener);
			
			 bt_Previous =(ImageView) findViewById(R.id.bt_Previous);
			 bt_Previous.setOnClickListener(btPreviousListener);			
		
			 // The menu bar must be attached before the findViewById calls below, which search the
			 // activity's view tree for its buttons.
			 MeunBarView = View.inflate(this, R.layout.store_menu1_main, null);
			 MeunLinearLayout=(LinearLayout)findViewById(R.id.store_meun_lay1);
			 MeunLinearLayout.addView(MeunBarView);
			 
			 bt_menu1=(ImageView) findViewById(R.id.store_menu_imgbut1);  
			 bt_menu1.setImageDrawable(this.getResources().getDrawable(R.drawable.store_menu_icon01));
			 bt_menu1.setOnClickListener(btmenu1Listener);
			 bt_menu2=(ImageView) findViewById(R.id.store_menu_imgbut2);  
			 bt_menu2.setOnClickListener(btmenu2Listener);	
			 bt_menu3=(ImageView) findViewById(R.id.store_menu_imgbut3);  
			 bt_menu3.setOnClickListener(btmenu3Listener);
			 bt_menu4=(ImageView) findViewById(R.id.store_menu_imgbut4);  
			 bt_menu4.setOnClickListener(btmenu4Listener);	
		}
		 private OnClickListener btPreviousListener = new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		/**
		 * Each menu listener opens its screen and finishes this one, so Back from that screen
		 * skips the map.
		 */
		private OnClickListener btmenu1Listener = new OnClickListener() {
			 public void onClick(View v) {
				 Intent intent = new Intent();
				 intent.setClass(store_menu1_two_map.this , store_menu1_one.class);  //商店頁面
				 startActivityForResult(intent, 0);	
				 finish();					 
				}
			};	    
	 private OnClickListener btmenu2Listener = new OnClickListener() {
			 public void onClick(View v) {
				 Intent intent = new Intent();
				 intent.setClass(store_menu1_two_map.this, store_menu2_one.class);  //選購商店
				 startActivityForResult(intent, 0);	
				 finish();					 
				}
			};		
	 private OnClickListener btmenu3Listener = new OnClickListener() {
			public void onClick(View v) {
				 Intent intent = new Intent();
				 intent.setClass(store_menu1_two_map.this, store_menu3_one.class);  //領券
				 startActivityForResult(intent, 0);	
				 finish();
				}
			};		
	 private OnClickListener btmenu4Listener = new OnClickListener() {
			public void onClick(View v) {
				 Intent intent = new Intent();
				 intent.setClass(store_menu1_two_map.this, store_menu4_one.class);  //活動
				 startActivityForResult(intent, 0);	
				 finish();
				}
			};					 

	 
		private static String convertInputStreamToString(InputStream inputStream) throws IOException{
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while((line = bufferedReader.readLine()) != null)
			    result += line;
			inputStream.close();
			return result;
		}
	 
		@Override
		protected void onResume() {
			// The map view resumes after the activity here, while onPause and onDestroy below
			// pause or destroy it before the activity, so it always runs inside the activity's
			// active span.
			super.onResume();
			((MapView) mapView.findViewById(R.id.map)).onResume();
		}

		@Override
		protected void onPause() {
			((MapView) mapView.findViewById(R.id.map)).onPause();
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			((MapView) mapView.findViewById(R.id.map)).onDestroy();
			super.onDestroy();
		}

		@Override
		public void onMapReady(GoogleMap googleMap ) {
			
			map = googleMap;
			// Value 1 is GoogleMap.MAP_TYPE_NORMAL, the plain road map.
			map.setMapType(1);
			//建立圖標，設定座標，標題，內容，顯示訊息視窗
			MarkerOptions markerOpt = new MarkerOptions();
			// Each string is parsed as a float and widened to double for LatLng; a non-numeric
			// extra throws NumberFormatException here, inside the map callback rather than in
			// onCreate.
			markerOpt.position(new LatLng(Float.parseFloat(_lat) ,Float.parseFloat(_lng)));  
			markerOpt.title(_vname );					
			// The snippet is a fixed label joined directly to the phone number, with no separator
			// added.
			markerOpt.snippet("電話"+_vtel );
			Marker mk = map.addMarker(markerOpt);
			// This opens the marker's info window at once instead of waiting for a tap.
			mk.showInfoWindow();
			
			// 縮放地圖
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
			new LatLng(Float.parseFloat(_lat ) ,Float.parseFloat(_lng)), 16));
					
		};
}
