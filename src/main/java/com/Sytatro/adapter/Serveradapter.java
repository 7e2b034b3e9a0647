/*
 * Renders a row in the order list and sends button taps to one ClickListener, with a code that
 * names the button. status decides which of the pay and cancel buttons is visible, while
 * pay_status sets the pay button's label and whether it is clickable. setOnClickListener must be
 * called before any tap, because the handlers use clickListener without checking it.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.Home;

import java.util.ArrayList;

public class Serveradapter extends MyAdapter<Home>{
	private ClickListener clickListener;
	
	public Serveradapter(Context context, ArrayList<Home> infos) {
		super(context, infos);
	}

	public void setOnClickListener(ClickListener clickListener){
		this.clickListener=clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.myserver_item);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		final Home home=getItem(position);
		holder.order_tv.setText(home.order_id);
		// Flag 1 is shown in grey and flag 2 in red. Other flags keep whatever the recycled view
		// showed.
		if(home.flag.equals("1")){
			holder.kinds_tv.setText("普通件");
			holder.kinds_tv.setTextColor(Color.parseColor("#333333"));
		}else if(home.flag.equals("2")){
			holder.kinds_tv.setText("加急件");
			holder.kinds_tv.setTextColor(Color.RED);
		}
		/** 状态更新：待收件->清洗中->派送中->已完成 **/
		if(home.status.equals("1")||home.status.equals("10")){
			// Codes 1 and 10 (waiting for pickup) are the only states that show cancel. The pay
			// button stays hidden until washing (30, 35, 40) or delivery (50, 55).
			holder.status_tv.setText("待收件");
			holder.cancel_btn.setVisibility(View.VISIBLE);
			holder.pay_btn.setVisibility(View.GONE);
		}else if(home.status.equals("20")){
			holder.status_tv.setText("已收件");
			holder.pay_btn.setVisibility(View.GONE);
			holder.cancel_btn.setVisibility(View.GONE);
		}else if(home.status.equals("30")||home.status.equals("35")||home.status.equals("40")){
			holder.status_tv.setText("清洗中");
			holder.pay_btn.setVisibility(View.VISIBLE);
			holder.cancel_btn.setVisibility(View.GONE);
		}else if(home.status.equals("50")||home.status.equals("55")){
			holder.status_tv.setText("派送中");
			holder.pay_btn.setVisibility(View.VISIBLE);
			holder.cancel_btn.setVisibility(View.GONE);
		}else if(home.status.equals("60")){
			holder.status_tv.setText("完成");
			holder.cancel_btn.setVisibility(View.GONE);
			holder.pay_btn.setVisibility(View.GONE);
		}
		// Every status label is red. A status such as 70 matches no branch above, so the label and
		// button visibility stay as the recycled view left them.
		holder.status_tv.setTextColor(Color.RED);
		// pay_status 0 sets the pay button to send code 5. Status 1 (付款中) and status 2 (已付款) only
		// relabel it and turn clicking off.
		if(home.pay_status.equals("0")){
			holder.pay_btn.setText("付款");
			holder.pay_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickListener.onClick(v, home, 5);
				}
			});
		}else if(home.pay_status.equals("1")){
			holder.pay_btn.setText("付款中");
			holder.pay_btn.setClickable(false);
		}else if(home.pay_status.equals("2")){
			holder.pay_btn.setText("已付款");
			holder.pay_btn.setClickable(false);
		}
		// The cancel and listener_btn handlers are attached on every bind, whatever their
		// visibility, and send codes 3 and 4.
		holder.cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.onClick(v, home, 3);
			}
		});
		holder.listener_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.onClick(v, home, 4);
			}
		});
		convertView.setTag(holder);
		return convertView;
	}
	class ViewHolder{
		private TextView order_tv;
		private TextView kinds_tv;
		private TextView shop_tv;
		private TextView status_tv;
		private Button pay_btn;
		private Button cancel_btn;
		private Button listener_btn;
	}
	public interface ClickListener{
		/**
		 * code is the button code: 3 cancel_btn, 4 listener_btn, 5 pay_btn.
		 */
		public void onClick(View v,final Home home,int code);
	}
}
