/*
 * Shows a full-screen dimmed popup with a confirm and a cancel button. Both buttons report to the
 * one click listener the caller passes in, so that listener must tell them apart by view. The
 * popup closes itself when a finger lifts above a panel inside the layout.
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
import android.widget.Button;
import android.widget.PopupWindow;

import com.Sytatro.activity.R;

public class CancelPopupWindow extends PopupWindow{
	private Button sure;
	private Button cancel;
	private View mainview;
	public CancelPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.my_cancel, null);
		
		sure=(Button)mainview.findViewById(R.id.sure_btn);
		
		cancel=(Button)mainview.findViewById(R.id.cancel_btn);
		
		sure.setOnClickListener(itemsOnClick);
		
		cancel.setOnClickListener(itemsOnClick);
		
		this.setContentView(mainview);

		this.setWidth(LayoutParams.MATCH_PARENT);

		this.setHeight(LayoutParams.MATCH_PARENT);

		this.setFocusable(true);

		// 0xB0000000 is black with alpha 0xB0 (176 of 255), so the screen behind shows through
		// dimmed.
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
            
				// The panel's top is read on each touch because it is only known once layout has
				// run. With the top at 800 px, a lift at y=300 dismisses and a lift at y=900 does
				// not.
				int height=mainview.findViewById(R.id.sex_layout2).getTop();
				
				int y=(int)event.getY();
				
				if(event.getAction()==MotionEvent.ACTION_UP){
					
					if(y<height){
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, whatever its
				// action or position.
				return true;
			}
		});
	}
	
	

}
