/*
 * Full-screen confirm popup whose two buttons share the caller's click listener. A touch released
 * at a y smaller than the height of view sex_layout2 dismisses it.
 */
package com.Sytatro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.Sytatro.activity.R;

public class CancelPopupWindow extends PopupWindow{
	
	private Button sure, cancel;
	private View mainview;

	public CancelPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainview = inflater.inflate(R.layout.my_cancel, null);
		sure = (Button) mainview.findViewById(R.id.sure_btn);
		cancel = (Button) mainview.findViewById(R.id.cancel_btn);
		sure.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(itemsOnClick);
		this.setContentView(mainview);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// ARGB colour with alpha 0xb0 (176 of 255, about 69%) over black, which dims the screen
		// behind the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The height is read on every touch, after layout, and y is measured from
				// mainview's top. With a height of 600, a release at y 400 dismisses the popup and
				// a release at y 700 does not.
				int height = mainview.findViewById(R.id.sex_layout2)
						.getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP
				// coming to this listener.
				return true;
			}
		});

	}

}
