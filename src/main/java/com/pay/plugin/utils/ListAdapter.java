/*
 * Feeds a list view with one row per string, showing the text beside an image. The image uses the
 * selected drawable for the current index and the unselected one for every other row. The layout,
 * view ids and drawables are looked up by name through Utils at runtime. updateIndex only stores
 * the indices, so rows show the new state the next time getView runs for them.
 */
package com.pay.plugin.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	private Context context;
	ArrayList<String> values = new ArrayList<String>();
	LayoutInflater li;
	private int last_item = 0;
	private int curr_item = 0;

	public ListAdapter(Context context, ArrayList<String> values) {
		this.context = context;
		this.values = values;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Text and image are set on every call, whether the row is new or recycled, so a reused row
	 * never keeps another position's selection state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {// 如果convertView为空,则表示第一次显示该条目,需要创建一个View
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(Utils.getLayout(context, "pluglist_item"), parent, false);
		} else if (position == last_item || position == curr_item) {

		} else {// 否则表示该条项之前已经显示过,可以复用之前的view，填入这一项
		}
		TextView tv = (TextView) convertView.findViewById(Utils.getId(context, "list_tv"));
		tv.setText(values.get(position));
		ImageView img = (ImageView) convertView.findViewById(Utils.getId(context, "list_img"));
		if (position == curr_item) {
			img.setBackgroundDrawable(context.getResources().getDrawable(Utils.getDrawable(context, "radio_sel")));
		} else {
			img.setBackgroundDrawable(context.getResources().getDrawable(Utils.getDrawable(context, "radio_unsel")));
		}
		return convertView;
	}

	public void updateIndex(int curr_item, int last_item) {
		this.curr_item = curr_item;
		this.last_item = last_item;
	}
}
