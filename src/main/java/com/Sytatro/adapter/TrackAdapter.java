/*
 * Draws a tracking timeline in which each Home is one step, with a status label and a time
 * formatted from ctime. The first row is highlighted in orange with the wuliuhover image. The
 * other rows use the plain wuliu image and black text.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.Home;
import com.Sytatro.util.DateUtil;

import java.util.ArrayList;

public class TrackAdapter extends MyAdapter<Home>{
	public TrackAdapter(Context context, ArrayList<Home> infos) {
		super(context, infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.tail_item);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		Home home=getItem(position);
		// This mapping differs from the order lists: 10 reads 取件中, 28 joins 30 and 35 as 清洗中, and
		// 38 has its own label, 洗衣完成. Any other code keeps the recycled row's text.
		if(home.status.equals("1")){
			holder.tail_status.setText("待收件");
		}else if(home.status.equals("20")){
			holder.tail_status.setText("已收件");
		}else if(home.status.equals("30")||home.status.equals("35")||home.status.equals("28")){
			holder.tail_status.setText("清洗中");
		}else if(home.status.equals("50")||home.status.equals("55")){
			holder.tail_status.setText("派送中");
		}else if(home.status.equals("60")){
			holder.tail_status.setText("完成");
		}else if(home.status.equals("10")){
			holder.tail_status.setText("取件中");
		}else if(home.status.equals("38")){
			holder.tail_status.setText("洗衣完成");
		}
		if(position==0){//最顶部为橘黄色
			holder.wuliuhover.setBackgroundResource(R.drawable.wuliuhover);
			holder.tail_time.setTextColor(Color.parseColor("#ffb230"));
			holder.tail_status.setTextColor(Color.parseColor("#ffb230"));
		}else{
			// Every other row resets its image and colours, because a recycled view may have been
			// the orange top row.
			holder.wuliuhover.setBackgroundResource(R.drawable.wuliu);
			holder.tail_time.setTextColor(Color.BLACK);
			holder.tail_status.setTextColor(Color.BLACK);
		}
		holder.tail_time.setText(DateUtil.getStrTime(home.ctime));
		convertView.setTag(holder);
		return convertView;
	}
	class ViewHolder{
		private ImageView wuliuhover;
		private TextView tail_status;
		private TextView tail_time;
	}
}
