/*
 * A side menu lists a main-page entry and seven store categories, and each tap opens a filtered
 * store list in the host screen. Each row's click listener records the category code in the shared
 * MyfareApp object, sends a title string to the host activity through store_transfer_msg, and
 * hands a bundle to store_menu1_list.newInstance. It then swaps the new list into center_frame and
 * calls showLeft on the host. The host activity must implement store_transfer_msg and be a
 * store_menu1_one, or the casts in onAttach and the listeners fail.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Implements store_transfer_msg only as an empty receiver; titles leave this fragment through
 * store_transfer_msg_Listener, not through this method.
 */
public class store_menu1_leftfragment extends Fragment  implements store_transfer_msg
{
	
    /**
     * Messages sent to this fragment are ignored.
     */
    @Override
	public void storetransfermsg(String transdata) {
	}  
   

	/**
	 * The host activity, cast and stored in onAttach, and used by every click listener to pass the
	 * header text.
	 */
	private store_transfer_msg store_transfer_msg_Listener;
	/**
	 * The main-page row plus seven category rows, looked up in onCreateView and each wired to its
	 * own listener.
	 */
	private LinearLayout mainPage, lt_cls2,lt_cls3,lt_cls4,lt_cls5,lt_cls6,lt_cls7,lt_cls8;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
        // Inflated without a parent, so the root layout is not attached to container here; the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.store_menu1_leftfragment, null);
		mainPage= (LinearLayout) view.findViewById(R.id.mainPage);
		lt_cls2= (LinearLayout) view.findViewById(R.id.iv_cls2);
		lt_cls3= (LinearLayout) view.findViewById(R.id.iv_cls3);
		lt_cls4= (LinearLayout) view.findViewById(R.id.iv_cls4);
		lt_cls5= (LinearLayout) view.findViewById(R.id.iv_cls5);
		lt_cls6= (LinearLayout) view.findViewById(R.id.iv_cls6);
		lt_cls7= (LinearLayout) view.findViewById(R.id.iv_cls7);
		lt_cls8= (LinearLayout) view.findViewById(R.id.iv_cls8);
		// Every listener below runs the same sequence and differs only in the category code and
		// title it sends.
		mainPage.setOnClickListener(btmainPageListener);
		lt_cls2.setOnClickListener(btcls2Listener);
		lt_cls3.setOnClickListener(btcls3Listener);
		lt_cls4.setOnClickListener(btcls4Listener);
		lt_cls5.setOnClickListener(btcls5Listener);
		lt_cls6.setOnClickListener(btcls6Listener);
		lt_cls7.setOnClickListener(btcls7Listener);
		lt_cls8.setOnClickListener(btcls8Listener);
        return view;
      
     }  
    
     @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
     
     
	@Override
	public void onAttach(Activity activity) 
	{
		try 
		{
			// A host that does not implement store_transfer_msg throws here, and the error is
			// rethrown as ClassCastException with the host's name in the message.
			store_transfer_msg_Listener = (store_transfer_msg) activity;
		} 
		catch (Exception e) 
		{
			throw new ClassCastException(activity.toString() + "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	
	/**
	 * Clears the filter: sFcls becomes "0", while fcls and fcity go out as empty strings, so
	 * newInstance puts fcity=-1 into the query.
	 */
	private View.OnClickListener btmainPageListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {  
		
			MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
        	myApp.sFcls="0";
        	// The header text comes from a string resource, while the category rows send fixed
        	// literals.
        	store_transfer_msg_Listener.storetransfermsg(getString(R.string.LeftTilte_1));
	        Bundle bundle = new Bundle();
	        bundle.putString("fkey", myApp.sFkey);
	        bundle.putString("fcls", "");
	        bundle.putString("fcity","");
	        
	        // newInstance reads the bundle only to rebuild the shared query string; the created
	        // fragment carries no arguments.
	        Fragment newContent = store_menu1_list.newInstance(bundle);
	        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	        // Replacing center_frame drops the list that was shown before, so only one store list
	        // exists at a time.
	        transaction.replace(R.id.center_frame, newContent);
	        transaction.commit();
	    	((store_menu1_one)getActivity()).showLeft();
			
		}
	}; 
	

	
	/**
	 * Category 2 handler; it sets both the shared sFcls and the bundle's fcls to "2" so the app
	 * state and the query match.
	 */
	private View.OnClickListener btcls2Listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {  
		
			MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
        	myApp.sFcls="2";
        	store_transfer_msg_Listener.storetransfermsg("餐飲美食");
	        Bundle bundle = new Bundle();
	        bundle.putString("fkey", myApp.sFkey);
	        bundle.putString("fcls", "2");
	        // The city index is shifted down by one before it is sent, so an sFcity of 1 goes out
	        // as fcity=0.
	        bundle.putString("fcity",String.valueOf((myApp.sFcity)-1));
	        
	        Fragment newContent = store_menu1_list.newInstance(bundle);
	        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	        transaction.replace(R.id.center_frame, newContent);
	        transaction.commit();
	    	((store_menu1_one)getActivity()).showLeft();
			
		}
	};  
	
	
/**
 * Same sequence as category 2, with code "3".
 */
private View.OnClickListener btcls3Listener = new View.OnClickListener()
{
	@Override
	public void onClick(View v) {  
	
		MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
    	myApp.sFcls="3";
    	store_transfer_msg_Listener.storetransfermsg("美容美髮");
        Bundle bundle = new Bundle();
        bundle.putString("fkey", myApp.sFkey);
        bundle.putString("fcls", "3");
        bundle.putString("fcity",String.valueOf((myApp.sFcity)-1));
        
        Fragment newContent = store_menu1_list.newInstance(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.center_frame, newContent);
        transaction.commit();
    	((store_menu1_one)getActivity()).showLeft();
		
	}
};  


/**
 * Same sequence as category 2, with code "4".
 */
private View.OnClickListener btcls4Listener = new View.OnClickListener()
{
	@Override
	public void onClick(View v) {  
	
		MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
    	myApp.sFcls="4";
    	store_transfer_msg_Listener.storetransfermsg("生活娛樂");
        Bundle bundle = new Bundle();
        bundle.putString("fkey", myApp.sFkey);
        bundle.putString("fcls", "4");
        bundle.putString("fcity",String.valueOf((myApp.sFcity)-1));
        
        Fragment newContent = store_menu1_list.newInstance(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.center_frame, newContent);
        transaction.commit();
    	((store_menu1_one)getActivity()).showLeft();
		
	}
};
  

/**
 * Same sequence as category 2, with code "5".
 */
private View.OnClickListener btcls5Listener = new View.OnClickListener()
{
	@Override
	public void onClick(View v) {  
	
		MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
    	myApp.sFcls="5";
    	store_transfer_msg_Listener.storetransfermsg("住宿交通");
        Bundle bundle = new Bundle();
        bundle.putString("fkey", myApp.sFkey);
        bundle.putString("fcls", "5");
        bundle.putString("fcity",String.valueOf((myApp.sFcity)-1));
        
        Fragment newContent = store_menu1_list.newInstance(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.center_frame, newContent);
        transaction.commit();
    	((store_menu1_one)getActivity()).showLeft();
		
	}
};


/**
 * Same sequence as category 2, with code "6".
 */
private View.OnClickListener btcls6Listener = new View.OnClickListener()
{
	@Override
	public void onClick(View v) {  
	
		MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
    	myApp.sFcls="6";
    	store_transfer_msg_Listener.storetransfermsg("便利服務");
        Bundle bundle = new Bundle();
        bundle.putString("fkey", myApp.sFkey);
        bundle.putString("fcls", "6");
        bundle.putString("fcity",String.valueOf((myApp.sFcity)-1));
        
        Fragment newContent = store_menu1_list.newInstance(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.center_frame, newContent);
        transaction.commit();
    	((store_menu1_one)getActivity()).showLeft();
		
	}
};  



/**
 * Same sequence as category 2, with code "7".
 */
private View.OnClickListener btcls7Listener = new View.OnClickListener()
{
	@Override
	public void onClick(View v) {  
	
		MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
    	myApp.sFcls="7";
    	store_transfer_msg_Listener.storetransfermsg("文教醫療");
        Bundle bundle = new Bundle();
        bundle.putString("fkey", myApp.sFkey);
        bundle.putString("fcls", "7");
        bundle.putString("fcity",String.valueOf((myApp.sFcity)-1));
        
        Fragment newContent = store_menu1_list.newInstance(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.center_frame, newContent);
        transaction.commit();
    	((store_menu1_one)getActivity()).showLeft();
		
	}
};  


/**
 * Last category row, code "8", using the same sequence as category 2.
 */
private View.OnClickListener btcls8Listener = new View.OnClickListener()
{
	@Override
	public void onClick(View v) {  
	
		MyfareApp myApp = (MyfareApp)getActivity().getApplicationContext();
    	myApp.sFcls="8";
    	store_transfer_msg_Listener.storetransfermsg("其他");
        Bundle bundle = new Bundle();
        bundle.putString("fkey", myApp.sFkey);
        bundle.putString("fcls", "8");
        bundle.putString("fcity",String.valueOf((myApp.sFcity)-1));
        
        Fragment newContent = store_menu1_list.newInstance(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.center_frame, newContent);
        transaction.commit();
    	((store_menu1_one)getActivity()).showLeft();
		
	}
};  


}
