/*
 * Shows and edits the notification settings kept on the server for this device id. onCreate shows
 * a loading dialog and requests the current settings. doHttpResponse stores them in
 * mSettingNotice, and initdata applies them to the toggle and the time text. Turning the toggle
 * sends "on" or "off" and enables or disables tapping the time text. Tapping the text opens a
 * time-range picker whose OK button checks the range, sends it, and updates mSettingNotice.
 * mLoading keeps the toggle listener from sending a request while initdata sets the toggle from
 * loaded data.
 */
package com.quanebex.hnsdandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.SettingNoticeEntity;
import com.quanebex.wheelview.TimePickWheelDialog;

import org.json.JSONObject;

public class SettingNoticeActivity extends BaseActivity implements IHttpResponse{
	
	/*界面显示声明*/
	private TextView mBackBtn;
	private TextView mTitleCenterTxt;
	private RelativeLayout mTimeLayout;
	private TextView mTimeTxt;
	
	private ToggleButton mToggleBtn;
	
	private TimePickWheelDialog mTimePicker;	
	private Button mOKBtn;			//对话框确定按钮
	private Button mCancleBtn;		//对话框取消按钮
	
	private Dialog mDataLoadingDialog;		
    
	private Context mContext;
	
	private SettingNoticeEntity mSettingNotice = new SettingNoticeEntity();		//配置实体
	private boolean mLoading = false;		//显示读取的配置时不发送设置
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.setting_notice_activity);
		mContext = this;
		initView();	
        //显示加载数据等待框  
        mDataLoadingDialog = onCreateDialog("数据加载中，请稍后...");  
        // Stays open until doHttpResponse receives the first response.
        mDataLoadingDialog.show();  
        
		HttpHelper.getSettingNotice(this,ManyUtils.getDeviceId(mContext));		//获取设置配置
	}
	
	/*初始化界面控件*/
	private void initView()
	{
		mBackBtn = (TextView) findViewById(R.id.home_title_left);
		mBackBtn.setBackgroundResource(R.drawable.bt_back_indicator_selector);	
		mBackBtn.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View arg0) {		
				finish();
			}
		});			
		mTitleCenterTxt = (TextView) findViewById(R.id.home_title_center);
		mTitleCenterTxt.setText("通知设置");
		
		mTimeTxt = (TextView) findViewById(R.id.settingnotice_time);	
		mToggleBtn = (ToggleButton) findViewById(R.id.settingnotice_toggleBtn);
		mToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Skips requests when the change comes from initdata rather than from the user.
				if(mLoading){
					return;
				}
				if(isChecked){
					//插入设置接受开启接口
					HttpHelper.setSettingNotice(SettingNoticeActivity.this,"on",ManyUtils.getDeviceId(mContext));

					mTimeTxt.setOnClickListener(timeSetOnClick);		//设置点击按钮
					mTimeTxt.setTextColor(Color.BLACK);
				}
				else{
					//插入设置接受关闭接口
					HttpHelper.setSettingNotice(SettingNoticeActivity.this,"off",ManyUtils.getDeviceId(mContext));
					
					mTimeTxt.setOnClickListener(null);					//去除点击事件
					mTimeTxt.setTextColor(Color.GRAY);
				}
			}		
		});	
	}
	

	/*初始化数据*/
	private void initdata(){		
		
//设置控件显示
		if(mSettingNotice.getToggle().equals("on")){
			// mLoading is set only around this setChecked(true), which is the call that would
			// otherwise echo the loaded value back to the server.
			mLoading = true;
			mToggleBtn.setChecked(true);		//设置按钮初始样式
			mLoading = false;
			mTimeTxt.setOnClickListener(timeSetOnClick);		//设置事件点击
			mTimeTxt.setTextColor(Color.BLACK);
		}else{
			mToggleBtn.setChecked(false);
			mTimeTxt.setOnClickListener(null);					//去除点击事件
			mTimeTxt.setTextColor(Color.GRAY);
		}
		// Shows the stored strings as "start~end", exactly as the server or the last OK gave them.
		mTimeTxt.setText(mSettingNotice.getStartTime()+"~"+mSettingNotice.getEndTime());		//设置事件选择初始状态		
	}
	
	/*时间控件事件显示*/
	
	View.OnClickListener timeSetOnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			
			// A new picker is made on each tap and preloaded with the last saved times.
			mTimePicker = new TimePickWheelDialog(mContext,R.style.apptypeDialog);
			mTimePicker.setTime(mSettingNotice.getStartTime(), mSettingNotice.getEndTime());			//读取上次设置时间点
			
			mOKBtn = (Button)mTimePicker.findViewById(R.id.dialog_btn_ok);
			mOKBtn.setOnClickListener(dialogOkClick);
			
			mCancleBtn = (Button)mTimePicker.findViewById(R.id.dialog_btn_cancle);
			mCancleBtn.setOnClickListener(new View.OnClickListener() {				//对话框取消监听事件
				
				@Override
				public void onClick(View v) {
					mTimePicker.dismiss();			
				}
			});
			mTimePicker.show();
		}
	};
	
	/*对话框确定监听事件*/
	
	View.OnClickListener dialogOkClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Start and end are compared as numbers; equal hours are rejected. For example 8 and
			// 22 pass and are sent as "8:00" and "22:00".
			if(mTimePicker.getStartTime() >= mTimePicker.getEndTime()){
				Toast.makeText(mContext, "开始时间不能大于等于结束时间", 3).show();
			}else{
				HttpHelper.setSettingNotice(SettingNoticeActivity.this,String.valueOf(mTimePicker.getStartTime())+":00",String.valueOf(mTimePicker.getEndTime())+":00",ManyUtils.getDeviceId(mContext));
				
				mTimeTxt.setText(mTimePicker.getSelectItem());	
				// The entity is updated too, so the next picker opens at the range just chosen.
				mSettingNotice.setStartTime(mTimePicker.getStartTime()+":00");
				mSettingNotice.setEndTime(mTimePicker.getEndTime()+":00");
				mTimePicker.dismiss();
			}
			
		}
	};	

	@Override
	public void doHttpResponse(Object... param) {
		
        //关闭对话框
		mDataLoadingDialog.dismiss(); 
		// A null result means no response was received; only the toast is shown.
		if (param[0] == null) {
			Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
		} else {
			JSONObject json = ((JSONObject)param[0]).optJSONObject("data");
			// param[1] tells which request answered; only the SETTING_NOTICE_GET reply fills the
			// entity and refreshes the views, and replies to set requests change nothing here.
			if(Integer.parseInt(param[1].toString()) == HttpHelper.SETTING_NOTICE_GET){
				mSettingNotice.setToggle(json.optString("flagAccept"));
				mSettingNotice.setStartTime(json.optString("timeBeginaccept"));
				mSettingNotice.setEndTime(json.optString("timeEndaccept"));
				
				initdata();					//读取数据设置
			}
			else{
				Integer.parseInt(param[1].toString());
			}
		}		
	}

	@Override
	public void doHttpCanceled(Object... param) {
		
	}
}
