// Stands in for the Umeng social SDK's UMSsoHandler (not served here): takes back an SSO screen's result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** No third-party sign-in is started by this stand-in, so no result is awaited. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
