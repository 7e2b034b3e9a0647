// Stands in for the Umeng social SDK's SHARE_MEDIA (not served here): the platforms the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
