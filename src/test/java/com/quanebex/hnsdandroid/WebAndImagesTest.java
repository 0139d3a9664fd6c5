/*
 * Robolectric tests drive the app's web-container activity and its page-facing bridge methods, the
 * two picture viewers, the plain web-view screen and the home grid's app download, all against the
 * local CampusServer. Each test builds an activity from an Intent and acts on it by calling bridge
 * methods, clicking views or sending touch events. It then checks the result through Robolectric
 * shadows: the web view's last loaded URL, the next started intent, the latest dialog or toast,
 * and files written to disk. Network work runs asynchronously, so Harness.until (which polls a
 * condition) or Harness.settle must come before the assertions that depend on it.
 * CampusServer.setAnswering(false) puts the server into the no-answer state that the failure tests
 * need.
 */
package com.quanebex.hnsdandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanebex.common.activity.GalleryActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.HttpTask;
import com.quanebex.net.MyHttpClient;
import com.quanebex.utils.Constants;
import com.quanebex.utils.ManyUtils;
import com.quanebex.widget.ImageShowView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import campus.CampusServer;

/** The web container and its bridge, the image viewers, the asset-titled web view, app download. */
@RunWith(RobolectricTestRunner.class)
public class WebAndImagesTest extends Harness {

	/**
	 * Three comma-separated picture URLs, used as the viewers' images extra. The tests pair them
	 * with three comma-separated names, so index 1 is slide 2 and is shown with the name 二.
	 */
	private static final String SLIDES = "http://m.campus.example/app/slide/1.png,http://m.campus.example/app/slide/2.png,http://m.campus.example/app/slide/3.png";

