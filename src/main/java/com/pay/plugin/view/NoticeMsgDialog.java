/*
 * Builds a modal notice dialog from layout, id and drawable resources looked up by name at run
 * time. It picks its icon from an icon kind and whether the back button shows from a dialog kind.
 * Showing it dims the host activity to 0.5 and blocks the back key; dismissing restores the
 * background with Data.F_LIGHT. A caller may register an OnOkListener, which then takes over the
 * confirm button. The context must be an Activity, because show, dismiss and onClick cast it to
 * one.
 */
package com.pay.plugin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pay.plugin.constant.Data;
import com.pay.plugin.utils.Utils;

public class NoticeMsgDialog extends Dialog implements View.OnClickListener{
	public static final int DIALOG_KIND_OK=0;
	public static final int DIALOG_KIND_OKBACK=1;
	public static final int MSG_KIND_OK=0;
	public static final int MSG_KIND_INFO=1;
	public static final int MSG_KIND_ERROR=2;
	public static final int FORGET_PWD=3;
	private Context context;
	private Button btnOk;
	private OnOkListener onOkListener;
	private TextView gainpwd;
	/**
	 * init runs here, so every view and listener is wired before the caller can call show.
	 */
	public NoticeMsgDialog(Context context,int dialogKind,int iconKind,String title,String msg) {
		super(context, android.R.style.Theme_Light_Panel);
		this.context=context;
		init(context,dialogKind,iconKind,title,msg);
	}
	@Override
	public void show(){
		super.show();
		// Dims the host window once the dialog is up; with setCancelable(false) the back key
		// cannot close it, so only the buttons do.
		Utils.setDialogBack((Activity)context,0.5f);
		setCancelable(false);
	}
	@Override
	public void dismiss(){
		super.dismiss();
		Utils.setDialogBack((Activity)context,Data.F_LIGHT);
	}

	/**
	 * Resolves a name of the given type ("layout", "id", "drawable") in the host app's package;
	 * getIdentifier returns 0 when no such name exists.
	 */
	private int getSourceId(String idname, String idtype) {
		return context.getResources().getIdentifier(idname, idtype, context.getPackageName());
	}
	private void init(Context context,int dialogKind,int iconKind,String title,String msg){
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getSourceId("plugmsg_notice", "layout"));
		btnOk=(Button)findViewById(Utils.getId(context,"btn_confirm"));
		btnOk.setOnClickListener(this);
		ImageView ivIcon=(ImageView)findViewById(getSourceId("msg_notice_icon", "id"));
		TextView tvTitle=(TextView)findViewById(getSourceId("msg_notice_title", "id"));
		TextView tvMsg=(TextView)findViewById(getSourceId("msg_notice_msg", "id"));
		ImageView ivSeprate=(ImageView)findViewById(getSourceId("iv_seprate", "id"));
		Button btnOk=(Button)findViewById(getSourceId("btn_confirm", "id"));
		Button btnBack=(Button)findViewById(getSourceId("btn_back", "id"));
		btnBack.setOnClickListener(this);
		// Confirm and back both route to this dialog's onClick.
		btnOk.setOnClickListener(this);
		tvTitle.setText(title);
		tvMsg.setText(msg);
		// Icon kinds outside 0..3 leave the layout's default icon unchanged.
		switch(iconKind){
		case MSG_KIND_OK:
			ivIcon.setImageResource(getSourceId("msg_icon_ok", "drawable"));
			break;
		case MSG_KIND_INFO:
			ivIcon.setImageResource(getSourceId("msg_icon_info", "drawable"));
			break;
		case MSG_KIND_ERROR:
			ivIcon.setImageResource(getSourceId("msg_icon_error", "drawable"));
			break;
		// The forget-password kind hides the icon and reveals the forget_pwd_lyt section, whose
		// gainpwd text starts an activity by a fixed package and class name.
		case FORGET_PWD:
        ivIcon.setImageResource(getSourceId("icon", "drawable"));
        ivIcon.setVisibility(View.GONE);
        int id = Utils.getId(context, "forget_pwd_lyt");
        View ly = findViewById(id);
        ly.setVisibility(View.VISIBLE);
        gainpwd=(TextView)ly.findViewById(Utils.getId(context, "gainpwd"));
        gainpwd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent inte = new Intent();
                inte.setClassName("com.pay", "com.pay.forgetPwdActivity");
                context.startActivity(inte);
            }

        });
            break;
		}
		switch(dialogKind){
		// OK-only: hides the back button and the ivSeprate image, leaving a single confirm button.
		case DIALOG_KIND_OK:
			btnBack.setVisibility(View.GONE);
			ivSeprate.setVisibility(View.GONE);
			btnBack.setTextColor(Color.TRANSPARENT);
			break;
		// Keeps both buttons; any other dialogKind also leaves both visible.
		case DIALOG_KIND_OKBACK:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// With a listener set, confirm leaves the dialog open and the listener must dismiss it.
		// The back button closes it.
		if(v==btnOk){
			if(onOkListener!=null)
				this.onOkListener.onOK();
			else {
				Utils.setDialogBack((Activity)context,Data.F_LIGHT);
				dismiss();
				
			}
		} else {
			Utils.setDialogBack((Activity)context,Data.F_LIGHT);
			dismiss();
		}
	}
	/**
	 * Passing null restores the default, where confirm just closes the dialog.
	 */
	public void setOnOkListener(OnOkListener onOK){
		this.onOkListener=onOK;
	}
	/**
	 * Relabels the confirm button after construction, replacing the layout's default text.
	 */
	public void setbtnOkText(String text){
		btnOk.setText(text);
	}
	/**
	 * Callback for the confirm button.
	 */
	public interface OnOkListener{
		public void onOK();
	}
	public interface OnCancelListener{
		public void onCancel();
	}
	public void setOnCancelListener(OnCancelListener onCancelArgu) {
	}
}
