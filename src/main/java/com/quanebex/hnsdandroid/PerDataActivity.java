/*
 * Shows and edits the signed-in user's profile, loading it from the server through HttpHelper when
 * the screen is created and filling the text fields and photo from the reply. When any contact
 * field loses focus, the phone and email are validated and all four contact fields are sent back.
 * Tapping the photo opens a two-choice dialog. Capturing (request 4) or picking from the gallery
 * (request 5) leads to the system crop (request 3), whose bitmap is shown, written as a JPEG to
 * strPhotoPath and uploaded. doHttpResponse routes each server reply by the request id in
 * param[1], and a successful upload passes the returned file id to changeUserPhoto.
 */
package com.quanebex.hnsdandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.http.ImageLoader;
import com.quanebex.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerDataActivity extends BaseActivity implements IHttpResponse {
	/**
	 * Loading dialog shown in initData and dismissed at the top of doHttpResponse, so a failed
	 * reply also hides it.
	 */
	private Dialog mDialog;
	private Context mContext;
	private EditText mPhone;
	private EditText mEmail;
	private EditText mQQ;
	private EditText mMobilephone;
	private EditText mBirthday;
	private TextView mUserNameTxt;
	private TextView mUserInfoTxt;	
	private ImageView mUserPhotoImg;
	/**
	 * Built once in photoFromDialogCreate, shown when the photo is tapped, and dismissed after a
	 * choice or by onClearFocus.
	 */
	private Dialog mPhotoFrom;
	private ListView mPhotoFromListView;
	private String imgUrl = "";
	private int ydix = 0;
	private int xdix = 0;
    /**
     * Used both as a directory in File(dir, name) and as a plain string prefix in
     * onActivityResult, so the concatenations there expect it to end with a path separator.
     */
    private String strImgPath = Constants.PIC_PATH;
    /**
     * Set when capture is chosen and read back in onActivityResult case 4, so it must survive
     * between launching the camera and receiving its result.
     */
    private String fileName = "";
    /**
     * Destination of the cropped JPEG written by setPicToView; case 4 or case 5 sets it before the
     * crop starts.
     */
    private String strPhotoPath = "";
    /**
     * Current cropped bitmap; the previous one is recycled before a new crop replaces it.
     */
    private Bitmap bm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personaldata_activity);
		mContext = this;
		initTitleView();
		// initView must run before initData, because the reply handled in doHttpResponse writes
		// into the views that initView looks up.
		initView();
		initData();
	}
	
	/**
	 * 初始化头部标签
	 */
	private void initTitleView() { 
		TextView mHomeTile = (TextView)findViewById(R.id.home_title_center); 
		mHomeTile.setText("个人资料");
		TextView mBackBtn = (TextView)findViewById(R.id.home_title_left);
		mBackBtn.setBackgroundResource(R.drawable.bt_back_indicator_selector);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				finish();
			}
		});
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {	
		mUserPhotoImg = (ImageView)findViewById(R.id.user_photo_selected);
		mUserPhotoImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(mPhotoFrom!=null){
					mPhotoFrom.show();
				}				
			}
		});
		
		// All four fields share onFocusChange, so leaving any one of them validates and submits
		// all four values together.
		mPhone = (EditText)findViewById(R.id.userphone_etxt);
		mPhone.setOnFocusChangeListener(onFocusChange);
		mQQ = (EditText)findViewById(R.id.userqq_etxt);
		mQQ.setOnFocusChangeListener(onFocusChange);
		mMobilephone = (EditText)findViewById(R.id.usermobilephone_etxt);
		mMobilephone.setOnFocusChangeListener(onFocusChange);
		mEmail = (EditText)findViewById(R.id.useremail_etxt);
		mEmail.setOnFocusChangeListener(onFocusChange);
		mUserNameTxt = (TextView)findViewById(R.id.tv_username);
		mUserInfoTxt = (TextView)findViewById(R.id.tv_userInfo);
		
		photoFromDialogCreate();
	}
	
	private int checkForm(String phone,String email){
		int result = 0;
		if(phone.length()!=11){
			result = 1;
		}else if(!email.contains("@")||!email.contains(".")){
			result = 2;
		}
		return result;
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Shown before the request so that doHttpResponse can dismiss it when the reply arrives.
		mDialog = onCreateDialog("数据加载中...");
		mDialog.show();
		HttpHelper.getUserInfo(this);
	}
	
	/**
	 * Clearing focus fires onFocusChange with hasFocus false for whichever field held focus, so
	 * this also triggers validation and a save.
	 */
	public void onClearFocus(View v){
		mPhone.clearFocus();
		mEmail.clearFocus();
		mMobilephone.clearFocus();
		mQQ.clearFocus();
		if(mPhotoFrom!=null&&mPhotoFrom.isShowing()){
			mPhotoFrom.dismiss();
		}
		
	}	
	
	/*显示图片来源*/
	private void photoFromDialogCreate() {
		mPhotoFrom = new Dialog(mContext,
				R.style.userphotofromDialog);
		mPhotoFrom.setContentView(R.layout.photofrom_dialog);
		mPhotoFromListView = (ListView) mPhotoFrom
				.findViewById(R.id.app_apptype_listview);
		String[] data = { "拍照", "从相册选择" };
		ApptypeAdapter adapter = new ApptypeAdapter(mContext, data);
		mPhotoFromListView.setAdapter(adapter);
		mPhotoFromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, matching the order of the data array: 0
				// captures a photo, 1 picks one from the gallery.
				switch (arg2) {
				case 0:
				    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				    
				    // The name is kept in fileName so onActivityResult case 4 can find the file
				    // the camera wrote.
				    fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				    File out = new File(strImgPath);
				    // The directory must exist before the camera app tries to write into it.
				    if(!out.exists()) {
				        out.mkdirs();
				    }				    
				    out = new File(strImgPath, fileName);
				    Uri uri = Uri.fromFile(out);

				    // With EXTRA_OUTPUT set, the camera writes into this file and the result
				    // intent may carry no image, so case 4 locates the file through fileName
				    // instead of reading data.
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				    startActivityForResult(intent, 4);
				    break;

				case 1:
				    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				    startActivityForResult(pickIntent, 5);
					break;
				}
				mPhotoFrom.dismiss();
				
			}

		});
	}
	
	View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only losing focus acts; gaining focus only logs.
				if(hasFocus){
					  Log.v("zhy", "yes");
					
				  }else {
					   Log.v("zhy", "no");
					  //失去焦点，保存输入经查询的信息
					  if(checkForm(mPhone.getText().toString(),mEmail.getText().toString())==0){//验证通过
						  // The reply returns to doHttpResponse as REQUEST_SEND_USERINFO, whose
						  // branch does nothing.
						  HttpHelper.sendUserInfo(PerDataActivity.this, mPhone.getText().toString(),mEmail.getText().toString()
								  ,mQQ.getText().toString(),mMobilephone.getText().toString());						  
					  }else if(checkForm(mPhone.getText().toString(),mEmail.getText().toString())==1){
						  Toast.makeText(mContext, "手机格式不正确，请重新输入正确格式！", 3).show();
					  }else if(checkForm(mPhone.getText().toString(),mEmail.getText().toString())==2){
						  Toast.makeText(mContext, "邮箱格式不正确，请重新输入正确格式！", 3).show();
					  }
					  
					  				   				   
				 }
			}
		};
	
	/**
	 * Adapter over the dialog's choice strings; getItem and getItemId return placeholders because
	 * the click handler uses only the position.
	 */
	public class ApptypeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] mData;

		public ApptypeAdapter(Context context, String[] data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			TextView txt = null;
			// The row's TextView is stored as the view tag, so recycled rows reuse it without
			// another findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photofromlistitem, null);
				txt = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(txt);
			} else {
				txt = (TextView) convertView.getTag();
			}
			txt.setText(mData[position]);
			return convertView;
		}
	}
	
	/**
	 * The relative imgSrc path from the profile reply is appended to a fixed base address, and
	 * ImageLoader is bound to the photo view to display the result.
	 */
	private void downLoadImg(String url){
		ImageLoader imageloader = new ImageLoader(mUserPhotoImg);
		imageloader.loadImage("http://m.campus.example/portal/"+url);
	}
	
    /**
     * Queries the DATA column for the URI and falls back to the URI string when no cursor is
     * returned; it expects the cursor to hold at least one row.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) return uri.toString();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    //调用手机自带裁剪功能 
    public void startPhotoZoom(Uri uri) {
        // Requests a 1:1 crop scaled to 150x150 with return-data true, so the cropped bitmap comes
        // back in the "data" extra that setPicToView reads under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
    private void setPicToView(Intent picdata) {
        // With no extras, nothing is shown, saved or uploaded.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // Frees the old bitmap's pixels before the new one replaces it in the image view
            // below.
            if(bm != null){
            	bm.recycle();
            }
            bm = null;
            System.gc();
            bm = extras.getParcelable("data");
            // Fallback when no "data" bitmap came back: the image is decoded from the result
            // intent's data URI.
            if(bm == null) {
                try {
                    InputStream in = getContentResolver().openInputStream(picdata.getData());
                    bm = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Neither gave a picture: nothing to show, save or upload.
            if(bm == null) {
                return;
            }
            
            mUserPhotoImg.setImageBitmap(bm);
            // If the file cannot be opened, the stream stays null and the toast below reports the
            // failure instead of uploading.
            File file = new File(strPhotoPath);
            Log.v("zhy", "strPhotoPath=="+strPhotoPath);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            
            if (outputStream == null) {
            	Toast.makeText(mContext, "未连接到SD卡，图片上传失败！", 3).show();//提示没有SD卡		
            } else {               
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                try {
                    outputStream.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }               
                //这里就可以向服务器传递图片文件，file是要上传的图片文件
                HttpHelper.upLoading(this, file);
            }
        }
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the crop result, 4 the camera and 5 the gallery. resultCode is not checked, so case
        // 4 relies on whether the captured file exists.
        switch (requestCode) {
            case 3:
            	if(data != null) {
                    setPicToView(data);
                }
               break;

           case 4:
                strPhotoPath = strImgPath + fileName;
                // Removes the trailing ".jpg" and appends "_photo.jpg", so "X.jpg" becomes
                // strImgPath + "X_photo.jpg" and the crop is saved apart from the camera's
                // original.
                strPhotoPath = strPhotoPath.substring(0, strPhotoPath.length() - 4) + "_photo.jpg";
                File mfile =new File(strImgPath + fileName);
                if(mfile.exists()) {
                    Uri uri = Uri.fromFile(mfile);
                    startPhotoZoom(uri);
                }
                
                break;
            case 5:
                if(data != null) {
                	// A gallery pick gets a new timestamp name under strImgPath for its cropped
                	// copy.
                	strPhotoPath =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                	strPhotoPath = strImgPath + strPhotoPath;
                    startPhotoZoom(data.getData());
                }
                break;

        }
    }
	
	@Override
	public void doHttpResponse(Object... param) {
		if(mDialog!=null) mDialog.dismiss();
		 // A null payload is treated as a network failure.
		 if(param[0] == null){
    		Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
    	}else{
    		 JSONObject json = (JSONObject)param[0]; 
    		 Log.v("zhy", json.toString());
    		 // param[1] carries the request id, parsed from its string form to choose the branch.
    		 if( Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_GET_USERINFO){
    			   // optString returns an empty string for missing keys, so absent fields leave
    			   // the views blank.
    			   json = json.optJSONObject("data");
    	    	   mPhone.setText(json.optString("tel"));
    	    	   mMobilephone.setText(json.optString("phone"));
    	    	   mQQ.setText(json.optString("QQ"));
    	    	   mEmail.setText(json.optString("email"));
    	    	   mUserNameTxt.setText(json.optString("name"));
    	    	   mUserInfoTxt.setText(json.optString("info"));
    	    	   downLoadImg(json.optString("imgSrc"));
    		 }else if(Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_SEND_USERINFO){
    			 
    		 }else if(Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_UPLOAG){
    			 // A code of 1 means the upload succeeded; the fileId of the first element in
    			 // "data" is then sent to changeUserPhoto.
    			 if(json.optInt("code")==1){//上传图片成功 1
    			 JSONArray jsons = json.optJSONArray("data");
    			 String fileid = jsons.optJSONObject(0).optString("fileId"); 
    			 HttpHelper.changeUserPhoto(this, fileid);
    			 }else{
    				 Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
    			 }
    		 }
    		 
    	}
	}	

	/**
	 * Cancelled requests get no handling here.
	 */
	@Override
	public void doHttpCanceled(Object... param) {
		
	}
}
