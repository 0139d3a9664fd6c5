/*
 * Runs one GET or POST against the web service on an AsyncTask and hands the reply text, parsed as
 * JSON, to the starting Activity through IHttpResponse. start stores the activity, URL, request ID
 * and type, then executes; onPreExecute may show a cancelable progress dialog, doInBackground
 * sends the request over the client from MyHttpClient and reads the body, and onPostExecute parses
 * it and calls back before clearing its references. The static token is shared by all instances
 * and is set only from the cookies of a successful login reply. Each instance executes at most
 * once, as AsyncTask requires, so every request needs a new HttpTask.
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
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求接口
 */

public class HttpTask extends AsyncTask<HashMap<String, String>, Integer, String> {
	
	//********************************************* 变量 ******************************************
	
	/** 请求类型 - post提交 */
	public static int REQUEST_TYPE_POST = 0;
	
	/** 请求类型 - get提交 */
	public static int REQUEST_TYPE_GET = 1;
	
	/** 请求方式 */
	private int mRequestType = REQUEST_TYPE_POST;
	
	/** Activity对象 */
	private Context mActivity = null;
	
	/** 请求url */
	private String uriAPI = null;
	
	/** 请求对象 */
	private RequestObject mRequestObject = null;
	
	/** 请求ID */
	private int mRequestID = -1;
	
	/** 请求超时设置 */
	private int timeout = 30000;
	
	/** IHttpResponse */
	private IHttpResponse mIHttpResponse = null;
	
	private ProgressDialog mDialog = null;
	/**
	 * Shared by every task and overwritten by each successful REQUEST_LOGIN reply that carries a
	 * token cookie; any other reply leaves it unchanged.
	 */
	public static String token;
	private boolean flag=false;
	//********************************************* 异步处理函数 ******************************************
	/**
	 * doInBackground方法中的hashMap为post参数列表
	 */
	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		// params[0] is the RequestObject's map passed to execute in start; it may be null, in
		// which case no parameters are sent.
		HashMap<String, String> requestHashMap = params[0];
		String JSONString = "";
		HttpPost httpPost = null;
		HttpGet httpGet = null;
		
