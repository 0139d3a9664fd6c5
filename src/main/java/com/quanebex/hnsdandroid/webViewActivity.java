/*
 * Shows a web page whose address arrives in the WEBVIEW_URL extra, in a WebView with JavaScript
 * and zoom controls enabled. For pages bundled in the app's assets, initTitle parses the HTML with
 * Jsoup and puts a marked element's content in the title bar. Links followed inside the page load
 * in the same WebView and refresh the title the same way. The title-bar button and the hardware
 * back key both step back through the WebView history before leaving.
 */
package com.quanebex.hnsdandroid;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quanebex.common.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.cookie.Cookie;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class webViewActivity extends BaseActivity {
	public static final String WEBVIEW_URL = "webviewurl";

	private WebView mShowView;

	private String mUrl;
	private TextView mBack;
	private TextView mMiddleText;
	public static Cookie cookie = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; once content is set, requesting a window feature
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webviewactivity);
		InitView();
	}

	private void InitView() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extras bundle must carry the address, since initTitle and loadUrl both use it.
		mUrl = bundle.getString(WEBVIEW_URL);
		mBack = (TextView) this.findViewById(R.id.left_button);
		mMiddleText = (TextView) this.findViewById(R.id.title);
		initTitle(mUrl);

		mShowView = (WebView) this.findViewById(R.id.webview);
		mShowView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mShowView.getSettings().setJavaScriptEnabled(true);
		
		mShowView.requestFocus();
		WebSettings ws = mShowView.getSettings();
		ws.setBuiltInZoomControls(true);
		// InitClickListener replaces this client right after loadUrl, and that later client
		// handles navigation from then on.
		mShowView.setWebViewClient(new WebViewClient());
		mShowView.loadUrl(mUrl);
		InitClickListener();

	}
	private void initTitle(String url){
		AssetManager am = getAssets();
		// Only a local asset page carries a title; any other address keeps the current one.
		if (!url.startsWith("file:///android_asset/")) {
			return;
		}
		try {
			// skip the 22-character asset URL prefix to get the asset path
			InputStream is = am.open(url.substring(22, url.length()));
			
			// The stream is decoded as UTF-8; the third argument is only the base for resolving
			// relative links.
			Document document = Jsoup.parse(is, "UTF-8","http://www.oschina.net/");
			// The title is the inner HTML of the element with id "titleTxt"; a page without it
			// keeps the current title.
			Element div = document.getElementById("titleTxt");
			if (div != null) {
				mMiddleText.setText(div.html());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void InitClickListener() {
		mShowView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("webdebug", "url:" + url);
				initTitle(url);
				// Loading here and returning true keeps every followed link inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one page while history exists; only on the first page does the button
				// close the screen.
				if (mShowView.canGoBack()) {
					mShowView.goBack();
				} else {
					finish();
				}
			}
		});

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Other keys, and back with no history left, go to the base handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mShowView.canGoBack()) {
			mShowView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	
	}

}
