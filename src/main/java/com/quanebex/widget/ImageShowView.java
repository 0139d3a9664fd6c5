/*
 * Shows one picture fetched by URL, either from a shared in-memory cache or by a background
 * download, fits it to a screen size the host activity supplies, and lets the caller pan and
 * pinch-zoom it through matrices. setScreenSize must be called first: it stores the activity and
 * screen size, shows a loading layout and starts loading. When a bitmap arrives, setMainImage
 * builds the fitted matrix, and reflashView applies mCurrentMatrix and records the on-screen size
 * and edges that drag and up read. Touch handling goes init or setFirstDist on press, drag or zoom
 * on move, then up on release. recycleBitmap frees the bitmap, empties the cache and cancels a
 * pending failure timer.
 */
package com.quanebex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quanebex.common.activity.GalleryActivity;
import com.quanebex.hnsdandroid.R;
import com.quanebex.utils.NetImageViewCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ImageShowView extends ImageView{
	
	//可放大的最小缩放系数
	private static float MIN_SCALE = 0.5f;
	//可放大的最大缩放系数
	private static float MAX_SCALE = 2.0f;
	
	private Bitmap mBitmap=null;

	//根据获取图片的长宽和屏幕的长宽得出一个初始的放缩系数
	private float mScale=0,mBitmapCastWidth,mBitmapCastHeight,
	mBitmapFirseCastWidth,mBitmapFirseCastHeight;

	//声明变量 放大模式 第一个点 第一个距离 以及匹配屏幕的矩阵用于还原时使用 
	private String mZoomMode="";
	/**
	 * Touch-down point that drag measures its offset from.
	 */
	private PointF mFirstPoint =new PointF();
	/**
	 * Finger spacing at the start of a pinch; zoom divides the current spacing by it.
	 */
	private float mFirstDist=0;
	/**
	 * mBackMatrix holds the matrix from the start of the gesture. drag and zoom reset to it before
	 * they apply the total offset or factor, so moves don't add up event by event.
	 */
	private Matrix mBackMatrix,mCurrentMatrix; 
	private Matrix  mInitMatrix,mInitMaxMatrix;

	//声明变量 放大的图片长宽和缩放后的图片长宽以及图片长宽比
	private float mBitmapWidth,mBitmapHeight,mDeviceWidth , mDeviceHeight;
	private String mPicUrl;
	private GalleryActivity mCo;

	//定义各坐标变量
	private class ImageCodinate {
		private int left;
		private int right;
		private int top;
		private int bottom;
	}
	/**
	 * Screen edges of the scaled bitmap, refreshed by reflashView and checked by drag.
	 */
	private ImageCodinate mBitmapCordinate = new ImageCodinate();

	//声明控制放大状态的变量
	private boolean mScaleFlag = false;
	//声明一个等待界面的布局
	private LinearLayout mLoadingView;
	public TimerTask timeTask;
	/**
	 * Scratch array for Matrix.getValues: index 0 is the x scale, 2 the x translation and 5 the y
	 * translation.
	 */
	private float[] values = new float[9];
	// 加载失败时才创建，提示后即取消
	private Timer timer;
	public ImageShowView(Context context) {
		super(context);
	}

	public ImageShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//调用本地类自带方法 将图片放到内存当中
	public Bitmap readBitMap(Context context, int resId){  
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		// RGB_565 stores 2 bytes per pixel and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;    
		opt.inPurgeable = true;
		opt.inInputShareable = true;     
		//获取资源图片  
		InputStream is = context.getResources().openRawResource(resId);   
		try {
			return BitmapFactory.decodeStream(is,null,opt);  
		} finally {
			// Closing in finally releases the stream even when decoding throws.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} 

	//首先从图片管理器得到屏幕的长和宽；
	public void setScreenSize(GalleryActivity context,int screenWidth , int screenHeight,String picUrl){
		mCo = context;
		// The loading layout belongs to the activity. It stays visible and this view stays hidden
		// until a bitmap is shown.
		mLoadingView=(LinearLayout) context.findViewById(R.id.loadingview);
		mLoadingView.setVisibility(View.VISIBLE);
		this.setVisibility(View.GONE);
		this.mDeviceWidth = screenWidth;
		this.mDeviceHeight = screenHeight;
		// On a cache hit, loading finishes within this call, so the screen size must already be
		// stored.
		this.setImageUrl(picUrl);
	}

	//设置主图
	private void setMainImage(Bitmap bitmap){
		mCurrentMatrix = new Matrix();
		mInitMatrix = new Matrix();
		mBackMatrix = new Matrix();
		mInitMaxMatrix = new Matrix();
		//已有图片 Null化
		if(mBitmap != null && !mBitmap.isRecycled()){  
			mBitmap=null;
		}
		//获取当前图的坐标信息
		mBitmap = bitmap;
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		//根据比例进行分类 并得出一个初始缩放的系数
		if (mBitmapWidth>mDeviceWidth || mBitmapHeight>mDeviceHeight){
			if (mBitmapWidth>mBitmapHeight){
				mScale=mDeviceWidth/mBitmapWidth;
			}else{
				mScale=mDeviceHeight/mBitmapHeight;
				if (mBitmapWidth*mScale>mDeviceWidth){
					mScale=mDeviceWidth/mBitmapWidth;
				}
			}
		}else {
			mScale = 1;
		}
		//然后先进行移动 再进行定点放大
		mCurrentMatrix.postTranslate((mDeviceWidth-mBitmapWidth)/2,(mDeviceHeight-mBitmapHeight)/2);
		mCurrentMatrix.postScale(mScale, mScale, mDeviceWidth/2,mDeviceHeight/2);
		//将初始化以及还原的矩阵设置为当前矩阵的等同
		mInitMatrix.set(mCurrentMatrix);
		mBackMatrix.set(mCurrentMatrix);
		//同时设置最大可放大矩阵
		mInitMaxMatrix.set(mCurrentMatrix);
		mInitMaxMatrix.postTranslate((mDeviceWidth - mBitmapWidth)/2,(mDeviceHeight - mBitmapHeight)/2);
		mInitMaxMatrix.setScale(MAX_SCALE, MAX_SCALE, mDeviceWidth/2, mDeviceHeight/2);
		//同时计算出第一次图片的长宽以备还原图片初始状态的判断所需
		mBitmapFirseCastWidth = mBitmapWidth*mScale;
		mBitmapFirseCastHeight = mBitmapHeight*mScale;
		//然后统一在reflashView中进行绘制
		reflashView();
	}

	//用以更新绘制
	public void reflashView(){
		//设置显示
		this.setImageMatrix(mCurrentMatrix);
		//获得图片坐标系列进行判断
		this.getDrawable().getBounds();
		getImageMatrix().getValues(values);
		//记录缩放之后的长宽
		mBitmapCastWidth =  mBitmapWidth * values[0];
		mBitmapCastHeight =  mBitmapHeight * values[0];
		//记录坐标
		mBitmapCordinate.left = (int) values[2];
		mBitmapCordinate.top = (int) values[5];
		mBitmapCordinate.right = (int) (mBitmapCordinate.left + mBitmapCastWidth);
		mBitmapCordinate.bottom = (int) (mBitmapCordinate.top + mBitmapCastHeight);
	}

	//放图片URL一键处理
	private void setImageUrl(String ImageUrl){
		mPicUrl = ImageUrl;
		loadImage(ImageUrl);	
	}
	//下载图片初始化
	private void loadImage(String ImageUrl){
		//先判断内存中是否含有源
		if (NetImageViewCache.getInstance().isBitmapExit(ImageUrl)) {
			Bitmap b = NetImageViewCache.getInstance().get(ImageUrl);
			mLoadingView.setVisibility(View.GONE);
			this.setVisibility(View.VISIBLE);
			setImageBitmap(b);
			setMainImage(b);
			//缩放状态开启
			mScaleFlag = true;
		}else{
			new NetImageDownLoad().execute(mPicUrl);
		}

	}
	//网络图片处理方法
	private class NetImageDownLoad extends
	AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			URL url;
			Bitmap bmp = null;
			InputStream ilein = null;
			BufferedInputStream ilebin = null;
			try {
				url = new URL(params[0]);
				ilein = url.openConnection().getInputStream();  
				ilebin=new BufferedInputStream(ilein); 
				//首先要获得一个切割过的图片大小 然后得到一个缩放系数
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the dimensions, with no pixel data.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(ilebin, null, opts);
				int width = opts.outWidth;
				int height = opts.outHeight;
				float orignScale = 1.0f;
				if (width>mDeviceWidth || height>mDeviceHeight){
					if (width>height){
						orignScale=mDeviceWidth/width;
					}else{
						orignScale=mDeviceHeight/height;
						if (width*orignScale>mDeviceWidth){
							orignScale=mDeviceWidth/width;
						}
					}
				}
				float tempScale = 1.0f;
				if (orignScale==1.0f) tempScale = 1.0f;
				else tempScale = 1.0f/orignScale;
				//将缩放系数取整作为采样率
				opts.inSampleSize=(int) (tempScale);
				opts.inJustDecodeBounds = false;
				// The bounds pass used up the stream, so the connection is opened again for the
				// real decode.
				ilein.close();
				ilebin.close();
				ilein = url.openConnection().getInputStream();  
				ilebin=new BufferedInputStream(ilein);  
				//bmp图片先读成字节再解码
				if (url.toString().contains(".bmp")) {
					byte[]data = getBytes(ilein);
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				}else{
					bmp = BitmapFactory.decodeStream(ilebin,null,opts);
				}
				ilein.close();
				ilebin.close();

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 出错时也关闭网络流
				try {
					// Closes any streams still open when an exception cut the try block short.
					if (ilein != null) ilein.close();
					if (ilebin != null) ilebin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bmp;
		}

		//将输入流读成字节数组
		public byte[] getBytes(InputStream is) throws IOException {
			int len;
			int size = 1024;
			byte[] buf;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			while ((len = is.read(buf, 0, size)) != -1)
				bos.write(buf, 0, len);
			buf = bos.toByteArray();
			bos.close();
			return buf;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Success takes the same steps as a cache hit and also stores the bitmap, so a later
			// load of this URL skips the download.
			if (result != null) {
				mLoadingView.setVisibility(View.GONE);
				setVisibility(View.VISIBLE);
				setImageBitmap(result);
				setMainImage(result);
				mScaleFlag = true;		
				//将下载内容放入内部存储
				NetImageViewCache.getInstance().put(mPicUrl,result, true);				
			} else {
				timeTask = new TimerTask() {
					@Override
					public void run() {
						mCo.runOnUiThread(new Runnable() {      
							@Override
							public void run() {
								Toast toast = Toast.makeText(mCo,
										"网络设备异常，请检查网络！", Toast.LENGTH_LONG);
								toast.show();
							}
						});	
						// Runs on the timer's thread after it posts the toast to the UI thread.
						timer.cancel();
					}
				};
				// The toast appears after 10 seconds, and the timer is cancelled after it first
				// runs; each failure gets a new timer.
				timer = new Timer();
				timer.schedule(timeTask, 10000);
			}
			super.onPostExecute(result);

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Initial sizes up to 8 round up to a power of two (3 gives 4, 5 gives 8); larger ones
		 * round up to a multiple of 8 (10 gives 16).
		 */
		private int computeSampleSize(BitmapFactory.Options options,
				int minSideLength, int maxNumOfPixels) {
			int initialSize = computeInitialSampleSize(options, minSideLength,
					maxNumOfPixels);
			int roundedSize;
			if (initialSize <= 8) {
				roundedSize = 1;
				while (roundedSize < initialSize) {
					roundedSize <<= 1;
				}
			} else {
				roundedSize = (initialSize + 7) / 8 * 8;
			}
			return roundedSize;
		}

		private int computeInitialSampleSize(BitmapFactory.Options options,
				int minSideLength, int maxNumOfPixels) {
			double w = options.outWidth;
			double h = options.outHeight;
			// lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels:
			// 4000x3000 with a limit of 1,000,000 gives ceil(3.46) = 4. upperBound keeps both
			// sides at least minSideLength, with 128 used when there is no limit; when the two
			// clash, lowerBound wins.
			int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
					.sqrt(w * h / maxNumOfPixels));
			int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
					.floor(w / minSideLength), Math.floor(h / minSideLength));
			if (upperBound < lowerBound) {
				return lowerBound;
			}
			if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
				return 1;
			} else if (minSideLength == -1) {
				return lowerBound;
			} else {
				return upperBound;
			}
		}
	}	


	//算出两个触点的距离供缩放和移动判断
	public float setFirstDist(MotionEvent event){
		mFirstDist = spacing(event);
		// Only a spread over 10 pixels counts as a pinch and backs up the matrix; a closer spread
		// keeps the backup from init.
		if(mFirstDist>10f) mBackMatrix.set(mCurrentMatrix);
		return mFirstDist;
	}
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y); // Calc the Euclidean distance（欧几里德距离）
	}
	//初始化数据 同时进行备份当前矩阵
	public void init(MotionEvent event){
		// Drag and zoom both start from this backup.
		mBackMatrix.set(mCurrentMatrix);
		mFirstPoint.set(event.getX(), event.getY());
	}

	//缩放方法
	public void zoom(MotionEvent event){
		//计算第二位置
		float newDist = spacing(event);
		//监测变化
		if (newDist > 10f & mScaleFlag){
			//每次从备份矩阵开始计算
			mCurrentMatrix.set(mBackMatrix);
			//计算新的系数 并根据增减分类出缩小模式与放大模式
			mScale = newDist /mFirstDist;
			// Both branches scale the same way; the mode only tells up which limit to check.
			// Fingers that start 200 pixels apart and move to 300 give 1.5, so "enlarge".
			if(mScale<1){
				mZoomMode = "small";
				mCurrentMatrix.postScale(mScale, mScale, mDeviceWidth/2,mDeviceHeight/2);
			}else{
				mZoomMode = "enlarge";
				mCurrentMatrix.postScale(mScale, mScale, mDeviceWidth/2,mDeviceHeight/2);
			}
		}
		reflashView();
	}

	//拖动方法
	public void drag(MotionEvent event){
		mCurrentMatrix.set(mBackMatrix);
		//进行边界判断
		if((mBitmapCordinate.left < 0 || mBitmapCordinate.right >mDeviceWidth) && (mBitmapCordinate.top < 0 || mBitmapCordinate.bottom > mDeviceHeight) ){
			mCurrentMatrix.postTranslate(event.getX()-mFirstPoint.x, event.getY()-mFirstPoint.y);							
		}else if (mBitmapCordinate.top < 0 || mBitmapCordinate.bottom > mDeviceHeight){
			mCurrentMatrix.postTranslate(0, event.getY()-mFirstPoint.y);
		}else if (mBitmapCordinate.left < 0 || mBitmapCordinate.right >mDeviceWidth) {
			mCurrentMatrix.postTranslate(event.getX()-mFirstPoint.x, 0);						
		}
		reflashView();
	}

	//放开方法
	public void up(MotionEvent event){
		//缩小到一定程度进行恢复
		if (mZoomMode.equals("small") && mBitmapCastWidth < (mBitmapFirseCastWidth*MIN_SCALE)) {
			// Shrinking below half the fitted width restores the fit: fitted at 1080 wide and
			// released at 500, which is under 540, it snaps back.
			mCurrentMatrix.set(mInitMatrix);
			//放大到一定程度进行恢复
		}else if (mZoomMode.equals("enlarge") && mBitmapCastWidth >(mBitmapWidth*MAX_SCALE)){
			// Growing past twice the natural width scales back to that limit: natural width 2000
			// shown at 4400 gives a factor of 4000/4400, about 0.91, about the screen centre.
			float Scale = mBitmapWidth*MAX_SCALE / mBitmapCastWidth;
			mCurrentMatrix.postScale(Scale, Scale, mDeviceWidth/2,mDeviceHeight/2);
		}
		// Clearing the mode stops a later release without a pinch from snapping.
		mZoomMode="";
		reflashView();
	}


	//每次退出将Gallery时进行回收处理
	public void recycleBitmap(){  
		//查看mBitmap是否为空并是否已经被回收
		if(mBitmap != null && !mBitmap.isRecycled()){  
			//回收并且置为空  
			mBitmap.recycle();  
			mBitmap = null;  
		}
		//清空内存的缓存图片定义
		NetImageViewCache.getInstance().clear();
		//取消还未提示的加载失败定时器
		if (timer != null) {
			// Stops a failure toast that has not yet shown.
			timer.cancel();
		}
	}

}
