/*
 * Shows a full-width dimmed popup offering three payment choices as text views. All three report
 * to one click listener from the caller, which tells them apart by view. Lifting a finger above a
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

public class PayPopupWindow extends PopupWindow{
	private View mainview;
	private TextView pay_money;
	private TextView pay_alipay;
	private TextView pay_bank;
	public PayPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.pay_type_item, null);
		pay_money = (TextView) mainview.findViewById(R.id.pay_monery);
		
		pay_alipay = (TextView) mainview.findViewById(R.id.pay_alipay);
		pay_bank  = (TextView) mainview.findViewById(R.id.pay_bank);

		// One shared listener serves all three options, so the caller must branch on the clicked
		// view's id.
		pay_money.setOnClickListener(itemsOnClick);

		pay_alipay.setOnClickListener(itemsOnClick);
		pay_bank.setOnClickListener(itemsOnClick);
		
		
		
		this.setContentView(mainview);

		this.setWidth(LayoutParams.MATCH_PARENT);

		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);

		// Black at alpha 0xB0 (176 of 255) dims the screen around the choices.
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel top is read during the touch, after layout. With it at 700 px, lifting
				// at y=250 dismisses and lifting at y=750 does not.
				int height=mainview.findViewById(R.id.exit_layout2).getTop();
				int y=(int)event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				// Consuming every event keeps the gesture on the root view so ACTION_UP arrives
				// here.
				return true;
			}
		});

	}

}
