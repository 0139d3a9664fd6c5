/*
 * Screen that lists the SysmsgEntity list passed in the "sysmsg" extra through
 * SysmsgListViewAdapter, with a title-bar button that closes it.
 */
package com.quanebex.hnsdandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.utils.SysmsgEntity;

import java.util.ArrayList;

public class SystemMessageActivity extends BaseActivity{

	private Context mContext;
	
	private TextView mBtnBack;
	private ListView mSysmagListLv;

	private ArrayList<SysmsgEntity> mListSysmsg;
	private SysmsgListViewAdapter mSysmsgListViewAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sysmsg_activity);
		mContext = this;
		findView();
	}

	private void findView() {
		((TextView) findViewById(R.id.home_title_center)).setText("系统消息");

		mBtnBack = (TextView) findViewById(R.id.home_title_left);
		mBtnBack.setBackgroundResource(R.drawable.bt_back_indicator_selector);
		mBtnBack.setOnClickListener(btnBackOnClick);
		
		mSysmagListLv = (ListView)findViewById(R.id.sysmsg_list_lv);
		
		Intent intent = getIntent();
		// The extra is read as a Serializable list; if it is absent, no adapter is set and the
		// list stays blank with no toast.
		mListSysmsg = (ArrayList<SysmsgEntity>) intent.getExtras().getSerializable("sysmsg");	
		if(mListSysmsg != null) {
			mSysmsgListViewAdapter = new SysmsgListViewAdapter(mContext, mListSysmsg);
			mSysmagListLv.setAdapter(mSysmsgListViewAdapter);
			// An empty list still gets an adapter, and a toast is shown in place of rows.
			if(mListSysmsg.size() == 0) {
				Toast.makeText(mContext, "暂无系统消息！",3).show();
			}
		}
	}
	
	View.OnClickListener btnBackOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only closes the screen; no result goes back to the caller.
			finish();
		}
	};
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		mSysmagListLv = null;
		
		System.gc();
	}
}
