/*
 * Shows the order details and the list of bound bank cards, lets the user pick one, and then
 * either requests a pre-order with an SMS or unbinds the chosen card. onCreate builds the whole
 * view in code through constructPay, and onResume then wires the bind and unbind controls by
 * resource id. Item clicks record the choice in curSel, lastSel and the shared Data.currentCard,
 * which onClick reads before it copies the card fields into Data and starts a NetThread whose
 * Handler parses the signed reply. A successful pre-order moves on to ConfirmOrderPayActivity. A
 * successful unbind removes the card from both listCard and Data.bindCardList, and an emptied list
 * switches to PreOrderNoBindBankActivity.
 */
package com.pay.plugin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pay.plugin.beans.BindCardInfo;
import com.pay.plugin.constant.CmdConst;
import com.pay.plugin.constant.Data;
import com.pay.plugin.serv.NetThread;
import com.pay.plugin.serv.PluginApplication;
import com.pay.plugin.serv.SignPack;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.utils.Utils;
import com.pay.plugin.view.NoticeMsgDialog;
import com.pay.plugin.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreOrderWithBindActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = PreOrderWithBindActivity.class.getName();
	private Activity contextActivity;
	private WaitDialog waitDialog;

	/** 已绑定银行 */
	private ListView listBankCard;
	/** 绑定银行列表 */
	private BankCardAdapter bankListAdapter;
	private ImageView ivLeft;
	/** 用于支付按钮 */
	private Button btnPwdOk;

	/** 绑定和解绑界面 */
	private RelativeLayout bind;
	private LinearLayout unbind;

	/**
	 * Position of the last clicked card row. It starts at 0, so a first click on another row tries
	 * to clear row 0's mark, and a successful unbind removes this index.
	 */
	private int lastSel = 0; // 记录上次选择的位置
	/**
	 * -1 means no card has been chosen yet. Both the pay and unbind actions refuse to run until an
	 * item click sets it, even though Data.currentCard already defaults to the first card.
	 */
	private int curSel = -1; // 记录当前选择的位置
	/**
	 * Display strings of the form bank name(account), in the same order as Data.bindCardList. The
	 * adapter holds this same list, so any removal here must be matched in Data.bindCardList and
	 * followed by notifyDataSetChanged.
	 */
	List<String> listCard;

	private NoticeMsgDialog noticeMsgDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		PluginApplication.getInstance().addActivity(this);

		// Guarantees at least one entry so that get(0) below cannot fail on an empty list. The
		// fixed card is added to the shared Data.bindCardList itself.
		if (Data.bindCardList.size() < 1) {
			BindCardInfo bindCardInfo = new BindCardInfo("AD123456789",
					"6200000000000000", "中国银行", "012345678912345678",
					"13000000000");
			Data.bindCardList.add(bindCardInfo);
		}

		// 默认第一个绑定卡
		Data.currentCard = Data.bindCardList.get(0);
		contextActivity = this;
		// The view is built here, before onResume, which looks up the bind and unbind controls
		// inside it.
		setContentView(constructPay(PreOrderWithBindActivity.this,
				Data.bindCardList));

	}

	/**
	 * 捕捉用户按键操作,若为返回键则取消当前操作.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, and repeats from holding the key are ignored. Any
		// open notice dialog is dismissed before the plugin exits with code "1".
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (noticeMsgDialog != null) {
				noticeMsgDialog.dismiss();
			}
			PluginApplication.getInstance().exit(PreOrderWithBindActivity.this,
					"1", "支付被强制中断（如用户按下返回键）");
		}
		// Every key, back included, is reported as not handled.
		return false;
	}

	/*
	 * 构建支付方式
	 */
	private View constructPay(Context context, List<BindCardInfo> bindCardList) {
		// lp is shared: the button margins are set on it later and it is then applied to btnPwdOk.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout lltop = new LinearLayout(context);
		LinearLayout ll = new LinearLayout(context);
		LinearLayout llinner = new LinearLayout(context);
		LinearLayout lllistview = new LinearLayout(context);
		int i;
		ScrollView sv = new ScrollView(context);
		lltop.setOrientation(LinearLayout.VERTICAL);
		lltop.setGravity(Gravity.CENTER_HORIZONTAL);
		lltop.setBackgroundResource(Utils.getDrawable(
				PreOrderWithBindActivity.this, "bg"));
		llinner.setOrientation(LinearLayout.VERTICAL);
		llinner.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);

		if (bindCardList.size() > 0) {
			LinearLayout cardPanel = new LinearLayout(context);
			cardPanel.setPadding(13, 10, 13, 5);
			cardPanel.setOrientation(LinearLayout.VERTICAL);
			cardPanel.setGravity(Gravity.CENTER_HORIZONTAL);

			// 请选择银行.
			TextView tvSelCard = new TextView(context);
			tvSelCard.setTextColor(Color.BLACK);
			tvSelCard.setText("请选择已绑定的银行卡");
			tvSelCard.setTextSize(15);
			cardPanel.addView(tvSelCard);

			listCard = new ArrayList<String>();

			// Row i of the list shows card i of bindCardList, so a list position indexes both
			// lists directly.
			for (i = 0; i < bindCardList.size(); i++) {
				BindCardInfo cardInfo = bindCardList.get(i);
				listCard.add(cardInfo.getBankName() + "("
						+ cardInfo.getBankAccount() + ")");
			}

			listBankCard = new ListView(this);
			bankListAdapter = new BankCardAdapter(context, listCard);
			listBankCard.setAdapter(bankListAdapter);
			listBankCard.setOnItemClickListener(this);
			lllistview.addView(listBankCard, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			cardPanel.addView(lllistview);

			ll.addView(cardPanel);
		} else {
			listCard.clear();
			bankListAdapter.notifyDataSetChanged();
		}

		LinearLayout infoPanel = new LinearLayout(context);
		// 面板的列表.
		infoPanel.setOrientation(LinearLayout.VERTICAL);
		infoPanel.setGravity(Gravity.LEFT);
		infoPanel.setPadding(13, 2, 13, 5);

		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp1.topMargin = 3;

		TextView infoTitle = new TextView(context);
		infoTitle.setTextColor(Color.BLACK);
		infoTitle.setText("  请核对订单信息");
		infoTitle.setTextSize(15);
		infoPanel.addView(infoTitle, lp1);

		// 分割线
		ImageView ivSeprate = new ImageView(this);
		ivSeprate.setBackgroundResource(Utils.getDrawable(
				PreOrderWithBindActivity.this, "panel_line"));
		infoPanel.addView(ivSeprate, lp1);

		// 交易时间需包含年月日时分共12位才截串
		String time = "";
		// Requires at least 12 characters, read as a four-digit year followed by two digits each
		// for month, day, hour and minute. For example, "AAAABBCCDDEE" becomes "AAAA-BB-CC DD-EE".
		// A shorter or null value leaves the time line blank.
		if (null != Data.strTime && Data.strTime.length() >= 12) {
			String mon = Data.strTime.substring(4).substring(0, 2);
			String day = Data.strTime.substring(6).substring(0, 2);
			String hour = Data.strTime.substring(8).substring(0, 2);
			String min = Data.strTime.substring(10).substring(0, 2);
			time = Data.strTime.substring(0, 4) + "-" + mon + "-" + day + " "
					+ hour + "-" + min;
		}

		String[] strArr = { "   付款金额：" + Data.strAmount + "元",
				"   商品名称：" + Data.strGoodName, "   交易商家：" + Data.strMxName,
				"   交易订单：" + Data.strOrderId, "   交易时间：" + time };
		for (i = 0; i < strArr.length; i++) {
			TextView infoTitle1 = new TextView(context);
			// The first, last and middle rows get top, foot and middle backgrounds so the lines
			// read as one framed list. Top and bottom padding go only on the two end rows.
			if (i == 0) {
				infoTitle1.setBackgroundResource(Utils.getDrawable(
						PreOrderWithBindActivity.this, "list_top"));
				infoTitle1.setPadding(20, 20, 10, 0);
				infoTitle1.setTextColor(Color.BLACK);
				infoTitle1.setText(strArr[i]);
			} else if (i == strArr.length - 1) {
				infoTitle1.setPadding(20, 0, 10, 20);
				infoTitle1.setBackgroundResource(Utils.getDrawable(
						PreOrderWithBindActivity.this, "list_foot"));

			} else {
				infoTitle1.setPadding(20, 0, 10, 0);
				infoTitle1.setBackgroundResource(Utils.getDrawable(
						PreOrderWithBindActivity.this, "list_midd"));
			}
			infoTitle1.setTextColor(Color.BLACK);
			infoTitle1.setText(strArr[i]);
			infoTitle1.setTextSize(13);
			infoPanel.addView(infoTitle1);
		}
		// 面板添加信息.
		lp.topMargin = 10;
		llinner.addView(infoPanel, lp1);

		// 按钮
		btnPwdOk = new Button(context);
		btnPwdOk.setText("确定支付");
		btnPwdOk.setBackgroundResource(Utils.getDrawable(
				PreOrderWithBindActivity.this, "btn_background"));
		btnPwdOk.setTextColor(Utils.getColorId(PreOrderWithBindActivity.this,
				"white"));
		btnPwdOk.setTextSize(18);
		// lp has FILL_PARENT width, so these margins inset the button by 20 on each side.
		lp.topMargin = 10;
		lp.leftMargin = 20;
		lp.rightMargin = 20;
		btnPwdOk.setLayoutParams(lp);
		btnPwdOk.setOnClickListener(this);
		llinner.addView(btnPwdOk);

		// 底部.
		LayoutInflater li = getLayoutInflater();
		// The bottom layout is resolved by name at run time through Utils rather than through a
		// generated id constant.
		int id = Utils.getLayout(this, "plug_pay_bottom");
		View viewBottom = li.inflate(id, null);
		llinner.addView(viewBottom);

		sv.addView(llinner);
		ll.addView(sv);
		lltop.addView(ll);
		return lltop;
	}

	/**
	 * Kept in a field, and each prompt replaces the previous reference.
	 */
	private Toast toast;

	@Override
	public void onClick(View v) {
		if (v == btnPwdOk) {

			// With no card chosen, the user is prompted and no request is sent.
			if (-1 == curSel) {
				toast = Toast.makeText(this, "请您选择用于支付的银行卡！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The chosen card's fields are stored in the shared Data fields before the request URL
			// is built.
			Data.BANKNAME = Data.currentCard.getBankName();
			Data.CARDNUM = Data.currentCard.getBankAccount();
			Data.PHONENUM = Data.currentCard.getUserMobile();
			Data.BANKBINDSERIALNUM = Data.currentCard.getBankSno();
			// The wait dialog is created once and reused; only its text changes between the pay
			// and unbind actions.
			if (waitDialog == null) {
				waitDialog = new WaitDialog(PreOrderWithBindActivity.this,
						"正在处理订单,请稍后!");
			} else {
				waitDialog.setDialogShowContent("正在处理订单,请稍后!");
			}
			waitDialog.show();
			// Darkens the background while the request runs, and the reply handler restores it
			// with F_LIGHT.
			Utils.setDialogBack(null, Data.F_DARK);
			String url = SignPack.preOrderAndSendSMS();
			// The Handler is created here on the UI thread, so the dialogs it opens can be shown
			// directly. It reads the reply as a String from msg.obj.
			new NetThread(CmdConst.CMD_PREORDER_SMS, url,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							waitDialog.dismiss();
							// A null map is treated as a network failure, and status "0" as
							// success.
							final Map<String, String> strMap = StringUtils
									.analyzeWithMd5((String) msg.obj,
											Data.test_key, "");
							Utils.setDialogBack(null, Data.F_LIGHT);
							if (null != strMap) {
								if (strMap.get("status").equals("0")) {
									// The server's order id is stored in Data before
									// ConfirmOrderPayActivity is started.
									Data.MP_ORDER_ID = strMap.get("mp_orderid");
									Intent intent = new Intent(
											PreOrderWithBindActivity.this,
											ConfirmOrderPayActivity.class);
									startActivity(intent);
								} else {
									final NoticeMsgDialog msgDialog = new NoticeMsgDialog(
											PreOrderWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR,
											"温馨提示", strMap.get("errdesc"));
									msgDialog
											.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
												public void onOK() {
													msgDialog.dismiss();
													// Only for error codes 31016 and 30023 does
													// dismissing the notice also exit the plugin,
													// passing that code and description. Any other error
													// leaves the user on this screen to try again.
													if ("31016"
															.equals(strMap
																	.get("errcode"))
															|| "30023"
																	.equals(strMap
																			.get("errcode"))) {
														PluginApplication
																.getInstance()
																.exit(PreOrderWithBindActivity.this,
																		strMap.get("errcode"),
																		strMap.get("errdesc"));
													}
												}
											});
									msgDialog.show();
								}
							} else { // 网络异常.
								Utils.showNoticeDlg(
										PreOrderWithBindActivity.this,
										NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "提示",
										"网络异常,请稍后重试。");
							}

						}
					});
		} else if (v == ivLeft) {
			PluginApplication.getInstance().exit(PreOrderWithBindActivity.this,
					"1", "用户强制退出");
		}
		// Matched by resource id rather than by field, and checked with no else linking it to the
		// branches above.
		if (v.getId() == Utils.getId(this, "bind")) {
			Intent intent = new Intent(this, PreOrderNoBindBankActivity.class);
			startActivity(intent);
		} else if (v.getId() == Utils.getId(this, "unbind")) {
			if (-1 == curSel) {
				toast = Toast.makeText(this, "请您选择准备删除的银行卡！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (waitDialog == null) {
				waitDialog = new WaitDialog(PreOrderWithBindActivity.this,
						"正在解除绑定,请稍后!");
			} else {
				waitDialog.setDialogShowContent("正在解除绑定,请稍后!");
			}
			waitDialog.show();
			String url = SignPack.unBindQuickPay();
			// The reply is handled by showUnbindResultNoticeDig on the UI thread.
			new NetThread(CmdConst.CMD_UNBIND_BANK, url,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							showUnbindResultNoticeDig(msg);
						}
					});
		}

	}

	/**
	 * Dismisses the wait dialog and parses the reply the same way as the pre-order reply. On
	 * status "0" it shows a success notice whose OK button removes the card locally.
	 */
	private void showUnbindResultNoticeDig(Message msg) {
		waitDialog.dismiss();
		final Map<String, String> strMap = StringUtils.analyzeWithMd5(
				(String) msg.obj, Data.test_key, "");
		if (null != strMap) {
			if (strMap.get("status").equals("0")) {

				// "解绑成功"
				final NoticeMsgDialog msgDia = new NoticeMsgDialog(
						PreOrderWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示", "解绑成功");
				msgDia.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
					public void onOK() {
						try {
							// Removes index lastSel from both parallel lists and resets curSel, so
							// another card must be chosen. For example, with cards [A,B,C] and B
							// last clicked, lastSel is 1 and both lists become [A,C].
							listCard.remove(lastSel);
							Data.bindCardList.remove(lastSel);
							curSel = -1;
							bankListAdapter.notifyDataSetChanged();

							// 跳转到未绑定界面
							if (listCard.size() == 0) {
								Intent intent = new Intent(
										PreOrderWithBindActivity.this,
										PreOrderNoBindBankActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						} finally {
							msgDia.dismiss();
						}
					}
				});
				msgDia.show();

			} else {
				// On failure only a notice is shown, and both lists are left untouched.
				final NoticeMsgDialog noDia = new NoticeMsgDialog(
						PreOrderWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示",
						"解绑失败，请重试");
				noDia.show();
			}
		} else {
			Utils.showNoticeDlg(PreOrderWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,
					NoticeMsgDialog.MSG_KIND_ERROR, "错误", "网络异常,请稍后重试。");
		}
	}

	/**
	 * Adapter over listCard. Each row shows one display string with an unselected radio image, and
	 * only onItemClick draws the selected mark afterwards.
	 */
	class BankCardAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;

		public BankCardAdapter(Context context, List<String> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each redraw
			// resets the radio image to unselected.
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(
					Utils.getLayout(context, "pluglist_item"),
					null);

			int id = Utils.getId(context, "bank_name");
			RelativeLayout rl = (RelativeLayout) view.findViewById(id);
			// Uses the same top, foot and middle backgrounds as the order lines. A single-card
			// list gets the top style, because position 0 is tested first.
			if (position == 0) {
				rl.setBackgroundResource(Utils.getDrawable(
						PreOrderWithBindActivity.this, "list_top"));
			} else if (position == list.size() - 1) {
				rl.setBackgroundResource(Utils.getDrawable(
						PreOrderWithBindActivity.this, "list_foot"));
			} else {
				rl.setBackgroundResource(Utils.getDrawable(
						PreOrderWithBindActivity.this, "list_midd"));
			}

			TextView textView = (TextView) view.findViewById(Utils.getId(context, "list_tv"));
			textView.setText(this.list.get(position));
			textView.setTextSize(13);

			ImageView imgView = (ImageView) view.findViewById(Utils.getId(context, "list_img"));
			imgView.setBackgroundResource(Utils.getDrawable(context, "rb_unsel"));
			
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView,
			int position, long id) {
		ImageView iv = (ImageView) itemView.findViewById(Utils.getId(contextActivity, "list_img"));
		iv.setBackgroundResource(Utils.getDrawable(contextActivity, "rb_sel"));
		// The position maps straight into Data.bindCardList because listCard was built in the same
		// order.
		Data.currentCard = Data.bindCardList.get(position);
		curSel = position;

		if (lastSel != position) {
			// 取消上次选中项的选中状态
			View viewLast = parent.getChildAt(lastSel - parent.getFirstVisiblePosition());
			if (null != viewLast) {
				ImageView ivLast = (ImageView) viewLast.findViewById(Utils.getId(contextActivity, "list_img"));
				ivLast.setBackgroundResource(Utils.getDrawable(contextActivity, "rb_unsel"));
			}

		}
		lastSel = position;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setDialogBack(null, Data.F_LIGHT);
		// The bind and unbind controls are looked up by resource name on every resume, and their
		// clicks are routed to onClick.
		bind = (RelativeLayout) findViewById(Utils.getId(this, "bind"));
		bind.setOnClickListener(this);
		unbind = (LinearLayout) findViewById(Utils.getId(this, "unbind"));
		unbind.setOnClickListener(this);
	}

}
