// Stands in for the Umeng social SDK's UMSocialService (not served here): its share board is Android's own chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.SmsShareContent;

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
}
