/*
 * Shows one row per date: the day followed by 日, then one child view per entry, each holding that
 * entry's mark and amount, stacked in the row's bk_layout.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.DateModel;
import com.Sytatro.model.Tail_bk;

import java.util.ArrayList;

public class Bookadapter extends MyAdapter<DateModel>{
	
	public Bookadapter(Context context, ArrayList<DateModel> infos) {
		super(context, infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.books_item);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		DateModel datemodel=getItem(position);
		holder.date.setText(datemodel.date+"日");
		int length=datemodel.tail_bks.size();
		// The container is cleared first because a recycled row still holds the entries of the
		// date it showed before. Without this, entries from the old and new dates would pile up.
		holder.bk_layout.removeAllViews();
		for(int i=0;i<length;i++){
			holder.bk_layout.addView(getTail_bk(myContext, datemodel.tail_bks.get(i)));
		}
		return convertView;
	}
	private LinearLayout getTail_bk(Context context,Tail_bk tail_bk){
		// Each entry gets its own view, inflated without a parent so it can be added to the row's
		// layout.
		LinearLayout bk=(LinearLayout) View.inflate(myContext, R.layout.books_item_ad, null);
		TextView title=(TextView) bk.findViewById(R.id.title);
		TextView price=(TextView) bk.findViewById(R.id.price);
		title.setText(tail_bk.mark);
		price.setText(tail_bk.amount);
		return bk;
	}
	class ViewHolder{
		private TextView date;
		private LinearLayout bk_layout;
	}
}
