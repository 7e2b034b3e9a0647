/*
 * Binds a phone number to a third-party login given by the open_id and flag extras. The user first
 * asks for an SMS code; a success reply starts a 90-second countdown thread that ticks once a
 * second while handleMessage relabels the button. loginbind then sends open_id, mobile, code and
 * flag to the server. On success the returned user_id and token are saved to preferences and the
 * activity finishes with RESULT_OK. verify, count and loginbind share one thread field, so
 * starting one replaces the previous thread, and all results reach the UI only as handler
 * messages.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Sytatro.model.User;
import com.Sytatro.server.LoginServer;
import com.Sytatro.util.ClearEditText;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.LogUtils;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机账号
 */

public class LoginBindPhoneActivity extends BaseActivity {
	private ClearEditText acc_et;
	private LoginServer loginServer;
	private Button verify_btn;
	private EditText verify_etf;
	/**
	 * Counts down from 90 and is set back to 90 by handleMessage once the countdown ends.
	 */
	private int timer = 90;//倒计时秒数
	/**
	 * Keeps the countdown loop going; the worker clears it when timer drops below 0 and
	 * handleMessage sets it again.
	 */
	private boolean isRunning = true;//倒计时结束标示
	public int flag;
	private String open_id;
	private User user;
	private TextView title_text;
	public static final String tag = "LoginBindPhoneActivity";
	InputMethodManager manager;
	@Override
	public void setContentView() {
		setContentView(R.layout.login_bind);
	}

	@Override
	public void initData() {
		loginServer = new LoginServer(getApplicationContext(), handler);
		open_id = getIntent().getStringExtra("open_id");
		// Defaults to -1 when the extra is absent and is passed unchanged to the bind request.
		flag = getIntent().getIntExtra("flag", -1);
		LogUtils.e("===", "open_id=" + open_id + "flag=" + flag);
	}

	@Override
	public void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("手机账号绑定");
		acc_et = (ClearEditText) findViewById(R.id.account_et);
		verify_etf = (EditText) findViewById(R.id.verify_etf);
		verify_btn = (Button) findViewById(R.id.verify_btn);
		manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	}
	
	   @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // A press on the window hides the keyboard, but only when a focused view with a window
	        // token exists.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            /*隐藏软键盘*/
	            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
	                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                		InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	        }
	        return super.onTouchEvent(event);
	    }

	public void back(View v) {
		finish();
	}

	public void verify(View view) {
		String mobile = acc_et.getText().toString();
		if (DataUtil.IsNullOrEmpty(mobile)) {
			showToast("手机号码不能为空");
			return;
		} else {
			// Stays disabled until handleMessage receives any message, which re-enables it.
			verify_btn.setClickable(false);
			user = new User();
			user.mobile = mobile;
			verify(user.mobile);
		}
	}

	private void verify(final String mobile) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads user.mobile, which the public verify set to the same number just before.
				String data = loginServer.verify(user.mobile);
				if (!DataUtil.IsNullOrEmpty(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							String result = jsonObject.getString("data");
							MessageUtil.sendMsg(handler, VERIFY_MSG, result);
							return;
						} else if (status == 1) {
							String result = jsonObject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, result);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached on an empty reply, a JSON error, or a status other than 0 or 1.
				MessageUtil.sendMsg(handler, FAULT_WHAT, "获取验证码失败，请重试");
			}
		});
		ThreadHelper.start(thread);
	}

	/**
	 * 短信验证码倒计时
	 */
	private void count() {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRunning) {
					try {
						Thread.sleep(1000);
						// From 90, ticks post 89 down to 0 as countdown labels. The next tick
						// posts -1 and clears isRunning, so the handler restores the label and
						// resets the counter.
						timer--;
						if (timer < 0) {
							isRunning = false;
						}
						Message msg = new Message();
						msg.what = TIMER_MSG;
						msg.arg1 = timer;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);
	}

	/**
	 * 手机号码登录
	 * 
	 * @param view
	 */
	public void loginbind(View view) {
		String account = acc_et.getText().toString();
		String vfcode = verify_etf.getText().toString();
		if (DataUtil.IsNullOrEmpty(account)
				|| DataUtil.IsNullOrEmpty(vfcode)) {
			showToast("请把手机号,验证码填写完成");
			return;
		}
		// Starts from the stored user and overwrites only mobile and the code. This replaces the
		// User built in verify.
		user = DataUtil.getUser(this);
		user.mobile = account;
		user.vfcode = vfcode;
		loginbind(open_id,user.mobile,user.vfcode,flag);
	}
	public void loginbind(final String open_id, final String mobile,
			final String vfcode,final int flag) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {

				String json = loginServer.thildlogin(open_id, mobile, vfcode, flag);
				if (!DataUtil.IsNullOrEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						if (status == 0) {// 登录成功
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("data");
							if (!DataUtil.IsNullOrEmpty(jsonObject2)) {
								// The id and token are written onto the user field, and that same
								// object is posted for saving.
								user.user_id = jsonObject2
										.getString("user_id");
								user.token = jsonObject2.getString("token");
								MessageUtil.sendMsg(handler, LOGIN_MSG, user);
							}
						} else if (status == 1) {// 登录失败
							String str = jsonObject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Runs for every message; during the countdown the TIMER branch disables the button again
		// on each tick.
		verify_btn.setClickable(true);
		if (msg.what == FAULT_WHAT) {
			showToast((String) msg.obj);
		} else if (msg.what == VERIFY_MSG) {
			showToast("验证码已发送，请等待...");
			count();
		} else if (msg.what == TIMER_MSG) {
			int time = msg.arg1;
			if (isRunning) {
				verify_btn.setText(time + "秒后重新获取");
				verify_btn.setClickable(false);
			} else {
				verify_btn.setText("获取验证码");
				isRunning = true;
				timer = 90;
			}
		} else if (msg.what == LOGIN_MSG) {// 登录成功
			user = (User) MessageUtil.getMsg(msg);
			// The user is stored in the private "userInfo" preferences. The caller gets RESULT_OK
			// with login=true.
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			DataUtil.saveUser(sp, user);
			showToast("绑定成功");
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("login", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Used as msg.what between the worker threads and handleMessage, so the values must stay
	 * distinct.
	 */
	final static public int LOGIN_MSG = 4, FAULT_WHAT = 0, VERIFY_MSG = 1,
			REGIST_MSG = 2, TIMER_MSG = 3;

}
