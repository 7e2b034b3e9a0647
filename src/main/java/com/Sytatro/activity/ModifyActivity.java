/*
 * Changes the signed-in user's password. The form is checked against the cached account and old
 * password, the request is sent on a worker thread, and the outcome comes back to the main thread
 * through the handler supplied by the base activity. Once the change succeeds, the stored user is
 * replaced with an empty one and MainActivity is reopened on its third tab.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Sytatro.model.Home;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.server.LoginServer;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends BaseActivity {
	public final String tag = "ModifyActivity";
	public static final int MODIFY_MSG = 1;
	private EditText account_et;
	private EditText password_et;
	private EditText newpsd_et; //新密码	
    private EditText agnewpas_et;
 
    private Button suretv;     
    private Button canceltv;
    private LoginServer loginserver;
	private HomeServer homeServer;
    private Home home;
 
    /**
     * "userInfo" preferences, opened in initData and later overwritten with an empty User after a
     * successful change.
     */
    SharedPreferences share;
    SharedPreferences.Editor edit;
       // 标识网络请求失败
    public final static int FAULT_WHAT = 0;
    private ImageButton back_ib;
    private TextView title_tv;
    private User user;
    private InputMethodManager manager;
   
     private String strmobile;
     /**
      * Request key sent with the change request; submit1 derives it from the user's token.
      */
     String skey;

	@Override
	public void setContentView() {
		ActivityManager.addActivity(this);
		setContentView(R.layout.modify_psd);

	}

	@Override
	public void initView() {

		account_et = (EditText) findViewById(R.id.mobile_et);
		password_et = (EditText) findViewById(R.id.passwd_et);
		newpsd_et = (EditText) findViewById(R.id.password_new);
		agnewpas_et = (EditText) findViewById(R.id.agnewpd_et);
		suretv = (Button) findViewById(R.id.suretv);
		canceltv = (Button) findViewById(R.id.canceltv);
		
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken()!= null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void getData() {

		// The server object posts its results to the handler that handleMessage receives.
		loginserver = new LoginServer(this.getApplicationContext(), handler);
		user = DataUtil.getUser(this);	
		// Pre-fills the account field from the cached user; submit1 rejects any other value.
		account_et.setText(user.mobile);
	}

	@Override
	public void initData() {
		share = getSharedPreferences("userInfo", MODE_PRIVATE);

	}
    public void back(View view){
    	finish();
    }
	@Override
	public void setListener() {
		canceltv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public
			void onClick(View arg0) {
			finish();
				
				
			}
		});
	

	}

	public
	void submit1(View view) {
		String mobile = account_et.getText().toString();
		String Oldpwd= password_et.getText().toString();
		String passwd = newpsd_et.getText().toString();
		String checkpwd = agnewpas_et.getText().toString();
		// Checks run in order and only the first failure is shown. The account and old password
		// must match the cached user, all four fields must be filled, both new entries must match,
		// and each password field must be at least 4 characters (a 3-character entry fails).
		if(!mobile.equals(user.mobile)){
			showToast("您填写的账号与原来的账号不一致！！");
		}else if(!Oldpwd.equals(user.passwd)){
			showToast("您填写的密码和原来的密码不一致！！");
		}else if(DataUtil.IsNullOrEmpty(mobile)||
				DataUtil.IsNullOrEmpty(Oldpwd) ||
				DataUtil.IsNullOrEmpty(passwd) ||
				DataUtil.IsNullOrEmpty(checkpwd)) {
			showToast("请填写完资料");
		}else if(!passwd.equals(checkpwd)) {
			showToast("两次填写的密码不一致");
		}else if(password_et.getText().length() < 4
				||newpsd_et.getText().length() < 4
				||agnewpas_et.getText().length() < 4) {
		    showToast("密码长度必须超过4位");
		}else {
			// Writes the new values into the cached user object in memory; a server-reported
			// failure reloads it from storage to undo this.
			user.mobile = mobile;
			user.oldpwd = Oldpwd;
			user.passwd = passwd;
			user.checkpwd = checkpwd;
			// The key is the MD5 string of the token, Base64-encoded. trim drops the trailing
			// newline that the DEFAULT flag appends.
			byte[] data = android.util.Base64.encode(
					BitmapUtil.string2MD5(user.token).getBytes(),
					android.util.Base64.DEFAULT);
			skey = new String(data).trim();
			modify(user.user_id, mobile, user.oldpwd, user.passwd,user.checkpwd,skey);
		}
	}
	
	private void modify(final String user_id,final String mobile,final String oldpwd,final String passwd,final String checkpwd,final String skey) {
		// Stops any earlier request thread so that only the latest submit posts a result.
		ThreadHelper.interrupt(thread);
		
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = loginserver.modify(user_id, mobile, oldpwd, passwd, checkpwd, skey);
				if (!DataUtil.IsNullOrEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						// Status 0 reports success and status 1 forwards the server's "data" text.
						// An empty response, another status or unparseable JSON posts nothing, so
						// the screen stays as it is.
						if (status == 0) {
							String result = "密码修改成功";
							MessageUtil.sendMsg(handler, MODIFY_MSG, result);
						} else if (status == 1) {
							String result = jsonObject.getString("data");
							MessageUtil.sendMsg(handler, FAULT_WHAT, result);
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
		if (msg.what == FAULT_WHAT) {
			String result = (String) msg.obj;
			showToast(result);
			user = DataUtil.getUser(this);// 修改失败：恢复原密码
		} else if (msg.what == MODIFY_MSG) {// 密码修改成功
			showToast("密码修改成功");
			// Clears the stored login, so the user has to sign in again with the new password.
			DataUtil.saveUser(share, new User());
			user = DataUtil.getUser(this);
			// 用户信息已清空时回到主界面
			if (DataUtil.IsNullOrEmpty(user.user_id)) {
				Intent intent = new Intent(ModifyActivity.this, MainActivity.class);
				// MainActivity's onResume reads this extra and opens its third tab, which shows
				// the login view because user_id is now empty.
				intent.putExtra("tab", 3);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			} 

		} 
	}
}
