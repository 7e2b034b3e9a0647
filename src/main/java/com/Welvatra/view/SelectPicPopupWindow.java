/*
 * Shows a full-width dimmed popup with photograph, album and cancel choices. All three report to
 * one click listener from the caller, which tells them apart by view. Lifting a finger above a
 * panel in the layout closes the popup.
 */
package com.Welvatra.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Sytatro.activity.R;

public class SelectPicPopupWindow extends PopupWindow{
	private TextView graph;
	private TextView album;
	private TextView cancel;
	private View mainview;
	
	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.photo_display, null);
		graph = (TextView) mainview.findViewById(R.id.photograph_btn);
		
		cancel = (TextView) mainview.findViewById(R.id.cancel_btn);
		album  = (TextView) mainview.findViewById(R.id.photoalbum_btn);

		// The same listener gets all three taps, including cancel, so closing on cancel is left to
		// the caller.
		graph.setOnClickListener(itemsOnClick);

		album.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(itemsOnClick);
		
		
		
		this.setContentView(mainview);

		this.setWidth(LayoutParams.MATCH_PARENT);

		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);

		// Black at alpha 0xB0 (176 of 255) dims whatever lies behind the popup.
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel top is read at touch time, once layout has run. With the top at 900
				// px, a lift at y=400 dismisses and a lift at y=950 does not.
				int height=mainview.findViewById(R.id.exit_layout2).getTop();
				int y=(int)event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				// Returns true for all events so the root keeps the gesture through ACTION_UP.
				return true;
			}
		});

	}

}
