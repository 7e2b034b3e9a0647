/*
 * Process-wide setup that installs a crash handler and wires Umeng push callbacks. onCreate
 * registers this object as the default uncaught-exception handler, then gives the push agent a
 * message handler and a click handler and sets a do-not-disturb window from hour 23 to hour 7.
 * Custom messages are tracked and shown as toasts on the main thread, and notifications with
 * builder_id 1 get a custom layout. A crash is logged, written to error.txt through IOUtil, and
 * the process is then killed.
 */
package com.Sytatro.application;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.Sytatro.activity.R;
import com.Sytatro.util.DateUtil;
import com.Sytatro.util.ErrorHelper;
import com.Sytatro.util.IOUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class BearApplication extends Application implements Thread.UncaughtExceptionHandler {
    public ProgressDialog progressDialog;
    private PushAgent mPushAgent;

    public void onCreate() {
        super.onCreate();
        //设置异常时响应的程序
        Thread.setDefaultUncaughtExceptionHandler(this);
        // messageHandler and notificationClickHandler are field initializers, which run during
        // construction, so they are already non-null when onCreate hands them to the agent.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        //设置免打扰时间
        mPushAgent.setNoDisturbMode(23, 0, 7, 0);
    }

    /**
     * 接收umeng的消息
     */
    UmengMessageHandler messageHandler = new UmengMessageHandler() {
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // Posting to the main looper makes the tracking call and the Toast run on the UI
            // thread, whichever thread delivers the message.
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // The message is recorded as clicked before its custom payload is shown.
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * 构建通知，builder_id为1时使用自定义布局
         */
        public Notification getNotification(Context context, UMessage msg) {
            // Example: builder_id 1 builds the notification_view RemoteViews layout; 0 or any
            // other id falls through to the handler's default notification.
            switch (msg.builder_id) {
                case 1:
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                    myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                    myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                    // Both icons come from helpers inherited from UmengMessageHandler.
                    myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                    myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                    builder.setContent(myNotificationView);
                    Notification mNotification = builder.build();
                    //显式设置自定义视图
                    mNotification.contentView = myNotificationView;
                    return mNotification;
                default:
                    //其他builder_id使用默认样式
                    return super.getNotification(context, msg);
            }
        }

    };

    /**
     * 点击通知后处理
     */
    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
        }

        @Override
        public void launchApp(Context context, UMessage msg) {
            // If this app's task is already on top, only a short toast appears instead of a
            // relaunch; otherwise the superclass launches the app.
            if (isRunningForeground(context)) {
                Toast.makeText(context, "正在当前应用", Toast.LENGTH_SHORT).show();
            } else {
                super.launchApp(context, msg);

            }
        }
    };

    /**
     * 捕获异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The throwable is logged and written to file, then the process ends.
        writeExceptionLog(ex);
        // Nothing after this call runs, so the log write above has to happen first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void writeExceptionLog(Throwable ex) {
        String result = ErrorHelper.getError(ex);
        try {
            // Each entry is a header with the current time, CRLF, the stack text, then a blank
            // line separating it from the next entry.
            result = "异常日志:" + DateUtil.currentTime() + "\r\n" + result + "\r\n\r\n";
            Log.e("uncatch Error:", result);
            // getBytes uses the platform default charset.
            IOUtil.writeToSdcard(this, "error.txt", result.getBytes(), true);
        } catch (Exception e) {
            // A failure while writing is printed to stdout instead of rethrown, so the crash path
            // goes on to kill the process.
            System.out.println(ErrorHelper.getError(e));
        }
    }

    /**
     * 判断是否运行
     *
     * @param context
     * @return
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top-most task is requested, and the package of its top activity is compared
        // with this app's package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // An empty package name counts as not in the foreground.
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }
}
