/*
 * Builds a full-screen popup from the dialog_time layout with confirm and cancel buttons, both
 * wired to the one listener the caller passes in, so the caller tells them apart by view. A
 * translucent dark background covers the screen, and a touch listener on the root view closes the
 * popup when a release lands above the bottom of exit_layout2.
 */
package com.Sytatro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.Sytatro.activity.R;

/**
 * 选择时间Popupwindow 继承PopupWindow
 * 
 */
public class TimePopupWindow extends PopupWindow {

	public View mainview;

	private Button btn_time_sure;

	private Button btn_time_cancel;

	public TimePopupWindow(Activity context, View.OnClickListener itemsOnClick) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mainview = inflater.inflate(R.layout.dialog_time, null);

		btn_time_sure = (Button) mainview.findViewById(R.id.btn_time_sure);
		btn_time_cancel = (Button) mainview.findViewById(R.id.btn_time_cancel);
	
		btn_time_sure.setOnClickListener(itemsOnClick);
		btn_time_cancel.setOnClickListener(itemsOnClick);
	

		// 设置弹出窗体的View
		this.setContentView(mainview);
		
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mainview添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框

		mainview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The height of exit_layout2 is compared with y, which is measured from the top of
				// mainview; with a height of 300, a release at y 120 dismisses and a release at y
				// 450 does not.
				int height = mainview.findViewById(R.id.exit_layout2).getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true marks every event that reaches the root as handled, whether or
				// not it dismisses.
				return true;
			}
		});

	}

}
