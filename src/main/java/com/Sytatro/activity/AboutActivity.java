/*
 * Shows the installed version name and drives the app update flow. A click on the update button
 * starts CheckUpdateUtil.checkUpdate with a Volley request queue and a cancelable progress dialog.
 * mHandler is handed to the UpdateManager built in initData, and it turns each message it receives
 * into a UI step: a toast for errors, a dialog chosen from the Update result, download progress as
 * sizes, and APK install once the download ends. BaseActivity.onCreate calls initData before
 * initView, so updatemanager exists before any click.
 */
package com.Sytatro.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Sytatro.model.Update;
import com.Sytatro.server.SettingServer;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.CheckUpdateUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.UpdateManager;
import com.Sytatro.util.ViewUtil;
import com.android.volley.toolbox.Volley;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private SettingServer settingServer;
    private SettingServer settingserver;
    private ProgressDialog mProDialog;
    private TextView title_tv;
    private ImageButton back;

    /* 更新APK大小 */
    private String apkFileSize;
    /* 已下载的APK大小 */
    private String tmpFileSize;
    private Dialog latestOrFailDialog;
    private UpdateManager updatemanager;
    private Update update;
    /**
     * Message codes read by mHandler; together with the private DOWN_* codes below they take the
     * values 0 to 5, so each code selects exactly one branch.
     */
    public static final int UPDATE_MSG = 4;
    public static final int KUPDATE_MSG = 5;
    public static final int FAILED_MSG = 3;
    private Update mupdate;
    private boolean interceptFlag;
    private ProgressBar mProgress;
    public String flag = "";
    /* 升级对话框 */
    private Dialog downloadDialog;
    private Context mcontext;
    private int progress;
    private TextView mProgressText;
    /* 无法访问SD卡 */
    private static final int DOWN_NOSDCARD = 0;
    /* 升级包的下载地址 */
    private String apkUrl = "";
    private String updateMsg = "";
    /* 升级包地址 */
    private String apkFilePath = "";
    private Button update_btn;

    private String savePath;

    private TextView version_tv;
    private String versionName;

    /* 临时下载文件的path */
    private String tmpFilePath = "";

    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    /* 处理下载进度与检查更新的结果 */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // When a progress dialog is tracked but is no longer showing, the message is dropped.
            // Otherwise any tracked dialog is closed first and then the code is handled.
            if (mProDialog != null && !mProDialog.isShowing()) {
                return;
            }
            if (null != mProDialog) {
                mProDialog.dismiss();
                mProDialog = null;
            }
            if (msg.what == FAILED_MSG) {
                String retMsg = (String) msg.obj;
                showToast(retMsg);
            } else if (msg.what == DOWN_NOSDCARD) {
                updatemanager.downloadDialog.dismiss();
                ViewUtil.showToast(AboutActivity.this, "无法下载安装文件，请检查SD卡是否挂载");

            } else if (msg.what == DOWN_UPDATE) {
                updatemanager.mProgress.setProgress(updatemanager.progress);
                // The label is the downloaded size and the full size joined by a slash, both
                // strings as UpdateManager keeps them.
                updatemanager.mProgressText.setText(updatemanager.tmpFileSize + "/" + updatemanager.apkFileSize);

            } else if (msg.what == DOWN_OVER) {
                updatemanager.downloadDialog.dismiss();

                // 安装新版本
                DataUtil.installApk(AboutActivity.this, updatemanager.apkFilePath);
            } else if (msg.what == UPDATE_MSG) {
                update = (Update) MessageUtil.getMsg(msg);
                updatemanager.apkUrl = update.ver_url;
                updatemanager.updateMsg = update.content;
                updatemanager.flag = update.flag;
                // Flags "1" and "2" both open the notice dialog and "0" opens the already-latest
                // dialog; any other value shows nothing.
                if (updatemanager.flag.equals("1")) {
                    updatemanager.showNoticeDialog1();
                } else if (updatemanager.flag.equals("0")) {
                    updatemanager.showalreadnewDialog();
                } else if (updatemanager.flag.equals("2")) {
                    updatemanager.showNoticeDialog1();
                }

            } else if (msg.what == KUPDATE_MSG) {
                update = (Update) MessageUtil.getMsg(msg);
                updatemanager.showalreadnewDialog();
            }

        }
    };

    @Override
    public void setContentView() {
        // Registers this activity with ActivityManager before the layout is set, since
        // BaseActivity.onCreate calls this hook first.
        ActivityManager.addActivity(this);
        setContentView(R.layout.act_about);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void initView() {
        update_btn = (Button) findViewById(R.id.update_btn);
        title_tv = (TextView) findViewById(R.id.title_text);
        String str = getResources().getString(R.string.about);
        title_tv.setText(str);
        version_tv = (TextView) findViewById(R.id.version_tv);
        PackageManager manager = getPackageManager();
        try {
            // Flag 0 asks only for basic package data. If the package is not found, the stack
            // trace is printed and the version label keeps its layout text.
            PackageInfo packInfo = manager.getPackageInfo(getPackageName(),
                    0);
            version_tv.setText("版本号 " + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        updatemanager = new UpdateManager(this, mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                // The progress dialog is indeterminate and cancelable, and CheckUpdateUtil
                // receives it along with this activity.
                CheckUpdateUtil.checkUpdate(Volley.newRequestQueue(this), this,
                        ProgressDialog.show(AboutActivity.this, null, "正在检查更新...", false, true));
                break;
        }

    }
}
