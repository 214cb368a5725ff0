/*
 * Application object that holds app-wide string and int fields, plus a static visibility flag that
 * activities set when they resume and clear when they pause.
 */
package com.wellatec.ihome.mobile.release;

import android.app.Application;

public class MyfareApp extends Application
{
	/**
	 * Static, so callers read it without an application instance; it stays false until
	 * activityResumed is first called.
	 */
	private static boolean activityVisible;

	public static String sVersion_app="1.0.22";
	
	public String vname="";
	public String vid ="";
	public String freightstr="";
	public String freallstr="";
	public String YorNFre="";
	public String pidAy="";
	public String pcuAy="";
	public String podAy="";
	public String pntAy="";
	public String disAy="";
	public String pprAy="";

	public String Favorites = "";	
	public int sFcity = 0;
	public String sFcls = "0";
	public String sFkey = "";
	
	public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
