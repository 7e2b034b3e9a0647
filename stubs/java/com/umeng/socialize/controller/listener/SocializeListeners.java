// Stands in for the Umeng social SDK's SocializeListeners (not served here): the sign-in callback.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {
    public interface UMAuthListener {
        /** value holds the platform's "uid" and "access_token". */
        void onComplete(Bundle value, SHARE_MEDIA platform);
    }
}
