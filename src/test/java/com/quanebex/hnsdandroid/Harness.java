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
import android.telephony.TelephonyManager;

import com.quanebex.utils.Constants;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import campus.CampusServer;

/**
 * The host's part: what a device has and Robolectric lacks (a connected network, mounted external
 * storage, the app's data folder, a device id), the campus server stand-in, and waiting for replies.
 */
public class Harness {

	public static final String DEVICE_ID = "860000000000001";

	/** A fresh device on Wi-Fi and a fresh campus server. */
	public static void device() throws Exception {
		CampusServer.start();
		File dir = new File(Constants.PATH);
		dir.mkdirs();
		new File(dir, Constants.DATABASE_NAME).delete();
		network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	/** Connected on the given network type, or offline for -1. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds (replies come from real threads). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run for a while, so that pending replies arrive. */
	public static void settle() throws Exception {
		final long end = System.currentTimeMillis() + 700;
		until(() -> System.currentTimeMillis() > end);
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}
}
