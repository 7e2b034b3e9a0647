/*
 * Renders a row of the finished-order list. The row shows the order id, a delivery kind taken from
 * flag, a status label, the payment method from pay_type, and the amount followed by 元 in red.
 * Each code is a string compared with equals, so a null flag, status or pay_type throws while the
 * row is drawn.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.Home;

import java.util.ArrayList;

public class Doneadapter extends MyAdapter<Home>{
	public Doneadapter(Context context, ArrayList<Home> infos) {
		super(context, infos);
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.mydone_item);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		final Home home=getItem(position);
		holder.order_tv.setText(home.order_id);
		// Flag 1 is shown in dark grey and flag 2 in red. Any other value leaves the text and
		// colour that the recycled view already had.
		if(home.flag.equals("1")){
			holder.kinds_tv.setText("普通件");
			holder.kinds_tv.setTextColor(Color.parseColor("#333333"));
		}
		else if(home.flag.equals("2")){
			holder.kinds_tv.setText("加急件");
			holder.kinds_tv.setTextColor(Color.RED);
		}
		// Several server codes share one label, so 30, 35 and 40 all read 清洗中. An unknown status
		// code keeps the previous row's text.
		if(home.status.equals("1")||home.status.equals("10")){
			holder.status_tv.setText("待收件");
		}else if(home.status.equals("20")){
			holder.status_tv.setText("已收件");
		}else if(home.status.equals("30")||home.status.equals("35")||home.status.equals("40")){
			holder.status_tv.setText("清洗中");
		}else if(home.status.equals("50")||home.status.equals("55")){
			holder.status_tv.setText("派送中");
		}else if(home.status.equals("60")){
			holder.status_tv.setText("完成");
		}else if(home.status.equals("70")){
			holder.status_tv.setText("取消订单");
		}
	
		
		// Single-digit codes name one method, and codes in the tens name a mix with the balance;
		// for example, 30 is WeChat plus balance. Any unmatched code shows 异常支付.
		if(home.pay_type.equals("1")){
			holder.pay_way.setText("现金支付");
		}else if(home.pay_type.equals("2")){
			holder.pay_way.setText("余额支付");
		}else if(home.pay_type.equals("3")){
			holder.pay_way.setText("微信支付");
		}else if(home.pay_type.equals("4")){
			holder.pay_way.setText("支付宝");
		}else if(home.pay_type.equals("5")){
			holder.pay_way.setText("网银");
		}else if(home.pay_type.equals("3")){
			holder.pay_way.setText("微信支付");
		}else if(home.pay_type.equals("10")){
			holder.pay_way.setText("余额+现金");
		}else if(home.pay_type.equals("30")){
			holder.pay_way.setText("微信支付+余额");
		}else if(home.pay_type.equals("40")){
			holder.pay_way.setText("支付宝+余额");
		}else if(home.pay_type.equals("50")){
			holder.pay_way.setText("网银+余额");
		}else{
			holder.pay_way.setText("异常支付");
		}
		holder.pay_tv.setText(home.amount+"元");
		holder.pay_tv.setTextColor(Color.RED);
		
		convertView.setTag(holder);
		return convertView;
	}
	class ViewHolder{
		private TextView order_tv;
		private TextView kinds_tv;
		private TextView shop_tv;
		private TextView status_tv;
		private TextView pay_tv;
		private TextView pay_way;
	}
}
