/*
 * Shows a grid of campus apps with a title-bar spinner that filters them by category, and opens
 * each app's page when it is tapped. When there is no network, onCreate fills the grid from seven
 * fixed entries. Otherwise it requests the list, and doHttpResponse parses it into applistall and
 * apptype before initTitleView builds the category dialog and the grid. The order of steps is
 * fixed: the category dialog is built from apptype, then the grid is filled through
 * setGridViewShowData(0), and only then is the grid view looked up. On resume a login check runs,
 * and if the returned user code differs from the stored one, all lists are cleared and reloaded.
 */
package com.quanebex.hnsdandroid;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.utils.Constants;
import com.quanebex.utils.FileDownLoad;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.ShareprefenceUtil;
import com.quanebex.utils.appEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives every network result through doHttpResponse. params[0] is the JSON reply or null on
 * failure, and params[1] is the request code.
 */
public class AppListActivity extends BaseActivity implements IHttpResponse{

	private GridView mAppGridView;
	private GridViewAdapter mAppGridViewAdapter;
    /**
     * Category dialog. It is rebuilt on every initTitleView and set to null while a reload after a
     * user change is pending, so the spinner does nothing until the new list arrives.
     */
    private Dialog mDialog;
    private Dialog mDataLoadingDialog;//数据加载请求框对象
    private ListView mAppTypeListView;
    private Context mContext;
    TextView titleCenterBtn,titleSpinner;
    /**
     * Every app from the last load. applistshow holds the subset for the selected category and is
     * what the grid adapter is built from.
     */
    private ArrayList<appEntity> applistall=new ArrayList<appEntity>();
    private ArrayList<appEntity> applistshow=new ArrayList<appEntity>();
    /**
     * Index 0 is always the "all" entry with appid "all", because both loaders add it first;
     * setGridViewShowData relies on this to treat index 0 as no filter.
     */
    private ArrayList<AppTyep> apptype=new ArrayList<AppTyep>();
    /**
     * Cached vertical offset of the category dialog. It is kept at the first non-zero value, so
     * later dialogs reuse the same position.
     */
    private int ydix=0;
    /**
     * User code of the last known login, first read from shared preferences and compared against
     * each CHECKLOGIN reply.
     */
    private String userid = "";
    /**
     * True until the first setGridViewShowData call, which runs before the grid view has been
     * looked up.
     */
    private boolean firstLoadFlag = true;
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_main_type);
	   mContext=this;
	   userid = ShareprefenceUtil.getUser(mContext);
	   titleCenterBtn=(TextView) this.findViewById(R.id.home_title_center);
       titleSpinner=(TextView) this.findViewById(R.id.home_title_spinner);
        //从网络上取应用列表
        if(ManyUtils.checkInternetConnected(mContext).equals("nointernetconnected")){
            //如果没联网，本地数据直接显示
            InitFixedGridView();
        }else{
            // With a connection, the loading dialog stays up until doHttpResponse dismisses it,
            // and the grid is built only once the list reply arrives. Offline, the fixed entries
            // are shown at once with no request.
            mDataLoadingDialog = onCreateDialog("数据加载中，请稍后...");
            mDataLoadingDialog.show();
            HttpHelper.getallapplist(this);
        }
    }
	
	/**
	 * Runs on every resume, including the first. Only a CHECKLOGIN reply whose userCode differs
	 * from userid triggers a reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		HttpHelper.isLogin(this);
	}

	private void initTitleView()
    { 
    	titleCenterBtn.setText("所有应用");
        titleSpinner.setVisibility(View.VISIBLE);
       	titleSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner's selected state records whether the dialog is open, so each tap
				// flips it and shows or dismisses the dialog. The dismiss listener clears it when
				// the dialog closes any other way.
				if(titleSpinner.isSelected()!=true)
				{
					titleSpinner.setSelected(true);
                    if (mDialog!=null) {
                        mDialog.show();
                    }
				}else{
					titleSpinner.setSelected(false);
                    if (mDialog!=null) {
                        mDialog.dismiss();
                    }
				}
			}
		});
        //获取应用dialog的对象
        createAppTypeDialog();
    	// Must follow createAppTypeDialog. The grid is filled with index 0 of apptype, so apptype
    	// must already hold at least the "all" entry.
    	InitGridView();
    }

    /**
     * Builds a fresh dialog from the current apptype. The names are copied into an array, so later
     * changes to apptype show up only after this runs again.
     */
    private void createAppTypeDialog(){
        mDialog=new Dialog(mContext,R.style.apptypeDialog);
        mDialog.setContentView(R.layout.apptype_dialog);
        mAppTypeListView=(ListView) mDialog.findViewById(R.id.app_apptype_listview);
        String [] data=new String[apptype.size()];
        for(int i=0;i<apptype.size();i++)
        {
            data[i]=apptype.get(i).typename;
        }
        ApptypeAdapter adapter=new ApptypeAdapter(mContext, data);
        mAppTypeListView.setAdapter(adapter);
        mAppTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	         @Override
	         public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,long arg3) 
	         { 
	    	        // arg2 is the list position, which matches the apptype index because data was
	    	        // filled in the same order.
	    	        setGridViewShowData(arg2);
	    	        mDialog.dismiss();
	         }
        });
         // win and window are the same Window object; the gravity set through one and the
         // attributes set through the other apply together.
         Window win = mDialog.getWindow();
             //位置
         int[] location = new int[2];
         titleSpinner.getLocationOnScreen(location);
         int x=location[0];
         int y=location[1];
         //赋值给Y坐标，使之在输入状态之上显示
         Window window = mDialog.getWindow();
         window.setGravity(Gravity.TOP|Gravity.CENTER);
         WindowManager.LayoutParams params = window.getAttributes();
         // Uses the spinner's on-screen y the first time it is non-zero, else 38. For example, a
         // spinner at y=50 gives params.y=100, and a spinner not yet laid out (y=0) gives 38, so
         // params.y=76 from then on.
         ydix=(ydix!=0)?ydix:y;
         ydix=(ydix!=0)?ydix:38;
         params.y = ydix*2;
         win.setAttributes(params);
         mDialog.setCanceledOnTouchOutside(true);
         mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             @Override
             public void onDismiss(DialogInterface dialog) {
                 titleSpinner.setSelected(false);
             }
         });
     }

    /**
     * Converts dp to pixels using the screen density, with the +0.5 rounding to the nearest pixel.
     * For example, 10dp at density 1.5 gives 15.0+0.5=15.5, truncated to 15.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    
    /**
     * A category entry: appid is the category id matched against each app's type, or "all", and
     * typename is the label shown in the dialog and title.
     */
    public class AppTyep
    {
    	 String appid;
    	 String typename;
    }

    /**按分类筛选要显示的应用。。。start**/
    private void setGridViewShowData(int index)
    {
    	// The list is rebuilt in place, and the title switches to the chosen category's name.
    	applistshow.clear();
    	titleCenterBtn.setText(apptype.get(index).typename);
    	if(index==0)
    	{
    		for(int i=0;i<applistall.size();i++)//所有应用
    		{
    			appEntity app=applistall.get(i);
    			applistshow.add(app);
    		}
    	}else{
    		// Several apps can share one category id, so every app whose type equals it is kept,
    		// in applistall order.
    		String typeid=apptype.get(index).appid;//getAppCatId这个appid可能重复了，有多个应用属于同一个类型
    		for(int i=0;i<applistall.size();i++)
    		{
    			if(applistall.get(i).getType().equals(typeid)){
    				appEntity app=applistall.get(i);
        			applistshow.add(app);
    			}
    		}
    	}
    	// The first call comes from InitGridView before mAppGridView is assigned, so the adapter
    	// is left for InitGridView to create. Every later call builds a new adapter so the grid
    	// shows the new subset.
    	if(!firstLoadFlag){
            mAppGridViewAdapter=new GridViewAdapter(mContext, applistshow);
            mAppGridView.setAdapter(mAppGridViewAdapter);
        }
        firstLoadFlag = false;
    }
    /**按分类筛选要显示的应用。。。end**/
    
    
    /**固定数据显示。。。start**/
    private void InitFixedGridView(){
    	// nameid, iconuri and actions are parallel arrays read by the same index. The loop below
    	// reads indexes 0 to 6, so all three must keep at least seven entries.
    	String[] nameid={
    			 "新闻", 
                 "通知公告",
                 "校园风光",
                 "校园地图",
                 "校园黄页",
    			 "概况",
    			 "招生简章"
                };
    	
	    String[] iconuri={ 
	    		 "news/appicon.png",
	             "notice/appicon.png",
	             "campusScenery/appicon.png",
	             "map/appicon.png",
	             "yellowPage/appicon.png",
                 "schoolintroduction/appicon.png",
                 "enrollmentGuide/appicon.png"
	    };
	    //跳转链接地址
	    String[] actions={
	    		 "news/index.html",
	             "notice/index.html",
	             "campusScenery/index.html",
	             "map/index.html",
	             "yellowPage/index.html",
                 "schoolintroduction/index.html",
                 "enrollmentGuide/index.html"
	    };
	   applistall=new ArrayList<appEntity>();
	   // No type is set on these entries, and only the "all" category is added, so filtering never
	   // calls getType in offline mode.
	   for(int i=0;i<7;i++)//所有应用
	   {
		   appEntity app=new appEntity();
		   app.setAction(actions[i]);
		   app.setIconUrl(iconuri[i]);
		   app.setName(nameid[i]);
		   applistall.add(app);
	   }
	   // Appended to apptype rather than replacing it. When this runs at start-up, apptype is
	   // still empty, so the entry lands at index 0.
	   AppTyep apptype =new AppTyep();
   	   apptype.appid="all";
   	   apptype.typename="所有应用";
   	   this.apptype.add(apptype);
   	   initTitleView();
    }
    /**固定数据显示。。。end**/
    
    /**应用列表显示。。。start**/
    private void InitGridView()
    {
    	// Fills applistshow with all apps before the adapter is created over it.
    	setGridViewShowData(0);
    	mAppGridView=(GridView) this.findViewById(R.id.app_applist_gridview);
    	mAppGridViewAdapter=new GridViewAdapter(mContext, applistshow);
        mAppGridView.setAdapter(mAppGridViewAdapter); 
        mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {  
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// The target page is chosen by the entry's display name, not by its action URL. A
				// name with no branch here does nothing, and "班级管理" is matched but also does
				// nothing.
				Intent intent = new Intent();
				/*-------校内新闻-------*/
				if(applistshow.get(arg2).getName().equals("新闻")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/news/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "校内新闻");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("班级通讯录")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/addressbook/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "班级通讯录");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("班级通知")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/bjtzgg/index.html");
					intent.putExtra("titletype",Constants.RETURN_TITLE_RIGHT_DINGYUE_SELECT_SENDMSG);
					intent.putExtra("titletext", "班级通知");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("通知公告")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/notice/index.html");
					intent.putExtra("titletype",Constants.RETURN_TITLE_RIGHT_DINGYUE_CLICK);
					intent.putExtra("titletext", "通知公告");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("校园风光")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/campusScenery/index.html");
					intent.putExtra("titletype",Constants.RETURN_TITLE_RIGHT_LIST);
					intent.putExtra("titletext", "校园风光");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("校园地图")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/map/index.html");
					intent.putExtra("titletype", Constants.RETURN_CENTER_RIGHT_SEARCH);
					intent.putExtra("titletext", "校园地图");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("校园黄页")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/yellowPage/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "校园黄页");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("概况")){
					// The grid name "概况" opens the page titled "学校简介".
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/schoolintroduction/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "学校简介");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("招生简章")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/enrollmentGuide/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "招生简章");
					startActivity(intent);
				}/*-------学业信息-------*/
				else if(applistshow.get(arg2).getName().equals("新生报到")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/welStudent/index.html");
					intent.putExtra("titletype",Constants.RETURN_TITLE);
					intent.putExtra("titletext", "新生报到");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("课程安排")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/curriculum/index.html");
					intent.putExtra("titletype",Constants.RETURN_TITLE);
					intent.putExtra("titletext", "课程安排");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("教学计划")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/eduplan/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "教学计划");
					startActivity(intent);
				}/*-------校园卡-------*/
				else if(applistshow.get(arg2).getName().equals("校园卡")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/campusCard/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "校园卡");
					startActivity(intent);
				}/*-------查询服务-------*/
				else if(applistshow.get(arg2).getName().equals("工资查询")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/payquery/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "工资查询");
					startActivity(intent);
				}else if(applistshow.get(arg2).getName().equals("图书查询")){
					intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/bookRefer/index.html");
					intent.putExtra("titletype",Constants.RETURN_TITLE_RIGHT_SEARCH);
					intent.putExtra("titletext", "图书查询");
					startActivity(intent);
				}/*-------班级管理-------*/
				else if(applistshow.get(arg2).getName().equals("班级管理")){
                    //班级管理暂不处理
                }else if(applistshow.get(arg2).getName().equals("个人信息")){
		            intent.setClass(AppListActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/personalApp/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "个人信息");
					startActivity(intent);
				} else if(applistshow.get(arg2).getName().equals("数字校园")){
					// If the external client reported by hasFireWall is present, its main activity
					// is launched directly. Otherwise FileDownLoad is given the URL, file name,
					// save folder and prompt text, and started.
					if(ManyUtils.hasFireWall()){
						//跳转防护墙
						ComponentName com =new ComponentName("com.fenghuo.xmap.client", "com.fenghuo.xmap.client.main.xmapAndroid");
    		    	    Intent i = new Intent();     
    		    	    i.setComponent(com);
    		    	    startActivity(i);
					}else{
						//显示下载
                       	String downLoadUrl = "http://downloads.example/android/app-2.3.9.0-new.apk";
						String fileName = "demo.apk";
						String savePath=ManyUtils.getSDPath()+"/hnsd/appdownload/";
						String text="改应用未安装，是否下载安装？";
						FileDownLoad fd= new FileDownLoad(mContext,downLoadUrl,fileName,savePath,text);
						fd.fileDownLoadStart();
					}
				}
			}
        });
    
    }
    /**应用列表显示。。。end**/


    @Override
    public void doHttpResponse(Object... params) {
        // The loading dialog is dismissed before any branch, so it also closes for a failed
        // request or a CHECKLOGIN reply.
        if(mDataLoadingDialog!=null){
            mDataLoadingDialog.dismiss();
        }
        // A null reply on the app-list request falls back to the fixed offline grid. A null reply
        // for any other code is ignored.
        if(params[0]==null){
            int code=Integer.parseInt(params[1].toString());
            if(code==HttpHelper.REQUEST_ALL_APPLIST){
                InitFixedGridView();
                Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG).show();
            }
        }else {
            JSONObject json=(JSONObject)params[0];
            int code=Integer.parseInt(params[1].toString());

            if (code == HttpHelper.REQUEST_ALL_APPLIST) {//原有数据刷新问题
                // The list sits two levels deep, under data.data, holding schAppList with the apps
                // and appCatList with the categories.
                json = json.optJSONObject("data").optJSONObject("data");
                JSONArray jsonApplist = json.optJSONArray("schAppList");
                JSONArray jsonApptype = json.optJSONArray("appCatList");
                this.applistall = new ArrayList<appEntity>();
                // Each app maps url to its action, nameApp to its name, appCatId to its type and
                // imagesrc to its icon; the grid click handler uses the name.
                for (int i = 0; i < jsonApplist.length(); i++) {//这两个数组长度不定且不等
                    appEntity app = new appEntity();
                    app.setAction(jsonApplist.optJSONObject(i).optString("url"));
                    app.setName(jsonApplist.optJSONObject(i).optString("nameApp"));
                    app.setType(jsonApplist.optJSONObject(i).optString("appCatId"));
                    app.setIconUrl(jsonApplist.optJSONObject(i).optString("imagesrc"));

                    this.applistall.add(app);
                }

                // The categories are rebuilt from scratch with "all" at index 0, so a repeated
                // load does not stack duplicate entries.
                this.apptype.clear();
                AppTyep apptype = new AppTyep();
                apptype.appid = "all";
                apptype.typename = "所有应用";
                this.apptype.add(apptype);

                // Null entries in the category array are skipped, so positions in apptype can
                // differ from positions in the JSON array.
                for (int i = 0; i < jsonApptype.length(); i++) {
                    if (jsonApptype.optJSONObject(i) != null) {
                        AppTyep apptype1 = new AppTyep();
                        apptype1.appid = jsonApptype.optJSONObject(i).optString("idAppcat");
                        apptype1.typename = jsonApptype.optJSONObject(i).optString("nameAppcat");
                        this.apptype.add(apptype1);
                    }
                }
                // Rebuilds the dialog and grid from the new lists, which also resets the view to
                // the "all" category.
                initTitleView();
            } else if(code==HttpHelper.CHECKLOGIN){
                // A changed user code is saved to preferences and the current data is dropped
                // before the list is requested again for the new user. A matching user code leaves
                // everything as it is.
                String user = json.optJSONObject("data").optString("userCode");
                if(!user.equals(userid)){
                    userid = user;
                    ShareprefenceUtil.setUser(mContext, user);
                    mDialog = null;
                    applistall.clear();
                    applistshow.clear();
                    apptype.clear();
                    System.gc();
                    //从网络上取应用列表
                    mDataLoadingDialog = onCreateDialog("数据加载中，请稍后...");
                    mDataLoadingDialog.show();
                    HttpHelper.getallapplist(this);
                }
            }
        }
    }

    @Override
    public void doHttpCanceled(Object... params) {

    }

    /**
     * Back is always consumed and passed to closeAppDialog, so the default back handling never
     * runs from this screen.
     */
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	       if(keyCode==KeyEvent.KEYCODE_BACK)
	       {
	    	   closeAppDialog(mContext);
	    	   return true;
	       }
	       return super.onKeyDown(keyCode, event);
	 }

	 /**
	  *
	  *说明：标题栏应用分类适配器
	  *功能：完成列表数据的填充
	  */
	public class ApptypeAdapter extends BaseAdapter  {  
		
	    /**
	     * Holds the category names captured when the dialog was built; getCount returns the length
	     * of this array.
	     */
	    private LayoutInflater mInflater;  
	    private String[] mData;  
	      
	    public ApptypeAdapter(Context context,String data[]){  
	        mInflater = LayoutInflater.from(context);  
	        mData=data;
	    }  
	  
	    public int getCount() {  
	        return mData.length;  
	    }  
	  
	    /**
	     * No item object or id is provided; the click listener works from the position alone.
	     */
	    public Object getItem(int arg0) {  
	        return null;  
	    }  
	  
	    public long getItemId(int arg0) {  
	        return 0;  
	    }  
	  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	          
	        TextView txt;  
	        // A recycled row keeps its TextView in the tag, so it is only looked up when a new row
	        // is inflated.
	        if(convertView == null)   
	        {             
	            convertView = mInflater.inflate(R.layout.apptype_listitem, null);               
	            txt = (TextView)convertView.findViewById(R.id.textView1);                           
	            convertView.setTag(txt);  
	        }  
	        else   
	        {  
	            txt = (TextView)convertView.getTag();  
	        }     
	        txt.setText(mData[position]);
	        return convertView;  
	    }  
	}
}
