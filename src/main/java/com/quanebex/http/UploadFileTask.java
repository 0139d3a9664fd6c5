/*
 * Uploads one file as a multipart POST on a background thread and reports the result to the
 * requesting activity through IHttpResponse. upload() stores the request and its ID and then
 * starts the task, so it can be called only once per instance. Only a 200 reply yields a body; any
 * other status, an I/O error or a body that is not JSON gives the callback null for both the
 * object and the raw text.
 */
package com.quanebex.http;

import android.os.AsyncTask;
import android.util.Log;

import com.quanebex.net.MyHttpClient;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传(multipart/form-data)，结果按HttpTask的方式回调
 */
public class UploadFileTask extends AsyncTask<File, Integer, String> {

	private RequestObject mRequestObject = null;
	private int mRequestID = -1;

	@Override
	protected String doInBackground(File... params) {
		HttpPost httpPost = new HttpPost(mRequestObject.uriAPI);
		httpPost.addHeader("user-agent", "android");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(params[0], "image/jpeg"));
		httpPost.setEntity(entity);
		try {
			HttpResponse httpResponse = MyHttpClient.getHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity(), mRequestObject.getEncoding());
			}
			Log.e("UploadFileTask", "Error Response: " + httpResponse.getStatusLine().toString());
		} catch (IOException e) {
			Log.e("UploadFileTask", "上传异常 ", e);
		} finally {
			// Aborting in every case releases the connection; any body has already been read into
			// a string by then.
			httpPost.abort();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		IHttpResponse response = (IHttpResponse) mRequestObject.activity;
		JSONObject resultObject = null;
		if (result != null) {
			try {
				resultObject = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (resultObject == null) {
			response.doHttpResponse(null, mRequestID, null);
		} else {
			// optJSONObject gives null when the reply has no "jsonp" object, so callers can see a
			// null object beside non-null raw text.
			response.doHttpResponse(resultObject.optJSONObject("jsonp"), mRequestID, result);
		}
		mRequestObject = null;
	}

	/**
	 * 上传文件
	 * 
	 * @param requestObject 请求对象
	 * @param file 上传的文件
	 * @param requestID 请求ID
	 */
	public void upload(RequestObject requestObject, File file, int requestID) {
		mRequestObject = requestObject;
		mRequestID = requestID;
		this.execute(file);
	}
}
