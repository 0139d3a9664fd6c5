/*
 * Single-use AsyncTask that downloads and decodes one image off the main thread, then sets it on
 * the given ImageView. An I/O or decoding failure yields null and leaves the view's current image
 * untouched. An AsyncTask runs only once, so each load needs a new instance.
 */
package com.quanebex.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片异步加载，下载完成后显示到指定的ImageView
 */
public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

	private ImageView mImageView;

	public ImageLoader(ImageView imageView) {
		mImageView = imageView;
	}

	public void loadImage(String url) {
		this.execute(url);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream is = new URL(params[0]).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.e("ImageLoader", "图片加载失败 " + params[0], e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			mImageView.setImageBitmap(result);
		}
	}
}
