/*
 * Adapts a list of SysmsgEntity to rows of the sysmsgitem layout, each showing a formatted time
 * and the message content. getView reuses recycled rows through a ListItemView holder stored as
 * the row's tag, so each created row looks up its views only once. The adapter keeps the caller's
 * list reference, so later changes to that list show after a refresh.
 */
package com.quanebex.hnsdandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanebex.utils.SysmsgEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SysmsgListViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private Context mContext;

	private ArrayList<SysmsgEntity> listItems;

	public SysmsgListViewAdapter(Context context,
			ArrayList<SysmsgEntity> listItems) {
		mContext = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.sysmsgitem, null);

			listItemView.mTxtSysmsgItemTime = (TextView)convertView
					.findViewById(R.id.sysmsg_item_time_tv);
			listItemView.mTxtSysmagItemContent = (TextView)convertView
					.findViewById(R.id.sysmsg_item_content_tv);
			
			convertView.setTag(listItemView);
		}
		else {
			// A recycled row already carries its holder from inflation, so only the texts are
			// refilled below.
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.mTxtSysmsgItemTime.setText(convertLongToTime(Long.valueOf(listItems.get(position).getTime())));
		
		listItemView.mTxtSysmagItemContent.setText(listItems.get(position).getContent());

		return convertView;
	}
	
	/**
	 * Formats epoch milliseconds in the device's default time zone; 0 gives "1970-01-01 00:00" on
	 * a UTC device. A new SimpleDateFormat per call means no formatter instance is shared.
	 */
	private String convertLongToTime(Long timeMillis){
		
		Date dateTime = new Date(timeMillis);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = df.format(dateTime);
		
		return time;
	}

	public final class ListItemView {

		public TextView mTxtSysmsgItemTime;
		public TextView mTxtSysmagItemContent;

	}

}
