package com.quanebex.hnsdandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quanebex.utils.Constants;

import com.quanebex.net.MyHttpClient;
import com.quanebex.utils.ShareprefenceUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import campus.CampusServer;

/**
 * The host's part: what a device has and Robolectric lacks (a connected network, mounted external
 * storage, the app's data folder, a device id), the campus server stand-in, and waiting for replies.
 * The test classes extend it: each test starts on a fresh device and ends with its frames stopped.
 */
public class Harness {

	/**
	 * The IMEI-style id the telephony shadow reports for every test device.
	 */
	public static final String DEVICE_ID = "860000000000001";
	/**
	 * Static, so it collects the frames that main() starts across one test; tearDown() destroys
	 * them and empties it for the next test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	protected Context app;

	@Before
	public void setUpDevice() throws Exception {
		// The device is prepared before the application is read, so the Wi-Fi, storage and
		// device-id settings are in place for the whole test.
		device();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDownFrames() throws Exception {
		tearDown();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A fresh device on Wi-Fi and a fresh campus server. */
	public static void device() throws Exception {
		CampusServer.start();
		File dir = new File(Constants.PATH);
		// The folder is made first so that the delete and the app's later writes find it; a test
		// therefore never starts with the database left by the previous one.
		dir.mkdirs();
		new File(dir, Constants.DATABASE_NAME).delete();
		network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(HostShadows.MediaScanner.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	/** Connected on the given network type, or offline for -1. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any negative type means offline: there is no active network at all, not a disconnected
		// one.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper, its clock going on, until the condition holds (replies come from real threads). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The limit is on wall-clock time, because the replies come from real threads; 10 seconds
		// then fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// This moves the looper's own clock 50 ms and runs what fell due, so delayed posts
			// fire as well as replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked only after idling, so a reply posted since the last round
			// has already been handled.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The real sleep gives the server and client threads time to post their replies.
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run for a while, so that pending replies arrive. */
	public static void settle() throws Exception {
		final long end = System.currentTimeMillis() + 700;
		// The condition becomes true after 700 ms of wall-clock time, well inside until()'s 10 s,
		// so settle never times out; the looper clock also moves 50 ms each round.
		until(() -> System.currentTimeMillis() > end);
	}

	/** Signs in on the campus server as the sign-in screen does: session cookie and stored user. */
	public static void signIn(String user, String psw) throws Exception {
		HttpResponse response = MyHttpClient.getHttpClient().execute(new HttpGet("http://m.campus.example/hsd/school/login/?user=" + user + "&psw=" + psw));
		// Any missing level of jsonp.data.user throws a JSONException, so a rejected sign-in fails
		// the test here.
		JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONObject("jsonp").getJSONObject("data").getJSONObject("user");
		Context app = RuntimeEnvironment.getApplication();
		ShareprefenceUtil.setUser(app, reply.getString("userId"));
		ShareprefenceUtil.setUserName(app, reply.getString("userName"));
		ShareprefenceUtil.setUserType(app, reply.getString("userType"));
	}

	/** MainActivity as the splash starts it; it is destroyed by {@link #tearDown()}. */
	public static MainActivity main() {
		return main(frame -> {
		});
	}

	/** As {@link #main()}; created runs once the frame and its home tab exist, before the looper lets a reply in. */
	public static MainActivity main(Consumer<MainActivity> created) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("internettype", "wifi")).create();
		// Recorded before the callback runs, so tearDown() still destroys the frame if the
		// callback throws.
		started.add(controller);
		// Only create() has run at this point; start, resume and visible follow after the
		// callback.
		created.accept(controller.get());
		controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		return controller.get();
	}

	/**
	 * Lets the replies still on their way arrive, then stops the frames a test started, with their polling
	 * timers and their home slideshows.
	 */
	public static void tearDown() throws Exception {
		settle();
		for (ActivityController<?> controller : started) {
			// A frame the test has already destroyed itself is left alone.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
	}

	/**
	 * Stops the home slideshow through HomeActivity's own stopSlideShow, as its destroy does: its Timer
	 * runs on real time, and each tick makes Robolectric play the 0.5 s slide animation frame by frame,
	 * each frame moving the looper's clock 15 ms.
	 */
	public static void stopSlideShow(HomeActivity home) {
		try {
			// getDeclaredMethod also finds the private method; if it is renamed, the
			// AssertionError below fails the test.
			Method stop = HomeActivity.class.getDeclaredMethod("stopSlideShow");
			stop.setAccessible(true);
			stop.invoke(home);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The latest dialog's view with the given id, clicked. */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// This takes the intent off the shadow's queue, so a second call looks at the next started
		// activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// setup() takes the new activity through create, start and resume to visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The next activity the given one asked for, left for the caller to check. */
	public static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return intent;
	}
}
