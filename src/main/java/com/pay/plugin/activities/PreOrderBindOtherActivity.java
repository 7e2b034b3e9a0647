/*
 * Collects bank card details for a pre-order that sends an SMS, checks them, and then sends the
 * request. Tapping the bank row fetches the supported bank list once, keeping it in `values` and
 * the shared `Data.bankInfoList`, and then opens `BankSelectActivity`. The result from that screen
 * sets the bank name and which card-type radio buttons are shown. The radio group shows or hides
 * the credit-only expiry and check-code rows and records the card type in `Data.CURR_BANKTYPE`.
 * The next button copies every input into static `Data` fields, validates them, and only then
 * calls `SignPack.preOrderAndSendSMS`. On success it stores the returned order id and opens
 * `ConfirmOrderPayActivity`.
 */
package com.pay.plugin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.pay.plugin.view.WaitDialog;

import java.util.ArrayList;
import java.util.Map;

public class PreOrderBindOtherActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private LayoutInflater pLayoutInflater;
    protected static final String TAG = PreOrderBindOtherActivity.class.getName();
    private Button nextBtn;
    private RadioButton rddebit, rdcredit;
    private RadioGroup rgGroup;
    private RelativeLayout account_bank;
    private TextView selectbank;
    private EditText phonenum, bankcardnum;

    private Toast toast;
    /**
     * Bank names in list order, filled by `parseBankList` and passed to the selection screen;
     * while it is empty, tapping the bank row fetches the list from the network instead of reusing
     * it.
     */
    private ArrayList<String> values;
    /**
     * One progress dialog shared by both requests: the bank-list fetch replaces it, and the
     * pre-order reuses it and only changes its text.
     */
    private WaitDialog waitDialog;

    private LinearLayout llperiod;
    private LinearLayout llcheckcode;
    private LinearLayout llsolidline1;
    private LinearLayout llsolidline2;
    private EditText periodyear;
    private EditText periodmonth;
    private EditText cardcheckcode;
    private CheckBox ckAgree;
    private ImageView helpnote;
    private NoticeMsgDialog noticeMsgDialog = null;

    @Override
    protected void onCreate(Bundle bund) {
        super.onCreate(bund);
        // Resets the shared binding state on each creation. `IsBindBank` starts at "0", which the
        // agree checkbox later maps to "checked". `CURR_BANKTYPE` "2" makes credit the preferred
        // card type when a bank is first chosen.
        Data.BANKBINDSERIALNUM = "";
        Data.IsBindBank = "0";
        Data.CURR_BANKTYPE = "2";

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int id;
        pLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = pLayoutInflater.inflate(Utils.getLayout(this, "plugsms_pay"), null);
        setContentView(v);
        PluginApplication.getInstance().addActivity(this);
        values = new ArrayList<String>();
        id = Utils.getId(this, "nextBn");
        nextBtn = (Button) v.findViewById(id);
        nextBtn.setOnClickListener(this);

        id = Utils.getId(this, "bankcardnum");
        bankcardnum = (EditText) v.findViewById(id);
        id = Utils.getId(this, "phonenum");
        phonenum = (EditText) v.findViewById(id);
        id = Utils.getId(this, "account_bank");
        // Looked up on the activity rather than on `v`; this works because `v` was already set as
        // the content view above.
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
        id = Utils.getId(this, "llsolidline1");
        llsolidline1 = (LinearLayout) v.findViewById(id);
        id = Utils.getId(this, "llsolidline2");
        llsolidline2 = (LinearLayout) v.findViewById(id);

        id = Utils.getId(this, "periodyear");
        periodyear = (EditText) v.findViewById(id);
        id = Utils.getId(this, "periodmonth");
        periodmonth = (EditText) v.findViewById(id);
        id = Utils.getId(this, "cardcheckcode");
        cardcheckcode = (EditText) v.findViewById(id);

        id = Utils.getId(this, "helpnote");
        helpnote = (ImageView) v.findViewById(id);
        helpnote.setOnClickListener(this);

        id = Utils.getId(this, "agreebind");
        ckAgree = (CheckBox) v.findViewById(id);
        ckAgree.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event, not auto-repeats: it closes any notice dialog and
        // ends the payment through `exit` with result code "1". Every key, back included, returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (noticeMsgDialog != null) {
                noticeMsgDialog.dismiss();
            }
            PluginApplication.getInstance().exit(this, "1", "支付被强制中断（如用户按下返回键）");
        }
        return false;
    }

    /**
     * Handles the bank-list response. A null parse result shows an OK dialog, and a status other
     * than "0" shows an OK/back dialog. On success it rebuilds `values` and opens
     * `BankSelectActivity` with request code 1. It returns the same `values` field, so callers see
     * the live list.
     */
    public ArrayList<String> parseBankList(Message msg) {
        Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj, Data.test_key, "banklist");
        if (strMap != null) {
            if (strMap.get("status").equals("0")) // 成功响应
            {
                // Only `values` is cleared here. `Data.bankInfoList` is appended to and then
                // deduplicated below, so entries from earlier fetches stay in it.
                values.clear();
                BankInfo bankinfo;
                String queryRet = strMap.get("banklist");
                if (queryRet != null && queryRet.length() > 0) {
                    // Entries are separated by "|" and fields within an entry by "^". Each entry
                    // must give "bankId", "bankName" and "bankType" for the `BankInfo`
                    // constructor.
                    String[] bankInfoArr = queryRet.split("\\|");
                    for (int i = 0; i < bankInfoArr.length; i++) {
                        Map<String, String> bankInfoMap = StringUtils.getMapFromString(bankInfoArr[i], "\\^");
                        bankinfo = new BankInfo(bankInfoMap.get("bankId"), bankInfoMap.get("bankName"), bankInfoMap.get("bankType"));
                        Data.bankInfoList.add(bankinfo);
                    }
                    // 这里是去掉Data.bankInfoList里的重复银行数据
                    Data.bankInfoList = BankListUtils.delMuti(Data.bankInfoList);
                    Log.i(TAG, "After DelMulti, Data.bankInfoList.size==" + Data.bankInfoList.size());
                    for (BankInfo bank : Data.bankInfoList) {
                        values.add(bank.getBankName());
                    }
                    // Defaults the current bank to the first deduplicated entry;
                    // `onActivityResult` reads its debit/credit flags. An empty entry list never
                    // reaches here because the length check above sends it to the else branch.
                    Data.currentBank = Data.bankInfoList.get(0);
                    Intent intent = new Intent(this, BankSelectActivity.class);
                    intent.putStringArrayListExtra("banklistname", values);
                    startActivityForResult(intent, 1);
                } else {
                    Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "新商户请先开通可用银行通道");
                }
            } else {
                // 后台返回错误后
                Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "网络异常,请稍后重试。");
            }
        } else {
            Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "网络异常,请稍后重试。");
        }
        return values;
    }

    // 点击后调用 SignPack，生成 URL 和 post 内容，最终获取到银行列表
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Utils.getId(this, "account_bank")) {
            // Fetches only while no names are cached. Later taps reuse `values` and skip the
            // network.
            if (values.size() <= 0) {
                Utils.setDialogBack(null, Data.F_DARK);
                waitDialog = new WaitDialog(this, "正在获取银行列表");
                waitDialog.show();
                String url = SignPack.getSupportedBankList();
                // The `Handler` is created inside `onClick`, so it is bound to the UI thread's
                // looper, and `handleMessage` can touch dialogs and views. It treats `msg.obj` as
                // the response string.
                new NetThread(CmdConst.CMD_SUPPORT_BANKS, url, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Restores the light dialog background set dark before the request, then
                        // hands the raw message to `parseBankList`.
                        Utils.setDialogBack(null, Data.F_LIGHT);
                        waitDialog.dismiss();
                        parseBankList(msg);
                    }
                });
            } else {
                Intent inte = new Intent(this, BankSelectActivity.class);
                inte.putStringArrayListExtra("banklistname", values);
                startActivityForResult(inte, 1);
            }
        } else if (id == Utils.getId(this, "nextBn")) {
            // Every input is copied into `Data` before any check. A failed check therefore still
            // leaves the partial input in the shared fields.
            Data.BANKNAME = selectbank.getText().toString();
            Data.PHONENUM = phonenum.getText().toString();
            Data.CARDNUM = bankcardnum.getText().toString();
            Data.PERIODYEAR = periodyear.getText().toString();
            Data.PERIODMONTH = periodmonth.getText().toString();
            Data.CHECKCODE = cardcheckcode.getText().toString();
            // Checks run in a fixed order and stop at the first failure, which gets a toast and
            // focus: bank chosen (name of at least 2 characters), card type checked, card number
            // of at least 15 characters, then the credit-only fields, then the phone number.
            if (Data.BANKNAME.length() < 2) {
                toast = Toast.makeText(this, "请您选择要支付的银行！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                selectbank.requestFocus();
            } else if (rgGroup.getCheckedRadioButtonId() != rddebit.getId() && rgGroup.getCheckedRadioButtonId() != rdcredit.getId()) {
                toast = Toast.makeText(this, "请您选择银行卡类型！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                rgGroup.requestFocus();
            } else if (Data.CARDNUM.length() < 15) {
                toast = Toast.makeText(this, "请填正确的银行卡号!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                bankcardnum.selectAll();
                bankcardnum.requestFocus();
            } else {
                // Expiry and check code are validated only for credit cards. A debit card skips
                // straight to the phone check with those fields unchecked.
                if (rgGroup.getCheckedRadioButtonId() == rdcredit.getId()) {
                    if (Data.PERIODYEAR.length() < 2) {
                        toast = Toast.makeText(this, "请正确填写2位有效年份（YY）", Toast.LENGTH_SHORT);
                        toast.show();
                        periodyear.selectAll();
                        periodyear.requestFocus();
                        return;
                    }
                    if (Data.PERIODMONTH.length() < 2) {
                        toast = Toast.makeText(this, "请正确填写2位有效月份（MM）", Toast.LENGTH_SHORT);
                        toast.show();
                        periodmonth.selectAll();
                        periodmonth.requestFocus();
                        return;
                    }
                    // Runs after the 2-character length check. The month must parse to 1–12: "07"
                    // passes, "00" fails the zero test and "13" fails the upper bound. The length
                    // checks set only a minimum, so a longer value such as "007" also reaches this
                    // test and passes.
                    if (Integer.parseInt(Data.PERIODMONTH) > 12 || Integer.parseInt(Data.PERIODMONTH) == 0) {
                        toast = Toast.makeText(this, "请正确填写2位有效月份（MM）", Toast.LENGTH_SHORT);
                        toast.show();
                        periodmonth.selectAll();
                        periodmonth.requestFocus();
                        return;
                    }
                    if (Data.CHECKCODE.length() < 3) {
                        toast = Toast.makeText(this, "请填正确的卡验证码!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        cardcheckcode.selectAll();
                        cardcheckcode.requestFocus();
                        return;
                    }
                }
                // The phone number must be exactly 11 characters; this is the only check here with
                // an upper limit.
                if (Data.PHONENUM.length() != 11) {
                    toast = Toast.makeText(this, "手机号码长度为11位，请重新填写!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    phonenum.requestFocus();
                    phonenum.selectAll();
                } else {
                    // The dialog may already exist from the bank-list fetch, so its text is
                    // changed instead of creating a second one.
                    if (waitDialog == null) {
                        waitDialog = new WaitDialog(this, "正在处理订单,请稍后!");
                    } else {
                        waitDialog.setDialogShowContent("正在处理订单,请稍后!");
                    }
                    waitDialog.show();
                    Utils.setDialogBack(null, Data.F_DARK);
                    String url = SignPack.preOrderAndSendSMS();
                    new NetThread(CmdConst.CMD_PREORDER_SMS, url, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            waitDialog.dismiss();
                            // Parsed with the same key as the bank list but an empty third
                            // argument. A null result means the response could not be used and
                            // shows the network-error dialog below.
                            Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj, Data.test_key, "");
                            Utils.setDialogBack(null, Data.F_LIGHT);
                            if (strMap != null) {
                                final String strStatus = strMap.get("status");

                                Log.e(TAG, strMap.toString());
                                if (strStatus.equals("0")) // 成功响应
                                {
                                    // Success stores `mp_orderid` in shared `Data` before the
                                    // confirm screen starts. This activity is not finished, so
                                    // returning from that screen comes back here.
                                    Data.MP_ORDER_ID = strMap.get("mp_orderid");

                                    Intent intent = new Intent(PreOrderBindOtherActivity.this, ConfirmOrderPayActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Final copy so the OK listener below can read the error code
                                    // and description after the handler returns.
                                    final Map<String, String> sMap = strMap;
                                    // Failure shows the server's `errdesc`. After OK, only codes
                                    // 31016 and 30023 finish this screen and end the payment with
                                    // that code and description. Any other code just closes the
                                    // dialog so the user can edit and retry.
                                    final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PreOrderBindOtherActivity.this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc"));
                                    msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
                                        @Override
                                        public void onOK() {
                                            msgDialog.dismiss();
                                            if ("31016".equals(sMap.get("errcode"))) {
                                                finish();
                                                PluginApplication.getInstance().exit(PreOrderBindOtherActivity.this, sMap.get("errcode"),
                                                        sMap.get("errdesc"));
                                            }
                                            if ("30023".equals(sMap.get("errcode"))) {
                                                finish();
                                                PluginApplication.getInstance().exit(PreOrderBindOtherActivity.this, sMap.get("errcode"),
                                                        sMap.get("errdesc"));
                                            }
                                        }
                                    });
                                    msgDialog.show();
                                }
                            } else {
                                Utils.showNoticeDlg(PreOrderBindOtherActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "提示", "网络异常,请稍后重试。");
                            }
                        }
                    });
                }
            }
        } else if (v.getId() == Utils.getId(this, "helpnote")) {
            Intent intent = new Intent(this, helpActivity.class);
            startActivity(intent);
        } else if (v.getId() == Utils.getId(this, "agreebind")) {
            // The click fires after the checkbox has toggled, so `isChecked` is the new state.
            // Checked maps to `IsBindBank` "0" and unchecked to "1".
            if (ckAgree.isChecked()) {
                Data.IsBindBank = "0";
            } else {
                Data.IsBindBank = "1";
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String bankname = data.getExtras().getString("bank_name");
            selectbank.setText(bankname);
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
            // Picks the default type. Credit is preferred while `CURR_BANKTYPE` is "2" and debit
            // otherwise, with the other type used when the preferred one is unsupported. For
            // example, with "2" and a debit-only bank, debit is checked, and `onCheckedChanged`
            // then sets `CURR_BANKTYPE` to "1" and hides the credit rows.
            if (Data.CURR_BANKTYPE.equals("2")) { // 默认上次支付为信用卡支付
                if (Data.currentBank.isCanCredit()) {
                    rgGroup.check(rdcredit.getId());
                } else {
                    rgGroup.check(rddebit.getId());
                }
            } else { // 默认上次支付为借记卡
                if (Data.currentBank.isCanDebit()) {
                    rgGroup.check(rddebit.getId());
                } else {
                    rgGroup.check(rdcredit.getId());
                }
            }
            // Resets the dialog background to light after returning from the selection screen,
            // matching the reset done after the bank-list fetch.
            Utils.setDialogBack(null, Data.F_LIGHT);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == rddebit.getId()) {
            // Debit hides the expiry and check-code rows and their separators, and records type
            // "1". Those rows are not validated for debit cards.
            llperiod.setVisibility(View.GONE);
            llcheckcode.setVisibility(View.GONE);
            llsolidline1.setVisibility(View.GONE);
            llsolidline2.setVisibility(View.GONE);
            Data.CURR_BANKTYPE = "1";
        } else if (checkedId == rdcredit.getId()) {

            // Credit shows the rows again and records type "2", which `onActivityResult` uses as
            // the preferred type for the next bank choice.
            llperiod.setVisibility(View.VISIBLE);
            llcheckcode.setVisibility(View.VISIBLE);
            llsolidline1.setVisibility(View.VISIBLE);
            llsolidline2.setVisibility(View.VISIBLE);
            Data.CURR_BANKTYPE = "2";
        }
    }

}
