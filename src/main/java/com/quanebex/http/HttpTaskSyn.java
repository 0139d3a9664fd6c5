/*
 * Sends a form POST on an AsyncTask and delivers the reply as a parsed JSONObject to the starting
 * Activity through IHttpResponse. start copies the activity, URL and request ID from the
 * RequestObject and executes; doInBackground resolves relative URLs against rootUrl, posts the map
 * with two-second timeouts on the shared MyHttpClient client, and parses the body. onPostExecute
 * passes the whole object (or null) to the two-argument doHttpResponse, dismisses any progress
 * dialog and drops its references. The requestType given to start is not read, so every request is
 * a POST.
 */
package com.quanebex.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.quanebex.net.MyHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 
 * 类描述：HTTP请求类，统一以POST方式提交
 */
public class HttpTaskSyn extends AsyncTask<HashMap<String, String>, Integer, JSONObject> {
	/** 请求类型 - post提交 */
	public static int REQUEST_TYPE_POST = 0;
	/** 请求类型 - get提交 */
	public static int REQUEST_TYPE_GET = 1;
	// Time in milliseconds for Socket Timeout
	private static final int SO_TIMEOUT = 2000;
	/* Time in milliseconds for HTTP Timeout */
	private static final int REQUEST_TIMEOUT =2000;
	/** Activity对象 */
	private Context mActivity = null;
	private static String rootUrl = "http://m.campus.example/hsd/";
	/** 请求url */
	private String uriAPI = null;
	/** 请求对象 */
	private RequestObject mRequestObject = null;
	/** 请求ID */
	private int mRequestID = -1;
	/** IHttpResponse */
	private IHttpResponse mIHttpResponse = null;
	
	private ProgressDialog mDialog = null;
	
	@Override
	protected JSONObject doInBackground(HashMap<String, String>... params) {
		// params[0] is the RequestObject's map passed to execute; a null map posts an empty form.
		HashMap<String, String> requestHashMap = params[0];
		// 给post添加http request参数
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		if (requestHashMap != null) {
			Set<String> set = requestHashMap.keySet();
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String key = it.next();
				formparams.add(new BasicNameValuePair(key, requestHashMap.get(key)));
			}
		}
		HttpClient httpclient = MyHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(getUrl(uriAPI));  
		// 超时只设在本次请求上，不改共用的HttpClient
		httpPost.getParams().setParameter("http.connection.timeout", REQUEST_TIMEOUT);
		httpPost.getParams().setParameter("http.socket.timeout", SO_TIMEOUT);
		// If UTF-8 encoding failed, the entity would stay unset and the POST would go out with no
		// body.
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
        try {
        	HttpResponse httpResponse = httpclient.execute(httpPost);
        	// Any status code is parsed the same way; only an exception during execute or reading
        	// leads to null.
        	return getJSONObject(httpResponse);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpPost.abort();
		}
		return null;
	}
	
	private static String getUrl(String uriAPI) {
		String strUrl;
		if (!uriAPI.startsWith("http://")) {
			strUrl = rootUrl + uriAPI;
		} else {
			strUrl = uriAPI;
		}
		return strUrl;
	}
	/**
	 * 处理http response，获得json字容串，将其转为json对象；内容为空或为html时使用getRequestSuccesJsonObj()的结果
	 * 
	 * @param response 
	 *            HTTP response
	 * @return JSONObject
	 */
	private static JSONObject getJSONObject(HttpResponse response) {
		JSONObject jsObj = null;
		try {
			StringBuilder builder = new StringBuilder();
			HttpEntity resEntity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			// An empty body or one containing "<html>" yields a copy of the fallback error object;
			// a body that is not valid JSON throws here and the method returns null.
			if (!builder.toString().contains("<html>") && !builder.toString().equals(""))
				jsObj = new JSONObject(builder.toString());
			else
				jsObj = new JSONObject(getRequestSuccesJsonObj().toString());
			return jsObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Reads mRequestObject, so start must set it before execute; the dialog needs a non-null
		// Context.
		if (mRequestObject.isShowProgress() && mActivity != null) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("发送中...");
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					HttpTaskSyn.this.cancel(true);
				}
			});
			mDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		if (mIHttpResponse != null) {
			// Unlike HttpTask, the whole parsed object is passed, not a "jsonp" child, and no raw
			// text is given.
			if(result != null){
				Log.v("onPostExecute","json====="+result);
				mIHttpResponse.doHttpResponse(result, mRequestID);
			}else{//无响应时同样回调，result为null
				mIHttpResponse.doHttpResponse(null, mRequestID);
			}
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Drops the Activity and RequestObject so the finished task no longer references them.
		reset();
		if (!isCancelled()) {
			cancel(true);
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		if (mIHttpResponse != null) {
			mIHttpResponse.doHttpCanceled(mRequestID);
		}
		super.onCancelled();
	}
	
	/**
	 * 请求数据
	 * 
	 * @param requestObject 
	 *            请求对象
	 * @param requestID 
	 *            请求ID
	 * @param requestType 
	 *            请求类型
	 */
	public HttpTaskSyn start(RequestObject requestObject, int requestID, int requestType) {
		if (requestObject == null) return null;
		mActivity = requestObject.activity;
		// Unlike HttpTask.start, no returnType parameter is appended to the URL.
		uriAPI = requestObject.uriAPI;
		mRequestObject = requestObject;
		// The Activity must implement IHttpResponse, or this cast throws before the task executes.
		mIHttpResponse = (IHttpResponse) mActivity;
		mRequestID = requestID;
		this.execute(requestObject.requestHashMap);
		return this;
	}
	
	/** 异常情况获得json对象 */
	private static JSONObject getRequestSuccesJsonObj() {
		JSONObject jsonObject = null;
		try {
			String myjson = "{\"json\":{\"data\":\"\",\"state\":\"1\",\"msg\":\"服务器异常，请稍后再试！\",\"status\":0}}";
			jsonObject = new JSONObject(myjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * 重置数据成员
	 */
	public void reset() {
		mActivity = null;
		mRequestObject = null;
	}
}
