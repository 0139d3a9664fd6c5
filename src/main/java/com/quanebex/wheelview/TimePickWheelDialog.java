/*
 * Shows a dialog with two wheels of hours from 0 to 23, one for a start hour and one for an end
 * hour, each labelled with an hour suffix. The constructor loads the layout, binds the wheels and
 * then sizes their text. setTime sets the wheels from "HH:mm" strings, and the getters read the
 * chosen hours back.
 */
package com.quanebex.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import com.quanebex.hnsdandroid.R;

public class TimePickWheelDialog extends Dialog{

	
	//声明view
	private WheelView wvStartTime,wvEndTime;
	private Button mCancleBtn,mOkBtn;
	
	//声明上下文
	private final Context mContext;
	
	public TimePickWheelDialog(Context context,int res) {
		super(context,res);
		mContext = context;
		// The layout must be set before findView because findViewById searches it, and findView
		// must run before adjustView, which uses the wheels it assigns.
		setContentView(R.layout.timepick_dialog);
        setCanceledOnTouchOutside(false);
        findView();
        adjustView();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	private void findView(){
		wvStartTime =(WheelView) findViewById(R.id.starttime);
		wvStartTime.setAdapter(new NumericWheelAdapter(0, 23));
		wvStartTime.setLabel("时");
		
		wvEndTime =(WheelView) findViewById(R.id.endtime);
		wvEndTime.setAdapter(new NumericWheelAdapter(0, 23));
		wvEndTime.setLabel("时");		
	}
	
	public static int dipToPixels(Resources resources, int dips) {
		final float scale = resources.getDisplayMetrics().density;
		// Multiplies by density and rounds half up: 25 at density 2.0 gives 50.
		return (int) (dips * scale + 0.5f);
	}
	
	private void adjustView(){
		//设置文字大小
		int dwheelText = dipToPixels(mContext.getResources(), 25);
		wvStartTime.TEXT_SIZE=dwheelText;
		wvEndTime.TEXT_SIZE=dwheelText;
		
	}
	
	public void setTime(String start,String stop){
		String startt,stopt;
		// Only the text before the first colon is used: "08:30" gives "08", parsed as 8, while
		// ":30" or an empty string gives an empty part and so falls back to "0".
		startt = start.split(":")[0].equals("") ? "0" : start.split(":")[0];
		stopt = stop.split(":")[0].equals("") ? "0" : stop.split(":")[0];
		wvStartTime.setCurrentItem(Integer.parseInt(startt));
		wvEndTime.setCurrentItem(Integer.parseInt(stopt));
		
	}
	
	public  String getSelectItem(){
		// There is no zero padding: items 8 and 17 give "8:00 ~ 17:00".
		return wvStartTime.getCurrentItem()+":00 ~ "+wvEndTime.getCurrentItem()+":00";
	}
	
	public int getStartTime(){
		return wvStartTime.getCurrentItem();
	}
	public int getEndTime(){
		return wvEndTime.getCurrentItem();
	}
}
