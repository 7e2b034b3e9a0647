/*
 * Hosts the app's three bottom tabs in one fragment container and swaps among them. Tab clicks,
 * back presses, returning activities, the tab extra read in onResume and the home fragment's
 * listener all set the tab name and call OnTabSelected, which hides the current fragments, puts a
 * new one in the container and recolours the toolbar icons and labels. The third tab shows either
 * a login fragment or a user fragment, depending on whether the cached user has an id. initData
 * must run before initView, because OnTabSelected needs the fragment manager, the slot array and
 * the cached user that initData sets up.
 */
package com.Sytatro.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Sytatro.fragment.HomeFragment;
import com.Sytatro.fragment.Myselfragment;
import com.Sytatro.fragment.Placefragment;
import com.Sytatro.fragment.UserFragment;
import com.Sytatro.model.Update;
import com.Sytatro.model.User;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.CheckUpdateUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.DialogHelper;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.UpdateManager;
import com.Sytatro.util.ViewUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static final String tag = "MainActivity";
	/**
	 * Social-sharing controller; its config holds the SSO handler set in initView, and
	 * onActivityResult passes login results back to it.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.Sytatro.activity.MainActivity");

	private TextView tool_tv1;
	private TextView tool_tv2;
	private TextView tool_tv3;

	private RelativeLayout title_layout;
	private ImageView toolbar_home;
	private ImageView toolbar_ord;
	private ImageView toolbar_myself;

	/**
	 * Message codes share one handler with the download codes below, so each of 0 to 5 has to stay
	 * unique.
	 */
	public static final int FAILED_MSG = 0x03;
	/**
	 * Fragment that the current transaction will show; OnTabSelected sets it on every path before
	 * the final show call.
	 */
	private Fragment mFragment;
	/**
	 * One slot per tab (0 home, 1 orders, 2 mine/login); OnTabSelected clears the chosen slot
	 * before filling it, so a fresh fragment is built on each selection.
	 */
	private Fragment[] mFragments;
	/**
	 * Name of the selected tab, one of "tab_one", "tab_two" or "tab_three"; onKeyDown reads it to
	 * decide whether back goes home or counts toward exit.
	 */
	private String tab;

	private ProgressDialog mProDialog;
	public FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private TextView title_tv;
	private User user;

	private ImageButton right_ib;
	private UserFragment userFragment;
	private InputMethodManager manager;

	public static final int KUPDATE_MSG = 0x05;
	public static final int UPDATE_MSG = 0x04;
	private Update update;
	private Dialog latestOrFailDialog;
	private UpdateManager updatemanager;

	// 检查更新
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/**
	 * Runs on the main thread. A message is dropped if a progress dialog exists but is hidden; a
	 * showing one is dismissed first. Codes 0 to 2 drive the update manager's download dialog, and
	 * code 4 loads update details into it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mProDialog != null && !mProDialog.isShowing()) {
				return;
			} else if (mProDialog != null) {
				mProDialog.dismiss();
				mProDialog = null;
			}
			switch (msg.what) {
			// 更新
			case FAILED_MSG:
				break;
			case DOWN_NOSDCARD:
				updatemanager.downloadDialog.dismiss();
				ViewUtil.showToast(MainActivity.this,
						"无法下载安装文件，请检查SD卡是否挂载");
				break;
			case DOWN_UPDATE:
				updatemanager.mProgress.setProgress(updatemanager.progress);
				updatemanager.mProgressText.setText(updatemanager.tmpFileSize
						+ "/" + updatemanager.apkFileSize);
				break;
			case DOWN_OVER:
				updatemanager.downloadDialog.dismiss();
				DataUtil.installApk(MainActivity.this,
						updatemanager.apkFilePath);
				break;
			case UPDATE_MSG:
				update = (Update) MessageUtil.getMsg(msg);
				updatemanager.apkUrl = update.ver_url;
				updatemanager.updateMsg = update.content;
				updatemanager.flag = update.flag;
				// Only flag "1" opens the notice dialog; any other flag value just stores the
				// details.
				if (updatemanager.flag.equals("1")) {
					updatemanager.showNoticeDialog1();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		setContentView(R.layout.activity_main);
		// 检查网络
		DialogHelper.isNetworkConnected(getApplicationContext());
		// Must run before initView so that fragmentManager, mFragments and user exist when the
		// first tab is selected.
		initData();
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		title_tv = (TextView) findViewById(R.id.title_t);
		title_tv.setVisibility(View.VISIBLE);
		right_ib = (ImageButton) findViewById(R.id.right_ib);
		right_ib.setVisibility(View.GONE);

		toolbar_home = (ImageView) findViewById(R.id.toolbar_home);
		toolbar_ord = (ImageView) findViewById(R.id.toolbar_order);
		toolbar_myself = (ImageView) findViewById(R.id.toolbar_myself);
		tool_tv1 = (TextView) findViewById(R.id.toolbar_tv1);
		tool_tv2 = (TextView) findViewById(R.id.toolbar_tv2);
		tool_tv3 = (TextView) findViewById(R.id.toolbar_tv3);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);

		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		((ImageButton) findViewById(R.id.right_ib)).setOnClickListener(this);

		// tab is still null on a fresh start, so the home tab is chosen unless a value was already
		// set.
		if (!TextUtils.isEmpty(tab)) {
			OnTabSelected(tab);
		} else {
			tab = "tab_one";
			OnTabSelected(tab);
		}
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		fragmentManager = getSupportFragmentManager();
		mFragments = new Fragment[3];
		// Cached login info; an empty user_id means signed out, which setTitle and the third tab
		// both rely on.
		user = DataUtil.getUser(MainActivity.this);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		// 检测更新
		CheckUpdateUtil.checkUpdate(mQueue, this, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_rl:
			tab = "tab_one";
			OnTabSelected(tab);
			break;
		case R.id.order_rl:
			tab = "tab_two";
			OnTabSelected(tab);
			break;
		case R.id.myself_rl:
			tab = "tab_three";
			OnTabSelected(tab);
			break;
		default:
			break;
		}
	}

	// 设置页面的标题位置
	@Override
	public void setTitle(int index) {
		// Index 0 hides the title bar, since the home tab has none. Index 2 reads "登录" while
		// signed out and "我的" once a user_id is stored. Any other index changes nothing.
		if (index == 0) {
			title_tv.setText("");
			title_layout.setVisibility(View.GONE);
		} else if (index == 1) {
			title_tv.setText("订单");
			title_layout.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			if (DataUtil.IsNullOrEmpty(user.user_id)) {
				title_tv.setText("登录");
			} else {
				title_tv.setText("我的");
			}
			title_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside any view that takes it hides the soft keyboard for the focused view, on
		// the finger-down event only.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	// fragment切换
	public void OnTabSelected(String tabName) {
		fragmentTransaction = fragmentManager.beginTransaction();
		// Hides every existing tab fragment first, so that only the one shown at the end stays
		// visible.
		for (Fragment mFra : mFragments) {
			if (mFra != null) {
				fragmentTransaction.hide(mFra);
			}
		}
		switch (tabName) {
		case "tab_one":
			setTitle(0);
			mFragments[0] = null;
			// The slot was cleared just above, so this branch always runs and the container always
			// gets a new HomeFragment.
			if (mFragments[0] == null) {
				mFragment = new HomeFragment();
				mFragments[0] = mFragment;
				fragmentTransaction.replace(R.id.fragment_container, mFragment,
						"tab_one");
			} else {
				mFragment = mFragments[0];
			}
			toolbar_home.setBackgroundResource(R.drawable.homehover);
			tool_tv1.setTextColor(getResources().getColor(
					R.color.toolbar_select));
			toolbar_ord.setBackgroundResource(R.drawable.order);
			tool_tv2.setTextColor(getResources()
					.getColor(R.color.toolbar_normal));
			toolbar_myself.setBackgroundResource(R.drawable.my);
			tool_tv3.setTextColor(getResources()
					.getColor(R.color.toolbar_normal));
			// 设置监听
			((HomeFragment) mFragment)
					.setChangeFragmentListener(new HomeFragment.IntentFragmentListener() {
						@Override
						public void Change() {
							tab = "tab_two";
							OnTabSelected(tab);
						}
					});
			break;
		case "tab_two":
			setTitle(1);
			mFragments[1] = null;
			if (mFragments[1] == null) {
				mFragment = new Placefragment();
				mFragments[1] = mFragment;
				fragmentTransaction.replace(R.id.fragment_container, mFragment,
						"tab_two");
			} else {
				mFragment = mFragments[1];
			}
			toolbar_home.setBackgroundResource(R.drawable.home);
			tool_tv1.setTextColor(getResources()
					.getColor(R.color.toolbar_normal));
			toolbar_ord.setBackgroundResource(R.drawable.orderhover);
			tool_tv2.setTextColor(getResources().getColor(
					R.color.toolbar_select));
			toolbar_myself.setBackgroundResource(R.drawable.my);
			tool_tv3.setTextColor(getResources()
					.getColor(R.color.toolbar_normal));
			break;
		case "tab_three":
			setTitle(2);
			mFragments[2] = null;
			toolbar_home.setBackgroundResource(R.drawable.home);
			tool_tv1.setTextColor(getResources()
					.getColor(R.color.toolbar_normal));
			toolbar_ord.setBackgroundResource(R.drawable.order);
			tool_tv2.setTextColor(getResources()
					.getColor(R.color.toolbar_normal));
			toolbar_myself.setBackgroundResource(R.drawable.myhover);
			tool_tv3.setTextColor(getResources().getColor(
					R.color.toolbar_select));
			// Signed out: shows the login fragment, whose callback swaps in a UserFragment after a
			// successful login.
			if (DataUtil.IsNullOrEmpty(user.user_id)) {
				if (mFragments[2] == null) {
					mFragment = new Myselfragment();
					mFragments[2] = mFragment;
					fragmentTransaction.replace(R.id.fragment_container,
							mFragment, "tab_three");
				} else {
					mFragment = mFragments[2];
				}
				((Myselfragment) mFragment)
						.setChangeFragmentListener(new Myselfragment.ChangeFragmentListener() {
							@Override
							public void onChange() {
								// 改变fragment
								fragmentTransaction = fragmentManager.beginTransaction();
								mFragment = new UserFragment();
								mFragments[2] = mFragment;
								fragmentTransaction.replace(R.id.fragment_container, mFragment,
										"tab_three");
								fragmentTransaction.show(mFragment);
								fragmentTransaction.commit();
								// Reloads the cached user so that later calls to setTitle(2) and
								// to this tab see the new user_id.
								user = DataUtil.getUser(MainActivity.this);
							}
						});
				break;
			} else {
				if (mFragments[2] == null) {
					mFragment = new UserFragment();
					mFragments[2] = mFragment;
					fragmentTransaction.replace(R.id.fragment_container,
							mFragment, "tab_three");
				} else {
					mFragment = mFragments[2];
				}
				break;
			}
		}
		// Every case above sets mFragment before reaching this line.
		fragmentTransaction.show(mFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the SSO handler before the app's own request codes are checked, so
		// social login can finish first.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			// Request 0 reopens the third tab; 4 returns home; 5 reloads the user and clears slot
			// 2, so the third tab picks its fragment from the new login state.
			if (requestCode == 0) {
				tab = "tab_three";
				OnTabSelected(tab);
			} else if (requestCode == Myselfragment.LOGIN_REQUEST) {
				// A login result replaces the container with a UserFragment directly, without
				// changing tab or toolbar state.
				boolean flag = data.getBooleanExtra("login", false);
				if (flag) {
					userFragment = new UserFragment();
					fragmentManager
							.beginTransaction()
							.replace(R.id.fragment_container, userFragment)
							.commit();
					user = DataUtil.getUser(MainActivity.this);
				}
			} else if (requestCode == 4) {
					tab = "tab_one";
					OnTabSelected(tab);
			} else if (requestCode == 5) {
				user = DataUtil.getUser(MainActivity.this);
				mFragments[2] = null;
				tab = "tab_three";
				OnTabSelected(tab);
			}
		}
	}

	/**
	 * Time of the last back press on the home tab. It starts at 0, so the first press is always
	 * more than 2000 ms later.
	 */
	private long exitTime = 0;// 标记按返回键值

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back on another tab returns to home. On home, two presses within 2000 ms exit: a
			// press at 10000 shows the toast, and one at 11500 (1500 ms later) finishes the
			// activity.
			if (!"tab_one".equals(tab)) {
				tab = "tab_one";
				OnTabSelected(tab);
			} else {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(MainActivity.this, "再按一次退出界面！",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A caller can open this activity on the third tab with the int extra "tab" = 3. The extra
		// is removed after use, so later resumes do not switch tabs again.
		int tabIndex = getIntent().getIntExtra("tab", -1);
		if (tabIndex ==3){
			tab = "tab_three";
			OnTabSelected(tab);
			getIntent().removeExtra("tab");
		}
	}

}
