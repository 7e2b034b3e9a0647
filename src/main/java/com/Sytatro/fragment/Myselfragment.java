/*
 * Logs a user in by phone and password or through a third-party platform, and opens registration
 * and password recovery. Each login runs on a worker thread that parses the server's JSON and
 * reports through the handler. LOGIN_MSG saves the user to the "userInfo" preferences and calls
 * the ChangeFragmentListener. BIND_MSG sends an unbound third-party sign-in to
 * LoginBindPhoneActivity. Password and third-party login share one thread field, so starting
 * either interrupts the other. Registration and binding results go to the host activity, while
 * password recovery returns here and refills the fields.
 */
package com.Sytatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Sytatro.activity.ForgetActivity;
import com.Sytatro.activity.LoginBindPhoneActivity;
import com.Sytatro.activity.R;
import com.Sytatro.activity.RegisterActivity;
import com.Sytatro.model.LoginBind;
import com.Sytatro.model.User;
import com.Sytatro.server.LoginServer;
import com.Sytatro.util.ClearEditText;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

import org.json.JSONObject;

/**
 * 未登录时的"我的"页面: 手机号登录, 注册, 找回密码, 第三方登录.
 */
public class Myselfragment extends BaseFragment implements View.OnClickListener {
	public static final int FAULT_WHAT = 0;
	public static final int LOGIN_MSG = 1;
	/**
	 * BIND_MSG carries a LoginBind for a sign-in with no account bound yet.
	 */
	public static final int BIND_MSG = 2;
	/**
	 * RegisterActivity and LoginBindPhoneActivity are started through the activity with request 2,
	 * which MainActivity.onActivityResult takes; ForgetActivity's result comes back here.
	 */
	public static final int LOGIN_REQUEST = 2;
	/**
	 * Started from the fragment itself, so this fragment's onActivityResult receives the result.
	 */
	public static final int FORGET_REQUEST = 3;
	// 第三方平台
	public static final int PLATFORM_QQ = 1, PLATFORM_WEIXIN = 2, PLATFORM_SINA = 3;

	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.Sytatro.activity.MainActivity");
	private ClearEditText acc_et, password_et;
	private Button login_btn;
	private TextView regist_look, password_look;
	private Button qq, weixin, sina;
	private LoginServer loginServer;
	/**
	 * Called after a successful login. If it is null, the user is only saved.
	 */
	private ChangeFragmentListener changeFragmentListener;
	/**
	 * Sent with every account request, as RegisterActivity does.
	 */
	private int flag = 1;

	public interface ChangeFragmentListener {
		void onChange();
	}

