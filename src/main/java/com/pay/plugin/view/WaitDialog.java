/*
 * Modal waiting dialog inflated from a layout found by name. One constructor shows a message in
 * wait_tv_msg1; the other inflates a login layout and finds no message view. Showing dims the host
 * activity with Data.F_DARK and blocks the back key, and dismissing restores Data.F_LIGHT. The
 * context must be an Activity.
 */
package com.pay.plugin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pay.plugin.constant.Data;
import com.pay.plugin.utils.Utils;

public class WaitDialog extends Dialog{
	
	private TextView tvMsg;
	private Activity activity;
	public WaitDialog(Context context,String msg) {
		super(context, android.R.style.Theme_Light_Panel);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 					//取得R.、java布局檔案xml   
		View view=li.inflate(Utils.getLayout(context, "plugwait_dialog"),null);
		setContentView(view);
		tvMsg=(TextView)view.findViewById(Utils.getId(context, "wait_tv_msg1"));
		activity=(Activity)context;
		// A missing text view is logged instead of thrown, so the dialog still shows without a
		// message.
		if(tvMsg==null)
			Log.e("","tv null");
		else 
			tvMsg.setText(msg);
	}
	/**
	 * tvMsg stays null with this constructor, so setDialogShowContent on such a dialog only logs.
	 */
	public WaitDialog(Context context,String msg,boolean login) {
		super(context, android.R.style.Theme_Light_Panel);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
													//取得R.、java布局檔
		View view=li.inflate(Utils.getLayout(context, "plugwait_dlg_login"),null);
		setContentView(view);
		activity=(Activity)context;

	}
	@Override
	public void show(){
		super.show();
		Utils.setDialogBack(activity,Data.F_DARK);
		setCancelable(false);
	}
	@Override
	public void dismiss(){
		super.dismiss();
		Utils.setDialogBack(activity,Data.F_LIGHT);
		
	}
	/**
	 * Changes the message while the dialog is open; it only logs when the view was not found.
	 */
	public void setDialogShowContent(String msg){
		if(tvMsg==null)
			Log.e("","tv null");
		else 
			tvMsg.setText(msg);
	}
}
