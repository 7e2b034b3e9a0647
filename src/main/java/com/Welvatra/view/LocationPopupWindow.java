/*
 * Shows a full-width dimmed popup listing the given homes through LocationAdapter, and passes row
 * taps to the caller's listener. Lifting a finger above a panel in the layout closes it. Touches
 * elsewhere on the root view are consumed without effect.
 */
package com.Welvatra.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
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
	@SuppressWarnings("deprecation")
	public LocationPopupWindow(Activity activity, AdapterView.OnItemClickListener itemsOnClick, ArrayList<Home> homelist) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		mainview = inflater.inflate(R.layout.location_list, null);
		
		ListView lv = (ListView) mainview.findViewById(R.id.listview_lv);
		
		
		// 自定义的adapter
		locationAdapter = new LocationAdapter(activity, homelist);
		lv.setAdapter(locationAdapter);
		
		this.setContentView(mainview);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// Black at alpha 0xB0 (176 of 255) gives a translucent dark backdrop behind the list.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		
		mainview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top is looked up at touch time, once layout has placed it. With the
				// top at 600 px, a lift at y=200 closes the popup and a lift at y=700 leaves it
				// open.
				int height=mainview.findViewById(R.id.exit_layout2).getTop();
				int y=(int)event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				// Returns true for every event so the root view keeps the whole gesture, including
				// the ACTION_UP this check needs.
				return true;
			}
		});
		// Row taps go straight to the caller's listener, which receives the tapped position and
		// can look up the home in its own list.
		lv.setOnItemClickListener(itemsOnClick);
	}


	
}