		if (mRequestType == REQUEST_TYPE_POST) {
			httpPost = new HttpPost(uriAPI);
			httpPost.addHeader("user-agent", "android");
		} else {
			httpGet = new HttpGet(uriAPI);
			httpGet.addHeader("user-agent", "android");
		}
		HttpResponse httpResponse = null;
		// 给post添加http request参数
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		if (requestHashMap != null) {
			Set<String> set = requestHashMap.keySet();
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String key = it.next();
				formparams.add(new BasicNameValuePair(key, requestHashMap.get(key)));
			}
		}
		try {
			
			// The client comes from MyHttpClient, so the timeout field and getHttpClient below do
			// not apply to this request.
			HttpClient httpClient = MyHttpClient.getHttpClient();
			
			if (mRequestType == REQUEST_TYPE_POST) {
				httpPost.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
				httpResponse = httpClient.execute(httpPost);
			} else {
				if (!formparams.isEmpty()) {
					// For GET the parameters go into the query after the existing one, e.g.
					// "x?returnType=android" with {a=1} becomes "x?returnType=android&a=1", UTF-8
					// encoded.
					httpGet.setURI(URI.create(uriAPI + (uriAPI.contains("?") ? "&" : "?") + URLEncodedUtils.format(formparams, HTTP.UTF_8)));
				}
				httpResponse = httpClient.execute(httpGet);
			}

			// Only status 200 reads the body; any other status leaves JSONString empty, which
			// onPostExecute treats the same as a failed request.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONString = getJsonString(httpResponse);
				Log.v("jsonString","jsonString:"+JSONString);
				Header[] s=httpResponse.getHeaders("Set-Cookie");
				if(s!=null && mRequestID==HttpHelper.REQUEST_LOGIN){
					for(int i=0;i<s.length;i++){
						if(s[i].toString().contains("token=")){
							// Header.toString includes the header name, so "Set-Cookie:
							// token=ab12; Path=/" splits to "ab12; Path=/" and then to "ab12"; a
							// later matching header overwrites an earlier one.
							token=s[i].toString().split("token=")[1].split(";")[0];
						}
					}
				}
			} else {
				Log.e("HttpTask", "Error Response: " + httpResponse.getStatusLine().toString());
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("HttpTask", "请求异常 ", e);
			// Returning null makes onPostExecute call doHttpResponse with null object and null
			// text.
			return null;
		} finally {
			// Runs in every outcome, including after the body has been read into JSONString.
			if (mRequestType == REQUEST_TYPE_POST) {
				httpPost.abort();
			} else {
				httpGet.abort();
			}
		}
		return JSONString;
	}

	/**
	 * 转字组为短整型
	 * 
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	private int getShort(byte[] data) {
		// Big-endian: {0x01, 0x02} gives 258; the first byte keeps its sign, so {0xFF, 0x00} gives
		// -256.
		return (data[0] << 8) | (data[1] & 0xff);
	}

	//********************************************* 请求前、结束后处理函数 ******************************************
	
	/**
	 * 创建HttpClient对象 
	 * @param timeout 
	 *            请求超时时间
	 */
	public static HttpClient getHttpClient(int timeout) {
		// Sets connect and read timeouts to the same value in milliseconds on a new client.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	/**
	 * 处理http response，获得json字容串；内容为空或为html时返回getRequestSuccesJsonObj()的结果
	 * 
	 * @param response 
	 *            HTTP response
	 * @return json字符串
	 */
	private String getJsonString(HttpResponse response) {
		try {
			StringBuilder builder = new StringBuilder();
			HttpEntity resEntity = response.getEntity();
			// InputStreamReader without a charset decodes with the platform default, and readLine
			// drops line breaks, so a multi-line body arrives joined on one line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			System.out.println("data from server:"+builder.toString());
			String jsonString = "";
			// An empty body, or one containing "<html>", is replaced by the fallback error object;
			// any exception while reading gives null instead.
			if (!builder.toString().contains("<html>") && !builder.toString().equals(""))
				jsonString = builder.toString();
			else
				jsonString = getRequestSuccesJsonObj().toString();
			
			return jsonString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/** 异常情况获得json对象 */
	private static JSONObject getRequestSuccesJsonObj() {
		JSONObject jsonObject = null;
		try {
			// The fallback wraps its fields under the key "json"; onPostExecute looks up "jsonp",
			// so for this object the callback receives null as the object but the full text as the
			// third argument.
			String myjson = "{\"json\":{\"data\":\"\",\"state\":\"1\",\"msg\":\"服务器异常，请稍后再试！\",\"status\":0}}";
			jsonObject = new JSONObject(myjson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	/**
	 * 根据指定的encoding将byte数组转为String对象
	 * 
	 * @param data
	 *            HTTP response内容数组
	 * @return String
	 */
	@SuppressWarnings("unused")
	private String byteToString(byte[] data) {
		String body = null;
		try {
			// Depends on mRequestObject, which reset sets to null after onPostExecute; returns
			// null if the encoding name is not supported.
			body = new String(data, mRequestObject.getEncoding());
		} catch (UnsupportedEncodingException e) {
			Log.e("HttpTask", e.toString());
		}
		
		return body;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Runs on the UI thread after start has set mRequestObject; a dialog needs a non-null
		// Context.
		if (mRequestObject.isShowProgress() && mActivity != null) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("发送中...");
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Canceling the dialog cancels the task, which leads to onCancelled and
					// doHttpCanceled instead of onPostExecute.
					HttpTask.this.cancel(true);
				}
			});
			mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		JSONObject resultObject = null;

		if (mIHttpResponse != null) {
			// Null covers an I/O failure or unreadable body, and the empty string covers a non-200
			// status; both reach the Activity as a null object and null text.
			if(result==null || result.equals("")){//服务器出错，这里有一个莫名的错误（没有网络和服务器无响应）
				mIHttpResponse.doHttpResponse(null, mRequestID,null);
			}else{
				try {
					resultObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultObject != null) {
					// optJSONObject returns null if the reply has no "jsonp" object, so callers
					// must still handle a null object when the raw text is non-null.
					mIHttpResponse.doHttpResponse(resultObject.optJSONObject("jsonp"), mRequestID, result);
				} else {//内容不是json，按服务器出错处理
					mIHttpResponse.doHttpResponse(null, mRequestID, null);
				}
			}
		}

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		// Drops the Activity and RequestObject so a finished task does not keep them referenced.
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

	//********************************************* 外部调用函数 ******************************************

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
	public HttpTask start(RequestObject requestObject, int requestID, int requestType) {
		if (requestObject == null) return null;	
		mRequestType = requestType;
		mActivity = requestObject.activity;
		// Modifies the RequestObject's own URL, so starting twice with the same RequestObject
		// would add the suffix twice.
		if(requestObject.uriAPI.contains("?")){
			requestObject.uriAPI+="&returnType=android";
		}else{
			requestObject.uriAPI+="?returnType=android";
		}
		uriAPI = requestObject.uriAPI;
		mRequestObject = requestObject;
		// The Activity must implement IHttpResponse, or this cast throws ClassCastException before
		// anything is sent.
		mIHttpResponse = (IHttpResponse) mActivity;
		mRequestID = requestID;
		// Fields above must all be set first, because onPreExecute and doInBackground read them.
		this.execute(requestObject.requestHashMap);
		return this;
	}

	/**
	 * 重置数据成员
	 */
	public void reset() {
		mActivity = null;
		mRequestObject = null;
	}
}
