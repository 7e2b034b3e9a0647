// Stands in for the Umeng social SDK's SinaSsoHandler (not served here): Sina Weibo SSO, request code 5668.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5668);
    }
}
