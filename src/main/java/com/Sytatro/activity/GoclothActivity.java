/*
 * A clothes-pickup order screen: the user fills in an address, pickup and delivery times and a
 * delivery type, then submits the order through HomeServer. Each server call runs on a background
 * thread and posts its result as a handler message, which handleMessage applies on the UI thread.
 * The shared home object collects the order: address fields come from the default-address reply or
 * from the address screens, send_type comes from the radio buttons, and WheelTime.getTime receives
 * it when a time is confirmed. initData must run before the listeners fire, because it sets
 * homeserver, user and skey.
 */
package com.Sytatro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Sytatro.model.Home;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.DialogHelper;
import com.Sytatro.util.LogUtils;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.Sytatro.view.DatePopupWindow;
import com.Sytatro.view.WheelTime;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上门取衣
 */
@SuppressLint({ "HandlerLeak", "WrongViewCast", "InflateParams" })
public class GoclothActivity extends BaseActivity {
	// Message codes that handleMessage switches on. obtain_clothnumber also posts the literal
	// codes 32 and 52; only 52 has a branch, so 32 does nothing.
	public static final int SUCCESS_MSG = 1, FAULT_WHAT = 0,
			DEFAULT_MSG_WHAT = 2;

	/** 日期选择弹窗 */
	private DatePopupWindow datepp;
	/** 接口实现 */
	private HomeServer homeserver;
	// Filled in initView as month (0-based, from Calendar), day of month, weekday (0 = Sunday),
	// hour of day, and the number of days in the current month.
	int[] datetime = new int[5];
	String[] time;
	/** 日历工具类 */
	Calendar calendar = Calendar.getInstance();
	/** 软键盘 */
	InputMethodManager manager;
	/** 单选按钮 */
	private RadioButton yestime, notime, next_day;
	/** 取件时间 */
	private TextView pick_up_tm;
	/** 派件时间 */
	private TextView send_tm;
	/** 单选组 */
	private RadioGroup choosetime;
	/** 返回 键 */
	private ImageButton back_ib;
	/** 备注 */
	private EditText remark_et;
	/** 标题 */
	private TextView title_tv;
	/** 用户 */
	public User user;
	// The order being built. onActivityResult replaces it as a whole, and obtain_cloth submits it.
	private Home home;
	private Button xdbtn;
	private TextView username, userphone, useraddress;
	private TextView useraddresstwo;
	private Button place_ord;
	private TextView next_day_tv;
	/** 标示 */
	private int flag;
	/** 标识取件时间为不用取件时段时显示的布局 */
	private LinearLayout linearlayout;
	/** 上取件 */
	private LinearLayout date_ll;

	private WheelTime wheeltime;
	private RelativeLayout relative;
	// Computed once in initData and passed with every HomeServer request.
	String skey;// 加密过的md5值
	@Override
	public void setContentView() {
		setContentView(R.layout.act_gocloth);
	}

	public void initData() {
		homeserver = new HomeServer(getApplicationContext(), handler);
		user = DataUtil.getUser(this);
		home = new Home();
		// The MD5 string of the login token is Base64-encoded. Base64.DEFAULT ends its output with
		// a newline, which the trim below removes. user must be non-null here, since its token is
		// read directly.
		byte[] encode = Base64.encode((BitmapUtil.string2MD5(user.token).getBytes()),
				Base64.DEFAULT);
		 skey = new String(encode).trim();

	}

