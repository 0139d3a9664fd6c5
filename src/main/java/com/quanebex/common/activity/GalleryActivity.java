/*
 * Shows pictures full screen, one at a time, from comma-separated lists in the launching intent:
 * images, plus names, xs and ys that line up with them by position. onCreate must build the views
 * before it reads the data, because reading the data writes to the title text and the locate
 * button. mPicIndex is the current position shared by the title, the save label and the locate
 * button. Each page change calls InitView, which hands the new URL to the image view and attaches
 * a new touch listener. That listener turns a short tap into showing or hiding the bars, a quick
 * one-finger swipe into a page change, other one-finger moves into a drag, and two-finger moves
 * into a zoom.
 */
package com.quanebex.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.hnsdandroid.DetailActivity;
import com.quanebex.hnsdandroid.R;
import com.quanebex.utils.Constants;
import com.quanebex.utils.ImageUtil;
import com.quanebex.widget.ImageShowView;

import java.util.ArrayList;

public class GalleryActivity extends Activity {
  
  private ImageShowView mPictureShowView;
  private LinearLayout mTitleLayout;
  private TextView mTitleNumbers;
  private TextView mDownLoadImage;
  /**
   * Gesture modes for mMode: move events set DRAG or ZOOM by pointer count, and ACTION_UP resets
   * it to NONE.
   */
  private final int NONE = 0;
  private final int DRAG = 1;
  private final int ZOOM = 2;
  private int mMode = NONE;
  /**
   * Raw screen x at ACTION_DOWN; move events compare against it to tell a left swipe from a right
   * one.
   */
  private float mStartX = 0;
  private int mPicIndex = 0;
  private int mTotalPics = 0;
  /**
   * Down time of the current gesture; a tap must end within 120 ms of it and a swipe must start
   * within 60 ms.
   */
  private long mKeyDownTime;
  /**
   * parsePhotoList fills this list and mLBigPicGallerys from mLPhoto with the same URLs in the
   * same order.
   */
  private ArrayList<String> mLThumbPicGallerys = new ArrayList<String>();
  private ArrayList<String> mLBigPicGallerys = new ArrayList<String>();
  private ArrayList<String> mLPhoto = new ArrayList<String>();
  private boolean mEntryFlag   = false;
  /**
   * True until a swipe changes the picture during the current gesture; while false it blocks a
   * second page change and the tap toggle, and ACTION_UP sets it back to true.
   */
  private boolean mFingleMoveFlag = true;
  /**
   * Names and coordinates line up with pictures by index but may be shorter, so every reader
   * checks the length against mPicIndex first.
   */
  private String[] names;
  private String[] xs;
  private String[] ys;

