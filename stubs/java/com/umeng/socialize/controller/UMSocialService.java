// Stands in for the Umeng social SDK's UMSocialService (not served here): its share board is Android's own chooser;
// its platform sign-in (doOauthVerify) is a plain stand-in that signs this device's user in at once.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.SmsShareContent;

import java.util.UUID;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private SmsShareContent smsShareContent;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(SmsShareContent media) {
        smsShareContent = media;
    }

    /**
     * Opens the share board: Android's chooser for a plain-text ACTION_SEND, with an SMS
     * (smsto:) entry whose body is the SMS content when one is set. No sign-in is made before
     * sharing here, so forceLogin has no effect.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sms.putExtra("sms_body", smsShareContent != null ? smsShareContent.getShareContent() : shareContent);
        Intent chooser = Intent.createChooser(send, "分享到");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{sms});
        activity.startActivity(chooser);
    }

    /**
     * Signs in with the platform: no platform app is here, so the device's user for that platform
     * (the same uid every time on this device) consents at once, with a new access token. The
     * listener is called on the UI thread.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        SharedPreferences sp = context.getSharedPreferences("umeng_socialize_oauth", Context.MODE_PRIVATE);
        String uid = sp.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(platform.name(), uid).commit();
        }
        final Bundle value = new Bundle();
        value.putString("uid", uid);
        value.putString("access_token", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(value, platform);
            }
        });
    }
}
