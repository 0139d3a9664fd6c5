/*
 * Runs the home screen: a greeting, a collapsible news slideshow and a grid of app entries, each
 * of which opens a page or another app. On Wi-Fi it asks HttpHelper for slides and the user's app
 * list; otherwise it hides the slideshow and shows a fixed list of seven apps. Every server answer
 * comes back through doHttpResponse, which reads the request code in param[1] and the JSON, or
 * null, in param[0]. A Timer posts flip messages to mHandler, and each flip posts a second message
 * that updates the dots and the title. Each onResume re-checks login, and a changed user code
 * reloads the app list.
 */
package com.quanebex.hnsdandroid;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quanebex.common.activity.BaseActivity;
import com.quanebex.database.MessageManage;
import com.quanebex.http.HttpHelper;
import com.quanebex.http.IHttpResponse;
import com.quanebex.http.ImageLoader;
import com.quanebex.utils.Constants;
import com.quanebex.utils.FileDownLoad;
import com.quanebex.utils.ManyUtils;
import com.quanebex.utils.ShareprefenceUtil;
import com.quanebex.utils.SildeShowNewsEntity;
import com.quanebex.utils.appEntity;
import com.quanebex.widget.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives every HttpHelper callback through IHttpResponse; the slideshow fields below are shared
 * by the touch listener, the timer task and mHandler.
 */
public class HomeActivity extends BaseActivity implements IHttpResponse {
	
	// 定义标题变化msg.what
	private final int SILDESHOW_TITLE_POINT_CHANGE_FLAG = 100;
	// 定时切换下一张幻灯片
	private final int SILDESHOW_NEXT = 200;
	// 定时切换上一张幻灯片
	private final int SILDESHOW_PREVIOUS = 201;

	// 应用列表布局
	private LinearLayout appListLayout;
	// 适屏幕布局
	private ScrollView mScrollView;
	// 幻灯片布局
	private RelativeLayout sildeShowNewsLayout;
	// 个人信息显示
	private TextView mUserInfoTxt;
	// 幻灯片展示隐藏按钮
	private Button mSildeShowBtn;
	// 应用列表
	private MyGridView mAppGridView;

	// 幻灯片图片视图
	private ViewFlipper mViewFlipper;
	// 幻灯片新闻标题
	private TextView txtNewstitle;
	// 应用标题点样式集合
	private TextView[] txtTitle;
	// 幻灯片条数
	private int newsCount = 4;
	// 幻灯片触摸效果中移动的坐标
	private int moveFlag = 0;
	// 默认为true，自动播放时切换到上一张
	private boolean directionFlag = true;
	// 默认为-1 标题点切换时的下标
	private int index = -1;
	// 幻灯片切换间隔默认8秒
	private long showtime = 8000;
	// 标识是否已开始幻灯片
	private boolean startFlag = false;
	// 幻灯片自动切换定时器
	private Timer timerShow;
	/**
	 * Task paired with timerShow; startSlideShow and stopSlideShow always cancel and null both
	 * together.
	 */
	private TimerTask timerTaskShow;
	// 幻灯片数组
	private ArrayList<SildeShowNewsEntity> sildeShowNewsList = new ArrayList<SildeShowNewsEntity>(); 
	/**
	 * Scratch object, replaced by a new instance for each slide parsed in getSildeViewNews.
	 */
	private SildeShowNewsEntity mSildeShowNews;

	// 应用图标列表数据集合
	private List<appEntity> mApplist = new ArrayList<appEntity>();
	/**
	 * Network kind from ManyUtils.checkInternetConnected; only the value "wifi" enables the
	 * slideshow and app-list requests in initView.
	 */
	private String mIntenterState = ""; 
	// 定义幻灯片显示隐藏标识
	private boolean showFlag = true;
	// 加载进度对话框
	private Dialog dialog;
	/**
	 * Last known user code, compared with the CHECKLOGIN reply to decide whether the app list must
	 * be reloaded.
	 */
	private String userid = "";
	/**
	 * Kept so the old adapter can be recycled before InitGridView replaces it.
	 */
	private GridViewAdapter mAppGridViewAdapter;
	// 标题左上角Logo
	private ImageView titleLeftLogo;
	// 标题右上角登录按钮
	private TextView titleRightBtn;
	// 标题中间图标
	private ImageView titleCenterIcon;
	
