/*
 * Runs the settings screen: a five-row list whose first two rows are blanked for a guest or absent
 * user, and whose rows open other screens, clear the cache folder or start a version check. The
 * version check shows a wait dialog and calls HttpHelper.checkversion with this activity as the
 * callback. If doHttpResponse finds an update, the user can confirm it, which opens a progress
 * dialog and starts a worker thread running downloadFile. The worker shares mFileSize,
 * mHasDownloadSize and mDownLoadControlFlag with the main thread and reports through DOWNLOAD_*
 * messages to handler. The handler updates the progress bar, launches the installer or reports
 * failure.
 */
package com.quanebex.hnsdandroid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.ShareprefenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements IHttpResponse {

	/* 界面显示声明 */
	private TextView titleTxt; // 标题
	private ListView mLstSettings;

	private Context mContext;// 引用上下文

	/* 版本检查显示 */

	private ProgressDialog mProgressDialog;// 加载对话框
	/**
	 * Progress dialog built by updateDialog; the cancel button and the DOWNLOAD_ERROR branch both
	 * dismiss it.
	 */
	private Dialog mDialog;

	/* 升级下载新版本声明变量 */
	private static final int DOWNLOAD_PREPARE = 0;
	/**
	 * Message codes the worker thread passes to sendMessage; handler picks its branch by them.
	 */
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;
	/**
	 * Holds the path from the server's updateAction field; downloadFile puts a fixed base address
	 * in front of it before connecting.
	 */
	private String mDownLoadurl = "";

	/* 升级下载新版本声明界面控件 */
	private TextView mTVDownLoadProcess; // 升级下载时进度显示
	private Button mBCancel; // 取消下载按钮
	private ProgressBar mPProcessBar; // 进度条
	private Thread mThread; // 线程变量

	/**
	 * Set when the activity is constructed, so the file name stays the same for this instance even
	 * across midnight.
	 */
	private String mNowTime = getNowTime();// 现在的时间
	/* 升级下载保存文件路径和文件名 */
	private final String saveFilePath = ManyUtils.getSDPath() + "/hnsd/download/";
	/**
	 * Built from the day in yyyy-MM-dd form plus "_updata.apk", so downloads on the same day write
	 * to the same file and overwrite it.
	 */
	private final String saveFileName = mNowTime + "_updata.apk";

	/* 升级下载更新文件大小和已下载文件大小 */
	private int mFileSize = 0;
	/**
	 * Running byte count, written by the worker thread and read by handler for the bar and the
	 * percentage.
	 */
	private int mHasDownloadSize = 0;

	/**
	 * Cleared by the cancel button; the worker checks it after each chunk and stops when it is
	 * false.
	 */
	private boolean mDownLoadControlFlag = true;

	/**
	 * User seen at the last list build; onResume compares it with the stored user to decide
	 * whether to rebuild.
	 */
	private String userid = "";

	/* 定义线程操作 */
	private Handler handler = new Handler() {
		// The handler is created during field setup on the main thread, so these branches run
		// there and may touch the dialog views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE://
				mPProcessBar.setMax(mFileSize);
				mPProcessBar.setProgress(0);
				break;
			case DOWNLOAD_WORK:
				mPProcessBar.setProgress(mHasDownloadSize);
				// 100L makes the product long so large files do not overflow int; e.g. 512000 of
				// 2048000 bytes gives 51200000 / 2048000 = 25, shown as "25%".
				int res = (int) (mHasDownloadSize * 100L / mFileSize);
				mTVDownLoadProcess.setText(res + "%");
				break;
			case DOWNLOAD_OK:
				// Counters are reset before installing so a later download starts its progress
				// from zero.
				mHasDownloadSize = 0;
				mFileSize = 0;
				// 下载完毕后，执行安装操作
				installApk();

				break;
			case DOWNLOAD_ERROR:
				mHasDownloadSize = 0;
				mFileSize = 0;
				mDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared static formatter that getNowTime uses; it keeps only the date, not the time of day.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * These indexes are both the slots in listItem and the click positions, so the row order is
	 * fixed even when some rows are blank.
	 */
	private static final int POSITON_ONE = 0;
	private static final int POSITON_TWO = 1;
	private static final int POSITON_THREE = 2;
	private static final int POSITON_FOURTH = 3;
	private static final int POSITON_FIVE = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_setting);
		mContext = this;
		userid = ShareprefenceUtil.getUser(mContext);
		initView();
		initSettingView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.home_title_center);
		titleTxt.setText("设置");
		mLstSettings = (ListView) findViewById(R.id.lst_settings);
	}

	

	@Override
	public void onResume() {
		// The list is rebuilt only when the stored user differs from the one used last time, for
		// example after logging in elsewhere and returning.
		if (!userid.equals(ShareprefenceUtil.getUser(mContext))) {
			userid = ShareprefenceUtil.getUser(mContext);
			initSettingView();
		}
		super.onResume();
	}

	/**
	 * 初始化设置
	 */
	private void initSettingView() {
		String user = ShareprefenceUtil.getUser(mContext);
		String[] listItem = new String[5];
		for (int i = 0; i <= 4; i++) {
			switch (i) {
			case POSITON_ONE:
				// Null, empty and "guest" all count as not logged in; the slot gets "" and the
				// adapter collapses that row.
				if (user == null || user.equals("guest") || user.equals("")) {
					listItem[i] = "";
				} else {
					listItem[i] = "个人资料";
				}
				break;
			case POSITON_TWO:
				if (user == null || user.equals("guest") || user.equals("")) {
					listItem[i] = "";
				} else {
					listItem[i] = "通知设置";
				}
				break;
			case POSITON_THREE:
				listItem[i] = "清除缓存";
				break;
			case POSITON_FOURTH:
				listItem[i] = "关于";
				break;
			case POSITON_FIVE:
				listItem[i] = "版本检查";
				break;
			}
		}
		ListAdapter mListAapter = new ListAdapter(this, listItem);
		mLstSettings.setAdapter(mListAapter);
		// 里表点击事件处理
		mLstSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				switch (itemPosition) {
				case POSITON_ONE:
					Intent intent = new Intent(SettingActivity.this,
							PerDataActivity.class);
					startActivity(intent);
					break;
				case POSITON_TWO:
					Intent intent1 = new Intent(SettingActivity.this,
							SettingNoticeActivity.class);
					startActivity(intent1);
					break;
				case POSITON_THREE:
					Toast.makeText(mContext, "缓存已删除！", 3).show();
					deletecache();
					break;
				case POSITON_FOURTH:
					Intent intent2 = new Intent(SettingActivity.this,
							About.class);
					startActivity(intent2);
					break;
				case POSITON_FIVE:
					// The wait dialog opens before the request; doHttpResponse dismisses it when
					// any response arrives.
					showProgressDialog(mContext);
					String version = getAppVersionName(mContext);
					// HttpHelper reports back through this activity's doHttpResponse.
					HttpHelper.checkversion(SettingActivity.this, version);
					break;

				}

			}

		});
		

	}

	/**
	 * list适配器
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] mData;

		public ListAdapter(Context context, String[] data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
		}

		public int getCount() {
			return mData.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt;
			// The first inflation stores the TextView as the view's tag so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.settings_item, null);
				txt = (TextView) convertView
						.findViewById(R.id.tv_settings_item);
				convertView.setTag(txt);
			} else {
				// Recycled rows get full-width, wrap-content params again, because a row used for
				// a blank entry was shrunk to 1 pixel below.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);
				txt = (TextView) convertView.getTag();
			}
			txt.setText(mData[position]);
			// The R.id.tv child is hidden for the two rows that act in place instead of opening
			// another screen.
			if (mData[position].toString().equals("清除缓存")
					|| mData[position].toString().equals("版本检查")) {
				convertView.findViewById(R.id.tv).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.tv).setVisibility(View.VISIBLE);
			}
			if (mData[position].toString().equals("")) {
				// A blank entry is hidden and given a height of 1, so guest users see only the
				// last three rows.
				convertView.setVisibility(View.GONE);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, 1);
				convertView.setLayoutParams(lp);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * 清除缓存
	 */
	private void deletecache() {

		// Removes the files directly inside the cache folder, then the folder itself.
		File file = new File(ManyUtils.getSDPath() + "/hnsd/cache");
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
			file.delete();
		}

	}

	/**
	 * 显示版本检查等待框
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void showProgressDialog(Context context) {
		// The dialog is created once and reused on later checks.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("版本检查中...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		// Any exception from show is ignored, and the version request still goes out.
		try {

			mProgressDialog.show();

		} catch (Exception e) {

		}

	}

	/**
	 * 有新版本，是否更新对话框
	 */
	private void updateSelectDialog(final String url) {
		final Dialog mDialog = new Dialog(mContext, R.style.logoutDialog);
		mDialog.setContentView(R.layout.exit_item);

		// ---------自定义内容
		TextView mTVMessage = (TextView) mDialog
				.findViewById(R.id.tv_message_dialog);
		mTVMessage.setText("有新版本，是否升级？");
		Button mBtnOk = (Button) mDialog.findViewById(R.id.btn_datetime_sure);
		mBtnOk.setBackgroundResource(R.drawable.bt_logout_indicator_selector);

		Button mBtnCancel = (Button) mDialog
				.findViewById(R.id.btn_datetime_cancel);
		mBtnCancel.setBackgroundResource(R.drawable.bt_logout_indicator_selector);

		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is reset so an earlier cancel cannot stop this download. updateDialog
				// must run before initDownLoad so the views handler uses exist before the first
				// message arrives.
				mDownLoadurl = url;
				mDownLoadControlFlag = true;
				updateDialog();
				initDownLoad();
				mDialog.dismiss();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	View.OnClickListener mBCancelOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// （对方想取消下载的一系列操作）
			mDownLoadControlFlag = false;
			mDialog.dismiss();
		}
	};

	/**
	 * 升级时对话框
	 */
	private void updateDialog() {

		// Fills the mDialog, mTVDownLoadProcess and mPProcessBar fields that handler writes to
		// later.
		mDialog = new Dialog(mContext, R.style.updateDialog);
		mDialog.setContentView(R.layout.update_version);
		mBCancel = (Button) mDialog.findViewById(R.id.down_bt);
		mBCancel.setOnClickListener(mBCancelOnClick);

		mTVDownLoadProcess = (TextView) mDialog.findViewById(R.id.down_tv);
		mPProcessBar = (ProgressBar) mDialog.findViewById(R.id.down_pb);
		mPProcessBar.setVisibility(View.VISIBLE);
		mPProcessBar.setIndeterminate(false);
		mDialog.show();

	}

	/**
	 * 下载升级文件，完成后通知执行安装
	 */
	private void downloadFile() {
		// Runs on the worker thread and changes no views; all progress goes through sendMessage.
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// 创建下载目录
			File tmpFile = new File(saveFilePath);
			if (!tmpFile.exists()) {
				tmpFile.mkdirs();
			}
			File file = new File(saveFilePath + saveFileName);

			// 定义网络连接
			mDownLoadurl = "http://update.example/download/"+mDownLoadurl;
			URL u = new URL(mDownLoadurl);
			Log.i("download", "url:" + u);
			URLConnection conn = u.openConnection();
			is = conn.getInputStream();
			Log.i("download", "InputStream:" + is);
			// getContentLength gives -1 when the length is unknown, so the check below treats such
			// responses the same as a missing stream.
			mFileSize = conn.getContentLength();
			Log.i("download", "mFileSize:" + mFileSize);
			if (mFileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
			} else {
				sendMessage(DOWNLOAD_PREPARE);
				fos = new FileOutputStream(file);
				// Each 1024-byte chunk is written and flushed, added to the running count, and
				// announced with DOWNLOAD_WORK.
				byte[] bytes = new byte[1024];
				int len = 0;
				while (true) {
					if ((len = is.read(bytes)) == -1) {// 读取数据流
						break;
					}
					fos.write(bytes, 0, len);// 把字节数写回文件输出流
					fos.flush();
					mHasDownloadSize = mHasDownloadSize + len;// 设定已下载的文件大小
					// 发送消息到handler去
					sendMessage(DOWNLOAD_WORK);
					// 如果不在下载过程中，删除半途的文件，退出文件流，结束下载
					if (mDownLoadControlFlag == false) {
						file.delete();
						is.close();
						fos.close();
						return;
					}
				}
				// DOWNLOAD_OK is posted only after read returns -1, meaning the stream ended
				// without a cancel.
				sendMessage(DOWNLOAD_OK);
				// 完成后，操作加载，执行安装并启动
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			sendMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		} finally {
			// 出错时也关闭数据流
			try {
				// Closes whatever is still open when an exception skipped the closes above.
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 定义一个线程去下载文件
	 */
	private void initDownLoad() {
		
		// The download runs off the main thread because it does blocking network and file I/O.
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				downloadFile();
			}
		});
		mThread.start();
	}

	private void sendMessage(int what) {
		// Only what is set; the handler reads the shared fields, not a message payload.
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	/**
	 * 执行安装
	 */
	private void installApk() {
		// Same path downloadFile wrote to; if the file is gone the method returns without acting.
		File apkfile = new File(saveFilePath + saveFileName);
		// 判断文件是否存在
		if (!apkfile.exists()) {
			return;
		}
		// 调用安装模式
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type sends the file to the system installer, and then this
		// screen finishes.
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		this.finish();
	}

	/**
	 * 获取系统时间
	 */
	public static String getNowTime() {
		Date now = new Date();
		String hehe = dateFormat.format(now);
		return hehe;
	}

	/**
	 * 回调接口
	 */
	@Override
	public void doHttpResponse(Object... param) {

		
		// The wait dialog is dismissed first, whatever the outcome.
		mProgressDialog.dismiss();
		if (param[0] == null) {
			Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
		}else {
			// The update info sits two levels down, under data.data; if either level is missing,
			// the network-error toast is shown.
			JSONObject json = ((JSONObject) param[0]).optJSONObject("data");
			json = json == null ? null : json.optJSONObject("data");
			if (json == null) {
				Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
			}else if (json.optInt("status") == 1) {
				String url_update = json.optString("updateAction");
				updateSelectDialog(url_update);
			}else if (json.optInt("status") == 2) {
				String url_update = json.optString("updateAction");
				updateSelectDialog(url_update);
			}else {
				Toast.makeText(mContext, "您已经是最新版本，无需升级!", Toast.LENGTH_SHORT).show();
			}
		}
		

	}

	@Override
	public void doHttpCanceled(Object... param) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the base class's close-app dialog instead of simply leaving this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAppDialog(mContext);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
