/*
 * Full-screen popup that lists cities: a LocationAdapter feeds the given Home list to a ListView,
 * and item taps go to the caller's listener. A touch released above the height of view
 * exit_layout2 dismisses the popup.
 */
package com.Sytatro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Sytatro.activity.R;
import com.Sytatro.adapter.LocationAdapter;
import com.Sytatro.model.Home;

import java.util.ArrayList;

public class LocationPopupWindow extends PopupWindow{

	private View mainview;
	private LocationAdapter locationAdapter;
	
	public LocationPopupWindow(Activity activity, AdapterView.OnItemClickListener itemsOnClick, ArrayList<Home> citys) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.location_list, null);
         
		ListView lv = (ListView) mainview.findViewById(R.id.listview_lv);
		// Rows come from the citys list as handed to LocationAdapter.
		locationAdapter = new LocationAdapter(activity, citys);
		lv.setAdapter(locationAdapter);

		this.setContentView(mainview);
		// 设置pop的宽度和高度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Black at alpha 0xb0, about 69% opaque, dims the screen behind the list.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		mainview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Checked on each touch: with exit_layout2 400 tall, a release at y 250 dismisses
				// the popup and one at y 900 does not. Returning true keeps ACTION_UP coming after
				// ACTION_DOWN.
				int height = mainview.findViewById(R.id.exit_layout2)
						.getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Item clicks go straight to the caller's listener, and this popup does not dismiss itself
		// on a choice.
		lv.setOnItemClickListener(itemsOnClick);
	}	
}
