/*
 * Pays one order, passed in as the "home" extra, either from the account balance or by bank card
 * through the payment plugin. The user picks a method in a bottom popup, which sets pay_type, and
 * the confirm button starts a worker thread for that method. getData fetches the balance for
 * display. Each worker parses the server's JSON and reports through the handler, and handleMessage
 * turns the codes into a toast, the balance text, a finish with RESULT_OK, or the plugin launch. A
 * plugin success is routed into the same PAID_WHAT path as a balance payment.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Sytatro.model.Home;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.Sytatro.view.PayPopupWindow;
import com.pay.PayService;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 订单支付：余额支付、银行卡支付（支付插件），支付宝暂不支持
 */
public class PaymentActivity extends BaseActivity {
	/**
	 * Message codes for handleMessage. sendBill emits FAULT_WHAT and PLUGIN_WHAT, and TopActivity
	 * copies those two values so they mean the same there.
	 */
	public static final int FAULT_WHAT = 0;
	public static final int REMAIN_WHAT = 1;
	public static final int PAID_WHAT = 2;
	public static final int PLUGIN_WHAT = 3;
	// 支付方式：2 余额，5 网银（银行卡）
	public static final int PAY_REMAIN = 2;
	public static final int PAY_BANK = 5;
	private static final int PLUGIN_REQUEST = 1;

	private TextView order, money, avi_money, choose_type, amount_pay;
	private View choose_pay;
	private Button make_sure;
	private PayPopupWindow payWindow;
	private View.OnClickListener itemsOnClick;
	private HomeServer homeServer;
	private Home home;
	private User user;
	private String skey;
	/**
	 * Stays 0 until a method is chosen. 0 matches neither PAY_REMAIN nor PAY_BANK, so confirming
	 * first only asks for a choice.
	 */
	private int pay_type;

	@Override
	public void setContentView() {
		ActivityManager.addActivity(this);
		setContentView(R.layout.act_pay);
	}

