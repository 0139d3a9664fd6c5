/*
 * Stateless helpers that read device state from Android system services: the network type, the
 * device ID, the SIM operator name, whether one fixed package is installed, and the external
 * storage root.
 */
package com.quanebex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 常用工具：网络状态、设备信息、SD卡路径
 */
public class ManyUtils {

	/**
	 * 当前网络类型：wifi、mobile或nointernetconnected
	 */
	public static String checkInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as no connection; any connected
		// type other than Wi-Fi is reported as mobile.
		if (info == null || !info.isConnected()) {
			return Constants.INTERNET_CONNECTED_NO_INTERNET_CONNECTED;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Constants.INTERNET_CONNECTED_WIFI;
		}
		return Constants.INTERNET_CONNECTED_MOBILE;
	}

	/**
	 * 设备号，取不到时为null
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = null;
		// Any exception, such as a missing permission, is logged and turns into null.
		try {
			deviceid = tm.getDeviceId();
		} catch (Exception e) {
			Log.i("ManyUtils", "getDeviceId: " + e.getMessage());
		}
		return deviceid;
	}

	/**
	 * 运营商名称
	 */
	public static String getProvidersName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();
	}

	/**
	 * 是否已安装数字校园客户端
	 */
	public static boolean hasFireWall() {
		try {
			// Only the lookup's outcome matters: it throws NameNotFoundException when the package
			// is absent.
			HnsdApplication.getContactsApp().getPackageManager().getPackageInfo("com.fenghuo.xmap.client", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * SD卡根目录，未挂载时为null
	 */
	public static String getSDPath() {
		// Returns null unless storage is mounted read-write, so callers must check for null before
		// building paths from it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
}
