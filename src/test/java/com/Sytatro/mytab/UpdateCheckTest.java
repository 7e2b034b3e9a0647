package com.Sytatro.mytab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.activity.AboutActivity;
import com.Sytatro.activity.R;
import com.Sytatro.server.DownLoadService;
import com.Sytatro.util.CheckUpdateUtil;
import com.Sytatro.util.UpdateManager;
import com.Sytatro.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Profile;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private AboutActivity about;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private Dialog check() throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.update_btn).performClick();
        Flows.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newVersionDialogStartsDownloadThatAsksToInstall() throws Exception {
        assertEquals("版本号 1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        Dialog d = check();
        assertEquals("发现新版本", text(d, R.id.title));
        assertEquals("新增余额充值\n修复已知问题", text(d, R.id.message));
        d.findViewById(R.id.positiveButton).performClick();
        assertFalse(d.isShowing());

        Intent start = shadowOf(about).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
        assertEquals("洗衣到家V1.1.apk", start.getStringExtra("fileName"));
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        Flows.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served;
        try (InputStream in = new URL(start.getStringExtra("url")).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void downloadAfterACancelRunsToTheEnd() throws Exception {
        final List<Integer> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        UpdateManager m = new UpdateManager(about, h);
        m.apkUrl = Backend.start().file("big.apk", new byte[8192]);
        m.showDialogdown();
        Flows.waitFor(() -> got.contains(2)); // DOWN_OVER
        ((AlertDialog) m.downloadDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
        got.clear();
        m.showDialogdown();
        Flows.waitFor(() -> got.contains(2));
        assertEquals(8192, new File(m.apkFilePath).length());
    }

    @Test
    public void updateFlags() throws Exception {
        // below the lowest supported version: the update cannot be put off, only quit
        Profile.minVersion = "V1.1";
        Dialog d = check();
        assertEquals("退出", text(d, R.id.negativeButton));
        assertFalse(shadowOf(d).isCancelable());
        d.dismiss();
        // already the latest: About says so, the silent check at start shows nothing
        Profile.latest = "V1.0";
        d = check();
        assertEquals("当前已经是最新版本了哦", text(d, R.id.message));
        d.dismiss();
        ShadowDialog.reset();
        CheckUpdateUtil.checkUpdate(null, about, null);
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
