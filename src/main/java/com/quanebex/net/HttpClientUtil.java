/*
 * Sends app requests to a server and turns the replies into JSON objects, and also uploads and
 * downloads files. getUrl adds the root prefix to relative action paths; the GET and POST methods
 * then take the shared client from MyHttpClient, set 2-second timeouts on the request for the
 * foreground variants only, execute it and pass the response to getJSONObject. getJSONObject reads
 * the body, substitutes a fixed success object when the body is empty or contains "<html>", and
 * otherwise parses it. On failure the foreground POST returns a fixed error object, download
 * throws, and the other methods print the error and return null.
 */
package com.quanebex.net;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

/**
 * 远端请求处理类
 */
public class HttpClientUtil {

	private static String rootUrl = "http://s.campus.example/mcp3/";//请求前缀
	/**
	 * Each request method reassigns this field from MyHttpClient.getHttpClient(), so once the
	 * client has been created it holds that same shared instance.
	 */
	private static HttpClient httpclient = null;
	/**
	 * Set only on the request params of getJsonByGet and getJsonByPost, where it overrides the
	 * client defaults of 8 s connect and 100 s read from MyHttpClient.
	 */
	private static final int REQUEST_TIMEOUT = 2*1000;//设置请求超时2秒钟  
	private static final int SO_TIMEOUT = 2*1000; //设置等待数据超时时间2秒钟  
	private static final String CHARSET = "UTF-8";

	/**
	 * The only instance state, so upload needs an object while every other method is static.
	 */
	private String uploadUrl = "http://172.16.30.13:8088/file/upload/sdf/0";

