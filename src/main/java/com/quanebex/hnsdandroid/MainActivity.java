/*
 * Hosts four tabs (home, categories, messages, settings), each backed by its own activity, and
 * polls the server for new messages once a minute. A Timer fires on a background thread and posts
 * MESSAGE to mHandler, which sends the request from the main thread using the newest stored
 * message time. Replies arrive in doHttpResponse. For message replies it stores them through
 * MessageManage and, when any are new, shows a notification and sends a "newmsg_action" broadcast.
 * It then updates the unread badge on the message tab. The badge views and the RUNINTOP and NEWMSG
 * flags are public statics; RUNINTOP is true from onCreate until onDestroy.
 */
package com.quanebex.hnsdandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quanebex.database.MessageManage;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.utils.HnsdApplication;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.ShareprefenceUtil;
import com.quanebex.utils.appEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 主页面Tab框架
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements IHttpResponse{
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private Context mContext;
	private Intent mIntent;
	private List<appEntity> mApplist = new ArrayList<appEntity>();
	private String mIntenterState = "";
	private View vHome,vApp,vMessage,vSetting;
	private ImageView imgHome,imgApp,imgMessage,imgSetting;
	/**
	 * Assigned in initTabHostMain, so both badge references stay null until this activity has been
	 * created.
	 */
	public static LinearLayout vMessageTabsView;
	public static TextView vMessageTabsMsgNumsTv;
	public static Boolean RUNINTOP = false;
	//轮询
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Rebuilt on every poll and every reply with the user id currently in preferences, so a change
	 * of user takes effect on the next call.
	 */
	private MessageManage msgManage;
	/**
	 * Newest stored message time from MessageManage, sent as a string in the next poll.
	 */
	private long time;
	/**
	 * Starts at 0, so the badge check during tab setup never shows the badge on first creation.
	 */
	private int newsNum = 0;
	private NotificationManager	notificationManager;//通知栏
	/**
	 * Set to true whenever the unread count is above zero; nothing in this class sets it back to
	 * false.
	 */
	public static Boolean NEWMSG = false;
	public static final int MESSAGE = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// Registered once in the application's activity list and removed again in onDestroy.
		if (!((HnsdApplication) getApplication()).activitylist.contains(this)) {
			((HnsdApplication) getApplication()).activitylist.add(this); // 添加第一个activity
		}
		RUNINTOP = true;
		initMainActivtyargs();
		initTabHostMain();
		initPolling();
       
        // The first poll is posted to the main-thread handler and cannot run before onCreate
        // returns, so this is set before any reply can reach setNotify.
        notificationManager=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private void initMainActivtyargs() {
		mIntent = getIntent();
	}

	private void initPolling() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Timer runs on its own thread, so it only posts a message and leaves the request
				// to the handler on the main thread.
				Message msg = new Message();
				msg.what = MESSAGE;
				mHandler.sendMessage(msg);
			}
		};
		// Delay 0 and period 60000 ms: the first poll is sent right away, then one each minute; at
		// fixed rate, late runs are caught up rather than skipped.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 60000); // 1分钟调用一次
	}

	private void initTabHostMain() {
		mTabHost = getTabHost();
		// Shrinks the bottom padding by 5 pixels for the custom tab bar.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(), mTabHost.getPaddingRight(),mTabHost.getPaddingBottom() - 5);//Tab自定义
		
		// Each tab inflates the shared tab layout with its own icon; only the message tab uses
		// tab_message, which holds the badge views.
		vHome = View.inflate(this, R.layout.tab, null);
        Intent intent1 = new Intent();
        intent1.setClass(this, HomeActivity.class);
		imgHome = (ImageView) vHome.findViewById(R.id.tab_imageview_icon);
		imgHome.setImageResource(R.drawable.com_bt_tab_home);
		// Tabs appear in the order they are added, and the first one added, home, is the tab shown
		// at start.
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("首页").setIndicator(vHome).setContent(intent1);
		mTabHost.addTab(spec1);
		
		vApp = View.inflate(this, R.layout.tab, null);
        Intent intent2 = new Intent();
        intent2.setClass(this, AppListActivity.class);
		imgApp = (ImageView) vApp.findViewById(R.id.tab_imageview_icon);
		imgApp.setImageResource(R.drawable.com_bt_tab_type);
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("分类").setIndicator(vApp).setContent(intent2);
		mTabHost.addTab(spec2);
		
		vMessage = View.inflate(this, R.layout.tab_message, null);
		imgMessage = (ImageView) vMessage.findViewById(R.id.tab_imageview_icon);
		imgMessage.setImageResource(R.drawable.com_bt_tab_message);
		vMessageTabsView = (LinearLayout)vMessage.findViewById(R.id.new_message_layout);
		vMessageTabsMsgNumsTv = (TextView)vMessage.findViewById(R.id.new_message_count);
		//新闻计数
		if(newsNum>0){
			vMessageTabsView.setVisibility(View.VISIBLE);
			vMessageTabsMsgNumsTv.setText(String.valueOf(newsNum));
		}
        Intent intent3 = new Intent();
        intent3.setClass(this, MessageActivity.class);
		TabHost.TabSpec spec3 = mTabHost.newTabSpec("消息").setIndicator(vMessage).setContent(intent3);
		mTabHost.addTab(spec3);
		
		vSetting = View.inflate(this, R.layout.tab, null);
		imgSetting = (ImageView) vSetting.findViewById(R.id.tab_imageview_icon);
		imgSetting.setImageResource(R.drawable.com_bt_tab_setting);
        Intent intent4 = new Intent();
        intent4.setClass(this, SettingActivity.class);
		TabHost.TabSpec spec4 = mTabHost.newTabSpec("设置").setIndicator(vSetting).setContent(intent4);
		mTabHost.addTab(spec4);
	}

	@Override
    protected void onDestroy() {
		RUNINTOP = false;
		if (((HnsdApplication) getApplication()).activitylist.contains(this)) {
			((HnsdApplication) getApplication()).activitylist.remove(this); // 关闭activity
		}
		// Cancelling and nulling both timer and task stops future polls, so no new MESSAGE is
		// posted after the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	protected void onResume() {
		// Each resume asks the server for login state; the reply comes back as CHECKLOGIN and also
		// refreshes the badge.
		HttpHelper.isLogin(this);
		super.onResume();
	}
	
	/**
	 * Returns width then height, e.g. a 720 by 1280 display gives "720x1280".
	 */
	public String getscreen(){
		  DisplayMetrics dm = new DisplayMetrics();   
		  getWindowManager().getDefaultDisplay().getMetrics(dm);   
		  int h = dm.heightPixels;   
		  int w = dm.widthPixels;
		  return w+"x"+h;
		  
	}
	/**
	 * Gives the package's version name, or an empty string if it is null, empty or the lookup
	 * throws.
	 */
	public String getAppVersionName(Context context){  
	    String versionName = "";  
	    try{  
	        PackageManager pm = context.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
	        versionName = pi.versionName;  
	        if(versionName != null && versionName.length() > 0)
	        	return versionName;
	        else
	        	versionName = "";
	    }catch(Exception e){  
	        Log.e("VersionInfo", "Exception", e);  
	    }  
	    return versionName;  
	}  
	public void getNet(){
		
	}
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE: // 消息中心轮询-调用一次服务器
				msgManage = new MessageManage(mContext, ShareprefenceUtil.getUser(mContext));
				
				// Sent as text, e.g. a stored time of 0 becomes "0".
				time = msgManage.getNewmsgTime();
				HttpHelper.getMessage(MainActivity.this, time+"", ShareprefenceUtil.getUser(mContext), ManyUtils.getDeviceId(mContext));
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void doHttpResponse(Object... param) {
		// A null reply is ignored for every request code.
		if(param[0] != null){
			JSONObject json = (JSONObject) param[0];
			if (Integer.parseInt(param[1].toString()) == HttpHelper.CHECKLOGIN) {
				// Status and userCode are only logged; both branches are empty.
				int index = json.optInt("status");
				JSONObject jsonObj = json.optJSONObject("data");
				String user =jsonObj.optString("userCode");
				Log.v("zhy", "stringuser判断之前===="+user+"-----index=="+index);
				if(index==0){//不用登录--已登录
				}
				else{//需要登录
					if(user.equals("guest")){//未登录
					}
				}
				// After the login check the badge is updated from the locally stored unread count.
				msgManage = new MessageManage(mContext, ShareprefenceUtil.getUser(mContext));
				newsNum = msgManage.getNewsNum();
				if(newsNum > 0){
					NEWMSG = true;
					vMessageTabsView.setVisibility(View.VISIBLE);
					vMessageTabsMsgNumsTv.setText(String.valueOf(newsNum));
				}
				else{
					vMessageTabsView.setVisibility(View.GONE);
				}
			}//再次登录
			else if(Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_LOGIN){
				Log.v("zhy", "再次登录");
				if(json.optBoolean("status")){
					Log.v("zhy", "再次登录成功！！！");
					JSONObject userObj = json.optJSONObject("user");
					ShareprefenceUtil.setUser(mContext, userObj.optString("userId"));
					ShareprefenceUtil.setUserName(mContext, userObj.optString("userName"));
					ShareprefenceUtil.setUserType(mContext, userObj.optString("userType"));
				}
				else{
					ShareprefenceUtil.setUser(mContext, "guest");
					ShareprefenceUtil.setUserName(mContext, "guest");
					ShareprefenceUtil.setUserType(mContext, "guest");
				}
			}
			else if(Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_MESSAGE){
				msgManage = new MessageManage(mContext, ShareprefenceUtil.getUser(mContext));
				// The whole reply is stored before its "data" part is read for counting.
				msgManage.saveMessage(json);
				json = json.optJSONObject("data");
				JSONArray jsonAppmsg = json.optJSONArray("appMsg");
				JSONArray jsonSysmsg = json.optJSONArray("sysMsg");
				// Each appMsg entry adds its newNum and each sysMsg entry adds 1, e.g. appMsg
				// newNum 2 and 3 plus one sysMsg entry gives 6.
				int msgsnum = 0;
				if(jsonAppmsg != null){
					for(int i = 0; i < jsonAppmsg.length(); i++){
						JSONObject jsonObj = jsonAppmsg.optJSONObject(i);
						msgsnum+=jsonObj.optInt("newNum");
					}
				}
				if(jsonSysmsg!=null)
				msgsnum+=jsonSysmsg.length();
				if(msgsnum>0)
				setNotify("您有"+msgsnum+"条新消息！",0,mContext);
				if(msgsnum>0)
				{
				   // Other components can listen for "newmsg_action"; the extra "msg" is always 1.
				   Intent it=new Intent("newmsg_action");
				   it.putExtra("msg", 1);
				   sendBroadcast(it);
				}
				// The badge shows the stored unread count, not msgsnum from this reply.
				updateMessageNums();
			}
		}
	}
	/**
	 * Uses whichever msgManage was built last, so it must only run after a poll or reply has
	 * assigned it.
	 */
	public void updateMessageNums(){
		newsNum = msgManage.getNewsNum();
		if(newsNum > 0){
			NEWMSG = true;
			vMessageTabsView.setVisibility(View.VISIBLE);
			vMessageTabsMsgNumsTv.setText(String.valueOf(newsNum));
		}
		else{
			vMessageTabsView.setVisibility(View.GONE);
		}
	}
	/**
	 * With msgid 0 each call replaces the previous notification, and FLAG_UPDATE_CURRENT updates
	 * the existing pending intent's extras. Tapping opens SlashActivity with CLEAR_TOP and
	 * "msgidclear", and auto-cancel removes the notification.
	 */
	private void setNotify(String messageBody,int msgid,Context con){
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.defaults=Notification.DEFAULT_ALL; //声音默认
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when=System.currentTimeMillis();
        notification.tickerText = messageBody;
        Intent intentNotify = new Intent();  
        intentNotify.setClass(con, SlashActivity.class); 
        intentNotify.putExtra("msgidclear",msgid);
        intentNotify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		PendingIntent contentIntent = PendingIntent.getActivity(con, 0,	intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);   
		notification.setLatestEventInfo(con, messageBody, "点击查看详细内容",contentIntent);
		notificationManager.notify(msgid, notification);
	}
	@Override
	public void doHttpCanceled(Object... param) {
	}
}
