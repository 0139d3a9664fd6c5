/*
 * An Application subclass that holds the signed-in user's id and role, plus a shared list of
 * activities. onCreate sets guest defaults and publishes the instance through getContactsApp,
 * which returns null if it is called before the framework has run onCreate.
 */
package com.quanebex.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HnsdApplication extends Application {
	/**
	 * Public and not synchronized; callers add and remove activities directly.
	 */
	public List<Activity> activitylist=new ArrayList<Activity>();
	String userid;
	String roldid;
	public String getRoldid() {
		return roldid;
	}
	public void setRoldid(String roldid) {
		this.roldid = roldid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	private static HnsdApplication mHnsdApplication;
	public static synchronized HnsdApplication getContactsApp(){
		
		
		return mHnsdApplication;
	}
	public void onCreate() {
		super.onCreate();
				
		Log.v("app", "HnsdApplication  onCreate");

		userid="guest";
		roldid="0";

		
		
		mHnsdApplication=this;
		
	}
	

}
