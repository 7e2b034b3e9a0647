/*
 * Recharges the account balance. A preset button or a typed amount is sent to the server, which
 * returns a bill, and the bill is paid by bank card through the same plugin PaymentActivity uses.
 * Parsing and launching are borrowed from PaymentActivity.sendBill and pluginIntent, which is why
 * the message codes are copied from there. The plugin's errCode in onActivityResult decides
 * between finishing with RESULT_OK and showing a toast with errDesc.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.DialogHelper;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import org.json.JSONObject;

/**
 * 余额充值：选择金额，服务器生成充值单，经支付插件（银行卡）付款；付款后余额才增加
 */
public class TopActivity extends BaseActivity {
	/**
	 * These must equal PaymentActivity's codes, because sendBill sends those values to this
	 * handler.
	 */
	public static final int FAULT_WHAT = PaymentActivity.FAULT_WHAT;
	public static final int PLUGIN_WHAT = PaymentActivity.PLUGIN_WHAT;
	private static final int PLUGIN_REQUEST = 1;
	/**
	 * Paired by index with AMOUNTS, so both arrays must keep the same order and length; pay_btn3
	 * fills in "200".
	 */
	private static final int[] AMOUNT_IDS = { R.id.pay_btn1, R.id.pay_btn2, R.id.pay_btn3, R.id.pay_btn4,
			R.id.pay_btn5, R.id.pay_btn6 };
	private static final String[] AMOUNTS = { "50", "100", "200", "300", "500", "1000" };

	private EditText pay_et;
	private Button pay_sub;
	private HomeServer homeServer;
	private User user;

	@Override
	public void setContentView() {
		ActivityManager.addActivity(this);
		setContentView(R.layout.act_top);
	}

	@Override
	public void initData() {
		user = DataUtil.getUser(this);
		homeServer = new HomeServer(this, handler);
	}

	@Override
	public void initView() {
		pay_et = (EditText) findViewById(R.id.pay_et);
		pay_sub = (Button) findViewById(R.id.pay_sub);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void setListener() {
		for (int i = 0; i < AMOUNT_IDS.length; i++) {
			final String amount = AMOUNTS[i];
			findViewById(AMOUNT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay_et.setText(amount);
				}
			});
		}
		pay_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = pay_et.getText().toString().trim();
				// With no user id, a dialog is shown and nothing is sent. The amount is checked
				// only after that.
				if (DataUtil.IsNullOrEmpty(user.user_id)) {
					DialogHelper.showDialog(TopActivity.this);
				} else if (DataUtil.tryParseDouble(money, 0) <= 0) {
					showToast("请选择或输入充值金额");
				} else {
					recharge(money);
				}
			}
		});
	}

	/**
	 * 充值单：以银行卡（5）付款
	 */
	private void recharge(final String money) {
		// Built for each recharge from the current token, the same way PaymentActivity builds its
		// key.
		final String skey = new String(Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(), Base64.DEFAULT)).trim();
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The trimmed amount text goes to the server as typed. The reply is parsed by the
				// shared order-payment code.
				PaymentActivity.sendBill(handler, homeServer.obtainpay_msg(user.user_id, money, PaymentActivity.PAY_BANK, skey));
			}
		});
		ThreadHelper.start(thread);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == FAULT_WHAT) {
			showToast((String) msg.obj);
		} else if (msg.what == PLUGIN_WHAT) {
			try {
				startActivityForResult(PaymentActivity.pluginIntent(this, (JSONObject) msg.obj), PLUGIN_REQUEST);
			} catch (Exception e) {
				MessageUtil.sendMessageExceptionDialog(handler, e);
			}
		}
	}

	/**
	 * 支付插件返回 errCode、errDesc：0 为付款成功
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PLUGIN_REQUEST && data != null) {
			if ("0".equals(data.getStringExtra("errCode"))) {
				// Success finishes here directly, without a message through the handler.
				showToast("充值成功");
				setResult(RESULT_OK);
				finish();
			} else {
				showToast("充值未完成：" + data.getStringExtra("errDesc"));
			}
		}
	}
}
