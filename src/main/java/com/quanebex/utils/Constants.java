/*
 * Gathers the app's shared constants: server and download addresses, storage paths, int codes for
 * title-bar layouts, JavaScript calls run in a web view, network-state and broadcast strings, and
 * keys that tag which screen started another or what kind of user is signed in. Only the storage
 * paths are computed, and they are built once when the class loads.
 */
package com.quanebex.utils;

import android.os.Environment;

public class Constants {
	// URL static final String
	public static final String ROOT_URL = "http://m.campus.example/mobile/";        //学校首页
	// 服务端Url
	public static final String SERVER_URL="http://172.18.33.49:8008/mp2-oa/oa/login";  
	/**
	 * Unlike the addresses around it, this value is a short key string, not a URL.
	 */
	public static final String WEBVIEW_URL = "webviewurl";
	// OA应用下载地址
	public static final String OAMOBILE_URL = "http://moa.campus.example/mobile/android/app-2.3.9.0-new.apk";
	/**
	 * A fixed absolute path, unlike PHOTO_PATH and PIC_PATH below; it ends in a slash so a file
	 * name can be appended directly.
	 */
	public static final String DISK_DOWNLOAD="/sdcard/hnsd/file/";  //下载路径
	// Right Menu static final String
	// title 
	public static final int RETURN_TITLE = 1;   //包括返回按钮
	/**
	 * The title codes run from 0 to 11 and must stay distinct, because callers can tell layouts
	 * apart only by these int values.
	 */
	public static final int OTHER = 0;
	// title中间
	public static final int RETURN_CENTER_TITLE = 2;//包括返回按钮
	// title中间_右侧menu
	public static final int RETURN_CENTER_RIGHT_MENU = 3;
	// title中间_右侧搜索
	public static final int RETURN_CENTER_RIGHT_SEARCH = 4;
	// title中间_右侧text
	public static final int RETURN_CENTER_RIGHT_TEXT = 5;
	// title右侧text
	public static final int RETURN_TITLE_RIGHT_TEXT = 6;
	// title右侧menu自定义按钮
	public static final int RETURN_TITLE_RIGHT_DINGYUE_SELECT = 7 ;
	// title右侧menu自定义按钮点击按钮
	public static final int RETURN_TITLE_RIGHT_DINGYUE_CLICK = 8;
	// 显示隐藏title右侧列表
	public static final int RETURN_TITLE_RIGHT_LIST = 9;
	// title右侧搜索
	public static final int RETURN_TITLE_RIGHT_SEARCH = 10;
	// 头标题右侧的新建自定义群发短信
	public static final int RETURN_TITLE_RIGHT_DINGYUE_SELECT_SENDMSG = 11;
	
	/**
	 * These strings are javascript: URLs, and loading one into a WebView runs the named function,
	 * so the page must define Right, RightSecond, Center and refreshPage.
	 */
	public static final String RIGHT_BUTTON_CLICK_URL = "javascript:Right()";
	public static final String RIGHT_SECOND_BUTTON_CLICK_URL = "javascript:RightSecond()";
	public static final String CENTER_BUTTON_CLICK_URL = "javascript:Center()";
	public static final String RELOAD="javascript:refreshPage()";
	// Network static final String
	// wifi网络实时更新
	public static final String INTERNET_CONNECTED_WIFI = "wifi";
	// 移动网络实时更新
	public static final String INTERNET_CONNECTED_MOBILE = "mobile";
	// 没有网络连接
	public static final String INTERNET_CONNECTED_NO_INTERNET_CONNECTED = "nointernetconnected";
	// 新消息通知
	public static final String NEWMSG_ACTION="newmsg_action";
	
	// SharedPreference_Login
	public static final String SHAREPREFERENCE_LOGIN= "sharepreferenceLogin";

	// HomeActivityFROMLogin
	public static final String ACTIVITY_FROM_LOGIN= "loginActivity";
	public static final String ACTIVITY_FROM_HOME_LOGIN = "homeActivity_login";
	public static final String ACTIVITY_FROM_PERSONDATA = "personDataActivity";
	public static final String ACTIVITY_FROM_SLASH = "slashActivity";
	public static final String ACTIVITY_FROM_HOME_LOGOUT ="homeActivity_logout";
	/**
	 * The visitor value "guest" matches the default of ShareprefenceUtil.getUserType and the
	 * initial userid set in HnsdApplication.
	 */
	public static final String USERTYPE_TEACHER ="teacher";
	public static final String USERTYPE_STUDENT ="student";
	public static final String USERTYPE_VISITOR="guest";
	
	/**
	 * Evaluated once when the class loads, from the external storage root, so these paths keep the
	 * value seen then; each ends in a slash for appending file names.
	 */
	public static final String PHOTO_PATH=Environment.getExternalStorageDirectory()+"/hnsd/photo/";
	public static final String PIC_PATH=Environment.getExternalStorageDirectory()+"/hnsd/pic/";
	public static final String DATABASE_NAME = "hnsd.db";
	/**
	 * Prefixes "/data" onto the data directory path; with the usual "/data" result this gives
	 * "/data/data/com.quanebex.hnsdandroid", matching PACKAGE_NAME.
	 */
	public static final String PATH="/data"+Environment.getDataDirectory().getAbsolutePath()+"/com.quanebex.hnsdandroid" ;
	public static final String PACKAGE_NAME = "com.quanebex.hnsdandroid";
}
