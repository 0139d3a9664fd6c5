/*
 * Grid adapter showing each app's name and an icon downloaded asynchronously from a fixed server
 * prefix plus the app's icon path. Each view that starts a download is remembered, so recycle()
 * can later detach and free the loaded bitmaps; call it only when the grid no longer shows them.
 */
package com.quanebex.hnsdandroid;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanebex.http.ImageLoader;
import com.quanebex.utils.appEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表适配器：图标和名称
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<appEntity> mApplist;
	// 已加载图标的视图，释放时回收其图片
	private List<ImageView> mIconViews = new ArrayList<ImageView>();

	public GridViewAdapter(Context context, List<appEntity> applist) {
		mInflater = LayoutInflater.from(context);
		mApplist = applist;
	}

	public int getCount() {
		return mApplist.size();
	}

	public Object getItem(int position) {
		return mApplist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.chooseImage);
		TextView name = (TextView) convertView.findViewById(R.id.chooseText);
		appEntity app = mApplist.get(position);
		name.setText(app.getName());
		String url = "http://m.campus.example/app/" + app.getIconUrl();
		// The tag holds the URL a view is loading, so rebinding a view to the same app skips a
		// second download. A new URL clears the old icon first so it does not linger while
		// loading.
		if (!url.equals(icon.getTag())) {
			icon.setTag(url);
			icon.setImageDrawable(null);
			new ImageLoader(icon).loadImage(url);
			mIconViews.add(icon);
		}
		return convertView;
	}

	/**
	 * 释放图标图片
	 */
	public void recycle() {
		// A view may be listed more than once; after its first pass its drawable is null, so later
		// passes do nothing. Each drawable is detached before its bitmap is recycled.
		for (ImageView icon : mIconViews) {
			Drawable drawable = icon.getDrawable();
			icon.setImageDrawable(null);
			if (drawable instanceof BitmapDrawable) {
				((BitmapDrawable) drawable).getBitmap().recycle();
			}
		}
		mIconViews.clear();
	}
}
