/*
 * Robolectric tests for BearApplication's push message handling and its uncaught exception
 * handler. Messages are built by hand and given to the PushAgent singleton through deliver or
 * click. The results are read from Robolectric shadows: toasts, posted notifications and started
 * activities. topActivity fakes the running task list, so a click can be tested both with the app
 * in front and with another package in front. The crash test checks the error file written under
 * the app's storage directory and that the process was killed.
 */
package com.Sytatro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.util.IOUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BearApplicationTest {
    private BearApplication app;
    private PushAgent agent;

    @Before
    public void setUp() {
        app = (BearApplication) RuntimeEnvironment.getApplication();
        // The agent is got for the same application instance the tests cast to BearApplication.
        agent = PushAgent.getInstance(app);
    }

    /**
     * Title and text may be null; the custom-message test passes both as null.
     */
    private UMessage message(String title, String text) {
        UMessage msg = new UMessage();
        msg.title = title;
        msg.text = text;
        return msg;
    }

    private void topActivity(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the package is meant to matter here; the class name is built from it and is never
        // checked.
        task.topActivity = new ComponentName(packageName, packageName + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void customMessageIsToasted() {
        UMessage msg = message(null, null);
        msg.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
        msg.custom = "今日洗衣八折";
        agent.deliver(msg);
        // Drains the main looper before reading the toast, in case deliver posted its work there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今日洗衣八折", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void builderIdOneUsesNotificationViewOthersTheDefault() {
        UMessage custom = message("取件提醒", "师傅已出发");
        // builder_id 1 picks the custom layout; the second message keeps the default id.
        custom.builder_id = 1;
        agent.deliver(custom);
        agent.deliver(message("送达提醒", "衣物已送达"));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Both messages are posted, in the order they were delivered.
        assertEquals(2, posted.size());
        Notification first = posted.get(0);
        assertEquals(R.layout.notification_view, first.contentView.getLayoutId());
        // Applying the RemoteViews into a throwaway parent is how the title set inside it can be
        // read.
        TextView title = (TextView) first.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.notification_title);
        assertEquals("取件提醒", title.getText().toString());
        Notification second = posted.get(1);
        // The default notification has no custom content view, so its title and text are read from
        // the extras.
        assertNull(second.contentView);
        assertEquals("送达提醒", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("衣物已送达", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void clickLaunchesAppUnlessAlreadyInFront() {
        // With the launcher in front, the click starts MainActivity.
        topActivity("com.android.launcher");
        agent.click(message("取件提醒", "师傅已出发"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.Sytatro.activity.MainActivity", started.getComponent().getClassName());

        topActivity(app.getPackageName());
        agent.click(message("取件提醒", "师傅已出发"));
        // With the app's own package on top nothing starts, and a toast is shown instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("正在当前应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customActionIsToasted() {
        UMessage msg = message("活动", "新用户立减");
        // NOTIFICATION_GO_CUSTOM sends the click to the custom action, which toasts the custom
        // field.
        msg.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
        msg.custom = "新用户立减十元";
        agent.click(msg);
        assertEquals("新用户立减十元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncaughtExceptionIsWrittenWithItsTime() throws Exception {
        // The date uses the yyyy-MM-dd form that the log header is expected to start with.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        app.uncaughtException(Thread.currentThread(), new IllegalStateException("洗衣机坏了"));
        String log = new String(Files.readAllBytes(new File(IOUtil.getStorageDirectory(app, "error.txt")).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.startsWith("异常日志:" + day));
        assertTrue(log, log.contains("java.lang.IllegalStateException: 洗衣机坏了"));
        // The handler ends by killing its own process, which Robolectric records rather than
        // exiting.
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
