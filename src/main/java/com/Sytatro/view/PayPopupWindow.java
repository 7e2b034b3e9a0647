/*
 * Full-screen popup that offers three payment choices as text views, all sharing the caller's
 * click listener. A touch released at a y below the height of view exit_layout2 dismisses it, so
 * the listener tells the choices apart by view id.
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

public class PayPopupWindow extends PopupWindow{
	
	private TextView pay_monery,pay_alipay,pay_bank;
	private View mainview;

	public PayPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载popupWindow 的界面,点击非该界面的区域返回界面 dimiss
		mainview = inflater.inflate(R.layout.pay_type_item, null);
		pay_monery = (TextView) mainview.findViewById(R.id.pay_monery);
		pay_alipay= (TextView) mainview.findViewById(R.id.pay_alipay);
		pay_bank= (TextView) mainview.findViewById(R.id.pay_bank);
		pay_monery.setOnClickListener(itemsOnClick);
		pay_alipay.setOnClickListener(itemsOnClick);
		pay_bank.setOnClickListener(itemsOnClick);

		this.setContentView(mainview);
		// 设置pop的宽度和高度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// ARGB 0xb0000000 is black at about 69% opacity, which shades the screen under the
		// choices.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The measured height of exit_layout2 is the cut-off: with 450, a release at y 300
				// closes the popup and one at y 800 leaves it open.
				int height = mainview.findViewById(R.id.exit_layout2)
						.getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true even for ACTION_DOWN is what makes the matching ACTION_UP reach
				// this check.
				return true;
			}
		});

	}

}
