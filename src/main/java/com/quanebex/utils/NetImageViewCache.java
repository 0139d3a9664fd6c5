/*
 * Process-wide bitmap cache keyed by URL, held in memory and optionally mirrored as PNG files
 * under a cache folder on external storage. On a memory miss, get decodes the saved file and keeps
 * the result in memory. clear() empties memory only, so saved files still satisfy later lookups.
 */
package com.quanebex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 网络图片缓存：内存中按URL保存，需要时同时存入SD卡缓存目录
 */
public class NetImageViewCache {

	private static NetImageViewCache mInstance;
	private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	public static synchronized NetImageViewCache getInstance() {
		if (mInstance == null) {
			mInstance = new NetImageViewCache();
		}
		return mInstance;
	}

	/** 缓存目录中的图片文件 */
	private File getCacheFile(String url) {
		return new File(ManyUtils.getSDPath() + "/hnsd/cache", url.replaceAll("[^A-Za-z0-9.]", "_"));
	}

	public boolean isBitmapExit(String url) {
		return mBitmaps.containsKey(url) || getCacheFile(url).exists();
	}

	public Bitmap get(String url) {
		Bitmap bitmap = mBitmaps.get(url);
		if (bitmap == null && getCacheFile(url).exists()) {
			bitmap = BitmapFactory.decodeFile(getCacheFile(url).getPath());
			if (bitmap != null) {
				mBitmaps.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * @param saveFile 是否同时保存到缓存目录
	 */
	public void put(String url, Bitmap bitmap, boolean saveFile) {
		mBitmaps.put(url, bitmap);
		if (saveFile) {
			File file = getCacheFile(url);
			file.getParentFile().mkdirs();
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (IOException e) {
				Log.e("NetImageViewCache", "缓存图片失败", e);
			}
		}
	}

	/** 清空内存缓存 */
	public void clear() {
		mBitmaps.clear();
	}
}
