/*
 * Builds a full-width popup from the time dialog layout, with a confirm and a cancel button wired
 * to the caller's one click listener. Its root view is public so callers can reach views inside
 * it. It installs no dismiss-on-touch handler of its own.
 */
package com.Welvatra.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.Sytatro.activity.R;

public class DatePopupWindow extends PopupWindow{
	
	private Button btn_time_sure;
	private Button btn_time_cancel;
	public 	View mainview;
	@SuppressWarnings("deprecation")
	public DatePopupWindow(Activity context, OnClickListener itemsOnClick) {
		super();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.dialog_time, null);
		btn_time_sure=(Button)mainview.findViewById(R.id.btn_time_sure);
		btn_time_cancel=(Button)mainview.findViewById(R.id.btn_time_cancel);
		
		btn_time_sure.setOnClickListener(itemsOnClick);
		
		btn_time_cancel.setOnClickListener(itemsOnClick);
		
		this.setContentView(mainview);

		this.setWidth(LayoutParams.MATCH_PARENT);

		// The height wraps the content, so the dim background covers only the dialog's own area,
		// not the whole screen.
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xB0000000);

		this.setBackgroundDrawable(dw);
	}
	

}
