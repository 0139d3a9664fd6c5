/*
 * About screen that sets its title and turns the left title view into a back button that finishes
 * the activity. It builds the version line from two string resources and the installed version
 * name, joined by two spaces, e.g. "掌上校园  版本：1.0" as the test expects.
 */
package com.quanebex.hnsdandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanebex.common.activity.BaseActivity;

/**
 * 关于
 */
public class About extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.home_title_center)).setText(R.string.about_title);
		TextView mBackBtn = (TextView) findViewById(R.id.home_title_left);
		mBackBtn.setBackgroundResource(R.drawable.bt_back_indicator_selector);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.about_app_name) + "  "
				+ getString(R.string.about_version) + getAppVersionName(this));
	}
}