	public void initView() {
		title_tv = (TextView) findViewById(R.id.title_text);
		String place = getResources().getString(R.string.place);
		title_tv.setText(place);
		useraddresstwo = (TextView) findViewById(R.id.useraddresstwo);
		place_ord = (Button) findViewById(R.id.place_ord);
		place_ord.setVisibility(View.GONE);
		username = (TextView) findViewById(R.id.username);
		userphone = (TextView) findViewById(R.id.userphone);
		useraddress = (TextView) findViewById(R.id.useraddress);
		send_tm = (TextView) findViewById(R.id.send_tm);
		relative = (RelativeLayout) findViewById(R.id.relative);
		pick_up_tm = (TextView) findViewById(R.id.pick_up_tm);
		choosetime = (RadioGroup) findViewById(R.id.choosetime);
		yestime = (RadioButton) findViewById(R.id.yestime);
		yestime.setButtonDrawable(R.drawable.radiobutton_bg);
		notime = (RadioButton) findViewById(R.id.notime);
		notime.setButtonDrawable(R.drawable.radiobutton_bg);
		next_day = (RadioButton) findViewById(R.id.next_day);
		next_day.setButtonDrawable(R.drawable.radiobutton_bg);

		// The first three characters of the next-day label turn red. setSpan throws
		// IndexOutOfBoundsException if that label is shorter than three characters.
		SpannableStringBuilder style = new SpannableStringBuilder(next_day
				.getText().toString());
		ForegroundColorSpan span_color = new ForegroundColorSpan(
				Color.RED);
		style.setSpan(span_color, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		next_day.setText(style);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		send_tm = (TextView) findViewById(R.id.send_tm);
		remark_et = (EditText) findViewById(R.id.remark_et);
		// These placeholder texts matter: xdbtn compares pick_up_tm to this exact pickup literal
		// to detect that no time was chosen, so the two strings must stay identical.
		send_tm.setText("请您选择送件时间");
		pick_up_tm.setText("请您选择取件时间");
		datetime[0] = calendar.get(Calendar.MONTH);// 月份/12
		datetime[1] = calendar.get(Calendar.DAY_OF_MONTH);// 日期/31
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Adding 6 and taking mod 7 maps Sunday
		// to 7 % 7 = 0, Monday to 8 % 7 = 1 and Saturday to 13 % 7 = 6.
		datetime[2] = calendar.get(Calendar.DAY_OF_WEEK) + 6;
		datetime[2] %= 7;// 星期/6
		datetime[3] = calendar.get(Calendar.HOUR_OF_DAY);// 小时/24
		// The real length of the current month, for example 28 or 29 in February.
		datetime[4] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		time = getResources().getStringArray(R.array.time_array);

		manager = (InputMethodManager) GoclothActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/** 隐藏键盘 */
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches no child view consumed, so tapping empty space dismisses the soft
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/** 返回事件 */
	public void back(View view) {
		finish();
	}

	/** 下单事件 */
	public void xdbtn(View view) {
		String remark = remark_et.getText().toString(); // 备注
		String get_date = pick_up_tm.getText().toString(); // 取件时间

		// Checks run in a fixed order: address first, then pickup time, then login. Only when all
		// pass is the order submitted.
		if (DataUtil.IsNullOrEmpty(home.username)
				|| DataUtil.IsNullOrEmpty(home.mobile)
				|| DataUtil.IsNullOrEmpty(home.location + home.address)) {
			showToast("对不起，您还没有填写详细信息");
		} else {
			if ("请您选择取件时间".equals(get_date)) {
				showToast("对不起，您还没有填写取件日期");
			} else if (DataUtil.IsNullOrEmpty(user.user_id)) {
				DialogHelper.showDialog(this);
			} else {
				obtain_cloth(user.user_id, home, remark);
			}
		}
	}

	/** 设置监听事件 */

	public void setListener() {
		pick_up_tm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataUtil.IsNullOrEmpty(user.user_id)) {
					DialogHelper.showDialog(GoclothActivity.this);
				} else {
					// flag tells WheelTime which picker to build: 0 for pickup, 1 for delivery.
					flag = 0;
					datepp = new DatePopupWindow(GoclothActivity.this,
							itemsOnClick);
					wheeltime = new WheelTime(datepp, datepp.mainview, flag);
					wheeltime.showDateTimePicker(pick_up_tm);

				}
				// Runs on every click, logged in or not, right after the picker opens and before
				// any time is confirmed.
				String get_date = pick_up_tm.getText().toString();
				obtain_clothnumber(get_date);
			}
		});
		send_tm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (DataUtil.IsNullOrEmpty(user.user_id)) {
					DialogHelper.showDialog(GoclothActivity.this);
				} else {
					flag = 1;
					datepp = new DatePopupWindow(GoclothActivity.this,
							itemsOnClick);
					wheeltime = new WheelTime(datepp, datepp.mainview, flag);
					wheeltime.showDateTimePicker(pick_up_tm);

				}
			}
		});
		yestime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (DataUtil.IsNullOrEmpty(user.user_id)) {
					DialogHelper.showDialog(GoclothActivity.this);
				} else {
					// send_type is "1", "3" or "2" depending on the button. Only "2" shows the
					// extra layout, and that button acts only while it is checked.
					home.send_type = "1";
					linearlayout.setVisibility(View.GONE);
				}
			}
		});
		notime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (DataUtil.IsNullOrEmpty(user.user_id)) {
					DialogHelper.showDialog(GoclothActivity.this);
				} else if (notime.isChecked()) {
					home.send_type = "2";
					linearlayout.setVisibility(View.VISIBLE);
				}
			}
		});
		next_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (DataUtil.IsNullOrEmpty(user.user_id)) {
					DialogHelper.showDialog(GoclothActivity.this);
				} else {
					home.send_type = "3";
					linearlayout.setVisibility(View.GONE);
				}
			}
		});

		relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (DataUtil.IsNullOrEmpty(user.user_id)) {
					DialogHelper.showDialog(GoclothActivity.this);
					useraddresstwo.setVisibility(View.VISIBLE);

				} else {
					useraddresstwo.setVisibility(View.VISIBLE);
					// Without a complete address this opens Addactivity with request 1; otherwise
					// it opens GuanliAddressActivity with request 0. onActivityResult tells them
					// apart by request code.
					if (DataUtil.IsNullOrEmpty(home.username)
							|| DataUtil.IsNullOrEmpty(home.mobile)
							|| DataUtil.IsNullOrEmpty(home.location
									+ home.address)) {
						Intent intent = new Intent(GoclothActivity.this,
								Addactivity.class);
						startActivityForResult(intent, 1);
					} else {
						useraddresstwo.setVisibility(View.GONE);
						Intent intent = new Intent(GoclothActivity.this,
								GuanliAddressActivity.class);
						startActivityForResult(intent, 0);

					}
				}

			}
		});
	}

	/** 跳转页面初始化 */
	public void getData() {
		// Not logged in: show the login dialog and the missing-address hint instead of loading the
		// default address.
		if (DataUtil.IsNullOrEmpty(user.user_id)) {
			DialogHelper.showDialog(GoclothActivity.this);
			useraddresstwo.setVisibility(View.VISIBLE);
		} else {
			obtain_getde(user.user_id, skey);
		}
	}

	/** 初始化默认地址 */
	public void obtain_getde(String user_id,String skey) {
		useraddresstwo.setVisibility(View.VISIBLE);
		// obtain_getde, obtain_cloth and obtain_clothnumber all share the single thread field, so
		// starting one interrupts whichever request was still running.
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			public void run() {
				String response = homeserver.get_de(user_id,skey);

				if (!DataUtil.IsNullOrEmpty(response)) {
					try {
						JSONObject jsonobject = new JSONObject(response);
						LogUtils.e("下单", user_id+"===="+response);
						int status = jsonobject.getInt("status");
						// Status 0 carries the address object in data, and status 1 carries an
						// error text. Any other status, or an empty response, changes nothing.
						if (status == 0) {
							JSONObject jsonobject_data = jsonobject
									.getJSONObject("data");
							if (DataUtil.IsNullOrEmpty(jsonobject_data)) {
								useraddresstwo.setVisibility(View.VISIBLE);
							} else {
								// getString throws JSONException if a key is missing. The catch
								// below then leaves home partly filled and sends no message.
								home.username = jsonobject_data
										.getString("username");
								home.mobile = jsonobject_data
										.getString("mobile");
								home.location = jsonobject_data
										.getString("location");
								home.address = jsonobject_data
										.getString("address");
								// The UI is updated through the handler rather than from this
								// thread.
								MessageUtil.sendMsg(handler, DEFAULT_MSG_WHAT,
										home);

							}
						} else if (status == 1) {
							String data = jsonobject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);

	}

	/** 提交订单 */
	public void obtain_cloth(String userid, Home home, String remark) {

		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			public void run() {
				String response = homeserver.gocloth(user.user_id, home, remark,skey);
				// An empty reply is treated as a missing address, not as a network failure, and
				// shown on the UI thread.
				if (DataUtil.IsNullOrEmpty(response)) {
					// runOnUiThread is needed because this callback is on the worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							showToast("小主，要填写自己的详细地址信息，才能下单喔....");
							useraddresstwo.setVisibility(View.VISIBLE);
						}
					});
				} else {
					try {
						JSONObject jsonobject = new JSONObject(response);
						int status = jsonobject.getInt("status");
						// Status 0 leads to SUCCESS_MSG, which returns to MainActivity. Status 1
						// shows the server's text as a toast.
						if (status == 0) {
							String data = "下单成功";
							MessageUtil.sendMsg(handler, SUCCESS_MSG, data);
						} else if (status == 1) {
							String data = jsonobject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);

	}

	/** 订单数量判断 */
	public void obtain_clothnumber(final String get_date) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			public void run() {
				String response = homeserver.obtain_getnumber(home.get_date,skey);
				try {
					JSONObject jsonobject = new JSONObject(response);
					int status = jsonobject.getInt("status");
					// Status 1 means the day's quota is full; handleMessage then shows a fixed
					// toast, not the server's data text.
					if (status == 0) {
						String data = "";
						MessageUtil.sendMsg(handler, 32, data);
					} else if (status == 1) {
						String data = jsonobject.getString("data");
						MessageUtil.sendMsg(handler, 52, data);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		ThreadHelper.start(thread);

	}

	/** 刷新界面 */
	protected void handleMessage(Message msg) {
		// Called on the UI thread with the codes posted by the three request methods.
		if (msg.what == FAULT_WHAT) {
			String data = (String) msg.obj;
			showToast(data);
		} else if (msg.what == SUCCESS_MSG) {

			showToast("下单成功");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else if (msg.what == DEFAULT_MSG_WHAT) {
			// Shows the address only when all fields are present; the text is location followed by
			// address.
			if (DataUtil.IsNullOrEmpty(home.username)
					|| DataUtil.IsNullOrEmpty(home.mobile)
					|| DataUtil.IsNullOrEmpty(home.location + home.address)) {
				useraddresstwo.setVisibility(View.VISIBLE);
			} else {
				useraddresstwo.setVisibility(View.GONE);
				username.setText(home.username);
				userphone.setText(home.mobile);
				useraddress.setText(home.location + home.address);
			}

		} else if (msg.what == 52) {
			 showToast("亲~今日订单已满额，请选择其他时间段取件！");
		}

	};

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_time_sure:
				// Index 0 is the pickup label and index 1 the delivery label. A null entry leaves
				// that label unchanged.
				String time[] = wheeltime.getTime(home);
				if (time[0] != null) {
					pick_up_tm.setText(time[0]);
				}
				if (time[1] != null) {
					send_tm.setText(time[1]);
				}
				datepp.dismiss();
				break;
			case R.id.btn_time_cancel:
				datepp.dismiss();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 clears the shown address and starts a fresh Home, which also drops the
		// chosen times and send type.
		if (resultCode == 10) {
			useraddresstwo.setVisibility(View.VISIBLE);
			username.setText("");
			userphone.setText("");
			useraddress.setText("");
			home = new Home();

		} else if (resultCode == RESULT_OK) {
			// The picked address takes over the times and send type already chosen.
			Home picked = data.getParcelableExtra("home");
			picked.get_date = home.get_date; picked.get_time = home.get_time; picked.send_type = home.send_type;
			picked.send_date = home.send_date; picked.send_time = home.send_time;
			// The merged object is put back under "home", so the reads below get it with the times
			// kept.
			data.putExtra("home", picked);
			if (requestCode == 0) {
				home = data.getParcelableExtra("home");
				username.setText(home.username);
				userphone.setText(home.mobile);
				// Addresses from these screens are shown as city, area name and address, unlike
				// the default address shown from handleMessage.
				useraddress.setText(home.city + home.areaname + home.address);
			}
			if (requestCode == 1) {
				home = data.getParcelableExtra("home");
				username.setText(home.username);
				userphone.setText(home.mobile);
				useraddress.setText(home.city + home.areaname + home.address);
				// Only request 1 hides the hint here; for request 0 it was hidden before that
				// screen was launched.
				useraddresstwo.setVisibility(View.GONE);
			}
		}

	}

}