	public void setChangeFragmentListener(ChangeFragmentListener changeFragmentListener) {
		this.changeFragmentListener = changeFragmentListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_nologin, container, false);
	}

	@Override
	public void initData() {
		loginServer = new LoginServer(activity, handler);
	}

	@Override
	public void initView() {
		View view = getView();
		acc_et = (ClearEditText) view.findViewById(R.id.acc_et);
		password_et = (ClearEditText) view.findViewById(R.id.password_et);
		login_btn = (Button) view.findViewById(R.id.login_btn);
		regist_look = (TextView) view.findViewById(R.id.regist_look);
		password_look = (TextView) view.findViewById(R.id.password_look);
		qq = (Button) view.findViewById(R.id.qq);
		weixin = (Button) view.findViewById(R.id.weixin);
		sina = (Button) view.findViewById(R.id.sina);
	}

	@Override
	public void setListener() {
		login_btn.setOnClickListener(this);
		regist_look.setOnClickListener(this);
		password_look.setOnClickListener(this);
		qq.setOnClickListener(this);
		weixin.setOnClickListener(this);
		sina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			String mobile = acc_et.getText().toString();
			String passwd = password_et.getText().toString();
			// Both fields must be filled; nothing else is checked before the request.
			if (DataUtil.IsNullOrEmpty(mobile) || DataUtil.IsNullOrEmpty(passwd)) {
				showToast("请输入手机号和密码");
			} else {
				login(mobile, passwd);
			}
			break;
		case R.id.regist_look:
			// Uses the activity's startActivityForResult, so the result goes to the activity, not
			// to this fragment.
			activity.startActivityForResult(new Intent(activity, RegisterActivity.class), LOGIN_REQUEST);
			break;
		case R.id.password_look:
			startActivityForResult(new Intent(activity, ForgetActivity.class), FORGET_REQUEST);
			break;
		case R.id.qq:
			thridLogin(SHARE_MEDIA.QQ, PLATFORM_QQ);
			break;
		case R.id.weixin:
			thridLogin(SHARE_MEDIA.WEIXIN, PLATFORM_WEIXIN);
			break;
		case R.id.sina:
			thridLogin(SHARE_MEDIA.SINA, PLATFORM_SINA);
			break;
		default:
			break;
		}
	}

	// 登录
	private void login(final String mobile, final String passwd) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A reply that fails to parse is only printed, and no message is sent.
				String response = loginServer.login(mobile, passwd, flag);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						User user = new User();
						// The typed mobile and password are set on the User before the reply's
						// data is applied, so the saved user carries them.
						user.mobile = mobile;
						user.passwd = passwd;
						DataUtil.resolving(jsonObject.getJSONObject("data"), user);
						MessageUtil.sendMsg(handler, LOGIN_MSG, user);
					} else if (status == 1) {
						MessageUtil.sendMsg(handler, FAULT_WHAT, jsonObject.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ThreadHelper.start(thread);
	}

	// 第三方登录: the platform's sign-in, then the server's account for it
	private void thridLogin(SHARE_MEDIA media, final int platform) {
		// Only completion is handled. The platform bundle's uid and access_token, together with
		// flag, form the bind request.
		mController.doOauthVerify(activity, media, new UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA media) {
				LoginBind bind = new LoginBind();
				bind.uid = value.getString("uid");
				bind.token = value.getString("access_token");
				bind.flag = flag;
				thrid_login(bind, platform);
			}
		});
	}

	private void thrid_login(final LoginBind bind, final int platform) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = loginServer.thrid_login(bind, platform);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						// No user_id: the sign-in has no phone account bound yet.
						if (DataUtil.IsNullOrEmpty(data.optString("user_id"))) {
							// The result of resolving is sent, and handleMessage casts it back to
							// LoginBind to read open_id and flag.
							MessageUtil.sendMsg(handler, BIND_MSG, DataUtil.resolving(data, bind));
						} else {
							// An account that is already bound logs in directly; this User has no
							// typed mobile or password.
							MessageUtil.sendMsg(handler, LOGIN_MSG, DataUtil.resolving(data, new User()));
						}
					} else if (status == 1) {
						MessageUtil.sendMsg(handler, FAULT_WHAT, jsonObject.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ThreadHelper.start(thread);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == FAULT_WHAT) {
			showToast((String) msg.obj);
		} else if (msg.what == LOGIN_MSG) {
			User user = (User) MessageUtil.getMsg(msg);
			// The user is saved before the listener is called.
			SharedPreferences sp = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			DataUtil.saveUser(sp, user);
			showToast("登录成功");
			if (changeFragmentListener != null) {
				changeFragmentListener.onChange();
			}
		} else if (msg.what == BIND_MSG) {
			LoginBind bind = (LoginBind) MessageUtil.getMsg(msg);
			Intent intent = new Intent(activity, LoginBindPhoneActivity.class);
			intent.putExtra("open_id", bind.open_id);
			intent.putExtra("flag", bind.flag);
			// Started through the activity with LOGIN_REQUEST, like registration, so binding
			// finishes in the activity.
			activity.startActivityForResult(intent, LOGIN_REQUEST);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 找回密码后, 填入新的账号和密码
		if (requestCode == FORGET_REQUEST && resultCode == android.app.Activity.RESULT_OK) {
			// Only a RESULT_OK return gets here. The "account" and "password" extras replace
			// whatever was typed.
			acc_et.setText(data.getStringExtra("account"));
			password_et.setText(data.getStringExtra("password"));
		}
	}
}