	/**
	 * Runs DetailActivity through setup (create, start, resume) with a relative asset path, a
	 * title type and a title. The title type decides which title-bar buttons appear, as
	 * detailTitleBarByType checks for types 1, 4, 5 and 11.
	 */
	private DetailActivity detail(int titletype) {
		Intent intent = new Intent(app, DetailActivity.class).putExtra("html", "apps/news/index.html")
				.putExtra("titletype", titletype).putExtra("titletext", "校内新闻");
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/**
	 * The bridge answers the page by loading javascript: URLs, so this one value reports both the
	 * first asset page and the latest callback.
	 */
	private static String loaded(DetailActivity detail) {
		return shadowOf((WebView) detail.findViewById(R.id.detailview)).getLastLoadedUrl();
	}

	// The title bar follows the title type, the page is the local asset, and the buttons call the page.
	@Test
	public void detailTitleBarByType() throws Exception {
		DetailActivity plain = detail(1);
		assertEquals("校内新闻", text(plain, R.id.title));
		assertEquals("file:///android_asset/www/apps/news/index.html", loaded(plain));
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.center).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.right_button).getVisibility());

		// Type 4 shows the center and right buttons. Each click loads a call into the page, so the
		// last URL goes from the asset to Right() and then to Center().
		DetailActivity map = detail(4);
		assertEquals(View.VISIBLE, map.findViewById(R.id.center).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.right_button).getVisibility());
		map.findViewById(R.id.right_button).performClick();
		assertEquals("javascript:Right()", loaded(map));
		map.findViewById(R.id.center).performClick();
		assertEquals("javascript:Center()", loaded(map));

		// Type 5 gives the right button fixed text. Type 11 adds a second right button, and the
		// left button finishes the activity.
		assertEquals("乘车说明", text(detail(5), R.id.right_button));
		DetailActivity classes = detail(11);
		assertEquals(View.VISIBLE, classes.findViewById(R.id.rightsecond_button).getVisibility());
		classes.findViewById(R.id.rightsecond_button).performClick();
		assertEquals("javascript:RightSecond()", loaded(classes));
		classes.findViewById(R.id.left_button).performClick();
		assertTrue(classes.isFinishing());
	}

	// JSON get and post through the bridge answer the page's callback; the sync get returns the reply.
	@Test
	public void bridgeJsonCallsAnswerThePage() throws Exception {
		final DetailActivity detail = detail(1);
		// The three-argument get takes a relative service path, a callback name and a method word.
		// The reply comes back asynchronously, so the test polls for the callback URL instead of
		// asserting at once.
		detail.getJsonByGet("sid/homeService/vid/get5Pic", "onSlides", "get");
		Harness.until(() -> loaded(detail).startsWith("javascript:onSlides("));
		// The server's slide reply contains this headline, which shows that the reply itself is
		// passed into the callback.
		assertTrue(loaded(detail).contains("图书馆新馆正式开放"));

		// The post takes a full URL and a JSON body. CampusServer.notice then reads back what the
		// server stored for device pad-1, which proves the body arrived.
		detail.getJsonByPost("http://m.campus.example/hsd/sid/settingService/vid/saveBoundterm", "onSaved",
				"{\"codeRegterm\":\"pad-1\",\"flagAccept\":\"off\"}");
		Harness.until(() -> loaded(detail).startsWith("javascript:onSaved("));
		assertEquals("off", CampusServer.notice("pad-1").optString("flagAccept"));

		// The two-argument get blocks and returns the reply body as a string.
		assertTrue(detail.getJsonByGet("sid/homeService/vid/get5Pic").contains("imgList"));
		// the page's short timeouts stay with its own requests: the app's other requests keep theirs
		HttpParams shared = MyHttpClient.getHttpClient().getParams();
		// After the bridge calls, the shared client must still have an 8000 ms connect timeout and
		// a 100,000 ms read timeout.
		assertEquals(8000, HttpConnectionParams.getConnectionTimeout(shared));
		assertEquals(100 * 1000, HttpConnectionParams.getSoTimeout(shared));
	}

	// With no answer from the server the page's callback is not called and the sync get is null.
	@Test
	public void bridgeJsonWithoutAnswer() throws Exception {
		CampusServer.setAnswering(false);
		DetailActivity detail = detail(1);
		detail.getJsonByGet("sid/homeService/vid/get5Pic", "onSlides", "get");
		// Once pending work has finished, the last URL is still the asset, so no callback was
		// loaded.
		Harness.settle();
		assertEquals("file:///android_asset/www/apps/news/index.html", loaded(detail));
		assertNull(detail.getJsonByGet("sid/homeService/vid/get5Pic"));
		// post parameters that are not JSON send nothing
		detail.getJsonByPost("http://m.campus.example/hsd/sid/settingService/vid/saveBoundterm", "onSaved", "flagAccept=off");
		Harness.settle();
		assertEquals("file:///android_asset/www/apps/news/index.html", loaded(detail));
	}

	// The bridge opens pages, pictures, the browser and the dialer, and keeps the page's values.
	@Test
	public void bridgeOpensScreensAndKeepsValues() throws Exception {
		final DetailActivity detail = detail(1);
		// openWebView splits the path at the question mark. From apps/news/detail.html?id=5, the
		// html extra becomes apps/news/detail.html and callbackparms becomes id=5.
		detail.openWebView("apps/news/detail.html?id=5", 6, "新闻详情");
		Intent page = Harness.started(detail);
		assertEquals("apps/news/detail.html", page.getStringExtra("html"));
		assertEquals("id=5", page.getStringExtra("callbackparms"));
		assertEquals(6, page.getIntExtra("titletype", 0));
		// the page's own parameters stay its own; a page without a query gets none
		assertNull(detail.getCallbackParams());
		detail.openWebView("apps/news/list.html", 1, "新闻");
		assertNull(Harness.started(detail).getStringExtra("callbackparms"));
		// showImage with index 0, the slide list and the names starts GalleryActivity.
		detail.showImage("0", SLIDES, "一,二,三", "", "");
		assertEquals(GalleryActivity.class.getName(), Harness.started(detail).getComponent().getClassName());
		detail.toSysBrowser("http://m.campus.example/mobile/");
		assertEquals(Intent.ACTION_VIEW, Harness.started(detail).getAction());
		// A tel: address given to openURl starts a dial intent, unlike the view intent that
		// toSysBrowser sends.
		detail.openURl("tel:03733326000");
		assertEquals(Intent.ACTION_DIAL, Harness.started(detail).getAction());

		detail.setTitleTxt("新闻列表");
		detail.setRightBtnText(" 发布 "); // shown trimmed
		detail.setRightBtnVisible(true);
		// The setters' effects are read only after settle, so the test does not depend on whether
		// they run at once or are posted to the main thread.
		Harness.settle();
		assertEquals("新闻列表", text(detail, R.id.title));
		assertEquals("发布", text(detail, R.id.right_button));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.right_button).getVisibility());
		detail.alert("已保存");
		assertEquals("已保存", Harness.toast());
		detail.setKeyValue("newsId", "5");
		assertEquals("5", detail.getKeyValue("newsId"));

		// Logs in against CampusServer. The wait covers both the static HttpTask.token and the
		// activity's getToken, and the token must be 36 characters long.
		HttpHelper.checklogin(detail, "zhangsan", "123456", Harness.DEVICE_ID, "", "", "1.0", "wifi", "android");
		Harness.until(() -> HttpTask.token != null && detail.getToken() != null);
		assertEquals(36, detail.getToken().length());

		// Return closes the page and the page below refreshes when it comes back
		DetailActivity opened = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
		opened.Return();
		assertTrue(opened.isFinishing());
		// A pause followed by a resume makes the opener call refreshPage in its page.
		detail.onPause();
		detail.onResume();
		assertEquals("javascript:refreshPage()", loaded(detail));
	}

	// The page's alert, confirm and prompt each get their answer, so its script goes on.
	@Test
	public void bridgeDialogsAnswerThePage() throws Exception {
		DetailActivity detail = detail(1);
		detail.showAlert();
		// The chrome client is read from the web view's shadow so that its handlers can be called
		// directly with hand-made results.
		WebChromeClient chrome = shadowOf((WebView) detail.findViewById(R.id.detailview)).getWebChromeClient();
		final List<JsResult> answered = new ArrayList<JsResult>();
		// Every JsResult reports to this receiver when it is answered, so the list size counts the
		// answered dialogs.
		JsResult.ResultReceiver receiver = answered::add;

		JsResult alert = new JsResult(receiver);
		// The alert is answered with a toast instead of a dialog. Returning true means the client
		// handled it itself.
		assertTrue(chrome.onJsAlert(null, "", "已保存", alert));
		assertEquals("已保存", Harness.toast());
		JsResult confirm = new JsResult(receiver);
		assertTrue(chrome.onJsConfirm(null, "", "删除这条通知？", confirm));
		// button1 is the positive button of the latest dialog. For the prompt, the default value
		// 1班 is kept as the answer.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		JsPromptResult prompt = new JsPromptResult(receiver);
		assertTrue(chrome.onJsPrompt(null, "", "班级", "1班", prompt));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		// Runs the main looper's queued work so all three answers are delivered before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, answered.size());
		assertTrue(alert.getResult() && confirm.getResult() && prompt.getResult());
		assertEquals("1班", prompt.getStringResult());
	}

	// A camera photo's path and the location go back to the page; an album pick without a file path is not.
	@Test
	public void bridgeCameraAndLocation() throws Exception {
		DetailActivity detail = detail(1);
		// The capture intent names its target file in EXTRA_OUTPUT. The test creates that file
		// itself and returns RESULT_OK with no data intent.
		detail.callSysCamera("onPhoto");
		Intent camera = Harness.started(detail);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.createNewFile();
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo's path reaches the callback quoted as a JSON string.
		assertEquals("javascript:onPhoto(" + org.json.JSONObject.quote(shot.getPath()) + ")", loaded(detail));
		detail.callSysAlbum("onPick");
		// The album result is a documents content URI. The last URL is still the photo callback,
		// so nothing new was sent to the page.
		shadowOf(detail).receiveResult(Harness.started(detail), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
		assertEquals("javascript:onPhoto(" + org.json.JSONObject.quote(shot.getPath()) + ")", loaded(detail));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, getXY shows a warning toast and opens the location source settings screen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		detail.getXY("onXY");
		assertEquals("GPS没有打开,请打开！", Harness.toast());
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, Harness.started(detail).getAction());
		// GPS on and network location off: the place comes from GPS
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(113.9);
		here.setLatitude(35.3);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		detail.getXY("onXY");
		// The callback gets longitude first and then latitude, each as a single-quoted string:
		// 113.9 and then 35.3.
		assertEquals("javascript:onXY('113.9','35.3')", loaded(detail));
	}

	/**
	 * Sends one synthetic event at x and a fixed y of 100. downTime is always 0, so the event time
	 * alone sets how long the gesture lasts.
	 */
	private static void touch(View view, int action, long time, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	/**
	 * Down, one move, then up at 200 ms. In the gallery test, a leftward swipe (fromX greater than
	 * toX) shows the next picture and a rightward one shows the previous.
	 */
	private static void swipe(View view, float fromX, float toX) {
		touch(view, MotionEvent.ACTION_DOWN, 0, fromX);
		touch(view, MotionEvent.ACTION_MOVE, 10, toX);
		touch(view, MotionEvent.ACTION_UP, 200, toX);
	}

	// Pictures with names, paging clamped at both ends, 保存 saves the shown picture, a tap toggles the bars, locate opens the map page.
	@Test
	public void galleryPagesWithinItsPictures() throws Exception {
		// Opens at index 1 with one place per picture. xs and ys are comma-separated lists in the
		// same order as the pictures.
		Intent intent = new Intent(app, GalleryActivity.class).putExtra("index", "1").putExtra("images", SLIDES)
				.putExtra("names", "一,二,三").putExtra("xs", "10,20,30").putExtra("ys", "11,21,31");
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		final View picture = gallery.findViewById(R.id.image_view);
		// The picture view stays hidden while it loads, so waiting for VISIBLE waits for the
		// download to finish.
		Harness.until(() -> picture.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, gallery.findViewById(R.id.loadingview).getVisibility());
		assertEquals("二", text(gallery, R.id.token_middle_text));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.title_right_btn).getVisibility());

		// From index 1 a leftward swipe reaches index 2. The next swipe past the end keeps index
		// 2, which is the upper clamp.
		swipe(picture, 300, 100);
		assertEquals("三", text(gallery, R.id.token_middle_text));
		Harness.until(() -> picture.getVisibility() == View.VISIBLE);
		swipe(picture, 300, 100);
		assertEquals("三", text(gallery, R.id.token_middle_text));
		swipe(picture, 100, 300);
		Harness.until(() -> picture.getVisibility() == View.VISIBLE);
		// 保存 keeps the picture shown, as the server serves it
		gallery.findViewById(R.id.save).performClick();
		assertEquals("图片已经保存 ", Harness.toast());
		assertArrayEquals(served("slide/2.png"), Files.readAllBytes(new File(Constants.PHOTO_PATH, "2.png").toPath()));
		swipe(picture, 100, 300);
		// Back at index 0, a further rightward swipe stays on index 0, which is the lower clamp.
		assertEquals("一", text(gallery, R.id.token_middle_text));
		Harness.until(() -> picture.getVisibility() == View.VISIBLE);
		swipe(picture, 100, 300);
		assertEquals("一", text(gallery, R.id.token_middle_text));

		// A down and an up 50 ms apart at the same x count as a tap rather than a swipe, and the
		// tap hides the title bar and the save button.
		touch(picture, MotionEvent.ACTION_DOWN, 0, 200);
		touch(picture, MotionEvent.ACTION_UP, 50, 200);
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.public_title).getVisibility());
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.save).getVisibility());

		// At index 0 the locate button opens the map page with the first coordinate, 10.
		gallery.findViewById(R.id.title_right_btn).performClick();
		Intent map = Harness.started(gallery);
		assertEquals("apps/common/map.html", map.getStringExtra("html"));
		assertEquals("10", map.getStringExtra("xs"));
		// the map page asks for the picture's place
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, map).setup().get();
		// picGetAdress passes the page's own xs and ys as double-quoted strings, here 10 and 11.
		page.picGetAdress("onPlace");
		assertEquals("javascript:onPlace(\"10\",\"11\")", loaded(page));
		// the loaded pictures are kept in the image cache folder that 清除缓存 deletes
		assertEquals(3, new File(ManyUtils.getSDPath() + "/hnsd/cache").list().length);
	}

	// With fewer places than pictures the locate button shows only where there is a place, and never fails.
	@Test
	public void galleryWithFewerPlacesThanPictures() throws Exception {
		// There are three pictures but only two coordinates in each list, so index 2 has no place.
		Intent intent = new Intent(app, GalleryActivity.class).putExtra("images", SLIDES).putExtra("names", "一,二,三")
				.putExtra("xs", "10,20").putExtra("ys", "11,21");
		// The copy keeps index 2 off the original intent, which is reused below with index 1.
		ActivityController<GalleryActivity> third = Robolectric.buildActivity(GalleryActivity.class, new Intent(intent).putExtra("index", "2")).setup();
		assertEquals(View.INVISIBLE, third.get().findViewById(R.id.title_right_btn).getVisibility());
		// Each controller is torn down before the next one is built, so only one gallery is alive
		// at a time.
		third.pause().stop().destroy();

		ActivityController<GalleryActivity> second = Robolectric.buildActivity(GalleryActivity.class, intent.putExtra("index", "1")).setup();
		final GalleryActivity gallery = second.get();
		final View picture = gallery.findViewById(R.id.image_view);
		Harness.until(() -> picture.getVisibility() == View.VISIBLE);
		swipe(picture, 300, 100);
		assertEquals("三", text(gallery, R.id.token_middle_text));
		gallery.findViewById(R.id.title_right_btn).performClick();
		// After swiping to index 2, locate sends an empty xs instead of failing on the missing
		// third place.
		assertEquals("", Harness.started(gallery).getStringExtra("xs"));
		second.pause().stop().destroy();
	}

	// A picture that the server does not have is not saved.
	@Test
	public void gallerySaveFails() throws Exception {
		// slide/9.png is not on the server, and empty xs and ys give it no place.
		Intent intent = new Intent(app, GalleryActivity.class).putExtra("images", "http://m.campus.example/app/slide/9.png")
				.putExtra("names", "九").putExtra("xs", "").putExtra("ys", "");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		gallery.findViewById(R.id.save).performClick();
		assertEquals("下载失败", Harness.toast());
		assertFalse(new File(Constants.PHOTO_PATH, "9.png").exists());
		// the failed picture warns 10 s later on real time, in whatever test runs then: not here
		final ImageShowView picture = (ImageShowView) gallery.findViewById(R.id.image_view);
		// Waits until the timer exists, then cancels it.
		Harness.until(() -> picture.timeTask != null);
		picture.timeTask.cancel();
	}

	/**
	 * Reads the server's file tree, relative to the working directory, so saved bytes can be
	 * compared with the bytes served.
	 */
	private static byte[] served(String path) throws Exception {
		return Files.readAllBytes(new File("stubs/server/files/m.campus.example/app/" + path).toPath());
	}

	// One page per picture, fling paging with names, saving the shown picture and setting it as the wallpaper.
	@Test
	public void imagePagerSavesTheShownPicture() throws Exception {
		// Four pictures, the last of them missing on the server. The flipper gets one child per
		// picture, so it has 4 children.
		Intent intent = new Intent(app, ShowImageActivity.class).putExtra("images", SLIDES + ",http://m.campus.example/app/slide/9.png")
				.putExtra("names", "一,二,三,四").putExtra("xs", "").putExtra("ys", "");
		ShowImageActivity pager = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		ViewFlipper pages = (ViewFlipper) pager.findViewById(R.id.page);
		assertEquals(4, pages.getChildCount());
		assertEquals("一", text(pager, R.id.title_image));
		// onFling is called directly with zero velocities, so the page change follows from the x
		// positions: 300 to 100 moves forward to index 1.
		pager.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0), MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0), 0, 0);
		assertEquals("二", text(pager, R.id.title_image));
		pager.findViewById(R.id.save).performClick();
		assertEquals("下载成功", Harness.toast());
		assertTrue(new File(Constants.PHOTO_PATH, "2.png").exists());
		pager.findViewById(R.id.wallpaper).performClick();
		assertEquals("设置成功", Harness.toast());
		// The wallpaper bytes recorded by the host shadow must equal the served slide 2.
		assertArrayEquals(served("slide/2.png"), HostShadows.WallpaperManagerShadow.wallpaper);

		// Two backward flings from index 1 go to index 0 and then to index 3, named 四. Unlike the
		// gallery, this pager wraps around.
		pager.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0), MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 100, 0), 0, 0);
		pager.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0), MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 100, 0), 0, 0);
		assertEquals("四", text(pager, R.id.title_image));
		pager.findViewById(R.id.save).performClick();
		// The fourth picture cannot be fetched, so saving it fails.
		assertEquals("下载失败", Harness.toast());
	}

	// The page is loaded, the title comes from its asset's #titleTxt, Back walks the history.
	@Test
	public void webViewTitleFromTheAsset() throws Exception {
		// webViewActivity takes a full URL under WEBVIEW_URL. Its title comes from the asset, here
		// the news page's title.
		Intent intent = new Intent(app, webViewActivity.class).putExtra(webViewActivity.WEBVIEW_URL, "file:///android_asset/www/apps/news/index.html");
		webViewActivity screen = Robolectric.buildActivity(webViewActivity.class, intent).setup().get();
		assertEquals("校内新闻", text(screen, R.id.title));
		WebView web = (WebView) screen.findViewById(R.id.webview);
		assertEquals("file:///android_asset/www/apps/news/index.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).setCanGoBack(true);
		// With history available, Back returns true and calls goBack once instead of closing the
		// screen.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// a link with a short address loads, the title stays
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.cn/");
		assertEquals("http://m.cn/", shadowOf(web).getLastLoadedUrl());
		assertEquals("校内新闻", text(screen, R.id.title));
		shadowOf(web).setCanGoBack(false);
		// With no history, the left button finishes the screen.
		screen.findViewById(R.id.left_button).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Takes the main controller's current activity as HomeActivity and waits until the grid
	 * adapter holds 8 entries. Item clicks are only meaningful once the server's list is in place.
	 */
	private HomeActivity homeWithServerGrid() throws Exception {
		final HomeActivity home = (HomeActivity) Harness.main().getCurrentActivity();
		final GridView grid = (GridView) home.findViewById(R.id.home_applist_gridview);
		Harness.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		return home;
	}

	// 数字校园 not installed: confirm, download with progress, hand the package to the installer.
	@Test
	public void appDownloadReachesTheInstaller() throws Exception {
		final HomeActivity home = homeWithServerGrid();
		GridView grid = (GridView) home.findViewById(R.id.home_applist_gridview);
		// Clicks the eighth item at position 7. With its package not installed, the click shows a
		// confirmation dialog.
		grid.performItemClick(null, 7, 7);
		assertEquals("改应用未安装，是否下载安装？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_dialog)).getText().toString());
		Harness.clickInDialog(R.id.btn_datetime_sure);
		// The download dialog's percent view is read before the wait, so the end check looks at
		// the same dialog.
		final TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.down_tv);
		// The download is over once the installer intent is queued.
		Harness.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = Harness.started(home);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/hnsd/appdownload/demo.apk"));
		// The saved file must be as long as the server's package, which shows the whole file was
		// written. It is saved as demo.apk whatever name it was served under.
		assertEquals(new File("stubs/server/files/moa.campus.example/app/android/app-2.3.9.0-new.apk").length(),
				new File(install.getData().getPath()).length());
		assertEquals("100%", percent.getText().toString());
	}

	// Cancelling the confirmation downloads nothing; a failed download closes its dialog and warns;
	// an installed client is opened instead.
	@Test
	public void appDownloadCancelledOrInstalled() throws Exception {
		HomeActivity home = homeWithServerGrid();
		GridView grid = (GridView) home.findViewById(R.id.home_applist_gridview);
		grid.performItemClick(null, 7, 7);
		Harness.clickInDialog(R.id.btn_datetime_cancel);
		Harness.settle();
		// After cancelling and settling, no intent was started and the file in the check below
		// does not exist.
		assertNull(shadowOf(home).peekNextStartedActivity());
		assertTrue(!new File(ManyUtils.getSDPath() + "/hnsd/appdownload/demo.apk").exists());

		CampusServer.setAnswering(false);
		grid.performItemClick(null, 7, 7);
		Harness.clickInDialog(R.id.btn_datetime_sure);
		final Dialog download = ShadowDialog.getLatestDialog();
		// With the server not answering, the test waits for the failure toast, then checks that
		// the download dialog is closed and nothing was started.
		Harness.until(() -> "下载失败".equals(Harness.toast()));
		assertFalse(download.isShowing());
		assertNull(shadowOf(home).peekNextStartedActivity());

		// Once a package with the client's name is registered, the same click starts its main
		// activity instead of downloading.
		PackageInfo client = new PackageInfo();
		client.packageName = "com.fenghuo.xmap.client";
		shadowOf(app.getPackageManager()).installPackage(client);
		grid.performItemClick(null, 7, 7);
		assertEquals("com.fenghuo.xmap.client.main.xmapAndroid", Harness.started(home).getComponent().getClassName());
	}
}
