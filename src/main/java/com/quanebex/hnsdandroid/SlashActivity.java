/*
 * Startup screen that settles who the user is before opening MainActivity. With no connection it
 * continues as guest after two seconds. Otherwise it reads stored login info and either continues
 * as guest or sends a login request whose reply arrives in doHttpResponse. Every path ends by
 * posting to mHandler, which writes mUser and roleid to shared preferences, starts MainActivity
 * with the connection type, and finishes this screen.
 */
package com.quanebex.hnsdandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.ShareprefenceUtil;
import com.quanebex.utils.UserEntity;

import org.json.JSONObject;

public class SlashActivity extends BaseActivity implements IHttpResponse {

	private Context mContext;
	/**
	 * The string "nointernetconnected" marks no connection; the value is forwarded to MainActivity
	 * as the "internettype" extra.
	 */
	private String mInternetConnectedType = "";
	
	private UserEntity mUser = new UserEntity();
	private String[] userInfo = new String[3];
	/**
	 * Set only from a successful login reply; it stays empty for guests.
	 */
	private String roleid = "";
	
	public static final int MSG_GOTO_MAIN = 1;
	public static final int NO_INTERNET_GOTOMAIN = 2;
	public static final int TOAST_MSG = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slash);
		mContext = this;
		
		mInternetConnectedType = ManyUtils.checkInternetConnected(this.mContext);
		Log.v("slashactivity", "网络"+mInternetConnectedType);
		if(!mInternetConnectedType.equals("nointernetconnected")){
			
			userInfo = ShareprefenceUtil.getUserLoginInfo(mContext);	
			// userInfo[2] acts as a flag: null, "0" or empty sends the user on as guest without
			// any request.
			if(userInfo[2] == null || userInfo[2].equals("0") || userInfo[2].equals("")) {
				
				mUser.setUserType("guest");
				mUser.setUserId("guest");
				
				
				Message msg = new Message();
				msg.what = MSG_GOTO_MAIN;
				mHandler.sendMessageDelayed(msg, 2000);
				
			} else {
				// Even with the flag set, an empty or null userInfo[0] or userInfo[1] leaves
				// nothing to log in with, so the user also becomes guest.
				if(userInfo[0] == null || userInfo[0].equals("") || userInfo[1] == null || userInfo[1].equals("")) {
					
					mUser.setUserType("guest");
					mUser.setUserId("guest");
					
					Message msg = new Message();
					msg.what = MSG_GOTO_MAIN;
					mHandler.sendMessageDelayed(msg, 2000);
			
				} else {
					// The result comes back through doHttpResponse with request type HttpHelper.REQUEST_LOGIN.
					HttpHelper.checklogin(SlashActivity.this, userInfo[0], userInfo[1], ManyUtils.getDeviceId(mContext), ManyUtils.getProvidersName(mContext), getscreen(), getAppVersionName(mContext), getNet(mContext), "android");
				}
			}
			
			
		} else {
			Message msg = new Message();
			msg.what = NO_INTERNET_GOTOMAIN;
			mHandler.sendMessageDelayed(msg, 2000);
			
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GOTO_MAIN:
				
				// Stores whatever mUser holds now: guest values from onCreate, guest values from a
				// refused login, or the fields of a successful reply.
				ShareprefenceUtil.setUser(mContext, mUser.getUserId());
				ShareprefenceUtil.setUserRoleid(mContext, roleid);
				ShareprefenceUtil.setUserName(mContext, mUser.getUserName());
				ShareprefenceUtil.setUserType(mContext, mUser.getUserType());
				
				Intent intents = new Intent();
				intents.setClass(SlashActivity.this, MainActivity.class);
				intents.putExtra("internettype", mInternetConnectedType);
				startActivity(intents);
				finish();
				break;
			case NO_INTERNET_GOTOMAIN:
				
				// Stores "guest" and an empty role directly, without setting them on mUser; name
				// and type still come from mUser as it stands.
				ShareprefenceUtil.setUser(mContext, "guest");
				ShareprefenceUtil.setUserRoleid(mContext, "");
				ShareprefenceUtil.setUserName(mContext,  mUser.getUserName());
				ShareprefenceUtil.setUserType(mContext, mUser.getUserType());
				
				
				
				Intent intent = new Intent();
				intent.setClass(SlashActivity.this, MainActivity.class);
				intent.putExtra("internettype", mInternetConnectedType);
				
				startActivity(intent);
				finish();
				break;
			case TOAST_MSG:
				// Posted only after a failed login request and right after NO_INTERNET_GOTOMAIN,
				// so the queue runs the navigation first and this toast second.
				Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	@Override
	public void onDestroy() {

		// A navigation message still queued would find mUser null; the next instance posts its own.
		mHandler.removeCallbacksAndMessages(null);
		mUser = null;
		System.gc();
		
		super.onDestroy();
	}

	@Override
	public void doHttpResponse(Object... params) {			
		int reqType = 0;
		// A reply that comes after onDestroy is dropped: mUser is gone.
		if (mUser == null) {
			return;
		}
		// params[0] is the parsed JSON reply, or null when the request failed; params[1] is the
		// request type, compared as an int.
		if (params[0] == null) {

			reqType = Integer.parseInt(params[1].toString());
			if(reqType == HttpHelper.REQUEST_LOGIN){

				Message msg0 = new Message();
				msg0.what = NO_INTERNET_GOTOMAIN;
				// These messages go out without delay, so a failed login moves on at once rather
				// than after two seconds.
				mHandler.sendMessage(msg0);
				
				Message msg1 = new Message();
				msg1.what = TOAST_MSG;
				mHandler.sendMessage(msg1);
				
			}
			return;
		}
		JSONObject json = (JSONObject) params[0];
		Log.v("debuguser", "json" + json.toString());

		// The status flag and the user object both sit under "data"; a false status falls to the
		// guest branch.
		json = json.optJSONObject("data");
		reqType = Integer.parseInt(params[1].toString());
		if(reqType == HttpHelper.REQUEST_LOGIN){
			
			boolean status = json.optBoolean("status");
			if (status) {
				json = json.optJSONObject("user");
				mUser.setUserId(json.optString("userId"));
				mUser.setUserName(json.optString("userName"));
				mUser.setUserType(json.optString("userType"));  
				
				roleid = json.optString("roleId");
		
			} else {
				
				mUser.setUserType("guest");
				mUser.setUserId("guest");
			}
			Message msg = new Message();
			msg.what = MSG_GOTO_MAIN;
			mHandler.sendMessageDelayed(msg, 2000);
		}
	}

	@Override
	public void doHttpCanceled(Object... params) {

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false for every key without calling the base method, so no key press, back
		// included, is handled here.
		return false;
	}
}
