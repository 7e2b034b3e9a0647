// Stands in for the Umeng push SDK's PushAgent (not served here): takes messages as the push service would deliver them.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.umeng.message.entity.UMessage;

import java.util.Calendar;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private int quietStart, quietEnd; // minutes of the day; equal means no quiet hours
    private int notificationId;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Notifications arriving between start and end (which may pass midnight) make no sound. */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        quietStart = startHour * 60 + startMinute;
        quietEnd = endHour * 60 + endMinute;
    }

    /** The push server counts app starts; there is no push server here. */
    public void onAppStart() {
    }

    /** A message from the push service: custom ones go to the app, the others to the status bar. */
    public void deliver(UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            messageHandler.dealWithCustomMessage(context, msg);
            return;
        }
        Notification notification = messageHandler.getNotification(context, msg);
        if (notification.icon == 0) {
            notification.icon = messageHandler.getSmallIconId(context, msg);
        }
        boolean quiet = isQuietNow();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String channel = quiet ? "push_quiet" : "push";
            nm.createNotificationChannel(new NotificationChannel(channel, quiet ? "推送（免打扰）" : "推送",
                    quiet ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(channel).build();
        } else if (!quiet) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        nm.notify(++notificationId, notification);
    }

    /** The user tapped a pushed notification. */
    public void click(UMessage msg) {
        if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
            clickHandler.dealWithCustomAction(context, msg);
        } else {
            clickHandler.launchApp(context, msg);
        }
    }

    private boolean isQuietNow() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (quietStart <= quietEnd) {
            return minute >= quietStart && minute < quietEnd;
        }
        return minute >= quietStart || minute < quietEnd;
    }
}
