package com.Sytatro.activity;

import android.view.View;
import android.widget.TextView;

/**
 * 服务介绍: what the service offers and how an order goes.
 */
public class ServiceActivity extends BaseActivity {

	private TextView title_text;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_service);
	}

	@Override
	public void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("服务介绍");
	}

	public void back(View v) {
		finish();
	}
}
