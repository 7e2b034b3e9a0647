/*
 * Shows the act_vip layout with its title taken from the str_vip string resource; back closes the
 * screen.
 */
package com.Sytatro.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class VIPActivity extends BaseActivity{
	private TextView title_tv;
	private ImageButton back_ib;

	
	@Override
	public void setContentView() {
		setContentView(R.layout.act_vip);
		
	}

	@Override
	public void initView() {
		title_tv=(TextView) findViewById(R.id.title_text);
		title_tv.setText(getResources().getString(R.string.str_vip));
	
	}


	/**
	 * Takes a View so that a layout onClick attribute can target it.
	 */
	public void back(View view) {
		finish();
	}

}
