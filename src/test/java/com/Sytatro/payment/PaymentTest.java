package com.Sytatro.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Sytatro.Flows;
import com.Sytatro.activity.PaymentActivity;
import com.Sytatro.activity.R;
import com.Sytatro.activity.TopActivity;
import com.Sytatro.model.Home;
import com.pay.PayService;
import com.pay.plugin.utils.StringUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.Backend;
import backend.Orders;
import backend.Payments;
import backend.Profile;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String REFUSED = "商户未开通支付权限，插件启动校验未通过";
    private Backend.Account account;

    @Before
    public void setUp() {
        Backend.start();
        account = Flows.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void payFromBalance() throws Exception {
        account.balance = 50;
        PaymentActivity pay = openPayment(placeOrder("30.00"), R.id.pay_monery);
        click(pay, R.id.make_sure);
        Flows.waitFor(pay::isFinishing);

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Orders.Order o = Orders.get(pay.getIntent().<Home>getParcelableExtra("home").order_id);
        assertEquals("2", o.pay_status);
        assertEquals("2", o.pay_type);
        assertEquals(20.0, account.balance, 0.001);
        assertEquals(1, Profile.records.size());
        assertEquals(30.0, Profile.records.get(0).amount, 0.001);
    }

    @Test
    public void notEnoughBalanceShowsTheError() throws Exception {
        account.balance = 10;
        String order_id = placeOrder("30.00");
        PaymentActivity pay = openPayment(order_id, R.id.pay_monery);
        click(pay, R.id.make_sure);
        Flows.waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(pay.isFinishing());
        assertEquals("0", Orders.get(order_id).pay_status);
        assertEquals(10.0, account.balance, 0.001);
    }

    @Test
    public void bankCardPaymentEndsUnpaid() throws Exception {
        account.balance = 100;
        String order_id = placeOrder("30.00");
        PaymentActivity pay = openPayment(order_id, R.id.pay_bank);
        click(pay, R.id.make_sure);

        runPlugin(pay, "30.00");
        assertEquals("支付未完成：" + REFUSED, ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("0", Orders.get(order_id).pay_status);
        assertEquals(100.0, account.balance, 0.001);
        assertFalse(Payments.bills.values().iterator().next().paid);
    }

    @Test
    public void topUpThroughThePluginEndsUnpaid() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        click(top, R.id.pay_btn2);
        assertEquals("100", ((TextView) top.findViewById(R.id.pay_et)).getText().toString());
        click(top, R.id.pay_sub);

        runPlugin(top, "100.00");
        assertEquals("充值未完成：" + REFUSED, ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, account.balance, 0.001);
        Payments.Bill bill = Payments.bills.values().iterator().next();
        assertEquals("100.00", bill.amount);
        assertFalse(bill.paid);
    }

    @Test
    public void gatewayStringsTakeALastParameterAndAnEmptyValue() {
        assertEquals("a=1&b=2", StringUtils.replaceGetArgu("a=1&b=x", "b=", "2"));
        assertEquals("01", StringUtils.getMapFromString("bankId=01^bankName=", "\\^").get("bankId"));
    }

    /** The plugin started for a result, run with that intent: its licence check (cmd 6017) is refused. */
    private void runPlugin(Activity caller, String amount) throws Exception {
        ShadowActivity shadow = shadowOf(caller);
        Flows.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PayService.class.getName(), intent.getComponent().getClassName());
        assertEquals(amount, intent.getStringExtra("amount"));
        assertTrue(intent.getStringExtra("notifyurlforpay").startsWith("http"));

        PayService plugin = Robolectric.buildActivity(PayService.class, intent).setup().get();
        Flows.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有支付权限,请退出进行检查！", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plugin.isFinishing());

        shadow.receiveResult(intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payment screen for the order, with a choice picked from its PayPopupWindow. */
    private PaymentActivity openPayment(String order_id, int choice) throws Exception {
        Home home = new Home();
        home.order_id = order_id;
        home.amount = "30.00";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("home", home);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        TextView balance = (TextView) pay.findViewById(R.id.avi_money);
        Flows.waitFor(() -> balance.getText().toString().equals(Payments.money(account.balance) + "元"));
        click(pay, R.id.choose_pay);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
        return pay;
    }

    /** An order of the test user, priced by the shop. */
    private String placeOrder(String amount) throws Exception {
        JSONObject field = new JSONObject().put("username", "张三").put("mobile", account.mobile)
                .put("address", "1号楼").put("get_date", "20300101").put("get_time", "9");
        JSONObject body = new JSONObject().put("user_id", account.user_id).put("skey", Backend.skey(account.token))
                .put("field", field);
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.base() + "/?s=/Api/Order/gocloth").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String order_id = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("data").getString("order_id");
        Orders.price(order_id, amount);
        return order_id;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
