/*
 * Shows the service terms page from XiongApp.serviceTerms in a WebView under a fixed title. The
 * plain WebViewClient keeps links inside the view. JavaScript is left at its default, off.
 */
package com.Sytatro.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 服务条款 (RegisterActivity's terms link): the page at XiongApp.serviceTerms.
 */
public class PersonWebviewActivity extends BaseActivity {
	private TextView title_text;
	private WebView wv;

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_person_webview);
	}

	@Override
	public void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("服务条款");
		wv = (WebView) findViewById(R.id.wv);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(XiongApp.serviceTerms);
	}

	public void back(View view) {
		finish();
	}
}
