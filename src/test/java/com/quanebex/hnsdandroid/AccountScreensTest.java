/*
 * Robolectric tests that drive the account screens as a user would: sign-in, the system message
 * list, personal data and photo upload, notice settings with their hour wheels, and About. They
 * check what the screens and toasts show, and what reached the server by reading CampusServer's
 * stored user and notice records. Requests finish asynchronously, so assertions that follow them
 * wait with Harness.until for the visible result.
 */
package com.quanebex.hnsdandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quanebex.http.HttpHelper;
import com.quanebex.http.HttpTask;
import com.quanebex.http.RequestObject;
import com.quanebex.utils.ShareprefenceUtil;
import com.quanebex.utils.SysmsgEntity;
import com.quanebex.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import campus.CampusServer;

/** Sign in, system messages, personal data, notice settings, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends Harness {

	/**
	 * Builds the activity through its whole setup lifecycle from an explicit Intent and returns
	 * the live instance.
	 */
	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/**
	 * Fills both fields on a new LoginActivity and presses login; waiting for the outcome is left
	 * to the caller.
	 */
	private static LoginActivity signInOnScreen(String user, String psw) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.userID)).setText(user);
		((EditText) login.findViewById(R.id.userPwd)).setText(psw);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	// A right password saves the user and, with 记住密码 ticked, the login, then closes.
	@Test
	public void signInSavesTheUser() throws Exception {
		final LoginActivity login = signInOnScreen("zhangsan", "123456");
		Harness.until(() -> login.isFinishing());
		// Result code 1 marks this successful sign-in, and the stored login array holds the user,
		// the password and "1".
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("zhangsan", ShareprefenceUtil.getUser(app));
		assertEquals("student", ShareprefenceUtil.getUserType(app));
		assertArrayEquals(new String[] { "zhangsan", "123456", "1" }, ShareprefenceUtil.getUserLoginInfo(app));

		// a password with spaces and & reaches the server whole
		CampusServer.user("lisi").put("password", "li si&2013");
		// The server record was just given a password containing a space and an ampersand, so this
		// sign-in succeeds only if the request sends the parameter encoded in full.
		final LoginActivity other = signInOnScreen("lisi", "li si&2013");
		Harness.until(() -> other.isFinishing());
		assertEquals("lisi", ShareprefenceUtil.getUser(app));
	}

	// Empty fields, no network and a wrong password each keep the screen open with a toast.
	@Test
	public void signInRefusals() throws Exception {
		// A single space counts as an empty password and is refused at once.
		LoginActivity empty = signInOnScreen("zhangsan", " ");
		assertEquals("用户名、密码不能为空！", Harness.toast());

		// Network type -1 leaves no connection, as the toast confirms; the next call restores
		// Wi-Fi before the wrong-password case.
		Harness.network(-1);
		signInOnScreen("zhangsan", "123456");
		assertEquals("网络设备异常，请检查网络！", Harness.toast());

		Harness.network(android.net.ConnectivityManager.TYPE_WIFI);
		final LoginActivity wrong = signInOnScreen("zhangsan", "000000");
		Harness.until(() -> "用户名或密码错误！".equals(Harness.toast()));
		assertTrue(!wrong.isFinishing() && !empty.isFinishing());
		// The refused sign-ins leave the stored user as guest.
		assertEquals("guest", ShareprefenceUtil.getUser(app));

		// a reply that is not JSON is a failure too
		new HttpTask().start(new RequestObject(wrong, "http://m.campus.example/app/slide/1.png", new HashMap<String, String>()),
				HttpHelper.REQUEST_LOGIN, HttpTask.REQUEST_TYPE_GET);
		// The GET above fetches an image, not JSON, and the login callback must turn that into the
		// network-failure toast.
		Harness.until(() -> "网络设备异常，请检查网络！".equals(Harness.toast()));
	}

	// The list passed as sysmsg, times as yyyy-MM-dd HH:mm; an empty list says so.
	@Test
	public void systemMessagesList() throws Exception {
		SysmsgEntity msg = new SysmsgEntity();
		msg.setContent("欢迎使用掌上校园客户端！");
		// The time is built from the same pattern the list uses, so the row must give back exactly
		// the same text.
		long time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2013-03-31 12:00").getTime();
		msg.setTime(time);
		ArrayList<SysmsgEntity> list = new ArrayList<SysmsgEntity>();
		list.add(msg);
		SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class,
				new Intent(app, SystemMessageActivity.class).putExtra("sysmsg", list)).setup().get();
		assertEquals("系统消息", text(screen, R.id.home_title_center));
		ListView lv = (ListView) screen.findViewById(R.id.sysmsg_list_lv);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("2013-03-31 12:00", ((TextView) row.findViewById(R.id.sysmsg_item_time_tv)).getText().toString());
		assertEquals("欢迎使用掌上校园客户端！", ((TextView) row.findViewById(R.id.sysmsg_item_content_tv)).getText().toString());

		// An empty list still opens the screen, but it only shows a toast.
		Robolectric.buildActivity(SystemMessageActivity.class,
				new Intent(app, SystemMessageActivity.class).putExtra("sysmsg", new ArrayList<SysmsgEntity>())).setup();
		assertEquals("暂无系统消息！", Harness.toast());
	}

	// The form and photo come from the server (101); a valid form leaving a field is sent (100).
	@Test
	public void personalDataLoadsAndSaves() throws Exception {
		Harness.signIn("zhangsan", "123456");
		final PerDataActivity screen = start(PerDataActivity.class);
		final EditText phone = (EditText) screen.findViewById(R.id.userphone_etxt);
		final ImageView photo = (ImageView) screen.findViewById(R.id.user_photo_selected);
		// Waits for both the form reply and the photo download before reading any field.
		Harness.until(() -> phone.getText().length() > 0 && photo.getDrawable() != null);
		assertEquals("13800138000", phone.getText().toString());
		assertEquals("0373-3326001", ((EditText) screen.findViewById(R.id.usermobilephone_etxt)).getText().toString());
		assertEquals("张三", text(screen, R.id.tv_username));
		assertEquals("计算机学院 2012级", text(screen, R.id.tv_userInfo));

		phone.requestFocus();
		phone.setText("13912345678");
		((EditText) screen.findViewById(R.id.userqq_etxt)).setText("888888");
		// Leaving the edited fields triggers the save; the untouched e-mail keeps its value on the
		// server.
		screen.onClearFocus(null);
		Harness.until(() -> CampusServer.user("zhangsan").optString("tel").equals("13912345678"));
		JSONObject stored = CampusServer.user("zhangsan");
		assertEquals("888888", stored.optString("QQ"));
		assertEquals("zhangsan@campus.example", stored.optString("email"));
	}

	// A phone that is not 11 characters, or an e-mail without @ and ., is refused with a toast.
	@Test
	public void personalDataChecksPhoneAndEmail() throws Exception {
		Harness.signIn("zhangsan", "123456");
		final PerDataActivity screen = start(PerDataActivity.class);
		final EditText phone = (EditText) screen.findViewById(R.id.userphone_etxt);
		EditText email = (EditText) screen.findViewById(R.id.useremail_etxt);
		Harness.until(() -> phone.getText().length() > 0);
		// Moving focus away from a field runs its check: a 7-digit phone is refused when focus
		// moves to e-mail, then an e-mail without @ when focus moves back.
		phone.requestFocus();
		phone.setText("1380013");
		email.requestFocus();
		assertEquals("手机格式不正确，请重新输入正确格式！", Harness.toast());
		phone.setText("13800138000");
		email.setText("zhangsan.campus");
		phone.requestFocus();
		assertEquals("邮箱格式不正确，请重新输入正确格式！", Harness.toast());
		// After pending work settles, the server still holds the old e-mail, so the refused value
		// was never sent.
		Harness.settle();
		assertEquals("zhangsan@campus.example", CampusServer.user("zhangsan").optString("email"));
	}

	/** Takes a photo with the camera and crops it, as the user would; returns the cropped file. */
	private static File takePhoto(PerDataActivity screen) throws Exception {
		return takePhoto(screen, null);
	}

	/** As {@link #takePhoto(PerDataActivity)}, the crop answering with the given result, or the picture when null. */
	private static File takePhoto(PerDataActivity screen, Intent cropped) throws Exception {
		// Opens the photo-source dialog and picks its first entry, which must start the camera
		// with an output file.
		screen.findViewById(R.id.user_photo_selected).performClick();
		ListView from = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.app_apptype_listview);
		from.performItemClick(null, 0, 0);
		Intent camera = Harness.started(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 150 by 150 JPEG written to the camera's output path plays the part of the photo taken.
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(shot);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = Harness.started(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Without a given result, the crop answers with the bitmap in the "data" extra.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped != null ? cropped : new Intent().putExtra("data", picture));
		// The screen is expected to save the crop next to the shot with a _photo suffix, e.g.
		// x.jpg becomes x_photo.jpg.
		return new File(shot.getPath().replace(".jpg", "_photo.jpg"));
	}

	// A camera photo is cropped, saved as JPEG, uploaded (102) and made the user's photo (103).
	@Test
	public void personalDataPhotoUpload() throws Exception {
		Harness.signIn("zhangsan", "123456");
		PerDataActivity screen = start(PerDataActivity.class);
		Harness.settle();
		File photo = takePhoto(screen);
		Harness.until(() -> CampusServer.user("zhangsan").optString("imgSrc").startsWith("upload/"));
		byte[] uploaded = java.nio.file.Files.readAllBytes(photo.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the saved file is JPEG-encoded.
		assertEquals((byte) 0xFF, uploaded[0]);
		assertEquals((byte) 0xD8, uploaded[1]);
	}

	// With no picture from the crop, or no answer to the upload, the photo stays as it was; no answer warns.
	@Test
	public void personalDataPhotoUploadWithoutAnswer() throws Exception {
		Harness.signIn("zhangsan", "123456");
		PerDataActivity screen = start(PerDataActivity.class);
		Harness.settle();
		// A crop reply carrying only a URI and outputX, with no "data" bitmap, must leave the
		// stored photo unchanged.
		takePhoto(screen, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "cropped.jpg"))).putExtra("outputX", 150));
		Harness.settle();
		assertEquals("photo/default.png", CampusServer.user("zhangsan").optString("imgSrc"));

		// With the server not answering, the upload fails, the screen shows the network toast and
		// the photo stays as it was.
		CampusServer.setAnswering(false);
		takePhoto(screen);
		Harness.until(() -> "网络设备异常，请检查网络！".equals(Harness.toast()));
		assertEquals("photo/default.png", CampusServer.user("zhangsan").optString("imgSrc"));
	}

	// The toggle and range come from the server (201); the toggle sends on/off (200).
	@Test
	public void noticeSettingsToggle() throws Exception {
		SettingNoticeActivity screen = start(SettingNoticeActivity.class);
		final TextView time = (TextView) screen.findViewById(R.id.settingnotice_time);
		Harness.until(() -> time.getText().length() > 0);
		assertEquals("8:00~22:00", time.getText().toString());
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.settingnotice_toggleBtn);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The toggle starts on and sends off; once it is off, the time text no longer takes
		// clicks.
		Harness.until(() -> CampusServer.notice(Harness.DEVICE_ID).optString("flagAccept").equals("off"));
		assertTrue(!time.hasOnClickListeners());
	}

	// The hour wheels refuse a start at or after the end, and send a good range (200).
	@Test
	public void noticeSettingsTimeRange() throws Exception {
		SettingNoticeActivity screen = start(SettingNoticeActivity.class);
		final TextView time = (TextView) screen.findViewById(R.id.settingnotice_time);
		Harness.until(() -> time.getText().length() > 0);
		time.performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView start = (WheelView) dialog.findViewById(R.id.starttime);
		WheelView end = (WheelView) dialog.findViewById(R.id.endtime);
		// The wheels open on the stored hours 8 and 22, with each index equal to its hour.
		assertEquals(8, start.getCurrentItem());
		assertEquals(22, end.getCurrentItem());
		// A start of 22 equals the end of 22, which is refused and keeps the dialog open.
		start.setCurrentItem(22);
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals("开始时间不能大于等于结束时间", Harness.toast());
		assertTrue(dialog.isShowing());

		start.setCurrentItem(9);
		end.setCurrentItem(18);
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		// A good range is shown with spaces around the tilde and stored on the server as H:mm
		// strings.
		assertEquals("9:00 ~ 18:00", time.getText().toString());
		Harness.until(() -> CampusServer.notice(Harness.DEVICE_ID).optString("timeEndaccept").equals("18:00"));
		assertEquals("9:00", CampusServer.notice(Harness.DEVICE_ID).optString("timeBeginaccept"));
	}

	// The wheel moves its current item when dragged, within its items.
	@Test
	public void wheelMovesWhenDragged() throws Exception {
		SettingNoticeActivity screen = start(SettingNoticeActivity.class);
		final TextView time = (TextView) screen.findViewById(R.id.settingnotice_time);
		Harness.until(() -> time.getText().length() > 0);
		time.performClick();
		WheelView start = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.starttime);
		// One row is twice the text size, matching WheelView's item height.
		int row = start.TEXT_SIZE * 2;
		// An upward drag of two rows moves item 8 to 10; the long downward drag next stops at item
		// 0.
		drag(start, 500, 500 - 2 * row);
		assertEquals(10, start.getCurrentItem());
		drag(start, 0, 100 * row);
		assertEquals(0, start.getCurrentItem());
	}

	private static void drag(View view, float fromY, float toY) {
		// Down, move and up at the same x form one vertical drag; only the down and move positions
		// change the wheel.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, toY, 0));
	}

	// The app's name, version and the about texts.
	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		About about = start(About.class);
		assertEquals("关于", text(about, R.id.home_title_center));
		// Name and version text are joined by two spaces and followed by the installed version
		// name.
		assertEquals("掌上校园  版本：1.0", text(about, R.id.aboutVersion));
		assertEquals(app.getString(R.string.about_content), text(about, R.id.aboutContent));
		assertNotNull(((ImageView) about.findViewById(R.id.aboutImage)).getDrawable());
		about.findViewById(R.id.home_title_left).performClick();
		assertTrue(about.isFinishing());
	}
}
