/*
 * Turns a push message into a status-bar notification. notify logs the fields, reads a JSON count
 * of new messages out of notificationUri and passes a summary text to setNotify. setNotify builds
 * the notification and the intent it opens when tapped, choosing the splash activity when
 * MainActivity is not on top. The NotificationManager fetched in the constructor posts every
 * notification.
 */
package com.quanebex.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quanebex.hnsdandroid.MainActivity;
import com.quanebex.hnsdandroid.R;
import com.quanebex.hnsdandroid.SlashActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 负责获取推送消息，解析后通知用户
 *
 */
public class Notifier {

	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;
	public static int USEFORNEW_RESPOSE = 1;
	public static HashMap<String,Integer> mMsgMapId = new HashMap<String,Integer>();


	public Notifier(Context context) {
		this.context = context;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
	}

	/**
	 * Counts the new messages in the pushed JSON payload and shows a
	 * notification with that count.
	 */
	public void notify(String notificationId, String notificationApiKey,
			String notificationTitle, String notificationMessage,
			String notificationUri) {
		LogUtil.i("Notifier","notify()..." );
		LogUtil.i("Notifier","notificationId=" + notificationId);
		// The API key is masked instead of being written to the log.
		LogUtil.i("Notifier","notificationApiKey=***");
		LogUtil.i("Notifier","notificationTitle=" + notificationTitle);
		LogUtil.i("Notifier","notificationMessage=" + notificationMessage);
		LogUtil.i("Notifier","notificationUri=" + notificationUri);
		
		Notification notification = new Notification();

		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = notificationMessage;

		/**
		 * 获得新信息数量
		 */
		try{
			// The count is the sum of each json.data.appMsg entry's newNum plus the number of
			// json.data.sysMsg entries. For example, appMsg newNum values 2 and 3 with one sysMsg
			// entry give 6. A missing object or array, or malformed JSON, throws and is swallowed,
			// so no notification is posted.
			int newnum = 0;
			JSONObject object = new JSONObject(notificationUri);
			JSONObject map = object.getJSONObject("json");
			JSONObject category = map.optJSONObject("data");
			JSONArray arr = category.optJSONArray("appMsg");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject itemobj = arr.getJSONObject(i);
				int num = itemobj.getInt("newNum");
				newnum = newnum + num;
			}
			JSONArray sysarray = category.optJSONArray("sysMsg");
			int sysNum = sysarray.length();
			newnum = newnum + sysNum;
			String notiforMes = "您有"+newnum+"条新消息！";
			// Id 0 means each new count replaces the previous notification with that id.
			setNotify(notiforMes, 0, context);
		}catch(Exception e){
			
		}
	}

	/**
	 * msgid serves both as the notification id and as the msgidclear extra handed to the opened
	 * activity.
	 */
	public void setNotify(String messageb, int msgid, Context con) {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = messageb;
		/**
		 * 如果启动程序，触发到主程序中
		 */
		Intent intent = new Intent();
		if (!MainActivity.RUNINTOP) {
			LogUtil.i("Notify","MainActivity is not RUNINTOP notify!!!!!!!!!!!");
			intent.setClass(con, SlashActivity.class);
		}else{
			LogUtil.i("Notify","MainActivity is  RUNINTOP!!!!!!!!!!!!!!!!!!!!!!");
		}

		intent.putExtra("msgidclear", msgid);
		// If the target activity is already in the task, the activities above it are closed and it
		// receives this intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification sends this intent.
		notification.contentIntent = PendingIntent.getActivity(con,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Posting again with the same id replaces the notification already shown under that id.
		notificationManager.notify(msgid, notification);

	}
}