	// 上下文
	private Context mContext;
	
	/**
	 * initTitleView must run before initView, because the offline path in initView reaches
	 * InitFixedGridView, which selects titleRightBtn.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_home);
		mContext = this;
		
		userid = ShareprefenceUtil.getUser(mContext);
		// Shown before initView, so the offline branch there can dismiss it at once; online it
		// stays up until the first response.
		requestDataDialogShow();
		
		initTitleView();
		initView();
	}

	// 标题栏
	private void initTitleView(){
		mScrollView = (ScrollView)findViewById(R.id.scrollView1);
		titleLeftLogo = (ImageView) findViewById(R.id.imageView2);
		titleLeftLogo.setVisibility(View.VISIBLE);
		titleCenterIcon = (ImageView) findViewById(R.id.imageView1);
		titleCenterIcon.setVisibility(View.VISIBLE);
		titleRightBtn = (TextView) findViewById(R.id.home_title_right);
		titleRightBtn.setBackgroundResource(R.drawable.login_btn);
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means guest mode (the login button is shown), so a tap opens
				// LoginActivity. Unselected means a user is logged in, and a tap offers logout,
				// but only when a network is present.
				if (!titleRightBtn.isSelected()) {
					if (!ManyUtils.checkInternetConnected(HomeActivity.this)
							.equals("nointernetconnected")) {
						loginOutDialog(mContext);
					} else {
						Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
					// The result is only logged in onActivityResult; the onResume that follows the
					// return calls isLogin and picks up the new user.
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	// 注销对话框
	protected void loginOutDialog(Context context) {
		// Replaces the shared mContext with the argument, which the OK handler below then uses.
		mContext = context;
		final Dialog mDialog = new Dialog(mContext, R.style.logoutDialog);
		mDialog.setContentView(R.layout.logout_item);
		Button mBtnOk = (Button) mDialog.findViewById(R.id.btn_datetime_sure);
		mBtnOk.setBackgroundResource(R.drawable.bt_logout_indicator_selector);
		Button mBtnCancel = (Button) mDialog
				.findViewById(R.id.btn_datetime_cancel);
		mBtnCancel.setBackgroundResource(R.drawable.bt_logout_indicator_selector);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores "guest" before sending the logout request, so the REQUEST_LOGOUT
						// branch of doHttpResponse counts unread messages for "guest".
						ShareprefenceUtil.setUser(mContext, "guest");
						ShareprefenceUtil.setUserName(mContext, "guest");
						ShareprefenceUtil.setUserType(mContext, "guest");
						// 调用注销接口
						HttpHelper.sendLogout(HomeActivity.this);
						mDialog.dismiss();
					}
				});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.show();
	}

	/**
	 * Builds the progress dialog once and reuses it afterwards; it calls show() only when the
	 * dialog is hidden, so repeated calls never stack dialogs. doHttpResponse dismisses it on
	 * every reply.
	 */
	private void requestDataDialogShow() {
		if (dialog == null) {
			dialog = onCreateDialog("数据处理中...");
			dialog.show();
		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	// 初始化布局控件
	private void initView(){
		// 应用列表布局
		appListLayout = (LinearLayout)findViewById(R.id.home_applist_layout);
		// 幻灯片摘要布局
		sildeShowNewsLayout = (RelativeLayout)findViewById(R.id.home_slideshow_layout);
		// 个人信息
		mUserInfoTxt = (TextView)findViewById(R.id.home_userinfo_tv);
		// 展开、收缩幻灯片
		mSildeShowBtn = (Button)findViewById(R.id.home_sildeshow_btn);
		mSildeShowBtn.setOnClickListener(mSildeShowBtnOnClicl);
		// GridView
		mAppGridView = (MyGridView)findViewById(R.id.home_applist_gridview);
		
		// WiFi 连接时调用窗口幻灯片接口，否则显示固定应用列表
		// 判断当前网络状态 
		mIntenterState = ManyUtils.checkInternetConnected(mContext);
		// Both requests answer through doHttpResponse, the slides with code 1 and the list with
		// REQUEST_APPLIST; the dialog closes at the first reply that arrives.
		if (mIntenterState.equals("wifi")) {
			HttpHelper.sildeshow(this);
			mSildeShowBtn.setSelected(true);
			HttpHelper.getuserapplist(this, "0");
			requestDataDialogShow();
		} else {
			// Offline, the slide list stays empty, so a later tap on mSildeShowBtn requests the
			// slides instead of toggling them.
			sildeShowNewsLayout.setVisibility(View.GONE);
			showFlag = false;
			mSildeShowBtn.setSelected(false);
			InitFixedGridView();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		// Attached once on every path; the listener reads mApplist when tapped, so later list
		// replacements are still seen.
		InitGridViewItemClick();
	}
	
	// 初始化用户名＋问候语
	private void initWelcomeText(){
		String userNice = ShareprefenceUtil.getUserName(mContext);
		String wel = "";
		// An empty or missing stored nickname falls back to the guest word.
		if (userNice != null && !userNice.equals("")) {
			wel = getTime() + userNice;
		} else {
			wel = getTime() + "游客";
		}
		mUserInfoTxt.setText(wel);
	}

	// 获取问候语
	private String getTime() {
		String sayhello = "";
		Calendar ca = Calendar.getInstance();
		// The four ranges cover hours 0–23 with no gap, so the result is never empty; for example,
		// hour 13 falls in 12–17 and gives the afternoon greeting.
		int hours = ca.get(Calendar.HOUR_OF_DAY);
		if (hours >= 0 && hours < 6) {
			sayhello = "凌晨好，";
		}
		if (hours >= 6 && hours < 12) {
			sayhello = "上午好，";
		}
		if (hours >= 12 && hours < 18) {
			sayhello = "下午好，";
		}
		if (hours >= 18 && hours < 24) {
			sayhello = "晚上好，";
		}
		return sayhello;
	}
		
	// 幻灯片收起动画
	private Animation getToTopAnimation() {
		// Applied to appListLayout, not to the slideshow: the list slides up by the slideshow's
		// current height over 1000 ms. It has no fill-after, so the list snaps back at the end,
		// just as the listener sets the slideshow to GONE and the list takes its place. The height
		// is read when the animation is built.
		final Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -sildeShowNewsLayout.getHeight());
		anim.setDuration(1000);
		anim.setFillAfter(false);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				sildeShowNewsLayout.setVisibility(View.GONE);
				anim.cancel();
			}
		}); 
		return anim;
	}

	// 幻灯片向下动画
	private Animation getToBottomAnimation() {
		// The caller makes the slideshow visible first, then the list starts one slideshow height
		// higher and slides down to its laid-out place.
		Animation anim = new TranslateAnimation(0.0f, 0.0f, -sildeShowNewsLayout.getHeight(), 0.0f);
		anim.setDuration(1000);
		anim.setFillAfter(false);
		return anim;
	}
	
	// 初始化窗口幻灯片
	private void getSildeViewNews(JSONObject json){
		// Expects data.imgList in the slideshow reply.
		JSONArray jarray = json.optJSONObject("data").optJSONArray("imgList");
		if (jarray.length() > 0) {
			sildeShowNewsLayout.setVisibility(View.VISIBLE);
			showFlag = true;
			mSildeShowBtn.setSelected(true);
			startFlag = true;
			// newsCount and the dot array both take the reply's size, so every loop over dots or
			// flipper children uses the same bound.
			newsCount = jarray.length();
			txtTitle = new TextView[newsCount];
			for (int i = 0; i < jarray.length(); i++) {
				mSildeShowNews = new SildeShowNewsEntity();
				mSildeShowNews.setImgurl(jarray.optJSONObject(i).optString("imgURL"));
				String title  = jarray.optJSONObject(i).optString("title");
				// Keeps at most 16 characters plus "..."; a 20-character title becomes 19
				// characters.
				if(title.length()>16){
					title = title.substring(0, 16)+"...";
				}
				mSildeShowNews.setTitle(title);
				mSildeShowNews.setIdSlide(jarray.optJSONObject(i).optString("idSlide"));
				// Appended in array order, so list position i supplies flipper child i built by
				// addMyView(i).
				sildeShowNewsList.add(mSildeShowNews);
			}
			//加载幻灯片
			initSildeShowView();
			// Starts the timer only after the flipper children exist, since mHandler flips
			// mViewFlipper.
			startSlideShow();
		} else {
			Toast.makeText(mContext, "幻灯新闻获取失败!", 3).show();
			sildeShowNewsLayout.setVisibility(View.GONE);
			showFlag = false;
			mSildeShowBtn.setSelected(false);
			return;
		}
	}
	
	// 初始化幻灯片
	private void initSildeShowView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.sildeshow_vfp);
		// Both containers are emptied before rebuilding, so a second call does not duplicate
		// children or dots.
		mViewFlipper.removeAllViews();
		txtNewstitle = (TextView) findViewById(R.id.sildeshow_title_tv);
		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.sildeshow_title_point_layout);
		pointLayout.removeAllViews();
		for (int i = 0; i < newsCount; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(2, 2, 2, 2);
			// One 8×8 dot per slide, all with the same drawable; changePointSelect later toggles
			// the selected state of each.
			txtTitle[i] = new TextView(this);
			txtTitle[i].setHeight(8);
			txtTitle[i].setWidth(8);
			Drawable drawtxt = getResources().getDrawable(R.drawable.sildeshow_title_point);
			txtTitle[i].setBackgroundDrawable(drawtxt);
			txtTitle[i].setLayoutParams(params);
			pointLayout.addView(txtTitle[i]);
		}
		addViewToFlipper();
	}

	/**
	 * Fills the flipper and installs the swipe and tap handling; requires txtTitle, newsCount and
	 * sildeShowNewsList to be already set.
	 */
	public void addViewToFlipper() {
		for (int i = 0; i < newsCount; i++) {
			mViewFlipper.addView(addMyView(i), i);
		}
		mViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
		mViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
		// Keeps drawing caches for animation and scrolling so flips can reuse them.
		mViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE|ViewGroup.PERSISTENT_SCROLLING_CACHE);
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Uses raw screen X so the DOWN and UP positions compare in the same coordinate
				// space.
				int x = (int)event.getRawX();
				// 开始触摸
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveFlag = x;
					break;
				case MotionEvent.ACTION_UP:
					// More than 30 px to the right goes back and points the timer backward; more
					// than 30 px to the left goes forward and points it forward. The animations
					// set here stay on the flipper, so automatic flips reuse them. Example: DOWN
					// at 200 and UP at 250 give 50, which means previous.
					int m = x - moveFlag;
					if (m > 30) {
						directionFlag = true;
						mViewFlipper.setInAnimation(mContext, R.anim.push_right_in);
						mViewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
						mViewFlipper.showPrevious();
						// 切换标题点顺序
						titleChange();
					} else if (m < -30) {
						directionFlag = false;
						mViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
						mViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
						mViewFlipper.showNext();
						// 切换标题点顺序
						titleChange();
					} else {
						// 点击打开新闻详情
						Intent intent = new Intent(HomeActivity.this, DetailActivity.class);
						// A move of 30 px or less counts as a tap (DOWN 200 and UP 215 give 15)
						// and opens the slide shown at that moment, looked up by the flipper's
						// displayed index.
						intent.putExtra("html", "apps/common/newsDetail.html");
						intent.putExtra("titletype", Constants.RETURN_TITLE);
						intent.putExtra("titletext", "新闻详情");
						intent.putExtra("callbackparms", sildeShowNewsList.get(mViewFlipper.getDisplayedChild()).getIdSlide());
						startActivity(intent);
					}
					break;
				// A cancelled gesture still flips on a long enough move but never opens the detail
				// page.
				case MotionEvent.ACTION_CANCEL:
					// 触摸取消时按移动距离切换
					int n = x - moveFlag;
					Log.v("HomeActivity", "onTouch_Move   " + n);
					if (n > 30) {
						directionFlag = true;
						mViewFlipper.setInAnimation(mContext, R.anim.push_right_in);
						mViewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
						mViewFlipper.showPrevious();
						// 切换标题点顺序
						titleChange();
					} else if (n < -30) {
						directionFlag = false;
						mViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
						mViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
						mViewFlipper.showNext();
						// 切换标题点顺序
						titleChange();
					}
					break;
				default:
					break;
				}
				// Consuming every event, DOWN included, is what makes the later UP and CANCEL
				// reach this listener.
				return true;
			}
		});
	}
	
	public View addMyView(int index) {
		RelativeLayout r = (RelativeLayout) getLayoutInflater().inflate(R.layout.silde_new_layout, null);
		ImageView imageView = (ImageView) r.findViewById(R.id.imageView2);
		ImageLoader imageloader = new ImageLoader(imageView);
		// Prefixes the slide's relative image path with a fixed server path and hands it to an
		// ImageLoader bound to this child's ImageView.
		imageloader.loadImage("http://m.campus.example/app/" + sildeShowNewsList.get(index).getImgurl());
		return r;
	}
	
	// 开始幻灯片
	private void startSlideShow() {
		// Cancels any running timer first, so only one task ever posts flip messages.
		if (timerShow != null) {
			timerShow.cancel();
			timerShow = null;
		}
		if (timerTaskShow != null) {
			timerTaskShow.cancel();
			timerTaskShow = null;
		}
		timerShow = new Timer();
		// TimerTask runs on the timer's own thread, so it posts only a message; mHandler performs
		// the view changes.
		timerTaskShow = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				if (directionFlag) {
					// true上一张
					msg.what = SILDESHOW_PREVIOUS;
				} else {
					// false下一张
					msg.what = SILDESHOW_NEXT;
				}
				mHandler.sendMessage(msg);
			}
		};
		// First flip after 1000 ms, then one every showtime ms (8000 by default). Direction is
		// read at each run, so a swipe changes later automatic flips.
		timerShow.schedule(timerTaskShow, 1000, showtime);
		// 开始自动播放后改变一次标题点
		titleChange();
	}
	// 停止幻灯片
	private void stopSlideShow() {
		// Run from onDestroy so no timer thread keeps posting flips to a closed screen.
		if (timerShow != null) {
			timerShow.cancel();
			timerShow = null;
		}
		if (timerTaskShow != null) {
			timerTaskShow.cancel();
			timerTaskShow = null;
		}
	}
	
	// 改变点图标状态
	private void changePointSelect(int index) {
		// Exactly one dot is selected when index is between 0 and newsCount−1; with -1 none is.
		for (int i = 0; i < newsCount; i++) {
			if (i == index) {
				txtTitle[i].setSelected(true);
			} else {
				txtTitle[i].setSelected(false);
			}
		}
	}
	
	/**
	 * Stores the displayed child in the shared index field and posts an update; the handler reads
	 * the field when it runs, so it shows the latest value.
	 */
	private void titleChange() {
		// 取当前显示的面板下标
		index = mViewFlipper.getDisplayedChild();
		// The dot and title update runs in a later handler pass, not inside the flip that called
		// this.
		Message msg = new Message();
		msg.what = SILDESHOW_TITLE_POINT_CHANGE_FLAG;
		mHandler.sendMessage(msg);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; timer messages therefore reach the views on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SILDESHOW_TITLE_POINT_CHANGE_FLAG:
				changePointSelect(index);
				// The title is set only when slides exist; index comes from the flipper, whose
				// children are built one per list entry.
				if (sildeShowNewsList.size()>0) {
				txtNewstitle.setText(sildeShowNewsList.get(index).getTitle());
				}else {
					return;
				}
				break;
			// Each flip calls titleChange, which queues a second message to update the dots and
			// the title.
			case SILDESHOW_NEXT:
				mViewFlipper.showNext();
				titleChange();
				break;
			case SILDESHOW_PREVIOUS:
				mViewFlipper.showPrevious();
				titleChange();
				break;
			default:
				break;
			}
			// A flip message therefore produces two handler passes: the flip, then the display
			// update.
			super.handleMessage(msg);
		}
	};
	
	// 定义幻灯片展示点击按钮
	View.OnClickListener mSildeShowBtnOnClicl = new View.OnClickListener() {
		// Offline taps only show a toast. Once slides exist, taps toggle between collapse and
		// expand. Before any slides arrive, a tap requests them, unless startFlag shows they were
		// already loaded.
		@Override
		public void onClick(View v) {
			// 判断当前网络状态 
			if (ManyUtils.checkInternetConnected(mContext).equals("nointernetconnected")) {
				Toast.makeText(mContext, "网络设备异常，请检查网络！", Toast.LENGTH_LONG)
						.show();
			} else {
				//判断点击时用户是否已经获得过幻灯片
				if (sildeShowNewsList != null && sildeShowNewsList.size() > 0) {
					// showFlag is cleared at once, although the slideshow only becomes GONE when
					// the collapse animation ends.
					if (showFlag) {// 收缩幻灯片
						mSildeShowBtn.setSelected(false);
						appListLayout.startAnimation(getToTopAnimation());
						showFlag = false;
					} else {// 展开幻灯片
						mSildeShowBtn.setSelected(true);
						sildeShowNewsLayout.setVisibility(View.VISIBLE);
						appListLayout.startAnimation(getToBottomAnimation());
						showFlag = true;
					}
				} else {
					// 标记开始幻灯片
					if (!startFlag) {
						// 调用窗口幻灯片接口
						HttpHelper.sildeshow(HomeActivity.this);
						// Matches the dialog shown in initView; the slideshow reply dismisses it.
						requestDataDialogShow();
					}
				}
			}
		}
	};

	// 固定应用初始化
	private void InitFixedGridView() {
		// 初始化问候语
		initWelcomeText();
		// The three arrays are parallel and have 7 entries each; the loop bound 7 must stay equal
		// to their length.
		String[] nameid = { "新闻", "通知公告", "校园风光", "校园地图", "校园黄页", "概况",
				"招生简章" };
		String[] iconuri = { "news/appicon.png", "notice/appicon.png",
				"campusScenery/appicon.png", "map/appicon.png",
				"yellowPage/appicon.png", "schoolintroduction/appicon.png",
				"enrollmentGuide/appicon.png" };
		String[] actions = { "news/index.html", "notice/index.html",
				"campusScenery/index.html", "map/index.html",
				"yellowPage/index.html", "schoolintroduction/index.html",
				"enrollmentGuide/index.html" };
		// 设置游客模式为登录模式
		titleRightBtn.setSelected(true);
		// A new list replaces the old one, so InitGridView must build a new adapter to display it.
		mApplist = new ArrayList<appEntity>();
		for (int i = 0; i < 7; i++) {
			appEntity app = new appEntity();
	    	app.setAction(actions[i]);
			app.setIconUrl(iconuri[i]);
			app.setName(nameid[i]);
			mApplist.add(app);
		}
		// 初始化GridView
		InitGridView();
	}
	
	private void InitGridView(){
    	// 释放原来的GridView适配器
		if (mAppGridViewAdapter != null) {
			// Lets the old adapter release its resources before it is dropped.
			mAppGridViewAdapter.recycle();
		}
		mAppGridViewAdapter = new GridViewAdapter(mContext, mApplist);
		mAppGridView.setAdapter(mAppGridViewAdapter);
	}
	
	// 应用列表点击事件
	private void InitGridViewItemClick() {
		// 应用列表单击
		mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				// Chooses the target by the entry's display name, not by its action field; a name
				// not matched here does nothing on tap.
				if (mApplist.get(position).getName().equals("新闻")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/news/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "校内新闻");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("班级通讯录")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/addressbook/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "班级通讯录");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("班级通知")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/bjtzgg/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE_RIGHT_DINGYUE_SELECT_SENDMSG);
					intent.putExtra("titletext", "班级通知");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("通知公告")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/notice/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE_RIGHT_DINGYUE_CLICK);
					intent.putExtra("titletext", "通知公告");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("校园风光")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/campusScenery/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE_RIGHT_LIST);
					intent.putExtra("titletext", "校园风光");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("校园地图")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/map/index.html");
					intent.putExtra("titletype", Constants.RETURN_CENTER_RIGHT_SEARCH);
					intent.putExtra("titletext", "校园地图");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("校园黄页")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/yellowPage/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "校园黄页");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("概况")) {
					// This entry's name and the page title differ: the "概况" tile opens with the
					// title "学校简介".
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/schoolintroduction/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "学校简介");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("招生简章")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/enrollmentGuide/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "招生简章");
					startActivity(intent);
					
				}else if(mApplist.get(position).getName().equals("新生报到")){
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/welStudent/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "新生报到");
					startActivity(intent);
					
				}else if(mApplist.get(position).getName().equals("课程安排")){
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/curriculum/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "课程安排");
					startActivity(intent);
					
				}else if(mApplist.get(position).getName().equals("教学计划")){
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/eduplan/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "教学计划");
					startActivity(intent);
					
				}else if (mApplist.get(position).getName().equals("校园卡")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/campusCard/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "校园卡");
					startActivity(intent);
					
				} else if (mApplist.get(position).getName().equals("工资查询")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/payquery/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "工资查询");
					startActivity(intent);

				} else if (mApplist.get(position).getName().equals("图书查询")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/bookRefer/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE_RIGHT_SEARCH);
					intent.putExtra("titletext", "图书查询");
					startActivity(intent);

				} else if (mApplist.get(position).getName().equals("班级管理")) {
					// Tapping this entry deliberately does nothing.
					return;
				} else if (mApplist.get(position).getName().equals("个人信息")) {
					intent.setClass(HomeActivity.this, DetailActivity.class);
					intent.putExtra("html", "apps/personalApp/index.html");
					intent.putExtra("titletype", Constants.RETURN_TITLE);
					intent.putExtra("titletext", "个人信息");
					startActivity(intent);
				} else if (mApplist.get(position).getName().equals("数字校园")) {
					// If ManyUtils.hasFireWall() is true, a separate app is launched by its
					// explicit package and class names; otherwise its package is offered for
					// download.
					if (ManyUtils.hasFireWall()) {
						ComponentName com = new ComponentName(
								"com.fenghuo.xmap.client",   
								"com.fenghuo.xmap.client.main.xmapAndroid");   
						Intent  intent1 = new Intent();  
						intent1.setComponent(com);  
						startActivity(intent1);
					}else{	
						String downLoadUrl = "http://moa.campus.example/app/android/app-2.3.9.0-new.apk";
						String fileName = "demo.apk";
						// Saves under the SD card path reported by ManyUtils.getSDPath;
						// FileDownLoad receives the prompt text to show the user.
						String savePath =  ManyUtils.getSDPath() + "/hnsd/appdownload/";
						String text = "改应用未安装，是否下载安装？";
						FileDownLoad fd = new FileDownLoad(mContext, downLoadUrl, fileName, savePath, text);
						fd.fileDownLoadStart();
					}
				} 
			}
		});
	}
	
	/**
	 * Only logs; login changes are picked up by isLogin in onResume, which runs after the activity
	 * regains focus.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("HomeActivity", "onActivityResult");
	}
	
	/**
	 * param[0] is the parsed JSON, or null when the request failed; param[1] is the request code,
	 * read as an int through toString.
	 */
	@Override
	public void doHttpResponse(Object... param) {
		// Every reply closes the progress dialog first, even one that starts another request and
		// reopens it later.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (param[0] == null) {
			// Only a failed app-list request has a fallback, the fixed list; other failures are
			// ignored.
			if (Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_APPLIST) { 
				// 获取应用列表失败显示固定应用列表
				InitFixedGridView(); 
			} 
			return; 
		} 
		JSONObject json = (JSONObject) param[0];
		
		// 获取应用列表
		if (Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_APPLIST) {
			// Expects data.appList with name, imgSrc and URL for each entry.
			JSONArray jsapplist = json.optJSONObject("data").optJSONArray("appList");
			mApplist.clear();
			mApplist = new ArrayList<appEntity>();
			for (int i = 0; i < jsapplist.length(); i++) {
				appEntity app = new appEntity();
				JSONObject japp = jsapplist.optJSONObject(i);
				app.setName(japp.optString("name"));
				app.setIconUrl(japp.optString("imgSrc"));
				app.setAction(japp.optString("URL"));
				mApplist.add(app);
			}
			//初始化用户名信息
			initWelcomeText();
			// 判断用户是否处于登录状态
			String userType = ShareprefenceUtil.getUserType(mContext);
			// A null, empty or "guest" type means no one is logged in: the button is selected and
			// acts as login.
			if (userType == null || userType.equals("guest") || userType.equals("")) {
				// 设置游客模式为登录模式
				titleRightBtn.setSelected(true);
			} else {
				// 设置游客模式为注销模式
				titleRightBtn.setSelected(false);
			}
			// 刷新应用列表
			InitGridView();
		}
		// 获取幻灯片新闻
		else if (Integer.parseInt(param[1].toString()) == 1){
			// Request code 1 is the slideshow reply, as produced by HttpHelper.sildeshow.
			getSildeViewNews(json);
		}
		// 判断用户是否处于登录状态
		else if (Integer.parseInt(param[1].toString()) == HttpHelper.CHECKLOGIN){
			String user = json.optJSONObject("data").optString("userCode");
			// Reloads only when the server's user code differs from the cached one; the same code
			// leaves the screen as it is.
			if (!user.equals(userid)) {
				requestDataDialogShow();
				userid = user;
				ShareprefenceUtil.setUser(mContext, user);
				// 获取应用列表
				HttpHelper.getuserapplist(HomeActivity.this, "0");
			}
		}
		// 注销
		else if (Integer.parseInt(param[1].toString()) == HttpHelper.REQUEST_LOGOUT){
			Log.v("logout","success");
			// 更新未读消息条数
			MessageManage msgManage = new MessageManage(mContext, ShareprefenceUtil.getUser(mContext));
			// Counts unread messages for the user stored at this moment, "guest" after the logout
			// dialog, and updates MainActivity's shared tab badge.
			int newsNum = msgManage.getNewsNum();
			if (newsNum > 0) {
				MainActivity.vMessageTabsView.setVisibility(View.VISIBLE);
				MainActivity.vMessageTabsMsgNumsTv.setText(newsNum + "");
			} else {
				MainActivity.vMessageTabsView.setVisibility(View.GONE);
			}
			// 获取应用列表
			HttpHelper.getuserapplist(HomeActivity.this, "0");
			
			// 清除用户信息
			ShareprefenceUtil.clearUserInfo(mContext);
			// Reads the user back after clearUserInfo, so the next CHECKLOGIN compares against the
			// cleared value.
			userid = ShareprefenceUtil.getUser(mContext);
			requestDataDialogShow();
		}
	}
	
	/**
	 * Cancelled requests need no handling here; the dialog is not dismissed on this path.
	 */
	@Override
	public void doHttpCanceled(Object... param) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting defers the scroll until after the pending layout pass, so it does not run before
		// the content is measured.
		mScrollView.post(new Runnable() {
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
		// 判断用户是否处于登录状态
		HttpHelper.isLogin(this);
	}
	
	protected void onStop() {
		super.onStop();
		// Only asks the VM to collect garbage; nothing here depends on it running.
		System.gc();
	}

	/**
	 * Stops the slideshow timer before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		// 停止幻灯片定时器，不再驱动已关闭界面的视图
		stopSlideShow();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the exit dialog; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAppDialog(mContext);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
