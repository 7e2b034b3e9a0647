/*
 * Shows the price page from XiongApp.priceList in a WebView with JavaScript enabled. The plain
 * WebViewClient keeps navigation inside the view rather than handing links to a browser.
 */
package com.Sytatro.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 询价: the price page (XiongApp.priceList) in a WebView.
 */
public class PriceActivity extends BaseActivity {

	private TextView title_text;
	private WebView wv;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_price);
	}

	@Override
	public void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("询价");
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(XiongApp.priceList);
	}

	public void back(View v) {
		finish();
	}
}
