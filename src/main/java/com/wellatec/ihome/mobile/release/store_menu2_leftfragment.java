/*
 * Provides the side panel of store categories inside the store_menu2_one screen. Each of its eight
 * rows, a main-page row and seven category rows, handles a tap the same way. It records the chosen
 * category in the application object and sends the category's label to the host activity through
 * store_transfer_msg. It then replaces the center_frame content with a new store_menu2_list built
 * from filter arguments, and calls showLeft on the host. onAttach must have stored the host as the
 * listener before any tap, and the host must be a store_menu2_one, or the casts in the listeners
 * fail.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class store_menu2_leftfragment extends Fragment implements store_transfer_msg {
	private LinearLayout  lt_cls1,lt_cls2,lt_cls3,lt_cls4,lt_cls5,lt_cls6,lt_cls7,lt_cls8,mainPage ;
	/**
	 * This is application-wide state: the listeners write sFcls to it and read sFcity from it.
	 */
	MyfareApp globalVariable;
	/**
	 * This holds the host activity, set in onAttach, and stays null until then.
	 */
	private store_transfer_msg store_transfer_msg_Listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated without a parent, so its root's layout parameters are not
		// resolved against a container.
		View v = inflater.inflate(R.layout.store_menu1_leftfragment,null);					
	    // getActivity is non-null here, because onCreateView runs only after onAttach.
	    globalVariable = (MyfareApp) getActivity().getApplicationContext();	    
	    
	    
	    mainPage = (LinearLayout) v.findViewById(R.id.mainPage);
	    lt_cls2 = (LinearLayout) v.findViewById(R.id.iv_cls2);
	    lt_cls3 = (LinearLayout) v.findViewById(R.id.iv_cls3);
	    lt_cls4 = (LinearLayout) v.findViewById(R.id.iv_cls4);
	    lt_cls5 = (LinearLayout) v.findViewById(R.id.iv_cls5);
	    lt_cls6 = (LinearLayout) v.findViewById(R.id.iv_cls6);
	    lt_cls7 = (LinearLayout) v.findViewById(R.id.iv_cls7);
	    lt_cls8 = (LinearLayout) v.findViewById(R.id.iv_cls8);
	   	  
	    mainPage.setOnClickListener(btmainPageListener);
	    lt_cls2.setOnClickListener(btcls2Listener);
	    lt_cls3.setOnClickListener(btcls3Listener);
	    lt_cls4.setOnClickListener(btcls4Listener);
	    lt_cls5.setOnClickListener(btcls5Listener);
	    lt_cls6.setOnClickListener(btcls6Listener);
	    lt_cls7.setOnClickListener(btcls7Listener);
	    lt_cls8.setOnClickListener(btcls8Listener);
		return v;
	}	

	/**
	 * Resets to all categories. sFcls becomes "0", while the list arguments carry empty fcls and
	 * fcity. The category rows differ: they pass their number and a city value derived from
	 * sFcity.
	 */
	private OnClickListener btmainPageListener = new OnClickListener() {
		public void onClick(View v) {
			
			  globalVariable.sFcls = "0";
			  store_transfer_msg_Listener.storetransfermsg("全部類別");
			  // All three keys are put as empty strings, so the list gets the same keys as in the
			  // category rows, only without values.
			  Bundle args = new Bundle();
			  args.putString("fkey", "");
			  args.putString("fcls", "");
			  args.putString("fcity","");
			    store_menu2_list f = store_menu2_list.newInstance(args);
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    // replace removes whatever fragment is in center_frame and adds the new list, and
			    // commit schedules the transaction instead of running it at once.
			    ft.replace(R.id.center_frame,f);
			    ft.commit();  
			  ((store_menu2_one)getActivity()).showLeft();	
				 
		}
	};
	
 /**
  * The fcls argument matches the number written to sFcls. fcity is sFcity minus one, so with
  * sFcity 3 the list gets "2", and with sFcity 0 it gets "-1".
  */
 private OnClickListener btcls2Listener = new OnClickListener() {
	public void onClick(View v) {
		  globalVariable.sFcls = "2";
		  store_transfer_msg_Listener.storetransfermsg("餐飲美食");
		  Bundle args = new Bundle();
		  args.putString("fkey", "");
		  args.putString("fcls", "2");
		  args.putString("fcity",String.valueOf(globalVariable.sFcity -1));
		    store_menu2_list f = store_menu2_list.newInstance(args);
		    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		    ft.replace(R.id.center_frame,f);
		    ft.commit();  
		  ((store_menu2_one)getActivity()).showLeft();		 
		}
	};	  
 
 /**
  * This runs the same sequence as btcls2Listener, with category 3; only the number and the label
  * differ.
  */
 private OnClickListener btcls3Listener = new OnClickListener() {
		 public void onClick(View v) {
	
			  globalVariable.sFcls = "3";
			  store_transfer_msg_Listener.storetransfermsg("美容美髮");
			  Bundle args = new Bundle();
			  args.putString("fkey", "");
			  args.putString("fcls", "3");
			  args.putString("fcity",String.valueOf(globalVariable.sFcity -1));
			    store_menu2_list f = store_menu2_list.newInstance(args);
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.replace(R.id.center_frame,f);
			    ft.commit();
			    ((store_menu2_one)getActivity()).showLeft();
		  
		}
	};

 /**
  * This runs the same sequence with category 4; the sFcls value and the fcls argument must stay
  * equal.
  */
 private OnClickListener btcls4Listener = new OnClickListener() {
		public void onClick(View v) {
			  globalVariable.sFcls = "4";
			  store_transfer_msg_Listener.storetransfermsg("生活娛樂");
			  Bundle args = new Bundle();
			  args.putString("fkey", "");
			  args.putString("fcls", "4");
			  args.putString("fcity",String.valueOf(globalVariable.sFcity -1));
			    store_menu2_list f = store_menu2_list.newInstance(args);
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.replace(R.id.center_frame,f);
			    ft.commit();
			    ((store_menu2_one)getActivity()).showLeft();		 
		}
	};		

 private OnClickListener btcls5Listener = new OnClickListener() {
		public void onClick(View v) {
		
			  globalVariable.sFcls = "5";
			  store_transfer_msg_Listener.storetransfermsg("住宿交通");
			  Bundle args = new Bundle();
			  args.putString("fkey", "");
			  args.putString("fcls", "5");
			  args.putString("fcity",String.valueOf(globalVariable.sFcity -1));
			    store_menu2_list f = store_menu2_list.newInstance(args);
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.replace(R.id.center_frame,f);
			    ft.commit();
			    ((store_menu2_one)getActivity()).showLeft();		 
		}
	};		

 private OnClickListener btcls6Listener = new OnClickListener() {
		public void onClick(View v) {
			
			  globalVariable.sFcls = "6";
			  store_transfer_msg_Listener.storetransfermsg("便利服務");
			  Bundle args = new Bundle();
			  args.putString("fkey", "");
			  args.putString("fcls", "6");
			  args.putString("fcity",String.valueOf(globalVariable.sFcity -1));
			    store_menu2_list f = store_menu2_list.newInstance(args);
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.replace(R.id.center_frame,f);
			    ft.commit();
			    ((store_menu2_one)getActivity()).showLeft();			 
		}
	};		

 private OnClickListener btcls7Listener = new OnClickListener() {
		public void onClick(View v) {
			
			  globalVariable.sFcls = "7";
			  store_transfer_msg_Listener.storetransfermsg("文教醫療");
			  Bundle args = new Bundle();
			  args.putString("fkey", "");
			  args.putString("fcls", "7");
			  args.putString("fcity",String.valueOf(globalVariable.sFcity -1));
			    store_menu2_list f = store_menu2_list.newInstance(args);
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.replace(R.id.center_frame,f);
			    ft.commit();
			    ((store_menu2_one)getActivity()).showLeft();			 
		}
	};	

 /**
  * This is the last category row. A new category needs its own row id, a lookup and a listener
  * registration in onCreateView, and a listener built like these.
  */
 private OnClickListener btcls8Listener = new OnClickListener() {
		public void onClick(View v) {
			
			  globalVariable.sFcls = "8";
			  store_transfer_msg_Listener.storetransfermsg("其他");
			  Bundle args = new Bundle();
			  args.putString("fkey", "");
			  args.putString("fcls", "8");
			  args.putString("fcity",String.valueOf(globalVariable.sFcity -1));
			    store_menu2_list f = store_menu2_list.newInstance(args);
			    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			    ft.replace(R.id.center_frame,f);
			    ft.commit();
			    ((store_menu2_one)getActivity()).showLeft();			 
		}
	};		
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * This overload receives the Activity itself. Any exception from the cast is rethrown as a
	 * ClassCastException naming the host, before super.onAttach runs, so the fragment never
	 * attaches without a listener.
	 */
	@Override
	public void onAttach(Activity activity) {

		try {
			store_transfer_msg_Listener = (store_transfer_msg) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + "must implement mbtnListener");
		}

		super.onAttach(activity);
	}

	
	public void storetransfermsg(String msgStr) {
	
	}
}
