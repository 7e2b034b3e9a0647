/*
 * Popup with take-photo, album and cancel options that share the caller's click listener. It is
 * full width but only as tall as its content, and a touch released above the height of view
 * exit_layout2 dismisses it.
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

public class SelectPicPopupWindow extends PopupWindow{

	private TextView graph, album ,cancel;
	private View mainview;
	
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载popupWindow 的界面,点击非该界面的区域返回界面 dimiss
		mainview = inflater.inflate(R.layout.photo_display, null);
		graph = (TextView) mainview.findViewById(R.id.photograph_btn);
		cancel = (TextView) mainview.findViewById(R.id.cancel_btn);
		album = (TextView) mainview.findViewById(R.id.photoalbum_btn);
		graph.setOnClickListener(itemsOnClick);
		album.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(itemsOnClick);

		this.setContentView(mainview);
		// 设置pop的宽度和高度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// WRAP_CONTENT makes the window only as tall as the inflated layout, so the dim background
		// covers just that area.
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Compared with y from mainview's top: if exit_layout2 is 300 tall, a release at y
				// 200 dismisses the popup and one at y 350 does not.
				int height = mainview.findViewById(R.id.exit_layout2)
						.getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming ACTION_DOWN as well keeps this listener receiving the ACTION_UP it
				// tests.
				return true;
			}
		});
		
	}

}
