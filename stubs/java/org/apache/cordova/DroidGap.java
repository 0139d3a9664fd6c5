/*
 * Stand-in for Cordova's old DroidGap activity, which no package registry serves.
 * It is a plain Activity whose getContext() returns itself; DetailActivity sets up its own WebView.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;

public class DroidGap extends Activity {

	public Context getContext() {
		return this;
	}
}
