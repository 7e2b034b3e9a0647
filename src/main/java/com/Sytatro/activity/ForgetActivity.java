/*
 * Lets a user reset a password by mobile number: verify requests a code, and reset_submit sends
 * the number, new password and code. Each network call runs on a background thread that parses the
 * JSON reply and posts a message code to handleMessage, which toasts, starts the countdown or
 * returns the result. A code-request success starts count, a second worker that posts the
 * remaining seconds every second so the handler can keep the code button disabled and relabelled.
 * All workers share the one thread field, and each start first passes the previous worker to
 * ThreadHelper.interrupt. On a successful reset the account and password go back to the caller
 * with RESULT_OK.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Sytatro.model.User;
import com.Sytatro.server.LoginServer;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.ClearEditText;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName 重置密码设置
 */
public class ForgetActivity extends BaseActivity {

	public static final int FAULT_WHAT = 0;//失败标识
	public static final int VERIFY_MSG=1;
	public static final int RESETPsd_MSG=2;
	/**
	 * TIMER_MSG carries the remaining seconds in arg1 rather than in obj.
	 */
	public static final int TIMER_MSG=3;//90秒
	
	private TextView title_tv;
	
	private EditText account_et;
	ClearEditText password_et;
	private EditText verify_et;
	private Button verify_btntwo;
	private Button reset_btn;
	InputMethodManager manager;
	
	private LoginServer loginServer;
	private User user;
	/**
	 * Both isRunning and timer are changed by the countdown worker and read or reset by
	 * handleMessage on the main thread.
	 */
	private boolean isRunning=true;//90秒时间是否在运行
	private int timer = 90;
	
	@Override
	public void setContentView() {
		ActivityManager.addActivity(this);
		this.setContentView(R.layout.act_forget);
	}

	@Override
	public void initView() {
		title_tv = (TextView) findViewById(R.id.title_text);
		title_tv.setText(getResources().getString(R.string.reset_text));
		account_et = (EditText) findViewById(R.id.account_et);
		password_et = (ClearEditText) findViewById(R.id.password_et);
		verify_et = (EditText) findViewById(R.id.verify_et);
		verify_btntwo = (Button) findViewById(R.id.verify_btntwo);
		manager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		
		
	}


	@Override
	public void initData() {
		loginServer = new LoginServer(getApplicationContext(), handler);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets touches no view consumed, so a tap on an empty area
		// hides the soft keyboard; the event still goes on to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	public void back(View v) {

		finish();
	}

	/**
	 * 点击获取验证码
	 * */
	public void verify(View v){
		String account =account_et.getText().toString();
		int passwordLength =password_et.getText().length();
		if(DataUtil.IsNullOrEmpty(account)){
			showToast("手机号码不能为空");
		}else if(passwordLength<4){
			showToast("密码长度必须超过4位(含4位)");
		}else{
			// Re-enabled by handleMessage on any message; a failed request sends FAULT_WHAT too.
			verify_btntwo.setClickable(false);
			User user =new User();
			user.mobile =account;
			Reset_verify(user.mobile);
		}

	}
	
	/**
	 * 重置密码获取验证码
	 * */
	private void Reset_verify(final String mobile){
		ThreadHelper.interrupt(thread);
		thread =new Thread(new Runnable() {
			
			@Override
			public void run() {
				String response =loginServer.verify(mobile);
				// Only status 0 and 1 return early; an empty reply, any other status or a parse
				// error all reach the generic failure message below, which also re-enables the
				// code button.
				if(!DataUtil.IsNullOrEmpty(response)){
					try {
						JSONObject jsonObject =new JSONObject(response);
						int status =jsonObject.getInt("status");
						if(status == 0){
							String str =jsonObject.getString("data");
							MessageUtil.sendMsg(handler, VERIFY_MSG,str);
							return;
						}else if(status ==1){
							String str =jsonObject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, str);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				MessageUtil.sendMsg(handler, FAULT_WHAT, "获取验证码失败，请重试");
			}
		});
		ThreadHelper.start(thread);
	}
	
	/**
	 * 时间
	 */
	private void count() {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Trace from 90: the first tick posts 89, the ninetieth posts 0, and the
				// ninety-first sets timer to -1, clears isRunning and posts -1, which makes the
				// handler restore the label.
				while (isRunning) {

					try {
						Thread.sleep(1000);
						timer--;
						if (timer < 0) {
							isRunning = false;
						}
						Message msg = new Message();
						msg.what = TIMER_MSG;
						msg.arg1 = timer;

						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						// An interrupt during sleep is caught inside the loop, so the countdown
						// carries on while isRunning stays true.
						e.printStackTrace();
					}

				}
			}
		});
		// 启动线程是使用这样的方式。
		ThreadHelper.start(thread);

	}
	
	/**
	 * 重置密码
	 * */
	public void reset_submit(View v){
		String account = account_et.getText().toString();
		String password =password_et.getText().toString();
		String auth =verify_et.getText().toString();
		// Unlike verify, no length check is made here; only emptiness of the three fields is
		// tested.
		if(DataUtil.IsNullOrEmpty(account)||DataUtil.IsNullOrEmpty(password)||DataUtil.IsNullOrEmpty(auth)){
			showToast("请把手机号，密码或者验证码填写完成");
		}else{
			user =new User();
			user.mobile =account;
			user.passwd =password;
			user.vfcode =auth;
			
			reset_submit(user.mobile,user.passwd,user.vfcode);
		}
	}
	
	private void reset_submit(final String mobile,final String passwd,final String vfcode){
		
		ThreadHelper.interrupt(thread);
		thread =new Thread(new Runnable() {
			
			@Override
			public void run() {
				String response =loginServer.reset_submit(mobile, passwd, vfcode);
				// Only status 0 and 1 post a message; an empty reply, another status or a parse
				// error leaves the screen unchanged with no toast.
				if(!DataUtil.IsNullOrEmpty(response)){
					String str =null;
					try {
						JSONObject jsonObject =new JSONObject(response);
						int status = jsonObject.getInt("status");
						if(status ==0){
							
							// Status 0 sends a null object; the handler reads the account and
							// password from the input fields, not from the message.
							MessageUtil.sendMessage(handler, RESETPsd_MSG,str);
						}else if(status ==1){
							str =jsonObject.getString("data");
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
	protected void handleMessage(Message msg) {
		// Runs for every message; while the countdown runs, the timer branch turns clickability
		// off again each second.
		verify_btntwo.setClickable(true);
		if (msg.what == FAULT_WHAT) {
			showToast((String) msg.obj);
		} else if(msg.what ==VERIFY_MSG){
			showToast("验证码已发送，请等待...");
			count();
		}else if(msg.what ==RESETPsd_MSG){
			showToast("密码重置成功");
			Intent intent=new Intent();
			// The caller receives the number and new password as typed, under the keys account and
			// password.
			intent.putExtra("account", account_et.getText().toString());
			intent.putExtra("password", password_et.getText().toString());
			ForgetActivity.this.setResult(RESULT_OK, intent);
			finish();
		}else if(msg.what ==TIMER_MSG){
			int time =msg.arg1;
			// isRunning is false only on the final -1 tick; then the label is restored and the
			// flag and timer go back to true and 90 for the next request.
			if(isRunning){
				verify_btntwo.setText(time+"秒后重新获取");
				verify_btntwo.setClickable(false);
			}else{
				verify_btntwo.setText("获取验证码");
				isRunning = true;
				timer = 90;
			}
		}
	}
}
