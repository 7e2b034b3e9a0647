/*
 * Full-width popup sized to its content that offers two sex choices, both wired to the caller's
 * click listener. A touch released above the height of view sex_layout2 dismisses it.
 */
package com.Sytatro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Sytatro.activity.R;

public class SexPopupWindow extends PopupWindow {
	private View mainview;
	private TextView man, woman;

	public SexPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载popupWindow 的界面,点击非该界面的区域返回界面 dimiss
		mainview = inflater.inflate(R.layout.sex_display, null);
		man = (TextView) mainview.findViewById(R.id.man);
		woman = (TextView) mainview.findViewById(R.id.woman);

		man.setOnClickListener(itemsOnClick);
		woman.setOnClickListener(itemsOnClick);

		this.setContentView(mainview);
		// 设置pop的宽度和高度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// With WRAP_CONTENT the window is only as tall as the inflated layout, not the whole
		// screen.
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The height of sex_layout2 is read at touch time: with 240, a release at y 100
				// dismisses the popup and one at y 260 keeps it.
				int height = mainview.findViewById(R.id.sex_layout2)
						.getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every event, ACTION_DOWN included, is needed for the later
				// ACTION_UP to arrive here.
				return true;
			}
		});

	}

}
