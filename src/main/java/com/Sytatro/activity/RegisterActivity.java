/*
 * Phone-number registration screen: the user requests an SMS code, registers with number, password
 * and code, and is then logged in automatically. verify, count and register each run on a new
 * worker stored in the inherited thread field, and the previous worker is handed to
 * ThreadHelper.interrupt first. Workers report back as what-codes on the handler, and
 * handleMessage processes them on the UI thread. The chain runs verify, then count for the resend
 * countdown, then register, whose success starts login, whose success saves the user and finishes
 * with RESULT_OK.
 */
package com.Sytatro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class RegisterActivity extends BaseActivity {
    public static final String tag = "RegisterActivity";
    /**
     * Message what-codes passed between the worker threads and handleMessage; FAULT_WHAT carries a
     * text that is shown as a toast.
     */
    public static final int FAULT_WHAT = 0;
    public static final int VERIFY_MSG = 1;
    public static final int REGIST_MSG = 2;
    public static final int TIMER_MSG = 3;
    public static final int LOGIN_MSG = 4;

    private ClearEditText acc_et;
    private ClearEditText password_et;
    private EditText verify_et;
    private Button verify_btn, place_ord;
    private TextView login_rgs, title_text;
    private CheckBox check_box;
    private TextView service_txt;
    private LoginServer loginServer;
    private InputMethodManager manager;
    private User user;
    private ImageButton back_ib;
    /**
     * Seconds left in the resend countdown; count lowers it once per second and handleMessage puts
     * it back to 90 when the countdown ends.
     */
    private int timer = 90;
    /**
     * Keeps the countdown loop running; the worker clears it once timer drops below zero, and
     * handleMessage sets it again so a later countdown can start.
     */
    private boolean isRunning = true;
    /**
     * Sent unchanged with both the register request and the login request.
     */
    private int flag = 1;

    @Override
    public void setContentView() {
        ActivityManager.addActivity(this);
        setContentView(R.layout.act_register);
    }

    @Override
    public void initData() {
        // LoginServer is built once with the activity's handler, and every request method below
        // goes through it.
        loginServer = new LoginServer(getApplicationContext(), handler);
    }

    @Override
    public void initView() {
        title_text=(TextView) findViewById(R.id.title_text);
        title_text.setText("手机注册");
        acc_et = (ClearEditText) findViewById(R.id.acc_et);
        password_et = (ClearEditText) findViewById(R.id.password_et);
        verify_et = (EditText) findViewById(R.id.verify_et);
        verify_btn = (Button) findViewById(R.id.verifybtn);
        place_ord = (Button) findViewById(R.id.place_ord);
        place_ord.setVisibility(View.GONE);
        check_box = (CheckBox) findViewById(R.id.check_box);
        service_txt = (TextView) findViewById(R.id.service_txt);

        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Tapping the terms text opens PersonWebviewActivity; whether the user agreed is read
        // later from check_box in register.
        service_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this,
                        PersonWebviewActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void back(View view) {
        finish();
    }

    // 获取验证码
    public void verify(View view) {
        // An empty number only shows a toast. Otherwise the button is disabled until handleMessage
        // re-enables it on the next reply, and user is replaced by a new User that holds only the
        // number.
        String mobile = acc_et.getText().toString();
        if (DataUtil.IsNullOrEmpty(mobile)) {
            showToast("手机号码不能为空");
        } else {
            verify_btn.setClickable(false);
            user = new User();
            user.mobile = mobile;
            verify(user.mobile);
        }
    }

    /**
     * Status 0 starts the countdown through VERIFY_MSG, and status 1 shows the server text. An
     * empty response, another status or bad JSON posts a failure text, which re-enables the button.
     */
    private void verify(final String mobile) {
        // Passes the previous worker to ThreadHelper.interrupt before the field is replaced.
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String response = loginServer.verify(user.mobile);
                if (!DataUtil.IsNullOrEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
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
                MessageUtil.sendMsg(handler, FAULT_WHAT, "获取验证码失败，请重试");
            }
        });
        ThreadHelper.start(thread);
    }

    /**
     * Runs the resend countdown: each second timer drops by one and a TIMER_MSG carries the new
     * value. Starting at 90, the label counts 89, 88 and so on down to 0; the next tick takes
     * timer to -1, clears isRunning and still posts a message, which handleMessage treats as the
     * end.
     */
    private void count() {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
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
                        e.printStackTrace();
                    }
                }
            }
        });
        ThreadHelper.start(thread);
    }

    // 注册
    public void register(View view) {
        // Checks locally before any request: all three fields must be non-empty and the terms box
        // ticked. Only then is user rebuilt with number, password and code, for register() and the
        // later login().
        String account = acc_et.getText().toString();
        String password = password_et.getText().toString();
        String vfcode = verify_et.getText().toString();
        if (DataUtil.IsNullOrEmpty(account)
                || DataUtil.IsNullOrEmpty(password)
                || DataUtil.IsNullOrEmpty(vfcode)) {
            showToast("请把手机号，密码或者验证码填写完成");
        } else if (!check_box.isChecked()) {
            showToast("您没有同意条款");
        } else {
            user = new User();
            user.mobile = account;
            user.passwd = password;
            user.vfcode = vfcode;
            register();
        }
    }

    private void register() {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only status 0 (REGIST_MSG) and status 1 (server text as FAULT_WHAT) post a
                // message; an empty response, another status or bad JSON ends the worker without
                // one.
                String response = loginServer.register(user.mobile,
                        user.passwd, user.vfcode,flag);
                if (!DataUtil.IsNullOrEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            String data = jsonObject.getString("data");
                            MessageUtil.sendMsg(handler, REGIST_MSG, data);
                        } else if (status == 1) {
                            String data = jsonObject.getString("data");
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

    // 登录
    public void login() {
        ThreadHelper.interrupt(thread);
        // Logs in with the credentials kept in user from registration; this worker is started
        // directly and is not stored in thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = loginServer.login(user.mobile,
                        user.passwd,flag);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // On status 0 the data object supplies user_id and token. Both are set on
                        // the same user, which is then sent to the UI thread as LOGIN_MSG.
                        JSONObject jsonObject2 = jsonObject
                                .getJSONObject("data");
                        if (!DataUtil.IsNullOrEmpty(jsonObject2)) {
                            user.user_id = jsonObject2.getString("user_id");
                            user.token = jsonObject2.getString("token");
                            MessageUtil.sendMsg(handler, LOGIN_MSG, user);
                        }
                    } else if (status == 1) {
                        String result = jsonObject.getString("data");
                        MessageUtil.sendMsg(handler, FAULT_WHAT, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs for every message, so any reply re-enables the verify button; TIMER_MSG disables it
        // again while the countdown is active.
        verify_btn.setClickable(true);
        if (msg.what == FAULT_WHAT) {
            showToast((String) msg.obj);
        } else if (msg.what == VERIFY_MSG) {
            showToast("验证码已发送，请等待...");
            count();
        } else if (msg.what == TIMER_MSG) {
            int time = msg.arg1;
            // Decides by isRunning rather than by the value. The tick that takes timer to -1
            // arrives with isRunning already false, so the label returns to its default and the
            // countdown state is reset to 90 for the next request.
            if (isRunning) {
                verify_btn.setText(time + "秒后重新获取");
                verify_btn.setClickable(false);
            } else {
                verify_btn.setText("获取验证码");
                isRunning = true;
                timer = 90;
            }
        } else if (msg.what == REGIST_MSG) {
            showToast("注册成功");
            // Logs in right after a successful registration, reusing the number and password still
            // held in user.
            login();
        } else if (msg.what == LOGIN_MSG) {
            // The user received here carries user_id and token from the login reply, and it is
            // persisted in the private userInfo preferences before the result is set.
            user = (User) MessageUtil.getMsg(msg);
            SharedPreferences preferences = getSharedPreferences("userInfo",
                    MODE_PRIVATE);
            DataUtil.saveUser(preferences, user);
             showToast("登录成功");
            Intent intent = new Intent(this, MainActivity.class);
            // This Intent is not started; it only carries login=true back to the caller together
            // with RESULT_OK.
            intent.putExtra("login", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
