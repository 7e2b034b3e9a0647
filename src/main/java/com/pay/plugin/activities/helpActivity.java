/*
 * Shows the quick-pay user agreement page full screen. It inflates the plughelp layout by name and
 * registers with PluginApplication. It shows the back image, which only finishes the activity,
 * hides the home image and sets the title text.
 */
package com.pay.plugin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pay.plugin.serv.PluginApplication;
import com.pay.plugin.utils.Utils;

/**
 * 快捷支付用户协议页面
 */
public class helpActivity extends Activity {

	private LayoutInflater pLayoutInflater;
	private ImageView back;
	private ImageView home;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginApplication.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = pLayoutInflater.inflate(Utils.getLayout(this, "plughelp"),
				null);

		setContentView(v);

		// 返回按钮.
		int id = Utils.getId(this, "iv_back");
		back = (ImageView) v.findViewById(id);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helpActivity.this.finish();
			}
		});

		// home键.
		id = Utils.getId(this, "iv_home");
		home = (ImageView) v.findViewById(id);
		// The home image stays hidden, so back is the only navigation on this page.
		home.setVisibility(View.GONE);

		id = Utils.getId(this, "tv_title");
		title = (TextView) v.findViewById(id);
		title.setText("快捷支付用户协议");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
