/*
 * Downloads a file from a URL into local storage behind a progress dialog, then opens it with the
 * package installer. fileDownLoadStart shows a confirm dialog; confirming builds the progress
 * dialog and starts a worker thread that streams the URL into savePath+fileName. The worker never
 * touches views: it posts status codes to handler, which runs on the thread that built this object
 * (so that thread needs a Looper, normally the UI thread), moves the progress bar, installs on
 * success or shows a failure toast. The worker and the handler share mFileSize, mHasDownloadSize
 * and mDownLoadControlFlag.
 */
package com.quanebex.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.hnsdandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * APK文件下载类 
 * */
public class FileDownLoad {
	
	private ProgressDialog mProgressDialog;
	private Context mContext;									//上下文信息
	private String downLoadUrl = "";                 			//服务器地址
	private String fileName = "";                               //文件名称
    private String savePath = "";								//存储路径
    private String text="";
	private final String saveFilePath= ManyUtils.getSDPath()+ "/hnsd/appdownload/";  //下载文件的保存路径
	private String saveFileName ="schoolApp.apk";               //APK保存的名称

    private Thread mThread;                                     //线程
    private Dialog mDownloadDialog;								//更新对话框
 
    private String mDownLoadurl = "";							//中间转换下载地址
    /**
     * Set from the Content-Length header; it stays below 1 when the server sends no length, and
     * the worker treats that as an error.
     */
    private int mFileSize = 0;								//更新文件大小	
	/**
	 * A running byte count that the worker adds to and the handler reads for the bar and the
	 * percentage; the handler zeroes it after success or failure.
	 */
	private int mHasDownloadSize = 0;					        //已经下载文件大小
	private TextView mTVDownLoadProcess;						//下载进程
	private ProgressBar mPProcessBar;							//进度条
	private Button mBCancel;									//取消按钮
	/**
	 * The progress dialog's cancel button clears this flag, the worker checks it after each chunk,
	 * and confirming again sets it back to true.
	 */
	private boolean mDownLoadControlFlag = true;				//下载线程控制
	

    private static final int DOWNLOAD_PREPARE = 0;				//下载准备状态
    private static final int DOWNLOAD_WORK = 1;					//下载进行中
    private static final int DOWNLOAD_OK = 2;					//下载完成
    private static final int DOWNLOAD_ERROR = 3;				//下载失败
    
