/*
 * Collects the card details for a payment made without a bound card, checks them, and sends a
 * pre-order request whose success opens ConfirmOrderPayActivity. Choosing a bank first loads the
 * supported-bank list over the network once, caches the names in values, and then opens
 * BankSelectActivity; its result picks which card-type radio buttons show. The card-type radio
 * group drives both the visibility of the expiry and check-code rows and the shared
 * Data.CURR_BANKTYPE flag. Form values, the bind flag and the returned order id are all passed on
 * through static fields of Data, not through intents.
 */
package com.pay.plugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pay.plugin.beans.BankInfo;
import com.pay.plugin.constant.CmdConst;
import com.pay.plugin.constant.Data;
import com.pay.plugin.serv.NetThread;
import com.pay.plugin.serv.PluginApplication;
import com.pay.plugin.serv.SignPack;
import com.pay.plugin.utils.BankListUtils;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.utils.Utils;
import com.pay.plugin.view.NoticeMsgDialog;
import com.pay.plugin.view.NoticeMsgDialog.OnOkListener;
import com.pay.plugin.view.WaitDialog;

import java.util.ArrayList;
import java.util.Map;

public class PreOrderNoBindBankActivity extends Activity implements
		OnClickListener, OnCheckedChangeListener {

	protected static final String TAG = PreOrderNoBindBankActivity.class.getName();

	private ImageView iv_back; // back按钮
	private ImageView iv_home; // 主页按钮
	private Button nextBtn;

	private EditText bankcardnum;
	private EditText phonenum;

	private RadioButton rddebit;

	private RadioButton rdcredit;

	private EditText periodyear;

	private EditText periodmonth;

	private EditText cardcheckcode;

	/**
	 * Bank names from the last good list response, in Data.bankInfoList order; an empty list is
	 * what makes a bank tap fetch the list from the network.
	 */
	private ArrayList<String> values;
	private RadioGroup rgGroup;

	private RelativeLayout account_bank;

	private TextView selectbank;
	private Toast toast;

	private LinearLayout llperiod;
	private LinearLayout llcheckcode;

	private LinearLayout llsolidline1;
	private LinearLayout llsolidline2;

	/**
	 * One dialog shared by the bank-list load and the order submit; the submit path reuses it and
	 * only changes its text.
	 */
	private WaitDialog waitDialog;

	private LayoutInflater pLayoutInflater;
	// 信用卡填写帮助图片按钮
	private ImageView helpnote;

	private CheckBox ckAgree;
	private NoticeMsgDialog noticeMsgDialog = null;

	// 无绑卡订单

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any earlier bound-card state and defaults the bind flag to "0", which matches the
		// agree box's checked state handled in onClick.
		Data.BANKBINDSERIALNUM = "";
		Data.IsBindBank = "0";
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		pLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = pLayoutInflater.inflate(
				Utils.getLayout(PreOrderNoBindBankActivity.this,
						"plugsms_pay_title"), null);
		setContentView(v);

		// Starts as credit ("2"), so the first bank picked in onActivityResult checks the credit
		// button when that bank allows it.
		Data.CURR_BANKTYPE = "2"; // 当前银行初始状态为：信用卡
		PluginApplication.getInstance().addActivity(this);
		values = new ArrayList<String>();
		int id;
		// ---------------------------- 界面顶部导航条 BEGIN
		// -----------------------------------------------------

		id = Utils.getId(this, "iv_back");
		iv_back = (ImageView) v.findViewById(id);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		id = Utils.getId(this, "iv_home");
		iv_home = (ImageView) v.findViewById(id);
		iv_home.setVisibility(View.GONE);
		// ------------------------------ 界面顶部导航条 END
		// ------------------------------------------------------------

		id = Utils.getId(this, "nextBn");
		nextBtn = (Button) v.findViewById(id);
		nextBtn.setOnClickListener(this);

		id = Utils.getId(this, "bankcardnum");
		bankcardnum = (EditText) v.findViewById(id);

		id = Utils.getId(this, "phonenum");
		phonenum = (EditText) v.findViewById(id);

		id = Utils.getId(this, "account_bank");
		account_bank = (RelativeLayout) findViewById(id);
		account_bank.setOnClickListener(this);

		id = Utils.getId(this, "select_bank");
		selectbank = (TextView) v.findViewById(id);

		id = Utils.getId(this, "cardtype_debit");
		rddebit = (RadioButton) v.findViewById(id);

		id = Utils.getId(this, "cardtype_credit");
		rdcredit = (RadioButton) v.findViewById(id);

		id = Utils.getId(this, "rd_group");
		rgGroup = (RadioGroup) v.findViewById(id);
		rgGroup.setOnCheckedChangeListener(this);

		id = Utils.getId(this, "llperiod");
		llperiod = (LinearLayout) v.findViewById(id);

		id = Utils.getId(this, "llcheckcode");
		llcheckcode = (LinearLayout) v.findViewById(id);

		// --------------------------实线编辑框--------------------------------
		id = Utils.getId(this, "llsolidline1");
		llsolidline1 = (LinearLayout) v.findViewById(id);

		id = Utils.getId(this, "llsolidline2");
		llsolidline2 = (LinearLayout) v.findViewById(id);

		// --------------------------实线编辑框--------------------------------
		id = Utils.getId(this, "periodyear");
		periodyear = (EditText) v.findViewById(id);

		id = Utils.getId(this, "periodmonth");
		periodmonth = (EditText) v.findViewById(id);

		id = Utils.getId(this, "cardcheckcode");
		cardcheckcode = (EditText) v.findViewById(id);

		// -----------------信用卡填写帮助图片----------------------

		id = Utils.getId(this, "helpnote");
		helpnote = (ImageView) v.findViewById(id);
		helpnote.setOnClickListener(this);
		// -------------------是否同意绑定界面复选框设定----------------------
		id = Utils.getId(this, "agreebind");
		ckAgree = (CheckBox) v.findViewById(id);
		ckAgree.setOnClickListener(this);
	}

	/**
	 * 解析银行列表
	 * 
	 * @param msg
	 */
	public ArrayList<String> parseBankList(Message msg) {
		// A null map means the reply could not be parsed or checked, and ends in the generic
		// network-error dialog below.
		Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj, Data.test_key, "banklist");
		if (strMap != null) {
			if (strMap.get("status").equals("0")) {
				values.clear();
				// Entries are split on '|' and each entry's fields on '^'; for example, three
				// '|'-separated entries give three BankInfo objects.
				String[] bankInfoArr = (strMap.get("banklist")).split("\\|");
				for (int i = 0; i < bankInfoArr.length; i++) {
					Map<String, String> bankInfoMap = StringUtils.getMapFromString(bankInfoArr[i],"\\^");
					
					BankInfo bankinfo = new BankInfo(bankInfoMap.get("bankId"),
							bankInfoMap.get("bankName"), bankInfoMap.get("bankType"));
					// New banks are appended to the shared list without clearing it, and the list
					// then goes through BankListUtils.delMuti before names are read from it.
					Data.bankInfoList.add(bankinfo);
				}

				Data.bankInfoList = BankListUtils.delMuti(Data.bankInfoList);
				for (BankInfo bank : Data.bankInfoList) {
					values.add(bank.getBankName());
				}
				// 当前银行对象指向所有银行集合第一个，然后打开选择银行界面
				Data.currentBank = Data.bankInfoList.get(0);
				Intent inte = new Intent(PreOrderNoBindBankActivity.this, BankSelectActivity.class);
				inte.putStringArrayListExtra("banklistname", values);
				// Request code 1 is not checked when the result comes back; onActivityResult acts
				// on any non-null result intent.
				startActivityForResult(inte, 1);

			} else {

				// A non-zero status shows the server's errdesc text and does not open the picker,
				// so values stays empty and the next tap fetches the list again.
				Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
						strMap.get("errdesc"));
			}

		} else {

			Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "错误",
					"网络异常,请稍后重试。");
		}
		// Returns the same field the activity caches; after any failure it still holds whatever it
		// held before.
		return values;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Acts only on the first back event, not on key repeats; it dismisses the notice dialog if
		// one is set, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(noticeMsgDialog != null){
				noticeMsgDialog.dismiss();
			}
			finish();
		}
		// Returns false for every key, so the system's default key handling still runs after this.
		return false;
	}

	public void onClick(View v) {
		int id;
		id = v.getId();

		if (id == Utils.getId(this, "account_bank")) {
			// Only fetches when nothing is cached; after one good response, later taps open the
			// picker straight from values.
			if (values.size() <= 0) {
				Utils.setDialogBack(null, Data.F_DARK);
				waitDialog = new WaitDialog(this, "正在获取银行列表");
				waitDialog.show();

				String url = SignPack.getSupportedBankList();
				// The handler runs after the request: it closes the wait dialog and hands the raw
				// reply in msg.obj to parseBankList.
				new NetThread(CmdConst.CMD_SUPPORT_BANKS, url, new Handler() {
					public void handleMessage(Message msg) {
						waitDialog.dismiss();
						parseBankList(msg);
					}
				});

			} else {
				Intent inte = new Intent(PreOrderNoBindBankActivity.this,
						BankSelectActivity.class);
				inte.putStringArrayListExtra("banklistname", values);
				startActivityForResult(inte, 1);
			}
		} else if (id == Utils.getId(this, "nextBn")) {
			
			// Every field is copied into Data before any check runs, so Data holds the latest
			// input even when a check below fails.
			Data.BANKNAME = selectbank.getText().toString();
			Data.PHONENUM = phonenum.getText().toString();
			Data.CARDNUM = bankcardnum.getText().toString();
			Data.PERIODYEAR = periodyear.getText().toString();
			Data.PERIODMONTH = periodmonth.getText().toString();
			Data.CHECKCODE = cardcheckcode.getText().toString();

			// A bank name shorter than two characters is treated as "no bank chosen yet".
			if (Data.BANKNAME.length() < 2) {
				toast = Toast.makeText(this, "请您选择要支付的银行！",	Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				selectbank.requestFocus();

			} else {
				// Neither button checked (for example before any bank is picked) blocks the
				// submit.
				if ((rgGroup.getCheckedRadioButtonId() != rddebit.getId())
						&& (rgGroup.getCheckedRadioButtonId() != rdcredit
								.getId())) {

					toast = Toast.makeText(PreOrderNoBindBankActivity.this,
							"请您选择银行卡类型！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					rgGroup.requestFocus();
				} else { // 必须选择卡类型

					// Only a minimum length is checked: 15 or more characters passes, 14 fails.
					if (Data.CARDNUM.length() < 15) {
						toast = Toast.makeText(PreOrderNoBindBankActivity.this,
								"请正确填写银行卡号!", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						bankcardnum.selectAll();
						bankcardnum.requestFocus();
					} else {
						if (rgGroup.getCheckedRadioButtonId() == rdcredit
								.getId()) { // 校验信用卡的有效期和验证码
							// Credit cards need expiry and check code; each failed check shows a
							// toast, focuses the field and returns.
							if (Data.PERIODYEAR.length() < 2) {
								toast = Toast
										.makeText(
												PreOrderNoBindBankActivity.this,
												"请正确填写2位有效年份（YY）",
												Toast.LENGTH_SHORT);
								toast.show();
								periodyear.selectAll();
								periodyear.requestFocus();
								return;
							}

							if (Data.PERIODMONTH.length() < 2) {
								toast = Toast
										.makeText(
												PreOrderNoBindBankActivity.this,
												"请正确填写2位有效月份（MM）",
												Toast.LENGTH_SHORT);
								toast.show();
								periodmonth.selectAll();
								periodmonth.requestFocus();
								return;
							}
							// The length check above runs first, so the parse only sees two or
							// more characters; "07" passes, while "00" and "13" fail here.
							if ((Integer.parseInt(Data.PERIODMONTH) > 12)
									|| (Integer.parseInt(Data.PERIODMONTH) == 0)) {
								toast = Toast.makeText(
										PreOrderNoBindBankActivity.this,
										"请正确填写2位有效月份（MM）",
										Toast.LENGTH_SHORT);
								toast.show();
								periodmonth.selectAll();
								periodmonth.requestFocus();
								return;
							}

							// Like the other length checks this sets only a minimum, so three or
							// more characters pass.
							if (Data.CHECKCODE.length() < 3) {
								toast = Toast
										.makeText(
												PreOrderNoBindBankActivity.this,
												"请正确填写3位有效卡验证码（NNN）",
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								cardcheckcode.selectAll();
								cardcheckcode.requestFocus();
								return;
							}
						}

						// The phone number must be exactly 11 characters; both 10 and 12 are
						// rejected.
						if (Data.PHONENUM.length() != 11) {
							toast = Toast
									.makeText(
											PreOrderNoBindBankActivity.this,
											"手机号码长度为11位，请重新填写!",
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							phonenum.selectAll();
							phonenum.requestFocus();
						} else {
							// The dialog is built on first use; if the bank-list load already
							// built one, it is reused with new text.
							if (waitDialog == null) {
								waitDialog = new WaitDialog(PreOrderNoBindBankActivity.this,"正在处理订单,请稍后!");
							}else{
								waitDialog.setDialogShowContent("正在处理订单,请稍后!");
							}
							
							waitDialog.show();

							// Darkens the background while the request runs; the reply handler
							// lightens it again before handling the result.
							Utils.setDialogBack(null, Data.F_DARK);
							
							new NetThread(CmdConst.CMD_PREORDER_SMS,
									SignPack.preOrderAndSendSMS(), new Handler() {
										public void handleMessage(Message msg) {
											waitDialog.dismiss();
											// Parsed with an empty tag name, unlike the bank-list
											// reply, which passes "banklist".
											Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj, Data.test_key, "");
											// 使灰色遮罩层消失
											Utils.setDialogBack(null,
													Data.F_LIGHT);
											if (strMap != null) {
												// Status "0" means the order exists; its mp_orderid
												// is stored in Data for the confirm screen, and this
												// activity stays open beneath it.
												if (strMap.get("status").equals("0")) {
													Data.MP_ORDER_ID = strMap.get("mp_orderid");
													Intent intent = new Intent(
															PreOrderNoBindBankActivity.this,
															ConfirmOrderPayActivity.class);
													startActivity(intent);
												
												} else if ("31016"
														.equals(strMap.get("errcode"))) {
													// Codes 31016 and 31001 are handled the same way:
													// pressing OK closes this screen and calls
													// PluginApplication.exit with that code and the
													// server's errdesc.
													final String errDesc = strMap
															.get("errdesc");
													final NoticeMsgDialog msgDialog = new NoticeMsgDialog(
															PreOrderNoBindBankActivity.this, NoticeMsgDialog.DIALOG_KIND_OKBACK,
															NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",errDesc);
													msgDialog
															.setOnOkListener(new OnOkListener() {

																@Override
																public void onOK() {
																	msgDialog
																			.dismiss();
																	PreOrderNoBindBankActivity.this
																			.finish();
																	PluginApplication
																			.getInstance()
																			.exit(PreOrderNoBindBankActivity.this,
																					"31016",
																					errDesc);
																}

															});
													msgDialog.show();

												} else if ("31001"
														.equals(strMap.get("errcode"))) {
													final String errDesc = strMap
															.get("errdesc");
													final NoticeMsgDialog msgDialog = new NoticeMsgDialog(
															PreOrderNoBindBankActivity.this, NoticeMsgDialog.DIALOG_KIND_OKBACK,
															NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",errDesc);
													msgDialog
															.setOnOkListener(new OnOkListener() {

																@Override
																public void onOK() {
																	msgDialog
																			.dismiss();
																	PreOrderNoBindBankActivity.this
																			.finish();
																	PluginApplication
																			.getInstance()
																			.exit(PreOrderNoBindBankActivity.this,
																					"31001",
																					errDesc);
																}

															});
													msgDialog.show();

												} else {
													// Any other error code only shows the server's
													// errdesc; the user stays on the form and can submit
													// again.
													Utils.showNoticeDlg(
															PreOrderNoBindBankActivity.this,
															NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR,
															"抱歉", strMap
																	.get("errdesc"));
												}

											} else {
												// A reply that cannot be parsed gets a generic retry
												// message, with no code or text from the server.
												Utils.showNoticeDlg(
														PreOrderNoBindBankActivity.this,
														NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "提示",
														"网络异常,请稍后重试。");
											}

										}

									});

						}
					}
				}
			}

		} else if (v.getId() == Utils.getId(this, "helpnote")) {
			Intent intent = new Intent(PreOrderNoBindBankActivity.this,
					helpActivity.class);
			startActivity(intent);
		} else if (v.getId() == Utils.getId(this, "agreebind")) {
			// The checked state sets the bind flag: checked stores "0", unchecked stores "1".
			if (ckAgree.isChecked()) { // 勾上则传递0
				Data.IsBindBank = "0";
			} else { // 去掉则传递1
				Data.IsBindBank = "1";
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode and resultCode are ignored; any returned intent is read as a bank choice,
		// which also needs Data.currentBank to be set.
		if (data != null) {
			String bankname = data.getExtras().getString("bank_name");
			selectbank.setText(bankname);

			// Both card types are hidden first, then shown again only if the current bank supports
			// them, so a bank that supports neither shows no buttons.
			rddebit.setVisibility(View.GONE);
			rdcredit.setVisibility(View.GONE);
			if (Data.currentBank.isCanDebit()) {
				rddebit.setVisibility(View.VISIBLE);
				rddebit.setGravity(Gravity.CENTER);
			}

			if (Data.currentBank.isCanCredit()) {
				rdcredit.setVisibility(View.VISIBLE);
				rdcredit.setGravity(Gravity.CENTER);
			}
			
			// Keeps the earlier card type when the new bank allows it and otherwise switches. For
			// example, credit was chosen and the new bank is debit-only, so debit is checked;
			// onCheckedChanged then sets CURR_BANKTYPE to "1" and hides the credit rows.
			if(Data.CURR_BANKTYPE.equals("2")){   // 如果以前选择的信用卡
				if (Data.currentBank.isCanCredit()) {
					rgGroup.check(rdcredit.getId());
				}else{
					rgGroup.check(rddebit.getId());
				}
			} else { // 则默认不变
				if (Data.currentBank.isCanDebit()) {
					rgGroup.check(rddebit.getId());
				}else{
					rgGroup.check(rdcredit.getId());
				}
			}
			// Lightens the background dimmed by the bank-list load.
			Utils.setDialogBack(null, Data.F_LIGHT);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Debit hides the expiry and check-code rows with their lines and stores "1"; credit shows
		// them and stores "2". Any other id, such as -1 after a cleared check, changes nothing.
		if (checkedId == rddebit.getId()) { // 选中了储蓄卡
			llperiod.setVisibility(View.GONE);
			llcheckcode.setVisibility(View.GONE);
			llsolidline1.setVisibility(View.GONE);
			llsolidline2.setVisibility(View.GONE);
			Data.CURR_BANKTYPE = "1";
		} else if (checkedId == rdcredit.getId()) { // 选中了信用卡
			llperiod.setVisibility(View.VISIBLE);
			llcheckcode.setVisibility(View.VISIBLE);
			llsolidline1.setVisibility(View.VISIBLE);
			llsolidline2.setVisibility(View.VISIBLE);
			Data.CURR_BANKTYPE = "2";
		}
	}

}
