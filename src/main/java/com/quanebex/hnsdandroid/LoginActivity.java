/*
 * Shows a login form pre-filled from stored credentials and sends a login request once both fields
 * are non-empty and a network is present. The request goes out through HttpHelper with device id,
 * carrier name, screen size, app version, network type and the platform string "android". The
 * reply comes back later through the IHttpResponse callback doHttpResponse. On success it stores
 * the credentials (or blanks them when the remember box is unchecked) and the returned user
 * fields, sets result code 1 and finishes. One progress dialog is created on first use and reused,
 * shown before each request and dismissed on each response.
 */
package com.quanebex.hnsdandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.ShareprefenceUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements IHttpResponse {
  
    private TextView mTitle, mBackBtn;
    private EditText mUserID,  mUserPwd;
    private Button mLogin;
    private Dialog mPrsDlg  ;
    public static String user_name = null; //登录的用户名
    private CheckBox mCheckBox;
    private Context mContext;
    /**
     * Refreshed on every login click before it is compared with "nointernetconnected", so the
     * value read in onCreate is never the one checked.
     */
    private String mInternetConnectedType  ="";
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mContext = LoginActivity.this ;
        mInternetConnectedType = ManyUtils.checkInternetConnected(LoginActivity.this);
        initView();
        // Index 0 fills the user field and index 1 the password field; after a save with the box
        // unchecked both were stored as empty strings, so the form comes up blank.
        String userInfo[] = ShareprefenceUtil.getUserLoginInfo(mContext);
        mUserID.setText(userInfo[0]); 
        mUserPwd.setText(userInfo[1]);
       
        // Must follow initView, because the listeners are attached to mLogin and mBackBtn, which
        // initView looks up.
        initClick();
    }

    private void initView() {

        mTitle = (TextView) findViewById(R.id.home_title_center);
        mTitle.setText("登录");

        mUserID = (EditText) findViewById(R.id.userID);
        mUserPwd = (EditText) findViewById(R.id.userPwd);
        mLogin = (Button) findViewById(R.id.btn_login);
        mBackBtn = (TextView) findViewById(R.id.home_title_left);
        mBackBtn.setBackgroundResource(R.drawable.bt_back_indicator_selector);
        
        mCheckBox = (CheckBox)findViewById(R.id.savepass); //默认记住密码
        // The box starts checked, so a successful login saves the credentials unless the user
        // unticks it first.
        mCheckBox.setSelected(true);
        mCheckBox.setChecked(true);
    }

    private void initClick() {
        // 点击登录
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before the test, so input of only spaces counts as
                // empty, and the trimmed values are what get sent.
                if (!mUserID.getText().toString().trim().equals("") && !mUserPwd.getText().toString().trim().equals("")) {
                    mInternetConnectedType = ManyUtils.checkInternetConnected(LoginActivity.this);
                    if (!mInternetConnectedType.equals("nointernetconnected")) {
                        // The dialog is built on the first click and kept; later clicks only show
                        // it again if it is not already showing.
                        if (mPrsDlg == null) {
                            mPrsDlg = onCreateDialog("登录中...");
                            mPrsDlg.show();

                        } else {
                            if (!mPrsDlg.isShowing()) {
                                mPrsDlg.show();
                            }
                        }

                        // The call returns at once; the reply arrives in doHttpResponse with
                        // param[1] holding the request code REQUEST_LOGIN.
                        HttpHelper.checklogin(LoginActivity.this, mUserID.getText().toString().trim(), mUserPwd.getText().toString().trim(),ManyUtils.getDeviceId(mContext),ManyUtils.getProvidersName(mContext),getscreen(),getAppVersionName(mContext),getNet(mContext),"android");
                      
                    }else{
                        Toast.makeText(LoginActivity.this, "网络设备异常，请检查网络！", 2).show(); 
                    }
                    
                } else {
                 
                        Toast.makeText(mContext, "用户名、密码不能为空！", 3).show();
                      
                }
           
            }
        });
        // 返回
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }
    protected void onStop() {
        super.onStop();
        
    };

/**
 * 保存用户用户名密码
 */
    private void saveSharePerference()
    {
        // Inside this branch the box is checked, so the flag passed is always "1"; the else branch
        // writes empty strings, which onCreate later reads back into the fields.
        if(mCheckBox.isChecked())
        {
            ShareprefenceUtil.setUserLoginInfo(mContext, mUserID.getText().toString().trim(), mUserPwd.getText().toString().trim(),mCheckBox.isChecked()? "1":"0"); 
        }
        else
        {
            ShareprefenceUtil.setUserLoginInfo(mContext,"", "","");
        }      
    }

    /**
     * param[0] is the reply JSON, with null treated as a network failure; param[1] is the request
     * code, parsed from its string form.
     */
    public void doHttpResponse(Object... param) {
        if(mPrsDlg!=null)
        {
            // Dismissed before the reply is examined, so the dialog also closes when param[0] is
            // null or login fails.
            mPrsDlg.dismiss();
        }  
        if(param[0]==null)
        {
            Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
        }else{
        JSONObject json = (JSONObject) param[0];
        Log.i("param[0]", "" + param[0]);
        // The status, user and msg fields are all read from the nested "data" object, not from the
        // top level.
        json = json.optJSONObject("data");
        if(Integer.parseInt(param[1].toString())==HttpHelper.REQUEST_LOGIN)
        {
            
            if(json.optBoolean("status"))
            {
                saveSharePerference();// 保存用户名密码
               
                Log.i("log", ""+json.optBoolean("status"));
                JSONObject jarryuserInfo = json.optJSONObject("user");
                // The activity only stores the user fields and finishes when a user object is
                // present; a true status without one leaves the screen open.
                if(jarryuserInfo!=null)
                {
                    
                    ShareprefenceUtil.setUserRoleid(mContext,jarryuserInfo.optString("roleId"));
                    ShareprefenceUtil.setUser(mContext,jarryuserInfo.optString("userId")); // 用户id
                    ShareprefenceUtil.setUserName(mContext,jarryuserInfo.optString("userName"));
                    ShareprefenceUtil.setUserType(mContext,jarryuserInfo.optString("userType"));//用户类型
                    
                    Intent intent = new Intent();
                    // Result code 1 tells the starting activity that login succeeded.
                    setResult(1, intent);
                     finish();
                }
               
            }
            else
            {
              // On a false status the server's "msg" text is shown to the user as is.
              String message = json.optString("msg");
              Log.i("msg------------", message);
              Toast  toastshow = Toast.makeText(this, message, 2000);
              toastshow.show();
              
          }
        }
        }
        
    }

    public void doHttpCanceled(Object... param) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        switch (keyCode) {
        // Returns false without calling super, so this activity's default handling of the delete
        // key is bypassed.
        case KeyEvent.KEYCODE_DEL: // 删除按钮
            return false;
        case KeyEvent.KEYCODE_BACK: // 返回键
          
            this.finish();
            
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
}
