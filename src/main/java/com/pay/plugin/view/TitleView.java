/*
 * Horizontal title bar made in code from a left icon, a white text title and a right icon on a
 * blue background.
 */
package com.pay.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleView extends LinearLayout {
	public static final int KIND_LEFT_RIGHT=0;
	public static final int KIND_LEFT=1;
	public static final int KIND_RIGHT=2;
	private TextView tvTitle;
	private ImageView ivLeft;
	private ImageView ivRight;
	/**
	 * Children are added left to right in this order; no image is set on either icon here.
	 */
	public TitleView(Context context) {
		super(context);
		setBackgroundColor(Color.BLUE);
		ivLeft=new ImageView(context);
		ivRight=new ImageView(context);
		tvTitle=new TextView(context);
		addView(ivLeft);
		addView(tvTitle);
		addView(ivRight);
	}
	public TitleView(Context con, String strTitle, int kind) {
		this(con);
		tvTitle.setText(strTitle);
		tvTitle.setTextColor(Color.WHITE);
		// INVISIBLE keeps the hidden icon's space, so the title does not shift; an unknown kind
		// shows both icons.
		switch(kind){
		case KIND_LEFT_RIGHT:
			break;
		case KIND_LEFT:
			ivRight.setVisibility(View.INVISIBLE);
			break;
		case KIND_RIGHT:
			ivLeft.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
