/*
 * Message center with one row for system messages and one per fixed app, each showing an unread
 * count, newest text and time read from MessageManage for the current user. Rows are rebuilt on
 * resume and on each new-message broadcast; the receiver is registered in onCreate and removed in
 * onDestroy. Tapping a row updates the stored messages, refreshes the unread badge held in
 * MainActivity's static views, then opens the detail screen. The back key opens the exit dialog.
 */
package com.quanebex.hnsdandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.database.MessageManage;
import com.quanebex.utils.AppmsgEntity;
import com.quanebex.utils.Constants;
import com.quanebex.utils.ShareprefenceUtil;
import com.quanebex.utils.SysmsgEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息中心：系统消息和各应用消息的未读数及最新一条
 */
public class MessageActivity extends BaseActivity {

	// 应用消息行，按codeApp对应
	private static final int[] APP_ROWS = { R.id.message_appmsg_tzgg, R.id.message_appmsg_xyk,
			R.id.message_appmsg_yxtz, R.id.message_appmsg_tsxx, R.id.message_appmsg_bjxx };
	/**
	 * The five arrays are parallel: index i describes the same app in each, so they must keep the
	 * same length and order.
	 */
	private static final String[] APP_CODES = { "tzgg", "xyk", "yxtz", "tsxx", "bjxx" };
	private static final String[] APP_NAMES = { "通知公告", "校园卡", "迎新通知", "图书查询", "班级通知" };
	private static final String[] APP_HTMLS = { "apps/notice/index.html", "apps/campusCard/index.html",
			"apps/welStudent/index.html", "apps/bookRefer/index.html", "apps/bjtzgg/index.html" };
	private static final int[] APP_TITLETYPES = { Constants.RETURN_TITLE_RIGHT_DINGYUE_CLICK, Constants.RETURN_TITLE,
			Constants.RETURN_TITLE, Constants.RETURN_TITLE_RIGHT_SEARCH, Constants.RETURN_TITLE_RIGHT_DINGYUE_SELECT_SENDMSG };

	private Context mContext;
	/**
	 * Renewed by every initMessageView call; the click handlers use it, so they depend on onResume
	 * having run first.
	 */
	private MessageManage mMsgManage;

	// 新消息广播
	private BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initMessageView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_message);
		mContext = this;
		findViewById(R.id.message_sysmsg).setOnClickListener(sysmsgOnClick);
		for (int i = 0; i < APP_ROWS.length; i++) {
			final int index = i;
			findViewById(APP_ROWS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs updateAppmsg for this app's code before the counts are refreshed, so
					// the badge already reflects it when the page opens.
					mMsgManage.updateAppmsg(APP_CODES[index]);
					updateTabMessageNums();
					Intent intent = new Intent(MessageActivity.this, DetailActivity.class);
					intent.putExtra("html", APP_HTMLS[index]);
					intent.putExtra("titletype", APP_TITLETYPES[index]);
					intent.putExtra("titletext", APP_NAMES[index]);
					startActivity(intent);
				}
			});
		}
		registerReceiver(mNewMsgReceiver, new IntentFilter(Constants.NEWMSG_ACTION));
	}

	@Override
	public void onResume() {
		super.onResume();
		initMessageView();
	}

	// 刷新各行
	private void initMessageView() {
		// A new MessageManage on each refresh picks up whichever user ShareprefenceUtil holds at
		// that moment.
		mMsgManage = new MessageManage(mContext, ShareprefenceUtil.getUser(mContext));
		List<SysmsgEntity> sysmsg = mMsgManage.getSysNewMsg();
		if (sysmsg.size() > 0) {
			// The count is the number of new system messages. The first one supplies the text and
			// the time, which getTime returns as a decimal string that is parsed back to
			// milliseconds.
			setRow(R.id.message_sysmsg, "系统消息", sysmsg.size(), sysmsg.get(0).getContent(), Long.parseLong(sysmsg.get(0).getTime()));
		} else {
			setRow(R.id.message_sysmsg, "系统消息", 0, null, 0);
		}
		List<AppmsgEntity> appmsg = mMsgManage.getAppmsg();
		for (int i = 0; i < APP_ROWS.length; i++) {
			// Each app row is reset first, so an app absent from the list shows no text and no
			// badge; if several entries share a code, the last one wins.
			setRow(APP_ROWS[i], APP_NAMES[i], 0, null, 0);
			for (AppmsgEntity msg : appmsg) {
				if (APP_CODES[i].equals(msg.getCodeApp())) {
					setRow(APP_ROWS[i], APP_NAMES[i], msg.getNewNum(), msg.getTitle(), msg.getTimePublish());
				}
			}
		}
	}

	/**
	 * With newest null the row shows just the name and an empty time; otherwise it shows e.g.
	 * "通知公告：" plus the title, with the time as yyyy-MM-dd HH:mm. A count of 0 hides the badge.
	 */
	private void setRow(int rowId, String name, int newNum, String newest, long time) {
		View row = findViewById(rowId);
		((TextView) row.findViewById(R.id.message_content)).setText(newest == null ? name : name + "：" + newest);
		((TextView) row.findViewById(R.id.message_time)).setText(newest == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
		((TextView) row.findViewById(R.id.message_newmsg_count)).setText(String.valueOf(newNum));
		row.findViewById(R.id.message_newmsg_layout).setVisibility(newNum > 0 ? View.VISIBLE : View.GONE);
	}

	// 刷新底部消息标签的未读数
	private void updateTabMessageNums() {
		// Rebuilding the rows first also renews mMsgManage, so the total read next includes the
		// update just made.
		initMessageView();
		int newsNum = mMsgManage.getNewsNum();
		MainActivity.vMessageTabsMsgNumsTv.setText(String.valueOf(newsNum));
		MainActivity.vMessageTabsView.setVisibility(newsNum > 0 ? View.VISIBLE : View.GONE);
	}

	View.OnClickListener sysmsgOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List<SysmsgEntity> newMsg = mMsgManage.getSysNewMsg();
			// New messages come first, then old ones. The list is built before updateSysMsg runs,
			// so the new ones are still included; an ArrayList of Serializable entities can travel
			// as an Intent extra.
			ArrayList<SysmsgEntity> sysmsg = new ArrayList<SysmsgEntity>(newMsg);
			sysmsg.addAll(mMsgManage.getSysOldMsg());
			mMsgManage.updateSysMsg(newMsg);
			updateTabMessageNums();
			Intent intent = new Intent(MessageActivity.this, SystemMessageActivity.class);
			intent.putExtra("sysmsg", sysmsg);
			startActivity(intent);
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(mNewMsgReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key, so leaving always goes through the exit dialog.
			closeAppDialog(mContext);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
