// Stands in for the Umeng social SDK's SmsShareContent (not served here): the text shared by SMS.
package com.umeng.socialize.media;

public class SmsShareContent {
    private String shareContent;

    public void setShareContent(String content) {
        shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }
}