	/**
	 * get请求
	 * @param action
	 * @return
	 */
	public static JSONObject getJsonByGet(String action) {
		// Stays null if execute throws; getJSONObject can also return null by itself.
		JSONObject jsonObj = null;
		httpclient = MyHttpClient.getHttpClient(); // 获取HttpClient实例     
		//方法
		HttpGet httpget = new HttpGet(getUrl(action));
		// 超时只设在本次请求上，后台请求共用的HttpClient不受影响
		httpget.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);//请求超时  
		httpget.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);//读取超时  
		try {
			//执行请求
			HttpResponse response = httpclient.execute(httpget);
			// A body that is not valid JSON gives null here, not an exception.
			jsonObj = getJSONObject(response);
		}catch (Exception e) {
			e.printStackTrace();
		}	
		return jsonObj;
	}

	/**
	 * 后台执行get请求(不设置超时)
	 * @param action
	 * @return
	 */
	public static JSONObject getJsonByGetByBackground(String action) {
		// No timeouts are set on this request, so the client defaults apply: 8 s to connect and
		// 100 s to wait for data.
		JSONObject jsonObj = null;
		httpclient = MyHttpClient.getHttpClient(); // 获取HttpClient实例     
		HttpGet httpget = new HttpGet(getUrl(action));
		try {
			HttpResponse response = httpclient.execute(httpget);
			jsonObj = getJSONObject(response);
		}catch (Exception e) {
			e.printStackTrace();
		}	
		return jsonObj;
	}

	/**
	 * post 请求
	 * @param action
	 * @param context
	 * @param paramsMap
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static JSONObject getJsonByPost(String action, Context context, HashMap<String, String> paramsMap) {
		JSONObject jsonObj = null;
		try{
			HttpPost httpPost = new HttpPost(getUrl(action));
			httpPost.addHeader("user-agent", "android");

			// A null map gives an empty form body; pairs follow HashMap iteration order, not
			// insertion order.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (paramsMap != null) {
				Set<Map.Entry<String, String>> entryseSet = paramsMap.entrySet();		
				for (Map.Entry<String, String> entry : entryseSet) {
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			try {
				// stripNulls drops pairs whose value is null, so {a=1, b=null} is encoded as "a=1"
				// and b is not sent at all.
				httpPost.setEntity(new UrlEncodedFormEntity(stripNulls(params),CHARSET));
			} catch (UnsupportedEncodingException e) {
				// The outer catch turns this into the fixed error object, so callers never see
				// this exception.
				throw new IllegalArgumentException("Unable to encode http parameters.");
			}

			httpclient = MyHttpClient.getHttpClient(); // 获取HttpClient实例
			httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);//请求超时  
			httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);//读取超时  

			//执行请求
			HttpResponse response = httpclient.execute(httpPost);
			jsonObj = getJSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			// A thrown failure yields the canned error object with state "0" and status 1; a reply
			// that fails to parse still comes back as null from getJSONObject.
			jsonObj = getRequestErrorJsonObj();
		}
		return jsonObj;
	}

	/**
	 * 后台执行post请求(不设置超时)
	 * @param action
	 * @param paramsMap
	 * @return
	 */
	public static JSONObject getJsonByPostByBackground(String action, HashMap<String, String> paramsMap) {
		JSONObject jsonObj = null;
		try{
			HttpPost httpPost = new HttpPost(getUrl(action));
			httpPost.addHeader("user-agent", "android");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (paramsMap != null) {
				Set<Map.Entry<String, String>> entryseSet = paramsMap.entrySet();		
				for (Map.Entry<String, String> entry : entryseSet) {
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(
						stripNulls(params),CHARSET));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException("Unable to encode http parameters.");
			}

			httpclient = MyHttpClient.getHttpClient(); // 获取HttpClient实例
			HttpResponse response = httpclient.execute(httpPost);
			jsonObj = getJSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike getJsonByPost, every thrown failure, including the encoding one, gives null.
			jsonObj = null;
		}
		return jsonObj;
	}

	/**
	 * 文件上传
	 * @param path 文件路径
	 * @param filename 文件名称
	 * @return JSONObject
	 */
	public JSONObject upload(String path, String filename) {
		JSONObject jsonObj = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		InputStreamReader reader = null;
		try {
			// Each part starts with "--" + boundary + CRLF, and the body ends with "--" + boundary
			// + "--" + CRLF.
			String end = "\r\n";  
            String twoHyphens = "--";  
            String boundary = "*****";  
            URL url = new URL(uploadUrl);  
            HttpURLConnection con = (HttpURLConnection) url.openConnection();    
            con.setDoInput(true);  
            con.setDoOutput(true);  
            con.setUseCaches(false);  
            con.setRequestMethod("POST");  
            con.setRequestProperty("Connection", "Keep-Alive");  
            con.setRequestProperty("Charset", CHARSET);  
            con.setRequestProperty("Content-Type",  
                    "multipart/form-data;boundary=" + boundary);  
            // Opening the output stream needs setDoOutput(true) above to have been called first.
            ds = new DataOutputStream(con.getOutputStream());  
            ds.writeBytes(twoHyphens + boundary + end);  
            // The single part is named "file1", and filename goes verbatim between the quotes.
            ds.writeBytes("Content-Disposition: form-data; "  
                    + "name=\"file1\";filename=\""  
                    + filename + "\"" + end);  
            // This blank line ends the part headers; the part sends no Content-Type of its own.
            ds.writeBytes(end);  
            fStream = new FileInputStream(path);  
            int bufferSize = 1024;  
            byte[] buffer = new byte[bufferSize];  
            int length = -1;  
            // Only length bytes of each read are written, so a short final chunk, for example 300
            // of 1024 bytes, is not padded.
            while ((length = fStream.read(buffer)) != -1) {  
                ds.write(buffer, 0, length);  
            }  
            // This CRLF ends the file data and comes before the closing delimiter line.
            ds.writeBytes(end);  
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);  
  
            fStream.close();  
            ds.flush();  
  
            // Reading the reply is what completes the exchange; an error status makes this throw,
            // which the catch turns into null.
            InputStream is = con.getInputStream();  
            reader = new InputStreamReader(is, CHARSET);
            StringBuffer b = new StringBuffer();  
            int ch;  
            while ((ch = reader.read()) != -1) {  
                b.append((char) ch);  
            }  
            reader.close();
            System.out.println("========="+b.toString().trim());
            ds.close();  
            // The trimmed reply must be a JSON object, or the JSONException below makes the result
            // null.
            jsonObj = new JSONObject(b.toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
			jsonObj = null;
		} finally {
			// 出错时也关闭文件流、输出流和应答流
			try {
				// The null checks cover failures that happen before a stream was opened; on
				// success these streams were already closed above.
				if (fStream != null) fStream.close();
				if (ds != null) ds.close();
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		return jsonObj;
	}

	/**
	 * 此方法为文件下载
	 * @param url 文件url
	 * @return 三个值，本地地址,文件名称,文件长度(KB)
	 */
	public static String[] download(String url) throws ClientProtocolException, IOException {
		httpclient = MyHttpClient.getHttpClient(); // 获取HttpClient实例
		System.out.println("--------file from download---------");

		//得到文件名
		String fileName = filterPath(getUrl(url));

		//保存目录不存在则创建
		File f = new File("/sdcard/hnsd/file/");
		if(!f.exists()){
			f.mkdirs();
		}
		// All three entries stay null unless the status is 200 and there is an entity.
		String [] str = new String[3];
		HttpGet httpGet=new HttpGet(getUrl(url));
		HttpResponse response= httpclient.execute(httpGet);
		if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				str[0] = "/sdcard/hnsd/file/"+fileName;
				str[1] = fileName;
				// getContentLength returns -1 when the length is unknown, which gives "0k" through
				// integer division; 2,500,000 bytes gives "2500k", because the divisor is 1000.
				long length = entity.getContentLength();

				str[2] = (length / 1000)+"k";

				File file = new File("/sdcard/hnsd/file/"+fileName);
				// A file with the same name in the directory is overwritten.
				FileOutputStream output = new FileOutputStream(file);
				InputStream input = entity.getContent();
				try {
					byte b[] = new byte[1024];
					int j = 0;
					while((j = input.read(b))!=-1){
						output.write(b,0,j);
					}
					output.flush();
				} finally {
					// Both streams are closed even if the copy throws.
					output.close();
					input.close();
				}
			}
			if (entity != null) {
				// Consuming the entity lets the connection go back to the shared pool.
				entity.consumeContent();
			}
		} else if (response.getEntity() != null) {
			// 释放连接
			response.getEntity().consumeContent();
		}
		return str;
	}

	//================================start-private method=====================================================

	/**
	 * 解析返回结果
	 * @param response
	 * @return JSONObject
	 */
	private static JSONObject getJSONObject(HttpResponse response) {
		JSONObject jsonObject = null;
		try {
			StringBuilder builder = new StringBuilder();
			System.out.println("response statusCode:"+response.getStatusLine().getStatusCode());
			HttpEntity resEntity = response.getEntity();
			// A response without an entity throws here, and the catch returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
			// readLine removes line breaks, so a multi-line body is joined into one string before
			// parsing.
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			System.out.println("data from server:"+builder.toString());
			
			// The status code is only printed, never checked; a body containing the exact
			// lowercase "<html>", or an empty body, is replaced by the canned success object.
			if(builder.toString().contains("<html>") || builder.toString().equals("")) {

				// Parsing the canned object's text builds a fresh object; if the canned object
				// were null, toString would throw and the catch would return null.
				jsonObject = new JSONObject(getRequestSuccesJsonObj().toString());

			}else {
				jsonObject = new JSONObject(builder.toString());
			}
			System.out.println("-----------------------jsonObject:"+jsonObject);
		} catch(Exception e){
			jsonObject = null;
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 得到一个特殊的jsonObject 用于特殊地方
	 * @return jsonObject
	 */
	private static JSONObject getRequestSuccesJsonObj() {
		JSONObject jsonObject = null;
		try {
			// A canned reply under the key "json" with state "1" and status 0, used for empty or
			// HTML bodies.
			String myjson = "{\"json\":{\"data\":\"\",\"state\":\"1\",\"msg\":\"\u95ac\u56e7\u57ccxml\u93b4\u682b\u2516\u6769\u65bf\u6d16\",\"status\":0}}";
			jsonObject = new JSONObject(myjson);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 得到一个特殊的jsonObject 用于特殊地方
	 * @return jsonObject
	 */
	private static JSONObject getRequestErrorJsonObj() {
		JSONObject jsonObject = null;
		try {
			// A canned reply under the key "json" with state "0", status 1, and data counters
			// mobileOffice and document set to 0.
			String myjson = "{\"json\":{\"data\":{\"mobileOffice\":0,\"document\":0},\"state\":\"0\",\"msg\":\"\u93c3\u72b5\u7d89\u7f01\u6ec6\ue1ec\u7ecb\u5d85\u6097\u9350\u5d88\u762f\",\"status\":1}}";
			jsonObject = new JSONObject(myjson);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 过滤空参数
	 * @param nameValuePairs
	 * @return List<NameValuePair>
	 */
	private static List<NameValuePair> stripNulls(List<NameValuePair> nameValuePairs) {
		// Builds a new list and leaves the input list unchanged; a null input gives an empty list.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (nameValuePairs != null) {
			for (NameValuePair nameValuePair : nameValuePairs) {
				if (nameValuePair.getValue() != null) {
					params.add(nameValuePair);
				}
			}
			return params;
		}
		else {
			return params;
		}
	}

	/**
	 * 过滤掉不宜有代码,符号
	 * @param x
	 * @return String
	 */
	private static String filterPath(String x) {
		return x.replace("\\", "/").replace("?", "").replace("/", "").replace(":", "");
	}

	/**
	 * 链接拼接
	 * @param url
	 * @return String
	 */
	private static String getUrl(String url) {
		// The check is case-sensitive and matches only this exact prefix; every other string is
		// treated as relative.
		if (!url.startsWith("http://")) {
			System.out.println("-----------------------getUrl:"+rootUrl+url);
			url = rootUrl + url;
		}
		return url;
	}
	//=========================================================end-private method==================================================
}
