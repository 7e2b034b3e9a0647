/*
 * Settings screen for the stored user, offering password change, feedback, about, sharing the app
 * and logout. It reports RESULT_OK to its caller when the user logs out or when the password
 * screen returns RESULT_OK. initData loads the saved user and asks Share for share text, and
 * initView then reads user.flag to decide whether the password-change row appears.
 * onActivityResult passes results to the share library's SSO handler and also handles the return
 * from the password flow.
 */
package com.Sytatro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Sytatro.model.Home;
import com.Sytatro.model.ShareInfo;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.LogUtils;
import com.Sytatro.util.PreferenceUtils;
import com.Sytatro.util.ShareUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

public class SettingActivtiy extends BaseActivity {

    private TextView title_tv;
    private RelativeLayout share1, suggest, about;
    private ToggleButton push_tb;
    private TextView login_off;
    /**
     * The private userInfo preferences, the same store the registration screen writes the
     * logged-in user to.
     */
    SharedPreferences share;
    SharedPreferences.Editor edit;
    private ArrayList<Home> home;
    private HomeServer homeServer;
    private String other_login;
    private ImageButton back_ib;
    private User user;
    private RelativeLayout modify, login_left;
    private ShareInfo shareInfo;
    
    public UMSocialService mController;

    /**
     * No-op handler given to Share so that its network helpers have a handler to post to; nothing
     * here reacts to their messages.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        };
    };

    @Override
    public void setContentView() {
        ActivityManager.addActivity(this);
        setContentView(R.layout.act_setting);
    }

    @Override
    public void initView() {
        title_tv = (TextView) findViewById(R.id.title_text);
        title_tv.setText(getResources().getString(R.string.set));
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setVisibility(View.VISIBLE);
        share1 = (RelativeLayout) findViewById(R.id.share);
        suggest = (RelativeLayout) findViewById(R.id.suggest);
        about = (RelativeLayout) findViewById(R.id.about);
        login_left = (RelativeLayout) findViewById(R.id.login_left);
        modify = (RelativeLayout) findViewById(R.id.chan_pw);
        // user is assigned only in initData, so this needs initData to have run first. A flag of
        // "1" shows the password-change row, and any other value hides it.
        LogUtils.e("==========", user.flag);
        if(user.flag.equals("1")){
        	modify.setVisibility(View.VISIBLE);
        }else{
        	modify.setVisibility(View.GONE);
        }
    }

    /**
     * 返回
     * */
    public void back(View view) {
        finish();
    }

    @Override
    public void setListener() {
        modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivtiy.this,
                        ModifyActivity.class);
                // Request code 0 lets onActivityResult recognise the return from ModifyActivity
                // and close this screen as well.
                startActivityForResult(intent, 0);
            }
        });
        //建议反馈
        suggest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivtiy.this,
                        SuggetActivity.class);
                startActivity(intent);
            }
        });
      //关于页面
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivtiy.this,
                        AboutActivity.class);
                startActivity(intent);
            }
        });
        login_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showdialog();
            }
        });
        //推荐给朋友
        share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The share content is rebuilt on every tap: an SMS share text is attached to the
                // controller, and then ShareUtil receives the controller together with shareInfo.
                mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        		SmsShareContent sms=new SmsShareContent();
        		sms.setShareContent("悦居帮，在线下单，免费取送！下载戳-> www.homehelper.example");
        		mController.setShareMedia(sms);
            	ShareUtil.share(mController,SettingActivtiy.this,shareInfo);
            }
        });
    }

    @Override
    public void initData() {
    	homeServer = new HomeServer(getApplicationContext(), handler);
        share = getSharedPreferences("userInfo", MODE_PRIVATE);
        user = DataUtil.getUser(SettingActivtiy.this);
        // appShare returns the ShareInfo at once, and a background thread fills in its link and
        // content, possibly after this line has run.
        shareInfo = new Share(SettingActivtiy.this,mHandler).appShare(user.user_id, 2);
    }

    private void showdialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,shrew_exit_dialog.xml文件中定义view内容
        window.setContentView(R.layout.shrew_exit_dialog);
        ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Logout overwrites the stored user with an empty User and drops the other_login
                 // preference, then returns RESULT_OK to the caller and closes.
                 DataUtil.saveUser(share, new User());
                 PreferenceUtils.remove(getApplicationContext(),
                 "other_login");
                Intent intent=new Intent(SettingActivtiy.this,MainActivity.class);
                setResult(RESULT_OK, intent);
                finish();
                dlg.dismiss();
            }
        });
        ImageButton cancel = (ImageButton) window
                .findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; it first goes to the share library's SSO handler for this
        // request code, if one exists.
        if (resultCode == RESULT_OK) {
            // mController is only set once the share entry has been tapped
            if (mController != null) {
                UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                        requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        // Request code 0 is the return from ModifyActivity; after it reports RESULT_OK, this
        // screen also finishes with RESULT_OK.
        if(requestCode==0){
        	Intent intent=new Intent(SettingActivtiy.this,MainActivity.class);
            setResult(RESULT_OK, intent);
            finish();
        }
        }
    }
}
