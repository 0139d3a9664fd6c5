/*
 * Base activity whose helpers subclasses call from their own code: a cancelable, indeterminate
 * progress dialog that the caller must show itself, the screen size as text, the installed version
 * name, the network type and an exit confirmation. Confirming the exit dialog finishes each
 * activity held in the application object's activitylist, so only screens in that list close this
 * way.
 */
package com.quanebex.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanebex.hnsdandroid.R;
import com.quanebex.utils.HnsdApplication;
import com.quanebex.utils.ManyUtils;

import java.util.ArrayList;

/**
 * 界面基类：加载框、退出对话框、设备信息
 */
public class BaseActivity extends Activity {

	/**
	 * 创建加载对话框，由调用者显示
	 */
	public Dialog onCreateDialog(String text) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(text);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Gives the default display size in pixels as width, "x", height, e.g. 720 by 1280 gives
	 * "720x1280".
	 */
	public String getscreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * Falls back to an empty string when the package lookup throws or the package has no version
	 * name, so callers can concatenate the result without a null check.
	 */
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if (pi.versionName != null) {
				versionName = pi.versionName;
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public String getNet(Context context) {
		return ManyUtils.checkInternetConnected(context);
	}

	/**
	 * 退出程序对话框
	 */
	protected void closeAppDialog(Context context) {
		final Dialog mDialog = new Dialog(context, R.style.logoutDialog);
		mDialog.setContentView(R.layout.exit_item);
		TextView txt = (TextView) mDialog.findViewById(R.id.tv_message_dialog);
		txt.setText(R.string.exit_message);
		Button mBtnOk = (Button) mDialog.findViewById(R.id.btn_datetime_sure);
		mBtnOk.setBackgroundResource(R.drawable.bt_logout_indicator_selector);
		Button mBtnCancel = (Button) mDialog.findViewById(R.id.btn_datetime_cancel);
		mBtnCancel.setBackgroundResource(R.drawable.bt_logout_indicator_selector);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				// Loops over a copy of activitylist, so changes made to that list while activities
				// finish cannot disturb the iteration.
				for (Activity activity : new ArrayList<Activity>(((HnsdApplication) getApplication()).activitylist)) {
					activity.finish();
				}
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
}
