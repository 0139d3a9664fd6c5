/*
 * Static helpers that open an image URL as a stream, decode it to a Bitmap, or copy its bytes
 * unchanged into Constants.PHOTO_PATH.
 */
package com.quanebex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片工具：读取、保存到本地
 */
public class ImageUtil {

	/**
	 * Returns null on an I/O error or when the data cannot be decoded; the stream is closed either
	 * way.
	 */
	public static Bitmap getImage(String url) {
		try {
			InputStream is = getInputStreamByImage(url);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.e("ImageUtil", "图片读取失败 " + url, e);
		}
		return null;
	}

	/**
	 * 保存图片到Constants.PHOTO_PATH，失败时抛出异常
	 */
	public static void download(String url) throws IOException {
		File dir = new File(Constants.PHOTO_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream is = getInputStreamByImage(url);
		// Names the file after the text following the last slash, e.g. ".../slide/1.png" becomes
		// 1.png, overwriting any earlier file of that name.
		FileOutputStream fos = new FileOutputStream(new File(dir, url.substring(url.lastIndexOf("/") + 1)));
		try {
			byte[] bytes = new byte[1024];
			int len;
			while ((len = is.read(bytes)) != -1) {
				fos.write(bytes, 0, len);
			}
		} finally {
			is.close();
			fos.close();
		}
	}

	public static InputStream getInputStreamByImage(String url) throws IOException {
		return new URL(url).openStream();
	}
}
