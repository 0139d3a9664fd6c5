/*
 * Holds the parameters of one HTTP request. UploadFileTask casts the activity to IHttpResponse, so
 * the activity must implement it, and getEncoding is used to decode the reply body.
 */
package com.quanebex.http;

import android.app.Activity;

import java.util.HashMap;

/**
 * HTTP请求对象
 */
public class RequestObject {
	/** 发起请求的Activity，同时接收回调 */
	public Activity activity;
	/** 请求url */
	public String uriAPI;
	/** 请求参数 */
	public HashMap<String, String> requestHashMap;

	public RequestObject(Activity activity, String uriAPI, HashMap<String, String> requestHashMap) {
		this.activity = activity;
		this.uriAPI = uriAPI;
		this.requestHashMap = requestHashMap;
	}

	/** 是否显示发送进度框，各界面自行显示加载框 */
	public boolean isShowProgress() {
		return false;
	}

	public String getEncoding() {
		return "UTF-8";
	}
}
