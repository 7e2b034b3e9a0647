package com.Sytatro.mytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.Sytatro.Flows;
import com.Sytatro.activity.ModifyActivity;
import com.Sytatro.activity.R;
import com.Sytatro.activity.SettingActivtiy;
import com.Sytatro.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Backend.Account account;
    private SettingActivtiy settings;

    @Before
    public void setUp() {
        Backend.start();
        account = Flows.signIn(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(SettingActivtiy.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordWrongOldThenSuccess() throws Exception {
        settings.findViewById(R.id.chan_pw).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        final ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, started.intent).setup().get();
        assertEquals(account.mobile, ((EditText) modify.findViewById(R.id.mobile_et)).getText().toString());
        type(modify, R.id.passwd_et, "654321");
        type(modify, R.id.password_new, "abcdef");
        type(modify, R.id.agnewpd_et, "abcdef");
        modify.findViewById(R.id.suretv).performClick();
        assertEquals("您填写的密码和原来的密码不一致！！", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.passwd_et, "123456");
        type(modify, R.id.password_new, "abc");
        type(modify, R.id.agnewpd_et, "abc");
        modify.findViewById(R.id.suretv).performClick();
        assertEquals("密码长度必须超过4位", ShadowToast.getTextOfLatestToast());

        // a change the server refuses leaves the old password as the one to check against
        type(modify, R.id.password_new, "abcd");
        type(modify, R.id.agnewpd_et, "abcd");
        modify.findViewById(R.id.suretv).performClick();
        Flows.waitFor(() -> "密码至少6位".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.password_new, "abcdef");
        type(modify, R.id.agnewpd_et, "abcdef");
        modify.findViewById(R.id.suretv).performClick();
        Flows.waitFor(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", account.passwd);
        assertEquals("", DataUtil.getUser(modify).user_id);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

        // the settings screen's request-0 branch closes it with RESULT_OK as well
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void logoutClearsUser() {
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("other_login", "qq").commit();
        settings.findViewById(R.id.login_left).performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_ok).performClick();
        assertEquals("", DataUtil.getUser(settings).user_id);
        assertEquals("", DataUtil.getUser(settings).token);
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(settings).contains("other_login"));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void shareSendsServerLinkBySms() throws Exception {
        final String link = Backend.base() + "/files/xiyi_V1.1.apk";
        final Intent[] chooser = new Intent[1];
        Flows.waitFor(() -> {
            settings.findViewById(R.id.share).performClick();
            chooser[0] = shadowOf(settings).getNextStartedActivity();
            return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                    .getStringExtra(Intent.EXTRA_TEXT).endsWith(link);
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("洗衣到家，在线下单，免费取送！下载戳-> " + link, send.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = (Intent) chooser[0].getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("smsto:", sms.getDataString());
    }
}
