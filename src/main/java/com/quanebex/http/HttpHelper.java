/*
 * Builds the URL and form map for each call to the campus web service and passes them to an
 * HttpTask, HttpTaskSyn or UploadFileTask together with a request ID. Each call returns at once;
 * the result comes back later through the IHttpResponse callbacks of the Activity passed in,
 * because the task's start casts that Activity to IHttpResponse. Several calls share request ID 1
 * (sendadvise, checkversion, checkmessage, sildeshow, getjsdata, getJsonByPost), so a callback
 * cannot tell those apart by ID alone. Login state crosses calls only through HttpTask.token,
 * which HttpTask fills from the login response's cookies.
 */
package com.quanebex.http;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	public static boolean isLogin=false;
	public static String version="1.0";
	/**
	 * Strings are immutable, so HttpTask.start appending returnType to the RequestObject's URL
	 * reassigns that object's field and leaves these constants unchanged for the next call.
	 */
	private static String url_checkversion = "http://m.campus.example/hsd/version/info/";
	/**
	 * Ends with "?" so callers append their query directly; start then sees the "?" and adds
	 * "&returnType=android", e.g. "...loadMessage?time=t&user=u&deviceid=d&returnType=android".
	 */
	private static String url_checkmessage = "http://m.campus.example/hsd/sid/schMessageService/vid/loadMessage?";
	private static String url_gethomeapplist ="http://m.campus.example/hsd/sid/homeService/vid/index";
	private static String url_getallapplist="http://m.campus.example/hsd/sid/homeService/vid/getAppList";
	private static String url_checkLogin="http://m.campus.example/hsd/school/login/";
	private static String url_getuserinfo="http://m.campus.example/hsd/sid/settingService/vid/infoSetting";
	private static String url_senduserinfo="http://m.campus.example/hsd/sid/settingService/vid/saveStuInfo";
	private static String url_sildeshow="http://m.campus.example/hsd/sid/homeService/vid/get5Pic";
	private static String url_getmessage = "http://m.campus.example/hsd/sid/schMessageService/vid/loadMessage?";
	private static String url_get_settingnotice="http://m.campus.example/hsd/sid/settingService/vid/selectBound";
	private static String url_set_settingnotice="http://m.campus.example/hsd/sid/settingService/vid/saveBoundterm";
	private static final String url_devise = "http://m.campus.example/hsd/sid/settingService/vid/saveFeedback";
	private static String url_logout="http://m.campus.example/hsd/school/logout";
	private static String url_upload="http://m.campus.example/hsd/file/sid/settingService/flagTemp/1/";
	private static String url_changephoto="http://m.campus.example/hsd/sid/settingService/vid/modifyUserPhoto";
	private static String url_isLogin="http://m.campus.example/hsd/sid/settingService/vid/index";//login

	/**
	 * IDs are echoed back to the Activity in doHttpResponse and doHttpCanceled, which is how one
	 * callback tells the replies apart; 1 is also used, with no constant.
	 */
	public static final int REQUEST_SEND_USERINFO = 100;
	public static final int REQUEST_GET_USERINFO = 101;
	public static final int REQUEST_UPLOAG=102;
	public static final int REQUEST_CHANGEUSERPHOTO=103;
	public static final int REQUEST_LOGIN=300;
	public static final int REQUEST_APPLIST=301;
	public static final int REQUEST_MESSAGE=302;
	public static final int REQUEST_LOGOUT=303;
	public static final int REQUEST_ALL_APPLIST=304;
	
	
	public static final int SETTING_NOTICE_SET=200;
	public static final int SETTING_NOTICE_GET=201;
	public static final int CHECKLOGIN=400;
	/**
	 * POSTs the feedback text as field feedbackCont under request ID 1.
	 */
	public static void sendadvise(Activity mActivity,
			String adviseString) {
		HashMap<String, String> httpRequestMap = new HashMap<String, String>();
		httpRequestMap.put("feedbackCont", adviseString);
		RequestObject mRequestObject = new RequestObject(mActivity, url_devise, httpRequestMap);
		new HttpTask().start(mRequestObject, 1, HttpTask.REQUEST_TYPE_POST);
	}
	public static void checkversion(Activity mActivity, String version) {
		// For version "1.0" the URL is ".../version/info/1.0?platformName=android", and start adds
		// "&returnType=android" because a "?" is already present.
		String addurl = url_checkversion + version + "?platformName=android";
		HashMap<String, String> httpRequestMap = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity, addurl, httpRequestMap);
		new HttpTask().start(mRequestObject, 1, HttpTask.REQUEST_TYPE_GET);
	}
	public static void checkmessage(Activity mActivity, String time,
			String userID, String deviseID) {
		HashMap<String, String> httpRequestMap = new HashMap<String, String>();
		// Values are concatenated as they are, without URL encoding, so they must already be valid
		// in a query string.
		String requestUrl = url_checkmessage + "time=" + time + "&user=" + userID + "&deviceid=" + deviseID;
		RequestObject mRequestObject = new RequestObject(mActivity, requestUrl, httpRequestMap);
		new HttpTask().start(mRequestObject, 1, HttpTask.REQUEST_TYPE_GET);
	}
	/**
	 * The request always goes out as a POST, since HttpTaskSyn.start does not read the type
	 * argument.
	 */
	public static void getjsdata(Activity mActivity, String filepath, String method) {
		String urlString = "";
		// filepath must be at least four characters long, or substring throws; any path not
		// starting with "http" is resolved against the service root.
		if (!filepath.substring(0, 4).equals("http")) {
			urlString = "http://m.campus.example/hsd/" + filepath;
		} else {
			urlString = filepath;
		}
		HashMap<String, String> httpRequestMap = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity, urlString, httpRequestMap);
		HttpTaskSyn task = new HttpTaskSyn();
		// Comparison is case-sensitive; any method other than exactly "get" or "post" creates the
		// task but never starts it, so no request and no callback follow.
		if (method.equals("get")) {
			task.start(mRequestObject, 1, HttpTask.REQUEST_TYPE_GET);
		} else if (method.equals("post")) {
			task.start(mRequestObject, 1, HttpTask.REQUEST_TYPE_POST);
		}
	}
	public static void getuserapplist(Activity mActivity, String type) {
		HashMap<String, String> httpRequestMap = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity, url_gethomeapplist, httpRequestMap);
		new HttpTask().start(mRequestObject, REQUEST_APPLIST, HttpTask.REQUEST_TYPE_GET);
	}
	public static void checklogin(Activity mActivity, String uerName,
			String PassWord,String deviseID,String operator,String resolution,String numVersion,String net,String userAgent) {
		HashMap<String, String> map = new HashMap<String, String>();
		// A null device ID becomes an empty token; user name and password are trimmed and must not
		// be null.
		String token = deviseID == null ? "" : deviseID;
		// 用户名、密码放在post内容中提交，不出现在url里
		map.put("user", uerName.trim());
		map.put("psw", PassWord.trim());
		map.put("token", token.trim());
		map.put("operator", operator);
		map.put("resolution", resolution);
		map.put("numVersion", numVersion);
		map.put("net", net);
		map.put("userAgent", userAgent);
		RequestObject mRequestObject = new RequestObject(mActivity, url_checkLogin, map);
		// REQUEST_LOGIN is the one ID for which HttpTask reads the token cookie from a successful
		// response.
		new HttpTask().start(mRequestObject, REQUEST_LOGIN,HttpTask.REQUEST_TYPE_POST);
	}
	public static void sildeshow(Activity mActivity) {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity, url_sildeshow, map);
		new HttpTask().start(mRequestObject, 1, HttpTask.REQUEST_TYPE_GET);
	}
	public static void getallapplist(Activity mActivity) {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity, url_getallapplist, map);
		new HttpTask().start(mRequestObject, REQUEST_ALL_APPLIST, HttpTask.REQUEST_TYPE_GET);
	}
	/**
	 * Field names differ from parameter names: mobilePhone is sent as fixedPhone, phoneNumber as
	 * phone.
	 */
	public static void sendUserInfo(Activity mActivity, String phoneNumber,
			String emailAddress, String QQNumber, String mobilePhone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneNumber);
		map.put("mail", emailAddress);
		map.put("fixedPhone", mobilePhone);
		map.put("qq", QQNumber);
		RequestObject mRequestObject = new RequestObject(mActivity, url_senduserinfo, map);
		new HttpTask().start(mRequestObject, REQUEST_SEND_USERINFO,HttpTask.REQUEST_TYPE_POST);
	}
	public static void getUserInfo(Activity mActivity) {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity, url_getuserinfo, map);
		new HttpTask().start(mRequestObject, REQUEST_GET_USERINFO,HttpTask.REQUEST_TYPE_GET);
	}
	public static void getMessage(Activity mActivity, String time,String userID, String deviseID) {
		HashMap<String, String> map = new HashMap<String, String>();
		String requestUrl = url_getmessage + "time=" + time + "&user="+ userID + "&deviceid=" + deviseID;
		Log.v("zhy", requestUrl);
		RequestObject mRequestObject = new RequestObject(mActivity,requestUrl, map);
		new HttpTask().start(mRequestObject, REQUEST_MESSAGE,HttpTask.REQUEST_TYPE_GET);
		
	}
	/**
	 * Reads the notice settings bound to this device, keyed by codeRegterm.
	 */
	public static void getSettingNotice(Activity mActivity, String deviseid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("codeRegterm", deviseid);
		RequestObject mRequestObject = new RequestObject(mActivity, url_get_settingnotice, map);
		new HttpTask().start(mRequestObject, SETTING_NOTICE_GET,HttpTask.REQUEST_TYPE_POST);
		
	}
	/**
	 * Saves a time window in which notices are accepted; the other overload posts to the same
	 * endpoint with an on/off flag instead, and both reply under SETTING_NOTICE_SET.
	 */
	public static void setSettingNotice(Activity mActivity, String begintime,
			String endtime, String deviseid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("timeBeginaccept", begintime);
		map.put("timeEndaccept", endtime);
		map.put("codeRegterm", deviseid);
		RequestObject mRequestObject = new RequestObject(mActivity, url_set_settingnotice, map);
		new HttpTask().start(mRequestObject, SETTING_NOTICE_SET,HttpTask.REQUEST_TYPE_POST);
	}
	public static void setSettingNotice(Activity mActivity, String flagAccept, String deviseid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("flagAccept", flagAccept);
		map.put("codeRegterm", deviseid);
		RequestObject mRequestObject = new RequestObject(mActivity, url_set_settingnotice, map);
		new HttpTask().start(mRequestObject, SETTING_NOTICE_SET, HttpTask.REQUEST_TYPE_POST);
	}
	public static void sendLogout(Activity mActivity) {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity,url_logout, map);
		new HttpTask().start(mRequestObject, REQUEST_LOGOUT,HttpTask.REQUEST_TYPE_GET);
	}
	/**
	 * Uploads go through UploadFileTask instead of HttpTask, with REQUEST_UPLOAG as the reply ID.
	 */
	public static void upLoading(Activity mActivity, File file) {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity,url_upload, map);
		UploadFileTask mUploadFileTask=new UploadFileTask();
		mUploadFileTask.upload(mRequestObject,file,REQUEST_UPLOAG);
	}
	public static void changeUserPhoto(Activity mActivity, String fileid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("idFile", fileid);
		RequestObject mRequestObject = new RequestObject(mActivity,url_changephoto, map);
		new HttpTask().start(mRequestObject, REQUEST_CHANGEUSERPHOTO,HttpTask.REQUEST_TYPE_POST);
	}
	/**
	 * Asks the settings index page and replies under CHECKLOGIN; the callback decides from the
	 * reply whether the session is still valid.
	 */
	public static void isLogin(Activity mActivity){
		HashMap<String, String> map = new HashMap<String, String>();
		RequestObject mRequestObject = new RequestObject(mActivity,url_isLogin, map);
		new HttpTask().start(mRequestObject, CHECKLOGIN,HttpTask.REQUEST_TYPE_GET);
	}
	/**
	 * params must be the text of a JSON object; if it does not parse, the stack trace is printed
	 * and the method returns without sending anything or calling back.
	 */
	public static void getJsonByPost(Activity mActivity,String url,String params){
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject jsonobject=null;
		try {
			jsonobject = new JSONObject(params);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} 
		Iterator<String> it = jsonobject.keys(); 
		while(it.hasNext()){
			String key = it.next();
			// optString flattens each value to text, so {"a":1,"b":{"c":2}} posts a="1" and
			// b="{\"c\":2}".
			map.put(key, jsonobject.optString(key));
		}
		// Removes every space in the URL, not only at the ends, e.g. "list .do" becomes "list.do".
		String requestUrl=url.replace(" ", "");
		RequestObject mRequestObject = new RequestObject(mActivity,requestUrl, map);
		new HttpTaskSyn().start(mRequestObject, 1, HttpTask.REQUEST_TYPE_POST);
	}
	
}
