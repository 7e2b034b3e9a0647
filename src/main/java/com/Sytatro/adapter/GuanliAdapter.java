/*
 * Lists saved delivery addresses and sends each row's three button taps to one ClickListener,
 * passing the row's Home, its position and a type code. setOnClickListener must be called before
 * any button is tapped, because the handlers call clickListener without a null check.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.Home;

import java.util.ArrayList;

public class GuanliAdapter extends MyAdapter<Home>{
	/**
	 * One callback is shared by every row.
	 */
	private ClickListener clickListener;

	public void setOnClickListener(ClickListener clickListener){
		this.clickListener=clickListener;
	}
	
	public GuanliAdapter(Context context, ArrayList<Home> infos) {
		super(context, infos);
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.act_guanli_item);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		final Home home=getItem(position);
		holder.take_good.setText(home.username);
		holder.phone_number.setText(home.mobile);
		// City, area name and address are joined with no separator, and a null part appears as the
		// text null.
		holder.take_location.setText(home.city+home.areaname+home.address);
		if(home.flag.equals("1")){//默认地址
			holder.default_rs.setText("默认地址");
			// The default row loses its button background; other rows get the layout's.
			holder.default_rs.setBackgroundDrawable(null);
		}else{
			// Non-default rows get the button shape back, because a recycled view that last showed
			// the default address would be missing it.
			holder.default_rs.setText("设为默认");
			holder.default_rs.setBackgroundResource(R.drawable.guanli_btn_shape);
		}
		//设为默认地址的点击事件
		holder.default_rs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured at bind time, so it is the index the row had when this view
				// was last bound.
				clickListener.onClickListener(home, position, 0);
			}
		});
		//删除事件
		holder.edit_detele.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 删除按钮
				clickListener.onClickListener(home, position,1);
			}
		});
		//编辑事件
		holder.edit_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.onClickListener(home,position, 2);
			}
		});
		convertView.setTag(holder);
		return convertView;
	}
	public interface ClickListener{
		// type=0设为默认，type=1删除，type=2编辑
		public void onClickListener(Home home,int position,int type);
	}
	class ViewHolder{
		private TextView take_good;
		private TextView phone_number;
		private TextView take_location;
		private TextView default_rs;
		private Button edit_detele;
		private Button edit_location;
	}
}
