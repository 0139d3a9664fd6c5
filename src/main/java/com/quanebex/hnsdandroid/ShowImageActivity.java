/*
 * Shows a swipeable gallery of images passed in as comma-separated intent extras. A title names
 * the current image, and two buttons save it or set it as wallpaper. onCreate splits the extras
 * into parallel arrays, adds one ImageView per image to a ViewFlipper, and jumps to the requested
 * start index. Touch events go to a GestureDetector whose onFling moves the flipper. Every handler
 * uses the flipper's displayed-child index to pick entries of imageList and nameList, so both
 * arrays must line up position by position.
 */
package com.quanebex.hnsdandroid;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.utils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;

public class ShowImageActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	
	public static final int ID=3;
	RelativeLayout bg;
	private GestureDetector detector;
	ViewFlipper page;
	TextView title;
	TextView save;
	TextView wallpaper;
	int index=0;
	String[] nameList;
	String[] imageList;
	String[] xList;
	String[] yList;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_showimage);
		// onTouchEvent forwards every event to this detector, which calls back into this
		// activity's gesture methods.
		detector = new GestureDetector(this);
		String indexExtra=getIntent().getStringExtra("index");
		getValue();
		// The start index arrives as a string extra; a missing extra starts at the first image.
		index=indexExtra==null?0:Integer.parseInt(indexExtra);
		// Must run before the loop below, because it looks up the flipper that the loop adds
		// children to.
		findView();
		if(imageList!=null)
		{
			// Images are added in array order, so flipper child i is imageList[i], and flipper
			// positions serve as array indexes elsewhere.
			for(int i=0;i<imageList.length;i++)
			{
				ImageView img=new ImageView(this);
				Bitmap b=ImageUtil.getImage(imageList[i]);
				img.setImageBitmap(b);
				page.addView(img);
			}
		}
		page.setDisplayedChild(index);
		title.setText(nameList[index]);
	}
	
	public void getValue()
	{
		// Each extra is one comma-separated string; for example "a.jpg,b.jpg" splits into two
		// entries.
		String images=getIntent().getStringExtra("images");
		String names=getIntent().getStringExtra("names");
		String xs=getIntent().getStringExtra("xs");
		String ys=getIntent().getStringExtra("ys");
		imageList=images.split(",");
		System.out.println(names);
		nameList=names.split(",");
		xList=xs.split(",");
		yList=ys.split(",");
	}
	
	private void findView(){
		bg=(RelativeLayout)findViewById(R.id.bg);
		page=(ViewFlipper)findViewById(R.id.page);
		title=(TextView)this.findViewById(R.id.title_image);
		save=(TextView)this.findViewById(R.id.save);
		wallpaper=(TextView)this.findViewById(R.id.wallpaper);
		save.setOnClickListener(saveClick);
		wallpaper.setOnClickListener(wallpaperClick);
	}
	
	View.OnClickListener pageClick=new View.OnClickListener() {
		
		public void onClick(View v) {
			LinearLayout top=(LinearLayout)findViewById(R.id.top);
			LinearLayout bottom=(LinearLayout)findViewById(R.id.bottom);
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
		}
	};
	View.OnClickListener saveClick=new View.OnClickListener() {
		
		public void onClick(View v) {
			int i=page.getDisplayedChild();
			System.out.println("----------------------"+i);
			try {
				// Any exception from the download, not only I/O, reaches the catch and shows the
				// failure toast in place of the success one.
				ImageUtil.download(imageList[i]);
				Toast.makeText(ShowImageActivity.this, "下载成功", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ShowImageActivity.this, "下载失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	View.OnClickListener wallpaperClick=new View.OnClickListener() {
		
		public void onClick(View v) {
			int i=page.getDisplayedChild();
			System.out.println("------------------page index-----"+i);
			try {
				InputStream is = ImageUtil.getInputStreamByImage(imageList[i]);
				// The inner finally closes the stream even when setting the wallpaper throws; that
				// IOException then reaches the outer catch.
				try {
					setWallpaper(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(ShowImageActivity.this, "设置失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	@Override
	public void setWallpaper(InputStream data) throws IOException {
		// A null stream is skipped without any toast, so neither success nor failure is shown.
		if(data!=null)
		{
			super.setWallpaper(data);
			Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}



	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}



	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The horizontal drag must exceed 120 pixels. Starting at x=400 and ending at x=250 gives
		// 150, a leftward swipe that shows the next image. A rightward swipe gives a negative
		// difference and shows the previous one. Smaller drags return false.
		if(e1.getX()-e2.getX()>120){
            page.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            page.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            // ViewFlipper wraps past the last child back to the first, so the title is re-read
            // from the new index.
            page.showNext();
            int i=page.getDisplayedChild();
            title.setText(nameList[i]);
            return true;
           }else if(e1.getX()-e2.getX()<-120){
        	page.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            page.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            page.showPrevious();
            int i=page.getDisplayedChild();
            title.setText(nameList[i]);
            return true;
            }

            return false;
	}



	@Override
	public void onLongPress(MotionEvent e) {
		
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}



	@Override
	public void onShowPress(MotionEvent e) {
		
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	

}