	/**
	 * Nothing happens until fileDownLoadStart is called. path must end with a separator, because
	 * the target file is built by plain concatenation, e.g. "/x/" + "a.apk".
	 */
	public FileDownLoad(Context c,String downloadurl,String savefileName,String path,String text) {
		mContext = c;
		this.downLoadUrl = downloadurl;
		this.fileName = savefileName;
		this.savePath = path;
		this.text=text;
		
	}
	/**
	 * 启动下载服务
	 * */
	public void fileDownLoadStart() {
		downLoadAppSelectDialog(text);
	}
	/**
	 * 是否显示下载窗口，点确定才显示
	 * */
	private void downLoadAppSelectDialog(String text) {
		// The confirm dialog reuses the exit layout; its sure button starts the download and its
		// cancel button only dismisses.
		final Dialog mDialog=new Dialog(mContext,R.style.logoutDialog);
		mDialog.setContentView(R.layout.exit_item);
		TextView txt=(TextView) mDialog.findViewById(R.id.tv_message_dialog);
		txt.setText(text);
		Button mBtnOk=(Button) mDialog.findViewById(R.id.btn_datetime_sure);
		mBtnOk.setBackgroundResource(R.drawable.bt_logout_indicator_selector);
		Button mBtnCancel=(Button) mDialog.findViewById(R.id.btn_datetime_cancel);
		mBtnCancel.setBackgroundResource(R.drawable.bt_logout_indicator_selector);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Re-arms a flag that an earlier cancel may have cleared; updateDialog runs before
				// initDownLoad so the progress views are assigned before the worker's messages
				// reach the handler.
				mDownLoadControlFlag=true;
				updateDialog();				
				initDownLoad();
				mDialog.dismiss();
				return ;
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mDialog.dismiss();
				return ;
				
			}
		});
		mDialog.show();

	}

    
    /**
     * 下载状态，创建更新对话框
     */
    private void updateDialog() {
    	mDownloadDialog = new Dialog(mContext,R.style.updateDialog);
		mDownloadDialog.setContentView(R.layout.update_version);
		TextView title=(TextView) mDownloadDialog.findViewById(R.id.title);
		title.setText("下载中...");
		mBCancel = (Button) mDownloadDialog.findViewById(R.id.down_bt);
		mBCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// This only signals the worker; the worker deletes the partial file the next time
				// it checks the flag.
				mDownLoadControlFlag = false;
				mDownloadDialog.dismiss();
			}
		});
		
		mTVDownLoadProcess = (TextView) mDownloadDialog.findViewById(R.id.down_tv);
		mPProcessBar = (ProgressBar) mDownloadDialog.findViewById(R.id.down_pb);
		mPProcessBar.setVisibility(View.VISIBLE);
		mPProcessBar.setIndeterminate(false);
		mDownloadDialog.show();
    }
    
	/**
	 * 初始化下载进程
	 */
	private void initDownLoad() {
		// Runs downloadFile off the UI thread, since it does blocking network and file I/O.
		Thread mThread = new Thread(new Runnable() {
			
			public void run() {
				downloadFile();
			}
		});
		mThread.start();
	}
	
	  /**
     * 文件下载
     */
    private void downloadFile() {
    	InputStream is = null;
    	FileOutputStream fos = null;
    	try {    		
    		//创建文件存储路径
    		File tmpFile = new File(savePath);
    		
    		// If the directories can't be created, opening the output stream below throws, and the
    		// catch posts DOWNLOAD_ERROR.
    		if (!tmpFile.exists()) {
    			tmpFile.mkdirs();
			}
			File file = new File(savePath+fileName);
			
			URL u = new URL(downLoadUrl);
			URLConnection conn = u.openConnection();
			is = conn.getInputStream();
			mFileSize = conn.getContentLength();
			// A missing or zero length is refused before any file is created, because the handler
			// divides by mFileSize to get the percentage.
			if (mFileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
			}else{
				sendMessage(DOWNLOAD_PREPARE);      //准备下载
				fos = new FileOutputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;				
				// Each read returns at most 1024 bytes, which are written, flushed and reported;
				// with full reads, a 10240-byte file posts ten DOWNLOAD_WORK messages and ends at
				// 100%.
				while ((len = is.read(bytes)) != -1) {				
					fos.write(bytes, 0, len);
					fos.flush();				
					//保存下载对象总数
					mHasDownloadSize += len;				
					sendMessage(DOWNLOAD_WORK);
					// Cancellation is noticed only between chunks; the partial file is deleted and
					// neither OK nor ERROR is posted, so the handler does not reset the counters.
					if(!mDownLoadControlFlag){ //下载中途取消
						file.delete();
						is.close();
						fos.close();
						return;
					}
				}
				sendMessage(DOWNLOAD_OK);
				is.close();
				fos.close();
			}
		} catch (Exception e) {
				// Any failure here, such as a bad URL, a failed connection or an I/O error, posts
				// DOWNLOAD_ERROR, which dismisses the progress dialog and shows a toast.
				sendMessage(DOWNLOAD_ERROR);
				e.printStackTrace();
		} finally {
			//出错时也关闭数据流
			try {
				// Covers the exception path, where the closes inside the try were skipped.
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

    }
    
    
	/**
	 * 安装下载好的应用
	 */
	private void installApk(){
		// Rebuilds the same path the worker wrote to; if the file is gone, nothing is installed
		// and the progress dialog stays open.
		File apkfile = new File(savePath+fileName);
		if (!apkfile.exists()) {
			return;
		}else{
		//通过Intent安装
		Intent i = new Intent(Intent.ACTION_VIEW);
		//setDataAndType函数参数为： data：文件的位置； type：文件的类型
		i.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
		mContext.startActivity(i);
		mDownloadDialog.dismiss();
		}
	}
    
	/***
	 * 发送handler类型
	 * @param what
	 */
	private void sendMessage(int what) {
		// Messages carry only the status code; sizes are read from the shared fields when the
		// handler runs, so several WORK messages may show the same, latest count.
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			//下载准备
			case DOWNLOAD_PREPARE:				
				mPProcessBar.setMax(mFileSize);			
				mPProcessBar.setProgress(0);
				break;
			//下载中
			case DOWNLOAD_WORK:
				mPProcessBar.setProgress(mHasDownloadSize);
				// Widening to long before multiplying keeps files over about 21 MB from
				// overflowing int; e.g. 512000 of 1024000 bytes gives 51200000 / 1024000 = 50%.
				int percent = (int) (mHasDownloadSize * 100L / mFileSize);
				mTVDownLoadProcess.setText(percent+"%");
				break;
			//下载完成
			case DOWNLOAD_OK:    
				// Counters are zeroed before installing so the next download starts from zero.
				mHasDownloadSize = 0;
				mFileSize = 0;
				installApk();        //安装APK文件
				break;
			//下载失败
			case DOWNLOAD_ERROR:
				mHasDownloadSize = 0;
				mFileSize = 0;
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg); 			
		}
	};
	
	
	
}