	@Override
	public void initData() {
		home = getIntent().getParcelableExtra("home");
		user = DataUtil.getUser(this);
		homeServer = new HomeServer(this, handler);
		// Session key sent with balance requests: the MD5 of the login token, Base64-encoded. trim
		// drops the line break that Base64.DEFAULT appends.
		skey = new String(Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(), Base64.DEFAULT)).trim();
	}

	@Override
	public void initView() {
		order = (TextView) findViewById(R.id.order);
		money = (TextView) findViewById(R.id.money);
		avi_money = (TextView) findViewById(R.id.avi_money);
		choose_pay = findViewById(R.id.choose_pay);
		choose_type = (TextView) findViewById(R.id.choose_type);
		amount_pay = (TextView) findViewById(R.id.amount_pay);
		make_sure = (Button) findViewById(R.id.make_sure);
		order.setText(home.order_id);
		money.setText(home.amount + "元");
		amount_pay.setText(home.amount + "元");
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void setListener() {
		itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes on any item. The unsupported item leaves pay_type and the label
				// as they were.
				payWindow.dismiss();
				switch (v.getId()) {
				case R.id.pay_monery:
					pay_type = PAY_REMAIN;
					choose_type.setText("余额支付");
					break;
				case R.id.pay_alipay:
					showToast("暂不支持支付宝支付，请选择其他支付方式");
					break;
				case R.id.pay_bank:
					pay_type = PAY_BANK;
					choose_type.setText("银行卡支付");
					break;
				}
			}
		};
		choose_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap and kept in payWindow so the item listener can
				// dismiss it.
				payWindow = new PayPopupWindow(PaymentActivity.this, itemsOnClick);
				payWindow.showAtLocation(choose_pay, Gravity.BOTTOM, 0, 0);
			}
		});
		make_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pay_type == PAY_REMAIN) {
					payRemain();
				} else if (pay_type == PAY_BANK) {
					payBank();
				} else {
					showToast("请选择支付方式");
				}
			}
		});
	}

	/**
	 * 账户余额
	 */
	@Override
	public void getData() {
		// All three background requests share the thread field, so starting one interrupts any
		// earlier request still running.
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = homeServer.obtain_remain(user.user_id, skey);
				// An empty reply sends nothing, and a reply that fails to parse is only printed,
				// so the screen stays unchanged.
				if (!DataUtil.IsNullOrEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("status") == 0) {
							String balance = jsonObject.getJSONObject("data").getString("balance");
							MessageUtil.sendMsg(handler, REMAIN_WHAT, balance);
						} else {
							MessageUtil.sendMsg(handler, FAULT_WHAT, jsonObject.getString("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);
	}

	/**
	 * 余额支付：服务器扣除余额并把订单标为已付款
	 */
	private void payRemain() {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The server deducts the balance for this order id. Status 0 goes out as
				// PAID_WHAT, which toasts, sets RESULT_OK and finishes.
				String response = homeServer.obtain_main(user.user_id, PAY_REMAIN, home.order_id, skey);
				if (!DataUtil.IsNullOrEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("status") == 0) {
							MessageUtil.sendMsg(handler, PAID_WHAT, "支付成功");
						} else {
							MessageUtil.sendMsg(handler, FAULT_WHAT, jsonObject.getString("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		ThreadHelper.start(thread);
	}

	/**
	 * 银行卡支付：服务器生成支付单，交给支付插件
	 */
	private void payBank() {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The bill request carries the method as the string "5" and the order amount. The
				// reply goes straight to sendBill.
				sendBill(handler, homeServer.obtainpay(user.user_id, String.valueOf(PAY_BANK), home.amount, home.order_id));
			}
		});
		ThreadHelper.start(thread);
	}

	/**
	 * 支付单回复：status 0 的 data 作为 PLUGIN_WHAT 发出，其余把 data 作为 FAULT_WHAT 发出；空回复不发
	 */
	static void sendBill(Handler handler, String response) {
		// Runs on the worker thread and only sends messages, so PaymentActivity and TopActivity
		// each act on the result in their own handleMessage.
		if (!DataUtil.IsNullOrEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					MessageUtil.sendMsg(handler, PLUGIN_WHAT, jsonObject.getJSONObject("data"));
				} else {
					MessageUtil.sendMsg(handler, FAULT_WHAT, jsonObject.getString("data"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 支付插件：支付单的每一项作为同名参数
	 */
	static Intent pluginIntent(android.content.Context context, JSONObject bill) throws Exception {
		// Each value is read with getString, so a numeric field such as 100 arrives as the string
		// "100".
		Intent intent = new Intent(context, PayService.class);
		Iterator<String> keys = bill.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			intent.putExtra(key, bill.getString(key));
		}
		return intent;
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == FAULT_WHAT) {
			showToast((String) msg.obj);
		} else if (msg.what == REMAIN_WHAT) {
			avi_money.setText(msg.obj + "元");
		} else if (msg.what == PAID_WHAT) {
			showToast((String) msg.obj);
			setResult(RESULT_OK);
			finish();
		} else if (msg.what == PLUGIN_WHAT) {
			try {
				// The cast and intent building sit inside try, so a bad bill shows an exception
				// dialog instead of throwing out of the handler.
				startActivityForResult(pluginIntent(this, (JSONObject) msg.obj), PLUGIN_REQUEST);
			} catch (Exception e) {
				MessageUtil.sendMessageExceptionDialog(handler, e);
			}
		}
	}

	/**
	 * 支付插件返回 errCode、errDesc：0 为支付成功
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only errCode decides; resultCode is not read, and a null data intent is ignored. Success
		// is sent as PAID_WHAT, so it takes the same toast-and-finish path as a balance payment.
		if (requestCode == PLUGIN_REQUEST && data != null) {
			if ("0".equals(data.getStringExtra("errCode"))) {
				MessageUtil.sendMsg(handler, PAID_WHAT, "支付成功");
			} else {
				showToast("支付未完成：" + data.getStringExtra("errDesc"));
			}
		}
	}
}