  private int index = 0;
  private boolean mTieziFlag = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    InitPicShowView();
    InitData();
  }

  @Override
  protected void onStop() {
    
    super.onStop();
  }

  private Button mTitleLeftBtn;
  private Button mTitleRightBtn;
  /**
   * The index extra arrives as a string and defaults to 0 when absent. The images and names extras
   * must be present, because split is called on the values straight away.
   */
  private void InitData(){
    String picIndex = getIntent().getStringExtra("index");
    mPicIndex = picIndex == null ? 0 : Integer.parseInt(picIndex);
    String[] images = getIntent().getStringExtra("images").split(",");
    names = getIntent().getStringExtra("names").split(",");
    for(int i=0;i<images.length;i++){
      mLPhoto.add(images[i]);
    }
    if(images.length > 0){
      // An index past the end is clamped to the last picture; for example, index 5 with three
      // images becomes 2.
      mPicIndex = mPicIndex >= images.length ? images.length-1 : mPicIndex;
      xs = getIntent().getStringExtra("xs").split(",");
      ys = getIntent().getStringExtra("ys").split(",");
      // The locate button is shown only when both coordinate lists have more than one entry and
      // an entry for the current picture that is non-empty. The button keeps reading xs and ys at
      // whatever picture is current later.
      if(xs.length > 1 && ys.length > 1 && mPicIndex < xs.length && mPicIndex < ys.length
          && !xs[mPicIndex].equals("") && !ys[mPicIndex].equals(""))
        mTitleRightBtn.setVisibility(View.VISIBLE);
      parsePhotoList(mLPhoto);
    }
  }
  
  /**
   * Copies every URL into both gallery lists, records the total that bounds paging, then shows the
   * name and image at mPicIndex.
   */
  private void parsePhotoList(ArrayList<String> alist)
    {
        for (int index = 0;index<alist.size();index++)
        {
            mLBigPicGallerys.add(alist.get(index));
            mLThumbPicGallerys.add(alist.get(index));
        }
        mTotalPics = alist.size();
        // A picture beyond the end of names gets an empty title.
        mTitleNumbers.setText(names.length <= mPicIndex ? "" : names[mPicIndex]);
        InitView(mLBigPicGallerys.get(mPicIndex));
    }
  
  /**
   * Inflates the layout, looks up the views and wires the buttons; InitData depends on every field
   * set here.
   */
  private void InitPicShowView() {
    setContentView(R.layout.gallery_activity);
    mTitleLeftBtn = (Button)findViewById(R.id.title_left_btn);
    mTitleLeftBtn.setOnClickListener(new Button.OnClickListener(){
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    mTitleRightBtn = (Button)findViewById(R.id.title_right_btn);
    mTitleRightBtn.setOnClickListener(new Button.OnClickListener(){
      @Override
      public void onClick(View arg0) {
        // Opens the map page in DetailActivity with the current picture's coordinates.
        Intent intent = new Intent();
        intent.setClass(GalleryActivity.this, DetailActivity.class);
        intent.putExtra("html", "apps/common/map.html");
        intent.putExtra("titletype", Constants.RETURN_TITLE);
        intent.putExtra("titletext", "定位");
        // Places may be fewer than pictures; a picture without one sends an empty place.
        intent.putExtra("xs", xs.length <= mPicIndex ? "" : xs[mPicIndex]);
        intent.putExtra("ys", ys.length <= mPicIndex ? "" : ys[mPicIndex]);
        startActivity(intent);
      }
    });
    mPictureShowView = (ImageShowView) this.findViewById(R.id.image_view);
    mDownLoadImage = (TextView) this.findViewById(R.id.save);
    mTitleLayout  = (LinearLayout)this.findViewById(R.id.public_title);
    // The title text sits inside the title layout, so hiding the title bar hides it as well.
    mTitleNumbers       = (TextView)mTitleLayout.findViewById(R.id.token_middle_text);
    mDownLoadImage.setOnClickListener(new TextView.OnClickListener() {
      
      @Override
      public void onClick(View arg0) {
        try {
          // Saves the picture currently shown; any exception from the download shows the failure
          // toast instead of the success toast.
          ImageUtil.download(mLBigPicGallerys.get(mPicIndex));
          Toast.makeText(GalleryActivity.this, "图片已经保存 ", 500).show();
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(GalleryActivity.this, "下载失败", Toast.LENGTH_LONG).show();
        }
      }
    });
  }
  
    
  /**
   * Runs on the UI thread and sizes the image view to the display while handing it the URL. The
   * new listener starts with both of its flags true; they are reset on every ACTION_DOWN.
   */
  private void InitView(String bitmapurl) {
   
      final String url = bitmapurl;
      runOnUiThread(new Runnable()
      {
          @Override
          public void run()
          {          
            Display display = getWindowManager().getDefaultDisplay();
              mPictureShowView.setScreenSize(GalleryActivity.this, display.getWidth(), display.getHeight(), url);
             
              mPictureShowView.setOnTouchListener(new View.OnTouchListener() {
            	  // onePointFlag is cleared by the pointer-up case and ZoomPointFlag by any
            	  // two-finger move. Until the next ACTION_DOWN, either one stops the remaining
            	  // finger from dragging or swiping.
            	  boolean onePointFlag = true;
            	  boolean ZoomPointFlag = true;
                  public boolean onTouch(View v, MotionEvent event)
                  {
                      // raw action: only the first pointer going up and the second pointer going down are handled
                      switch (event.getAction())
                      {
                          case MotionEvent.ACTION_DOWN:
                          {
                        	  onePointFlag = true;
                        	  ZoomPointFlag = true;
                              mStartX = event.getRawX();
                              mKeyDownTime = event.getDownTime();
                              mPictureShowView.init(event);
                          }
                          break;
                          case MotionEvent.ACTION_UP:
                          {
                              mMode = NONE;                             
                              mPictureShowView.up(event);
                              // A tap is an up event no more than 120 ms after the down event with
                              // no page change in between. For example, down at 1000 ms and up at
                              // 1100 ms gives 100 ms, so the save label and title bar swap
                              // visibility together.
                              if(event.getEventTime() - mKeyDownTime <= 120 && mFingleMoveFlag == true){
                                if(mDownLoadImage.getVisibility() == View.VISIBLE){
                                  mDownLoadImage.setVisibility(View.INVISIBLE);
                                  mTitleLayout.setVisibility(View.INVISIBLE);
                                }else{
                                  mDownLoadImage.setVisibility(View.VISIBLE);
                                  mTitleLayout.setVisibility(View.VISIBLE);
                                }
                              }
                              mFingleMoveFlag = true;
                          }
                          break;
                          case MotionEvent.ACTION_POINTER_UP:
                          {
                        	  onePointFlag = false;
                          }
                          break;
                          case MotionEvent.ACTION_POINTER_2_DOWN:
                          {
                              mPictureShowView.setFirstDist(event);                            
                          }
                          break;
                          case MotionEvent.ACTION_MOVE:
                          {
                              switch (event.getPointerCount())
                              {
                                  case 1:
                                      mMode = DRAG;                                     
                                      break;

                                  case 2:
                                      mMode = ZOOM;                                    
                                      ZoomPointFlag = false;
                                      break;
                              }

                              // Drag or swipe handling runs only while this gesture has used one
                              // finger from the start.
                              if (mMode == DRAG && onePointFlag && ZoomPointFlag)
                              {                            		  	                          
                            	  // Start x minus current x is positive when the finger has moved
                            	  // left. For example, 300 - 250 = 50, which goes to the next
                            	  // picture; a negative value goes back.
                            	  float gotonext = calculate(mStartX,event.getRawX());
                            	  // A swipe counts only within 60 ms of the down event, and at
                            	  // most once per gesture because the flag is cleared. Later moves
                            	  // fall through to drag.
                            	  if(event.getEventTime() - mKeyDownTime < 60 && gotonext > 0 && mFingleMoveFlag == true){
                            		  mFingleMoveFlag = false;
                            		  gotonextPic();
                                  }else if(event.getEventTime() - mKeyDownTime < 60 && gotonext < 0 && mFingleMoveFlag == true){
                                	  mFingleMoveFlag = false;
                                	  gotoforwordPic();
                                  }else
                                	  mPictureShowView.drag(event);
                              }else if(mMode == ZOOM)
                            	  mPictureShowView.zoom(event);                          
                          }
                          break;
                      }
                      return true;
                  }


              });
          }
      });
  }

  @Override
  protected void onDestroy() {
    
    // Frees the image view's bitmap before the activity is torn down.
    mPictureShowView.recycleBitmap();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    
    super.onStart();
  }


  private void gotonextPic(){
    // Stays put on the last picture; with 3 pictures, index 2 does not advance.
    if(mPicIndex+1 < mTotalPics && mPicIndex  >= 0){
      mPicIndex ++;
      mTitleNumbers.setText(names.length <= mPicIndex ? "" : names[mPicIndex]);
      InitView(mLBigPicGallerys.get(mPicIndex));
    }
  }
  
  private void gotoforwordPic(){
    // Stays put on the first picture, index 0.
    if(mPicIndex >= 1 && mPicIndex < mTotalPics){
      mPicIndex --;
      mTitleNumbers.setText(names.length <= mPicIndex ? "" : names[mPicIndex]);
      InitView(mLBigPicGallerys.get(mPicIndex));
    }
  }
  /**
   * Returns prevX - x, the horizontal distance moved toward the left.
   */
  private float calculate(float prevX,float x)
  {
      float dif = prevX - x;
     
      return dif;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    
    return super.onKeyDown(keyCode, event);
  }

}
