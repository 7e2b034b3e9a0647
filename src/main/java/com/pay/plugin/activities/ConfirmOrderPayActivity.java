/*
 * Shows the details of an order being paid by bank card and collects the SMS verification code
 * that confirms it. All shown values come from static fields in Data. init fills the views and
 * starts a countdown through Utils.startTimer, and handler turns its ticks into the resend
 * button's label. The pay and resend buttons each pass a SignPack-built URL and a callback Handler
 * to a new NetThread. Each reply is parsed with StringUtils.analyzeWithMd5, and its status and
 * errcode decide which dialog appears and whether PluginApplication.exit ends the flow with a
 * result code. The back key also ends the flow, with code "1".
 */
package com.pay.plugin.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pay.plugin.constant.CmdConst;
import com.pay.plugin.constant.Data;
import com.pay.plugin.serv.NetThread;
import com.pay.plugin.serv.PluginApplication;
import com.pay.plugin.serv.SignPack;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.utils.Utils;
import com.pay.plugin.view.NoticeMsgDialog;
import com.pay.plugin.view.WaitDialog;

import java.util.Map;

public class ConfirmOrderPayActivity extends Activity implements View.OnClickListener
{
	
	/** 获取验证码倒计时 **/
	private static final int WAIT_TIME = 60;
	private TextView tv_title, tv_Notice;
	private ImageView iv_back, iv_home;
	private LayoutInflater pLayoutInflater;
	private View p_vView;
	private Button btn_smspay,btn_resend;
	private EditText et_smschecknum;
	/**
	 * Shared by the pay and resend flows and replaced on each click. The resend callback and the
	 * back key check it for null because it may never have been created.
	 */
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle bund)
	{
		super.onCreate(bund);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout and every view id are looked up by resource name through Utils, not through
		// generated R constants.
		p_vView = pLayoutInflater.inflate(Utils.getLayout(this,
				"plugsms_pay_detail"), null);
		this.setContentView(p_vView);
		
		// Registers with the shared PluginApplication instance, whose exit method every terminal
		// path below calls.
		PluginApplication.getInstance().addActivity(this);
		init();
	
	}

	/**
	 * 初始化控件及变量
	 */
	private void init()
	{
		int id = Utils.getId(this, "iv_back");
		iv_back = (ImageView) p_vView.findViewById(id);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmOrderPayActivity.this.finish();
			}
		});
		id = Utils.getId(this, "iv_home");
		iv_home = (ImageView) p_vView.findViewById(id);
		iv_home.setVisibility(View.GONE);
		id = Utils.getId(this, "tv_title");
		tv_title = (TextView) p_vView.findViewById(id);
		tv_title.setText("安全支付方式");
		
		
		/*输入短信验证码*/
		id = Utils.getId(this, "smschecknum");
		et_smschecknum = (EditText) p_vView.findViewById(id);
		
		/*显示支付卡银行名称*/
		id = Utils.getId(this, "pay_bank_name");
		String strTemp;
		// With 15 or more characters only the last four are shown. For example, a 16-digit card
		// ending 1234 becomes "BANKNAME(1234)". A value of exactly 4 characters is shown as it is,
		// and any other length or null shows the bank name alone.
		if (Data.CARDNUM != null && Data.CARDNUM.length() >= 15)
		{
			strTemp = Data.CARDNUM.substring(Data.CARDNUM.length() - 4,
					Data.CARDNUM.length());
			((TextView) p_vView.findViewById(id)).setText(Data.BANKNAME + "("
					+ strTemp + ")");

		} else if (Data.CARDNUM != null && Data.CARDNUM.length() == 4)
		{
			((TextView) p_vView.findViewById(id)).setText(Data.BANKNAME + "("
					+ Data.CARDNUM + ")");
		} else
		{
			((TextView) p_vView.findViewById(id)).setText(Data.BANKNAME);
		}
		
		/*支付订单明细*/
		id = Utils.getId(this, "amount");
		((TextView) p_vView.findViewById(id)).setText(Data.strAmount);
		id = Utils.getId(this, "merchant");
		((TextView) p_vView.findViewById(id)).setText(Data.strMxName);
		id = Utils.getId(this, "dingdanhao");
		((TextView) p_vView.findViewById(id)).setText(Data.strOrderId);
		id = Utils.getId(this, "goodname");
		((TextView) p_vView.findViewById(id)).setText(Data.strGoodName);

		id = Utils.getId(this, "msg_info");
		// Looked up on the activity rather than on p_vView; this works because p_vView was set as
		// the content view.
		tv_Notice = (TextView) this.findViewById(id);
		
		// Expects yyyyMMddHHmmss digits. The slices at offsets 0, 4, 6, 8, 10 and 12 are joined as
		// yyyy-MM-dd HH:mm:ss. Shorter values leave the time view untouched.
		if( Data.strOrderTime != null && Data.strOrderTime.length()>=14){
			id = Utils.getId(this, "jiaoyitime");
			String year = Data.strOrderTime.substring(0, 4);
			// substring(4).substring(0, 2) takes the same characters as substring(4, 6); the lines
			// below follow the same pattern.
			String mon   = Data.strOrderTime.substring(4).substring(0, 2);
			String day    = Data.strOrderTime.substring(6).substring(0, 2);
			String hour    = Data.strOrderTime.substring(8).substring(0, 2);
			String min    = Data.strOrderTime.substring(10).substring(0, 2);
			String sec   = Data.strOrderTime.substring(12).substring(0, 2);
			String strTime = year + "-" + mon + "-" + day + " " + hour + ":" + min + ":" + sec;
			((TextView) this.findViewById(id)).setText(strTime);
		}
		
		id = Utils.getId(this, "smspayBtn");
		btn_smspay = (Button) p_vView.findViewById(id);
		btn_smspay.setOnClickListener(this);
		
		id = Utils.getId(this, "regetbn");
		btn_resend = (Button) p_vView.findViewById(id);
		// Stays disabled until the timer handler sees a negative count.
		btn_resend.setEnabled(false);
		id = Utils.getDrawable(this, "gain_sms");
		btn_resend.setBackgroundDrawable(getResources().getDrawable(id));
		
		// Begins sending countdown messages to handler. The notice below masks the phone number,
		// keeping characters 0 to 2 and everything from index 7, so "abcdefghijk" shows as
		// "abc****hijk". PHONENUM must be non-null and at least 7 characters long, or substring
		// throws.
		Utils.startTimer(handler);
		
		/** 提示验证码已发送 **/
		tv_Notice.setText("系统已向你的手机"+ Data.PHONENUM.substring(0,3) + "****" + Data.PHONENUM.substring(7)+"发送了一个数字验证码，若60秒内没有收到请点击重新获取");
		btn_resend.setOnClickListener(this);
	}
	
	
	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v)
	{
		// Button ids are resolved by name on each click. Codes shorter than 6 characters are
		// refused with a toast, and longer ones are sent.
		if (v.getId() == Utils.getId(this, "smspayBtn"))
		{
			// 检查短信验证码输入框
			if (et_smschecknum.getText().length() < 6)
			{
				Toast.makeText(this, "请输入长度正确短信验证码", Toast.LENGTH_SHORT)
						.show();

				return;
			}
			
			
			
			// 在这里获取对话框显示的内容，并且为对话框设置显示的内容
			waitDialog = new WaitDialog(this, "提示");
			waitDialog.setDialogShowContent("正在支付，请稍后");
			waitDialog.show();

			// Dims the window behind the wait dialog. showPayResultNoticeDig restores it to
			// Data.F_LIGHT when the reply arrives.
			Utils.setDialogBack(this, 0.1f);

			// The code goes into shared Data before the URL is built, because cfmOrderAndCheckNum
			// takes no arguments.
			Data.SMSCHECKNUM = et_smschecknum.getText().toString();

			
			String url = SignPack.cfmOrderAndCheckNum();
			
			// This Handler is created on the UI thread, so handleMessage runs there, where dialogs
			// may be dismissed and shown.
			new NetThread(CmdConst.CMD_CONFIRM_ORDER, url, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					waitDialog.dismiss();
					showPayResultNoticeDig(msg);
				}
			});
			
		}
		else if (v.getId() == Utils.getId(this, "regetbn"))
		{
			// The button is disabled and the countdown restarted (below) as soon as the request is
			// made, without waiting for the server's reply.
			btn_resend.setEnabled(false);
			int id = Utils.getDrawable(this, "gain_sms");
			btn_resend.setBackgroundDrawable(getResources().getDrawable(id));

			
			// 在这里获取对话框显示的内容，并且为对话框设置显示的内容
			waitDialog = new WaitDialog(this, "温馨提示");
			waitDialog.setDialogShowContent("正在重新获取短信验证码...");
			waitDialog.show();
			
			
			String url1 = SignPack.checkAndResendSMS();
			
			new NetThread(CmdConst.CMD_RESEND_SMS, url1, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(waitDialog != null){
						waitDialog.dismiss();
					}
					showSMSSendResult(msg, ConfirmOrderPayActivity.this);
				}
			});
			
			Utils.startTimer(handler);
			tv_Notice.setText("系统已向你的手机"
					+ Data.PHONENUM.substring(0, 3) + "****"
					+ Data.PHONENUM.substring(7)
					+ "发送了一个数字验证码，若60秒内没有收到请点击重新获取");
		}

	}

	/**
	 * Status "0" shows a success notice. Any other status shows the server's errdesc. A null parse
	 * result is reported as a network error. None of these branches ends the activity.
	 */
	private void showSMSSendResult(Message msg, Context ctx) {
		String resultMsg = "";
		
		// 获得请求结果
		Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj,Data.test_key,"");

		// 判断短信发送结果
		if (strMap != null) {
			// 显示短信发送结果信息
			if (strMap.get("status").equals("0")) {
				resultMsg = "短信发送成功。";

				Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示",
						resultMsg);
			}

			else {
				
				resultMsg = strMap.get("errdesc");
				Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", resultMsg);
			}
		}
		else {
			Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "错误", "网络异常,请稍后重试。");
		}
	}

	private void showPayResultNoticeDig(Message msg) {
		
		// msg.obj is expected to hold the raw server reply; toString throws if it is null.
		String strServerResult = msg.obj.toString();

		// A null map means the reply could not be parsed or verified, and the else branch at the
		// end treats it as a network failure.
		Map<String,String> strMap = StringUtils.analyzeWithMd5(strServerResult,Data.test_key,"");
		Utils.setDialogBack(this, Data.F_LIGHT);
		if (strMap != null) {
			// 得到status标记的支付结果状态
			String strStatus = strMap.get("status");
			final String errCode = strMap.get("errcode");
			final String errDesc = strMap.get("errdesc");
			// 判断请求交易查询结果
			if (strStatus.equals("0")) {
				if("3".equals(errCode)) {
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示", strMap.get("errdesc"));
					msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
						@Override
						public void onOK() {
							msgDialog.dismiss();
							ConfirmOrderPayActivity.this.finish();
							PluginApplication.getInstance().exit(ConfirmOrderPayActivity.this,errCode,errDesc);
						}
					});
					msgDialog.show();
				} else {
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示", "操作成功，金额"+Data.strAmount+"元");
					msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
						@Override
						public void onOK() {
							msgDialog.dismiss();
							ConfirmOrderPayActivity.this.finish();
							PluginApplication.getInstance().exit(ConfirmOrderPayActivity.this,errCode,errDesc);
						}
					});
					msgDialog.show();
				}

			}
			else if ("1".equals(errCode)) {

				final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "抱歉", strMap.get("errdesc"));
				msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
					@Override
					public void onOK() {
						msgDialog.dismiss();
						ConfirmOrderPayActivity.this.finish();
						PluginApplication.getInstance().exit(ConfirmOrderPayActivity.this,errCode,errDesc);
					}
				});
				msgDialog.show();

			}
			else if("3".equals(errCode))
			{
				final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this,NoticeMsgDialog.DIALOG_KIND_OKBACK,NoticeMsgDialog.MSG_KIND_ERROR,"温馨提示",strMap.get("errdesc"));
				msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
					@Override
					public void onOK() {
						msgDialog.dismiss();
						ConfirmOrderPayActivity.this.finish();
						PluginApplication.getInstance().exit(ConfirmOrderPayActivity.this,errCode,errDesc);
					}
				});
				msgDialog.show();
			}

			/** 短信验证码有误，重新输入 **/
			else if ("32015".equals(errCode)) {

				final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc"));
				msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
					@Override
					public void onOK() {
						msgDialog.dismiss();
						et_smschecknum.requestFocus();

					}
				});
				msgDialog.show();

			} else if ("32016".equals(errCode)) {
				Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc"));

			} else {

				// Any other errcode shows the dialog and exits at once, without waiting for OK.
				Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc"));
				PluginApplication.getInstance().exit(ConfirmOrderPayActivity.this,errCode,errDesc);

			}

		} else {

			Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "网络异常,请稍后重试。");
			
			// The failure code "1" is reported when no usable reply was received.
			PluginApplication.getInstance().exit(ConfirmOrderPayActivity.this,"1","支付失败，请联系客服");

		}
		
	}
	
	/**
	 * msg.what carries the seconds left. A negative value re-enables the resend button and
	 * restores its label. Otherwise the label shows the countdown, for example "(42秒后)重新获取".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what < 0) {
				btn_resend.setEnabled(true);
				int id = Utils.getDrawable(ConfirmOrderPayActivity.this,
						"gain_sms");
				btn_resend.setBackgroundDrawable(getResources().getDrawable(id));

				msg.what = ConfirmOrderPayActivity.WAIT_TIME;
				btn_resend.setText("重新获取验证码");
			} else {
				btn_resend.setText("(" + msg.what + "秒后)重新获取");
			}
		}
	};
	
	

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 重写返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press counts, not auto-repeats. It dismisses any wait dialog and
		// reports an interrupted payment with code "1".
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			
			PluginApplication.getInstance().exit(ConfirmOrderPayActivity.this,"1","支付被强制中断（如用户按下返回键）");
			
		}

		return false;
	}

}
