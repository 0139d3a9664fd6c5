/*
 * Static helpers that read and write user state in two SharedPreferences files: the login file
 * holds account name, password and an isLogin flag, and the common file holds user type, display
 * name, account and role id. Each setter commits synchronously, and each getter returns a fixed
 * default when its key is absent, such as "guest" for type and account. clearUserInfo removes the
 * login flag and every key in the common file.
 */
package com.quanebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareprefenceUtil {
	private Context mContext;
	/**
	 * 应用程序设置保存文件
	 */
	public static final String PREFERENCES_NAME = "COMMON_DATA";
	/**
	 * 应用程序保存登录信息 userName passWord isLogin
	 */
	public static final String PREFERENCES_LOGIN = "sharepreferenceLogin";
	
	public ShareprefenceUtil(Context c){
		mContext = c;		
	}
	
	
	/**
	 * 获得登录信息
	 * @param c  上下文检索上下文信息
	 * @return
	 */
	public static  String[] getUserLoginInfo(Context c){
		String[] strUserLogin = new String[3];
		// The index order is fixed: 0 is the user name, 1 the password, 2 isLogin; absent values
		// come back as empty strings and "0".
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_LOGIN,Context.MODE_APPEND);
		strUserLogin[0]= settings.getString("userName","");
		strUserLogin[1] = settings.getString("passWord","");
		strUserLogin[2] = settings.getString("isLogin","0");
		return strUserLogin;
	}
	
	/**
	 * 保存登录信息
	 * @param c  上下文检索上下文信息
	 */
	public static  void setUserLoginInfo(Context c,String userName,String passWord,String isLogin){
		// The key "userName" also exists in the common file, written by setUserName; the files are
		// separate, so the login name and the display name don't overwrite each other.
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_LOGIN,Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", userName);
		editor.putString("passWord",passWord );
		editor.putString("isLogin",isLogin );
		editor.commit();
	}
	
	
	/**
	 * 设置用户所属人群(教师或者学生)
	 * @param c
	 * @param userType
	 */
	public static  void setUserType(Context c,String userType){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userType", userType);
		editor.commit();
	}
	
	
	/**
	 * 获取用户所属人群(教师或者学生)
	 * @param c
	 * @return
	 */
	public static  String getUserType(Context c){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		String userType= settings.getString("userType", "guest");
		return userType;
	}
	
	/**
	 * 设置用户名(中文名称)
	 * @param c
	 * @param userName
	 */
	public static  void setUserName(Context c,String userName){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", userName);
		editor.commit();
	}	
	
	/**
	 * 获取用户名(中文名称)
	 * @param c
	 * @return
	 */
	public static  String getUserName(Context c){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		// Falls back to a guest label when no display name is stored.
		String userType= settings.getString("userName", "游客");
		return userType;
	}
	
	
	/**
	 * 设置用户账号(英文名称)
	 * @param c
	 * @param userName
	 */
	public static  void setUser(Context c,String userName){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("user", userName);
		editor.commit();
	}	
	
	/**
	 * 获取用户账号(英文名称)
	 * @param c
	 * @return
	 */
	public static  String getUser(Context c){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		String userType= settings.getString("user", "guest");
		return userType;
	}
	

	/**
	 * 设置ROLEID
	 * @param c
	 * @param roleid
	 */
	public static  void setUserRoleid(Context c,String roleid){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("roleid", roleid);
		editor.commit();
	}
	
	/**
	 * 获取ROLEID
	 * @param c
	 * @return
	 */
	public static  String getUserRoleid(Context c){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		// The role id defaults to an empty string, while HnsdApplication starts with "0".
		String userType= settings.getString("roleid", "");
		return userType;
	}
	
	/**
	 * 清除SharedPreference数据
	 * @param c
	 */
	public static  void  clearUserInfo(Context c){
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_LOGIN,Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		// Putting null removes the key, so getUserLoginInfo then reports isLogin as "0"; userName
		// and passWord stay stored.
		editor.putString("isLogin", null);
		editor.commit();
		editor.clear();
		SharedPreferences settings1 = c.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		SharedPreferences.Editor editor1 = settings1.edit();
		// Each nulled key is removed, so the getters afterwards return their defaults: the guest
		// type, the guest label, the "guest" account and an empty role id.
		editor1.putString("roleid", null);
		editor1.putString("user", null);
		editor1.putString("userName", null);
		editor1.putString("userType", null);
		editor1.commit();
	}
	
	
}
