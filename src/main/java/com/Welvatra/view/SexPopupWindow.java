/*
 * Shows a full-width dimmed popup with two choices that both report to one click listener from the
 * caller, which tells them apart by view. Lifting a finger above a height taken from a panel in
 * the layout closes it.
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

public class SexPopupWindow extends PopupWindow{

	private TextView man;
	private TextView woman;
	private View mainview;
	public SexPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.sex_display, null);
		man = (TextView) mainview.findViewById(R.id.man);
		
		woman = (TextView) mainview.findViewById(R.id.woman);
		

		// Both choices share the caller's listener, so it must branch on the clicked view's id.
		man.setOnClickListener(itemsOnClick);

		woman.setOnClickListener(itemsOnClick);
		
		
		
		this.setContentView(mainview);

		this.setWidth(LayoutParams.MATCH_PARENT);

		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);

		// Black at alpha 0xB0 (176 of 255) dims the screen behind the choices.
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Unlike the other popups here, this compares against the panel's height, not its
				// top. With a 400 px tall panel, a lift at y=300 dismisses and a lift at y=500
				// does not.
				int height=mainview.findViewById(R.id.sex_layout2).getHeight();
				int y=(int)event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					
					if(y<height){
						dismiss();
					}
				}
				// Consuming every event keeps the whole gesture on the root view so ACTION_UP
				// reaches this check.
				return true;
			}
		});

	}

}
