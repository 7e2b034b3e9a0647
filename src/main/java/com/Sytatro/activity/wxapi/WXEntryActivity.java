/*
 * Declares an empty activity that takes all of its behaviour from Umeng's WeChat callback
 * activity.
 */
package com.Sytatro.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
