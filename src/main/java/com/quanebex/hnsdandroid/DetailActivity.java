/*
 * Loads a local HTML page from the app's asset www folder into a WebView and registers this
 * activity as the page's "android" object. Through it the page drives the native title bar, opens
 * further pages, makes HTTP requests, takes or picks photos, reads location and stores strings.
 * Results go back by loading "javascript:" URLs that call a function name the page supplied. A
 * preferences file named "js" is shared by every instance: Return() writes pageChangeFlag "1", and
 * onResume of the instance shown next calls the page's refreshPage() and writes "0".
 */
package com.quanebex.hnsdandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.common.activity.GalleryActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.HttpTask;
import com.quanebex.http.IHttpResponse;
import com.quanebex.net.HttpClientUtil;
import com.quanebex.utils.Constants;
import com.quanebex.utils.ManyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class DetailActivity extends DroidGap implements IHttpResponse {
	private Context mContext;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTileView;
	private TextView mTitleButtonCenter;
	private TextView mTitleButtonRight;
	private TextView mTitleButtonRightSecond;
	private String mTitle = "";
	private String mUrl = "";
	private TextView back;
	/**
	 * Name of the page function that receives the next HTTP response, photo path or album path; a
	 * single slot, so a newer request replaces the name stored by an earlier one that has not yet
	 * answered.
	 */
	private String callbackjs = "";
	/**
	 * Query part handed over by openWebView, returned unchanged by getCallbackParams; null when
	 * the opening URL had no '?'.
	 */
	private String callbackparms = "";
	private String rightBtnContent = "";
	/**
	 * Directory and file name of the photo requested by callSysCamera, kept in fields because
	 * onActivityResult needs them later to find the file.
	 */
	private String strImgPath = "";
	private String fileName = "";
	private Boolean PageChangeFlag = false; // 页面跳转标志

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		mContext =  this;
		MobclickAgent.openActivityDurationTrack(true);
		MobclickAgent.onError(this);
		// The progress bar must be looked up before checkInternetConnected, which posts a runnable
		// on it.
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// The result is not used here; the page still loads when offline, only a toast is shown
		// and the progress bar hidden.
		checkInternetConnected();
		mUrl = getIntent().getStringExtra("html");
		mTitle = getIntent().getStringExtra("titletext");
		try {
			// getStringExtra gives null when the extra is absent, which the page then receives
			// from getCallbackParams.
			callbackparms = getIntent().getStringExtra("callbackparms");
		} catch (Exception e) {

		}
		// Callers that pass no title type get the plain title bar.
		int titletype = getIntent().getIntExtra("titletype", Constants.RETURN_TITLE);
		initTitleViewFormTitletype(titletype);
		// Must follow initTitleViewFormTitletype, because the listeners are attached to views that
		// method looks up.
		initClick();

	}

	/**
	 * Looks up the title bar views, hides the center and right buttons, then the switch shows the
	 * buttons the layout type asks for, before configuring the WebView and loading the asset page.
	 * An unknown type, and RETURN_CENTER_RIGHT_TEXT, leave the title text as the layout had it.
	 */
	private void initTitleViewFormTitletype(int type) {

		back = (TextView) findViewById(R.id.left_button);
		mTileView = (TextView) findViewById(R.id.title);

		mTitleButtonCenter = (TextView) findViewById(R.id.center);
		mTitleButtonCenter.setVisibility(View.INVISIBLE);
		mTitleButtonRight = (TextView) findViewById(R.id.right_button);
		mTitleButtonRight.setVisibility(View.INVISIBLE);
		mTitleButtonRightSecond = (TextView) findViewById(R.id.rightsecond_button);
		mTitleButtonRight.setVisibility(View.GONE);
		switch (type) {
		case Constants.RETURN_TITLE:
			mTileView.setText(mTitle);
			break;
		case Constants.RETURN_CENTER_TITLE:
			mTileView.setText(mTitle);
			mTitleButtonCenter.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_CENTER_RIGHT_MENU:
			mTileView.setText(mTitle);
			mTitleButtonCenter.setVisibility(View.VISIBLE);
			mTitleButtonRight.setBackgroundResource(R.drawable.campus_indicator_selector);
			mTitleButtonRight.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_CENTER_RIGHT_SEARCH:
			mTileView.setText(mTitle);
			mTitleButtonCenter.setVisibility(View.VISIBLE);
			mTitleButtonRight.setBackgroundResource(R.drawable.map_indicator_selector);
			mTitleButtonRight.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_CENTER_RIGHT_TEXT:
			mTitleButtonCenter.setVisibility(View.VISIBLE);
			// This layout type shows fixed text on the right button instead of a background image.
			mTitleButtonRight.setText("乘车说明");
			mTitleButtonRight.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_TITLE_RIGHT_TEXT:
			mTileView.setText(mTitle);
			mTitleButtonRight.setBackgroundResource(R.drawable.details_titlt_right_bg);
			mTitleButtonRight.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_TITLE_RIGHT_DINGYUE_SELECT:
			mTileView.setText(mTitle);
			mTitleButtonRight.setBackgroundResource(R.drawable.rss_bg);
			mTitleButtonRight.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_TITLE_RIGHT_DINGYUE_CLICK:
			mTileView.setText(mTitle);
			mTitleButtonRight.setBackgroundResource(R.drawable.rss_bg_click);
			mTitleButtonRight.setVisibility(View.GONE);
			break;
		case Constants.RETURN_TITLE_RIGHT_LIST:
			mTileView.setText(mTitle);

			mTitleButtonCenter.setVisibility(View.VISIBLE);
			mTitleButtonRight.setBackgroundResource(R.drawable.title_right_btn_bg);
			mTitleButtonRight.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_TITLE_RIGHT_SEARCH:
			mTileView.setText(mTitle);

			mTitleButtonRight.setBackgroundResource(R.drawable.map_indicator_selector);
			mTitleButtonRight.setVisibility(View.VISIBLE);
			break;
		case Constants.RETURN_TITLE_RIGHT_DINGYUE_SELECT_SENDMSG:
			mTileView.setText(mTitle);
			mTitleButtonRight.setBackgroundResource(R.drawable.rss_bg);
			mTitleButtonRight.setVisibility(View.VISIBLE);
			mTitleButtonRightSecond.setBackgroundResource(R.drawable.fabubtn);
			mTitleButtonRightSecond.setVisibility(View.VISIBLE);
			break;

		}

		mWebView = (WebView) findViewById(R.id.detailview);
		// 直接设置WebSettings的参数
		WebSettings webSetting = mWebView.getSettings();
		// 支持javascript
		webSetting.setJavaScriptEnabled(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setLightTouchEnabled(true);
		webSetting.setSupportZoom(false);
		// Every public method of this activity below is what page scripts call as
		// android.methodName(...).
		mWebView.addJavascriptInterface(this, "android");
		mWebView.loadUrl("file:///android_asset/www/" + mUrl);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus();
	}


	/**
	 * Each title button only forwards the tap to a global function of the page (Center, Right,
	 * RightSecond), so the page must define whichever of them its buttons show.
	 */
	private void initClick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleButtonCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.loadUrl("javascript:Center()");
			}
		});
		mTitleButtonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.loadUrl("javascript:Right()");
			}
		});
		mTitleButtonRightSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.loadUrl("javascript:RightSecond()");
			}
		});
	}

	/**
	 * Bridge methods are called from page script, not from the UI thread, so each view change is
	 * posted to the button's message queue instead of being done directly.
	 */
	public void setRightBtnVisible(final boolean isVisible) {
		mTitleButtonRight.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("setTitle");
				if (isVisible) {
					mTitleButtonRight.setVisibility(View.VISIBLE);
				} else {
					mTitleButtonRight.setVisibility(View.GONE);
				}
			}
		});
	}

	public void setRightBtnSelect(final boolean selected) {
		mTitleButtonRight.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("setTitle");
				mTitleButtonRight.setSelected(selected);
			}
		});
	}

	public void setRightSecondBtnVisible(final boolean isVisible) {
		// Posting through the first right button still changes the second button correctly, since
		// any view's post runs on the UI thread.
		mTitleButtonRight.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("setTitle");
				if (isVisible) {
					mTitleButtonRightSecond.setVisibility(View.VISIBLE);
				} else {
					mTitleButtonRightSecond.setVisibility(View.GONE);
				}
			}
		});
	}

	public void setRightSecondBtnSelect(final boolean selected) {
		mTitleButtonRight.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("setTitle");
				mTitleButtonRightSecond.setSelected(selected);
			}
		});
	}

	public void setRightBtnText(final String text) {
		mTitleButtonRight.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("setTitle");
				mTitleButtonRight.setText(text.trim());
			}
		});
	}

	/**
	 * Hiding waits one second while showing is queued at once; e.g. show then hide called together
	 * leaves the bar visible for about one second.
	 */
	public void setProgressBarVisibilitys(boolean b) {
		if (b == false) {
			mProgressBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 1000);

		} else {
			mProgressBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}, 0);
		}

	}

	/**
	 * Opens the given asset page in a new instance of this activity. For "a.html?id=3" the split
	 * gives ["a.html", "id=3"], so html is "a.html" and the new page reads "id=3"; for
	 * "a.html?x?y" only the last piece "y" is passed.
	 */
	public void openWebView(String url, int titletype, String titletext) {
		Log.v("url", url);
		String[] s = url.split("\\?");
		// 新页面的参数为url中?之后的部分，没有时为null；本页自己的参数不变
		String callbackparms = s.length > 1 ? s[s.length - 1] : null;
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("html", s[0]);
		intent.putExtra("titletype", titletype);
		intent.putExtra("titletext", titletext);
		intent.putExtra("callbackparms", callbackparms);
		DetailActivity.this.startActivity(intent);
	}

	public String getCallbackParams() {

		return callbackparms;
	}

	public void setTitleTxt(final String title) {
		mTileView.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("setTitle");
				mTileView.setText(title);
			}
		});
	}

	public void getJsonByGet(String url, String jscallback, String requestType) {
		// Stored before the request starts, so that doHttpResponse, this activity's IHttpResponse
		// callback, can name the page function to call.
		callbackjs = jscallback;
		HttpHelper.getjsdata(this, url, requestType);
	}

	public void getJsonByPost(String url, String jscallback, String json) {
		callbackjs = jscallback;
		HttpHelper.getJsonByPost(this, url, json);
	}

	/**
	 * Synchronous variant: returns the JSON text to the calling script directly, or null when
	 * HttpClientUtil yields no object.
	 */
	public String  getJsonByGet(String url) {
		 JSONObject j= HttpClientUtil.getJsonByGet(url);
		Log.v("zhy", "     " + j);
		if(j!=null){
		return j.toString();
		}else{
			return null;
		}
	}

	public void openURl(String url) {
		Uri uri = Uri.parse(url);
		// ACTION_DIAL opens the dialer filled in from the URI, such as tel:..., without placing
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	public boolean checkInternetConnected() {
		boolean isConnected = true;
		// ManyUtils reports state as a string; only the exact value "nointernetconnected" counts
		// as offline.
		if (ManyUtils.checkInternetConnected(this).equals("nointernetconnected")) {
			Toast.makeText(this, "网络设备异常，请检查网络！", Toast.LENGTH_LONG)
					.show();
			mProgressBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			}, 0);

			isConnected = false;
		} else {
			isConnected = true;
		}
		return isConnected;
	}

	public void showImage(String index, String images, String names, String xs, String ys) {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("images", images);
		intent.putExtra("names", names);
		intent.putExtra("xs", xs);
		intent.putExtra("ys", ys);
		DetailActivity.this.startActivity(intent);
	}

	/**
	 * Starts the camera app with an output file named from the current time, pattern
	 * yyyyMMddHHmmss plus ".png", i.e. 14 digits then the extension. Request code 4 routes the
	 * result to the matching case in onActivityResult, which reports the path to the callback.
	 */
	public void callSysCamera(String callback) {
		callbackjs = callback;
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		strImgPath = Constants.PIC_PATH;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		fileName = sDateFormat.format(new Date()) + ".png";
		File out = new File(strImgPath);
		// The camera can only write into an existing directory, so the picture folder is created
		// on first use.
		if (!out.exists()) {
			out.mkdirs();
		}
		// 把文件地址转换成Uri格式
		File out1 = new File(strImgPath, fileName);
		Uri uri = Uri.fromFile(out1);
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 4);

	}

	/**
	 * Reads the "xs" and "ys" extras this activity was started with and hands both to the page
	 * callback as quoted strings; nothing is called when either extra or the callback is missing.
	 */
	public void picGetAdress(String callback) {
		String xs = "";
		String ys = "";
		try {
			xs = getIntent().getStringExtra("xs");
			ys = getIntent().getStringExtra("ys");
		} catch (Exception e) {
		}
		if(xs!=null&&ys!=null&&callback!=null&&mWebView!=null&&mWebView!=null){
			mWebView.loadUrl("javascript:"+callback+"("+JSONObject.quote(xs)+","+JSONObject.quote(ys)+")");
		}
	}

	/**
	 * Opens the image picker; request code 5 sends the chosen image to case 5 of onActivityResult.
	 */
	public void callSysAlbum(String callback) {
		callbackjs = callback;
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 5);
	}

	public String getToken() {

		// Token held statically in HttpTask, shared by every page.
		return HttpTask.token;

	}
	/**
	 * Values land in the shared "js" file, so a key written by one page is readable from every
	 * other DetailActivity instance.
	 */
	public void setKeyValue(String key , String value){
		SharedPreferences mpreference = getSharedPreferences("js", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mpreference.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public String getKeyValue(String key ){
		SharedPreferences mpreference = getSharedPreferences("js", Context.MODE_PRIVATE);
		// An unset key reads as "", never null.
		String rst = mpreference.getString(key, "");
		return rst;
	}
	/**
	 * Closes this page and marks the shared flag so the page underneath reloads its data in
	 * onResume.
	 */
	public void Return(){
		SharedPreferences mpreference = getSharedPreferences("js", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mpreference.edit();
		editor.putString("pageChangeFlag", "1");
		editor.commit();
		
		this.finish();
	}
	
	/**
	 * Replaces the WebView's clients when the page calls it. SSL errors cancel the load. alert()
	 * becomes a short toast confirmed at once, confirm() maps OK to true and Cancel or Back to
	 * false, and prompt() has no input field, so OK returns the default value unchanged.
	 */
	public void showAlert() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			/**
			 * 处理 Alert事件
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}

			/**
			 * 处理 Confirm事件
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(DetailActivity.this);
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, //
					final String defaultValue, final JsPromptResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(DetailActivity.this);
				b.setTitle("Prompt");
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(defaultValue);
					}
				});

				b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});

				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Page progress runs 0 to 100 while the window progress feature expects 0 to
				// 10000; e.g. 50 becomes 5000.
				DetailActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				Log.i("onProgressChanged", ">>>>>>>>>>>>>>>>>>>>>>>>>>onProgressChanged:" + newProgress);
				super.onProgressChanged(view, newProgress);

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			    
				DetailActivity.this.setTitle(title);
				super.onReceivedTitle(view, title);
			}
		});
	}

	/**
	 * param[0] is expected to be a JSONObject. Its text is wrapped by JSONObject.quote into a
	 * JavaScript string literal, so the callback receives a string that the page must parse
	 * itself. A null result drops the call and the page callback never runs.
	 */
	@Override
	public void doHttpResponse(Object... param) {
		if (param[0] != null) {
			JSONObject j = (JSONObject) param[0];
			if (mWebView != null) {
				mWebView.loadUrl("javascript:" + callbackjs + "(" + JSONObject.quote(j.toString()) + ")");
			}

		}

	}

	@Override
	public void doHttpCanceled(Object... param) {

	}

	public void alert(String message) {
		Toast.makeText(DetailActivity.this, message, 3000).show();
	}

	public void log(String msg) {
		Log.v("jslog", msg);
	}

	/**
	 * Returns null when reading the device id throws, for example without phone-state permission;
	 * the exception message is logged.
	 */
	public String getUuid() {
		TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = null;
		try {
			deviceid = telephonemanage.getDeviceId();
		} catch (Exception e) {
			Log.i("error", e.getMessage());
		}
		return deviceid;
	}

	public void toSysBrowser(String suri) {
		// Null or empty input is ignored instead of starting a browser with a blank URI.
		if (suri == null || suri.equals("")) {
			return;
		}
		Uri uri = Uri.parse(suri);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * resultCode is not checked; for the camera, whether the output file exists decides, so a
	 * cancelled shot sends nothing to the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4:
			String path1 = strImgPath + fileName;
			File mfile1 = new File(path1);
			if (mfile1.exists()) {
				mWebView.loadUrl("javascript:" + callbackjs + "(" + JSONObject.quote(path1) + ")");
			}
			break;
		case 5:

			// The picker returns null data when the user backs out without choosing.
			if (data != null) {
				Uri uri = data.getData();
				String path = getPath(uri);

				if (path != null && new File(path).exists()) {
					mWebView.loadUrl("javascript:" + callbackjs + "(" + JSONObject.quote(path) + ")");
				}

			}
			break;

		}
	}

	/**
	 * Resolves a content URI to a file path by reading its DATA column; managedQuery leaves the
	 * cursor's lifecycle to the activity. Returns null when there is no row or no such column.
	 */
	public String getPath(Uri uri) {

		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		// 没有文件路径(无结果或没有该列)时返回null
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		return column_index < 0 ? null : cursor.getString(column_index);
	}

	/**
	 * 检测GPS是否打开
	 */
	private boolean initGPS() {
		boolean b = false;
		LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "GPS没有打开,请打开！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 6);

		} else {
			b = true;
		}

		return b;
	}


	/**
	 * Reports only the last known fix of the best enabled provider; no new fix is requested.
	 * Longitude comes first, e.g. 116.4 and 39.9 become callback('116.4','39.9'). Without any
	 * stored fix only a toast is shown.
	 */
	public void getXY(String callback) {
		// 经度：longitude
		// 纬度：latitude
		// 精度：accuracy
		if (initGPS()) {
			// 精度最高 选择服务商策略
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			criteria.setSpeedRequired(true);
			criteria.setAltitudeRequired(true);
			String bestProvider = locationManager.getBestProvider(criteria, true);
			Location location = locationManager.getLastKnownLocation(bestProvider);
			if (location == null) {
				Toast.makeText(getContext(), "定位失败，请稍后再试！", 3).show();
			} else {

				String x = location.getLongitude() + "";
				String y = location.getLatitude() + "";
				Log.v("zhy", x + "____" + y);

				mWebView.loadUrl("javascript:" + callback + "('" + x + "','" + y + "')");

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		SharedPreferences preferences = getSharedPreferences("js", Context.MODE_PRIVATE); 
		// An unset flag reads as "", which is treated like "0".
		String flag = preferences.getString("pageChangeFlag", "");
		if(flag.equals("1")){
			// Resetting to "0" right after the reload keeps a later resume of this page from
			// reloading again.
			mWebView.loadUrl("javascript:refreshPage()");
			SharedPreferences mpreference = getSharedPreferences("js", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mpreference.edit();
			editor.putString("pageChangeFlag", "0");
			editor.commit();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {

		mWebView.stopLoading();
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView = null;
		System.gc();
		super.onDestroy();
		MobclickAgent.onResume(mContext);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this page at once instead of stepping back through WebView history; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return false;
	}

}
