package com.quanebex.hnsdandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quanebex.database.MessageManage;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.ShareprefenceUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campus.CampusServer;

/** The start, the tab frame with its polling, and the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest extends Harness {

	/**
	 * No intent is given: the splash does not need the launcher's.
	 */
	private SlashActivity splash() {
		return Robolectric.buildActivity(SlashActivity.class).setup().get();
	}

	// Online with no saved sign-in, the splash opens the frame about two seconds later as a guest.
	@Test
	public void splashOpensMainActivityAsGuest() throws Exception {
		// counted from the splash's post: setup() draws frames, and each frame moves the looper's clock
		long posted = SystemClock.uptimeMillis();
		SlashActivity slash = splash();
		// This idles the looper to 1900 ms after the post, 100 ms before the splash is due to move
		// on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(posted + 1900 - SystemClock.uptimeMillis()));
		// peek leaves the intent queued, so started() below still finds it.
		assertNull(shadowOf(slash).peekNextStartedActivity());
		// Now 2100 ms after the post, past the splash's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent intent = Harness.started(slash);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("wifi", intent.getStringExtra("internettype"));
		assertTrue(slash.isFinishing());
		assertEquals("guest", ShareprefenceUtil.getUser(app));
	}

	// A saved sign-in is checked with the server (300); a good one sets the user, a wrong one leaves a guest.
	@Test
	public void splashChecksTheSavedSignIn() throws Exception {
		ShareprefenceUtil.setUserLoginInfo(app, "zhangsan", "123456", "1");
		final SlashActivity slash = splash();
		// The sign-in check's reply arrives on a real thread, so the test waits for it and not for
		// a fixed time.
		Harness.until(() -> shadowOf(slash).peekNextStartedActivity() != null);
		assertEquals("zhangsan", ShareprefenceUtil.getUser(app));
		assertEquals("张三", ShareprefenceUtil.getUserName(app));
		// The role id "2" comes from the server's reply, not from the saved login info.
		assertEquals("2", ShareprefenceUtil.getUserRoleid(app));
		Harness.started(slash);

		// Same user, wrong password: the check fails, and the splash must fall back to a guest.
		ShareprefenceUtil.setUserLoginInfo(app, "zhangsan", "wrong", "1");
		final SlashActivity second = splash();
		Harness.until(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals("guest", ShareprefenceUtil.getUser(app));
	}

	// Offline, or with no reply to the sign-in check, the app goes on as a guest; no reply also warns.
	@Test
	public void splashWithoutServerGoesOnAsGuest() throws Exception {
		Harness.network(-1);
		SlashActivity offline = splash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("nointernetconnected", Harness.started(offline).getStringExtra("internettype"));
		assertEquals("guest", ShareprefenceUtil.getUser(app));

		Harness.network(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is connected but the server gives no reply, which is a different case from being
		// offline.
		CampusServer.setAnswering(false);
		ShareprefenceUtil.setUserLoginInfo(app, "zhangsan", "123456", "1");
		// The user is set beforehand, so the guest asserted below proves the splash reset it.
		ShareprefenceUtil.setUser(app, "zhangsan");
		final SlashActivity noReply = splash();
		Harness.until(() -> shadowOf(noReply).peekNextStartedActivity() != null);
		assertEquals("guest", ShareprefenceUtil.getUser(app));
		assertEquals("网络设备异常，请检查网络！", Harness.toast());
	}

	// A splash destroyed before it moves on (a rotation) leaves neither its timer nor its sign-in check behind.
	@Test
	public void splashDestroyedBeforeItMovesOn() throws Exception {
		ActivityController<SlashActivity> guest = Robolectric.buildActivity(SlashActivity.class).setup();
		// Destroyed straight after setup(), well before the splash's two-second delay.
		guest.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertNull(shadowOf(guest.get()).peekNextStartedActivity());

		ShareprefenceUtil.setUserLoginInfo(app, "zhangsan", "123456", "1");
		ActivityController<SlashActivity> checking = Robolectric.buildActivity(SlashActivity.class).setup();
		checking.pause().stop().destroy();
		// The sign-in reply is let in first, and then the delay passes; neither may start
		// MainActivity.
		Harness.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertNull(shadowOf(checking.get()).peekNextStartedActivity());
	}

	// The four tabs each run their activity.
	@Test
	public void tabsRunTheirActivities() throws Exception {
		MainActivity main = Harness.main();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		// Tab 1 is chosen by clicking its view, the rest through setCurrentTab, to cover both
		// paths.
		main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(main.getCurrentActivity() instanceof AppListActivity);
		main.getTabHost().setCurrentTab(2);
		assertTrue(main.getCurrentActivity() instanceof MessageActivity);
		main.getTabHost().setCurrentTab(3);
		assertTrue(main.getCurrentActivity() instanceof SettingActivity);
	}

	// Polling saves new messages once, counts the unread ones on the tab, notifies and broadcasts.
	@Test
	public void pollingSavesMessagesAndCountsThem() throws Exception {
		Harness.signIn("zhangsan", "123456");
		final MainActivity main = Harness.main();
		// The badge becomes visible only once the first poll's reply has been handled.
		Harness.until(() -> MainActivity.vMessageTabsView.getVisibility() == View.VISIBLE);
		// tzgg 2 + xyk 1 app messages, 2 system messages
		assertEquals("5", MainActivity.vMessageTabsMsgNumsTv.getText().toString());
		MessageManage store = new MessageManage(app, "zhangsan");
		assertEquals(5, store.getNewsNum());
		assertEquals(2, store.getSysNewMsg().size());
		// The newest publish time the store now holds, in milliseconds; the next poll asks only
		// for messages newer than this.
		assertEquals(1364950800000L, store.getNewmsgTime());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification the manager holds is taken as the one this poll raised.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有5条新消息！", notification.tickerText.toString());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked; earlier ones may come from other parts of the start.
		assertEquals("newmsg_action", broadcasts.get(broadcasts.size() - 1).getAction());

		// the next poll asks only for what is newer than the store holds
		main.mHandler.sendEmptyMessage(MainActivity.MESSAGE);
		Harness.settle();
		// Still 5: the second reply adds nothing and saves nothing twice.
		assertEquals(5, new MessageManage(app, "zhangsan").getNewsNum());
		assertEquals("5", MainActivity.vMessageTabsMsgNumsTv.getText().toString());
	}

	/**
	 * A press and a release 10 ms apart at y 50; the same x both times is a tap, while 300 to 100
	 * is a 200 px swipe to the left.
	 */
	private static void slide(View flipper, float fromX, float toX) {
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	// On Wi-Fi, greeting, slideshow and the user's app grid from the server; a tile opens its page.
	@Test
	public void homeShowsGreetingSlidesAndServerGrid() throws Exception {
		// the slideshow's Timer ticks on real time, a second after the slides load: it is stopped as the
		// first title shows, before any tick, so the slides stay where the test puts them
		final HomeActivity home = (HomeActivity) Harness.main(frame -> {
			// "首页" is the id under which the frame's activity manager holds the home tab.
			final HomeActivity created = (HomeActivity) frame.getLocalActivityManager().getActivity("首页");
			((TextView) created.findViewById(R.id.sildeshow_title_tv)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// The listener runs on each title change, so the slideshow is stopped from the
					// first title on; later calls stop it again.
					Harness.stopSlideShow(created);
				}
			});
		}).getCurrentActivity();
		final ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.sildeshow_vfp);
		// The server's slideshow holds three slides.
		Harness.until(() -> flipper.getChildCount() == 3);
		// the first slide shows under its title; a tap opens its news detail; paging wraps round
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_slideshow_layout).getVisibility());
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, flipper.getChildAt(0).getVisibility());
		assertEquals("我校举行2013年春季运动会", text(home, R.id.sildeshow_title_tv));
		slide(flipper, 100, 100);
		Intent intent = Harness.started(home);
		assertEquals("apps/common/newsDetail.html", intent.getStringExtra("html"));
		assertEquals("101", intent.getStringExtra("callbackparms"));
		// Two swipes to the left move from slide 0 to slide 2; the third wraps back to 0.
		slide(flipper, 300, 100);
		slide(flipper, 300, 100);
		assertEquals(2, flipper.getDisplayedChild());
		slide(flipper, 300, 100);
		assertEquals(0, flipper.getDisplayedChild());

		final GridView grid = (GridView) home.findViewById(R.id.home_applist_gridview);
		// 8 tiles is the guest's grid from the server; a signed-in user gets 12.
		Harness.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		// The greeting's first word depends on the time of day, so only its form is checked.
		assertTrue(text(home, R.id.home_userinfo_tv).matches("(凌晨|上午|下午|晚上)好，游客"));
		assertEquals("数字校园", ((com.quanebex.utils.appEntity) grid.getAdapter().getItem(7)).getName());
		assertTrue(home.findViewById(R.id.home_title_right).isSelected());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		intent = Harness.started(home);
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("apps/notice/index.html", intent.getStringExtra("html"));
		assertEquals(8, intent.getIntExtra("titletype", 0));
		assertEquals("通知公告", intent.getStringExtra("titletext"));

		// the button collapses the slideshow and expands it again
		View button = home.findViewById(R.id.home_sildeshow_btn);
		button.performClick();
		assertFalse(button.isSelected());
		button.performClick();
		assertTrue(button.isSelected());
	}

	// The slideshow's timer stops with its frame: nothing ticks into a closed home.
	@Test
	public void homeSlideshowStopsWithItsFrame() throws Exception {
		// Built here and not through Harness.main(), so it is missing from Harness's list and this
		// test destroys it itself.
		ActivityController<MainActivity> frame = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("internettype", "wifi")).setup();
		final HomeActivity home = (HomeActivity) frame.get().getCurrentActivity();
		Harness.until(() -> text(home, R.id.sildeshow_title_tv).length() > 0);
		frame.pause().stop().destroy();
		// the first tick would come a second after the slides loaded
		Thread.sleep(1200);
		// Neither of the two slideshow messages may still be queued on the home's handler.
		assertFalse(home.mHandler.hasMessages(200) || home.mHandler.hasMessages(201));
	}

	// Off Wi-Fi, or when the list fails, the fixed grid of seven apps.
	@Test
	public void homeFallsBackToTheFixedGrid() throws Exception {
		// On a mobile network the fixed grid is there at once, with no wait, and the slideshow is
		// hidden.
		Harness.network(ConnectivityManager.TYPE_MOBILE);
		HomeActivity home = (HomeActivity) Harness.main().getCurrentActivity();
		GridView grid = (GridView) home.findViewById(R.id.home_applist_gridview);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.home_slideshow_layout).getVisibility());
		// The first frame is closed mid-test so the second one starts alone; the @After call then
		// finds the list empty.
		Harness.tearDown();

		Harness.network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi with no reply, the fixed grid appears only after the request has failed, hence
		// the wait below.
		CampusServer.setAnswering(false);
		final HomeActivity failed = (HomeActivity) Harness.main().getCurrentActivity();
		final GridView failedGrid = (GridView) failed.findViewById(R.id.home_applist_gridview);
		Harness.until(() -> failedGrid.getAdapter() != null);
		assertEquals(7, failedGrid.getAdapter().getCount());
		// The seventh and last fixed app.
		assertEquals("招生简章", ((com.quanebex.utils.appEntity) failedGrid.getAdapter().getItem(6)).getName());
	}

	// The title button signs a guest in, and signs a user out through the server (303) and in again.
	@Test
	public void homeTitleButtonSignsInAndOut() throws Exception {
		final HomeActivity guest = (HomeActivity) Harness.main().getCurrentActivity();
		// The home's start-up requests finish before the button is pressed.
		Harness.settle();
		guest.findViewById(R.id.home_title_right).performClick();
		assertEquals(LoginActivity.class.getName(), Harness.started(guest).getComponent().getClassName());
		Harness.tearDown();

		Harness.signIn("zhangsan", "123456");
		final HomeActivity home = (HomeActivity) Harness.main().getCurrentActivity();
		final GridView grid = (GridView) home.findViewById(R.id.home_applist_gridview);
		Harness.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		assertTrue(text(home, R.id.home_userinfo_tv).endsWith("张三"));
		assertFalse(home.findViewById(R.id.home_title_right).isSelected());
		home.findViewById(R.id.home_title_right).performClick();
		// Confirms the sign-out dialog; the sign-out request then goes to the server.
		Harness.clickInDialog(R.id.btn_datetime_sure);
		// The grid drops from the user's 12 tiles back to the guest's 8.
		Harness.until(() -> grid.getAdapter().getCount() == 8);
		assertTrue(home.findViewById(R.id.home_title_right).isSelected());
		assertEquals("guest", ShareprefenceUtil.getUserType(app));

		// signing in again as the same user brings back that user's home
		home.findViewById(R.id.home_title_right).performClick();
		final LoginActivity login = Harness.follow(home, LoginActivity.class).get();
		((EditText) login.findViewById(R.id.userID)).setText("zhangsan");
		((EditText) login.findViewById(R.id.userPwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Harness.until(() -> login.isFinishing());
		// Nothing resumes the home tab after the login screen here, so its onResume is called
		// directly.
		home.onResume();
		Harness.until(() -> grid.getAdapter().getCount() == 12);
		assertTrue(text(home, R.id.home_userinfo_tv).endsWith("张三"));
		assertFalse(home.findViewById(R.id.home_title_right).isSelected());
	}

	// Back on a tab asks to exit and leaves the frame open; cancel keeps it, OK closes it.
	@Test
	public void backOnATabAsksToExit() throws Exception {
		MainActivity main = Harness.main();
		// From the last tab down: tabs 3 to 1 cancel, and only tab 0 confirms, so the frame closes
		// only at the end.
		for (int tab = 3; tab >= 0; tab--) {
			main.getTabHost().setCurrentTab(tab);
			android.app.Activity shown = main.getCurrentActivity();
			// Both the press and the release of Back are sent, as a key press on a device would
			// send them.
			shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(app.getString(R.string.exit_message), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message_dialog));
			// Back on its own only opens the dialog; the tab activity stays open.
			assertFalse(shown.isFinishing());
			Harness.clickInDialog(tab == 0 ? R.id.btn_datetime_sure : R.id.btn_datetime_cancel);
		}
		assertTrue(main.isFinishing());
	}

	// All apps from the server (304), filtered by the category drop-down; a tile opens its page.
	@Test
	public void allAppsFilterByCategory() throws Exception {
		Harness.signIn("zhangsan", "123456");
		MainActivity main = Harness.main();
		main.getTabHost().setCurrentTab(1);
		final AppListActivity apps = (AppListActivity) main.getCurrentActivity();
		final GridView grid = (GridView) apps.findViewById(R.id.app_applist_gridview);
		// 12 apps for the signed-in user.
		Harness.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		assertEquals("所有应用", text(apps, R.id.home_title_center));
		apps.findViewById(R.id.home_title_spinner).performClick();
		ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.app_apptype_listview);
		assertEquals(4, categories.getAdapter().getCount());
		// Category 2 is 学业信息, which holds two of the 12 apps.
		categories.performItemClick(null, 2, 0);
		assertEquals("学业信息", text(apps, R.id.home_title_center));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("课程安排", ((com.quanebex.utils.appEntity) grid.getAdapter().getItem(0)).getName());

		grid.performItemClick(null, 1, 1);
		Intent intent = Harness.started(apps);
		assertEquals("apps/bjtzgg/index.html", intent.getStringExtra("html"));
		assertEquals(11, intent.getIntExtra("titletype", 0));
	}

	// A failed list, or no network, shows the fixed grid; the failure also warns, as a long toast.
	@Test
	public void allAppsFallBackToTheFixedGrid() throws Exception {
		CampusServer.setAnswering(false);
		MainActivity main = Harness.main();
		main.getTabHost().setCurrentTab(1);
		final AppListActivity apps = (AppListActivity) main.getCurrentActivity();
		final GridView grid = (GridView) apps.findViewById(R.id.app_applist_gridview);
		Harness.until(() -> grid.getAdapter() != null);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("网络设备异常，请检查网络！", Harness.toast());
		// This failure warns with a long toast, not a short one.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		Harness.tearDown();

		// Offline, the fixed grid is set at once, so there is no wait.
		Harness.network(-1);
		MainActivity offline = Harness.main();
		offline.getTabHost().setCurrentTab(1);
		GridView offlineGrid = (GridView) offline.getCurrentActivity().findViewById(R.id.app_applist_gridview);
		assertEquals(7, offlineGrid.getAdapter().getCount());
	}

	// Rows by kind with unread counts; a row marks its messages read, updates the badge and opens them.
	@Test
	public void messageCentreMarksRowsRead() throws Exception {
		Harness.signIn("zhangsan", "123456");
		MainActivity main = Harness.main();
		Harness.until(() -> MainActivity.vMessageTabsView.getVisibility() == View.VISIBLE);
		main.getTabHost().setCurrentTab(2);
		MessageActivity messages = (MessageActivity) main.getCurrentActivity();
		View sys = messages.findViewById(R.id.message_sysmsg);
		View notice = messages.findViewById(R.id.message_appmsg_tzgg);
		assertEquals("2", text(sys, R.id.message_newmsg_count));
		assertEquals("通知公告：期中考试安排", text(notice, R.id.message_content));
		assertEquals("2", text(notice, R.id.message_newmsg_count));
		// A kind with no unread messages hides its count altogether.
		assertEquals(View.GONE, messages.findViewById(R.id.message_appmsg_tsxx).findViewById(R.id.message_newmsg_layout).getVisibility());

		sys.performClick();
		Intent intent = Harness.started(messages);
		assertEquals(SystemMessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("sysmsg")).size());
		assertEquals(View.GONE, sys.findViewById(R.id.message_newmsg_layout).getVisibility());
		// 5 unread less the 2 system messages just read leaves 3.
		assertEquals("3", MainActivity.vMessageTabsMsgNumsTv.getText().toString());

		notice.performClick();
		intent = Harness.started(messages);
		assertEquals("apps/notice/index.html", intent.getStringExtra("html"));
		assertEquals(8, intent.getIntExtra("titletype", 0));
		// 3 less the 2 notices leaves 1.
		assertEquals("1", MainActivity.vMessageTabsMsgNumsTv.getText().toString());
		// read system messages are handed on after the new ones
		sys.performClick();
		assertEquals(2, ((ArrayList<?>) Harness.started(messages).getSerializableExtra("sysmsg")).size());
	}

	// The message centre refreshes on the newmsg_action broadcast.
	@Test
	public void messageCentreRefreshesOnBroadcast() throws Exception {
		MainActivity main = Harness.main();
		main.getTabHost().setCurrentTab(2);
		MessageActivity messages = (MessageActivity) main.getCurrentActivity();
		View card = messages.findViewById(R.id.message_appmsg_xyk);
		assertEquals(View.GONE, card.findViewById(R.id.message_newmsg_layout).getVisibility());
		// Saved for "guest", because this test never signs in.
		new MessageManage(app, "guest").saveMessage(new JSONObject("{\"data\":{\"appMsg\":[{\"idRemind\":\"9\",\"codeApp\":\"xyk\","
				+ "\"nameApp\":\"校园卡\",\"title\":\"充值成功\",\"timePublish\":1365000000000,\"newNum\":1}]}}"));
		app.sendBroadcast(new Intent("newmsg_action"));
		// Runs the receiver on the main looper so the centre refreshes before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, card.findViewById(R.id.message_newmsg_layout).getVisibility());
		assertEquals("校园卡：充值成功", text(card, R.id.message_content));
	}

	// The items follow the sign-in state and open their screens.
	@Test
	public void settingsItemsFollowSignIn() throws Exception {
		MainActivity guestMain = Harness.main();
		guestMain.getTabHost().setCurrentTab(3);
		ListView guestList = (ListView) guestMain.getCurrentActivity().findViewById(R.id.lst_settings);
		// Row 0 is the signed-in user's profile item: for a guest it is empty and gone.
		View hidden = guestList.getAdapter().getView(0, null, guestList);
		assertEquals("", text(hidden, R.id.tv_settings_item));
		assertEquals(View.GONE, hidden.getVisibility());
		Harness.tearDown();

		Harness.signIn("lisi", "654321");
		MainActivity main = Harness.main();
		main.getTabHost().setCurrentTab(3);
		SettingActivity settings = (SettingActivity) main.getCurrentActivity();
		ListView list = (ListView) settings.findViewById(R.id.lst_settings);
		// the row hidden for the guest, reused for a setting, shows again
		View reused = list.getAdapter().getView(0, hidden, list);
		assertEquals("个人资料", text(reused, R.id.tv_settings_item));
		assertEquals(View.VISIBLE, reused.getVisibility());
		assertEquals("通知设置", text(list.getAdapter().getView(1, null, list), R.id.tv_settings_item));
		// Rows: 0 profile, 1 notifications, 2 clear cache, 3 about, 4 version check.
		list.performItemClick(null, 0, 0);
		assertEquals(PerDataActivity.class.getName(), Harness.started(settings).getComponent().getClassName());
		list.performItemClick(null, 1, 0);
		assertEquals(SettingNoticeActivity.class.getName(), Harness.started(settings).getComponent().getClassName());
		list.performItemClick(null, 3, 0);
		assertEquals(About.class.getName(), Harness.started(settings).getComponent().getClassName());
	}

	// 清除缓存 deletes the image cache folder.
	@Test
	public void settingsClearTheCache() throws Exception {
		// The cache sits in hnsd/cache under the external storage path that device() mounted.
		File cache = new File(ManyUtils.getSDPath() + "/hnsd/cache");
		cache.mkdirs();
		new File(cache, "picture.png").createNewFile();
		MainActivity main = Harness.main();
		main.getTabHost().setCurrentTab(3);
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.lst_settings);
		list.performItemClick(null, 2, 0);
		assertFalse(cache.exists());
		assertEquals("缓存已删除！", Harness.toast());
	}

	// A newer version is offered, downloaded with progress and handed to the installer.
	@Test
	public void settingsVersionCheckDownloadsTheNewerVersion() throws Exception {
		MainActivity main = Harness.main();
		main.getTabHost().setCurrentTab(3);
		final SettingActivity settings = (SettingActivity) main.getCurrentActivity();
		ListView list = (ListView) settings.findViewById(R.id.lst_settings);
		list.performItemClick(null, 4, 0);
		Harness.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_dialog) != null);
		assertEquals("有新版本，是否升级？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message_dialog));
		Harness.clickInDialog(R.id.btn_datetime_sure);
		// The progress bar is taken while its dialog is still the latest one.
		final View progress = ShadowDialog.getLatestDialog().findViewById(R.id.down_pb);
		Harness.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = Harness.started(settings);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File("stubs/server/files/update.example/download/hnsd-1.1.apk").length(), apk.length());
		assertEquals(apk.length(), ((android.widget.ProgressBar) progress).getMax());
	}

	// With the newest version installed, the check only says so.
	@Test
	public void settingsVersionCheckWithTheNewestVersion() throws Exception {
		// The installed version is set to 1.1, the same as the version on offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		MainActivity main = Harness.main();
		main.getTabHost().setCurrentTab(3);
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.lst_settings);
		list.performItemClick(null, 4, 0);
		Harness.until(() -> "您已经是最新版本，无需升级!".equals(Harness.toast()));

		// a reply without the version's data is a failure, not "already newest"
		((SettingActivity) main.getCurrentActivity()).doHttpResponse(new JSONObject("{\"status\":1,\"msg\":\"服务器异常\"}"), 1);
		assertEquals("网络设备异常，请检查网络！", Harness.toast());
	}
}
