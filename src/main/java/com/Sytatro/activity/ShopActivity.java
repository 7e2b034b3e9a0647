/*
 * Shows a promotion page in a WebView and lets the user share the app. The Home passed as the
 * "home" extra supplies the URL. The share button sends the ShareInfo that Share fills in the
 * background for the saved user.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Sytatro.model.Home;
import com.Sytatro.model.ShareInfo;
import com.Sytatro.model.User;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.ShareUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ShopActivity extends BaseActivity {

	private TextView title_tv;
	private ImageButton back_ib, share_ib;
	private Intent intent;
	private Home home;
	public UMSocialService mController;
	private User user;
	private WebView wv;
	private ShareInfo shareInfo;

	/**
	 * Empty handler whose only role is to be the handler that Share's helpers are given.
	 */
	private Handler mHandler = new Handler() {
	};

	@Override
	public void setContentView() {
		ActivityManager.addActivity(this);
		setContentView(R.layout.act_shop);
	}

	@Override
	public void initData() {
		intent = getIntent();
		// The launching Intent must carry this extra, because initView loads its url.
		home = intent.getParcelableExtra("home");
		user = DataUtil.getUser(this);
		shareInfo = new Share(ShopActivity.this, mHandler).appShare(user.user_id, 2);
	}

	@Override
	public void initView() {
		wv = (WebView) findViewById(R.id.webview);
		title_tv = (TextView) findViewById(R.id.title_text);
		title_tv.setText("活动详情");
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		share_ib = (ImageButton) findViewById(R.id.share_ib);
		share_ib.setVisibility(View.VISIBLE);
		WebSettings webSettings = wv.getSettings();

		// JavaScript and file access are enabled for the loaded page, along with the built-in zoom
		// controls.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		wv.loadUrl(home.url);

		wv.setWebViewClient(new webViewClient());
	}

	@Override
	public void setListener() {
		back_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		share_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mController = UMServiceFactory.getUMSocialService("com.umeng.share");
				// Passes the same ShareInfo that Share writes to, so it holds whatever the
				// background request has filled in by the time of the tap.
				ShareUtil.share(mController, ShopActivity.this, shareInfo);
			}
		});
	}

	private class webViewClient extends WebViewClient {
		/**
		 * Loads every clicked link in this same WebView and returns true, so navigation stays
		 * inside the screen instead of going to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
