/*
 * Shows each Home as a single row holding only its areaname, using the location_item layout and
 * the holder reuse from MyAdapter.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.Home;

import java.util.ArrayList;

public class LocationAdapter extends MyAdapter<Home> {

	public LocationAdapter(Context context, ArrayList<Home> infos) {
		super(context, infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.location_item);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		Home home=getItem(position);
		holder.location_tv.setText(home.areaname);
		// This stores the same holder again that getConvertView already attached.
		convertView.setTag(holder);
		return convertView;
	}
	class ViewHolder{
		private TextView location_tv;
	}
}
