// Backend stand-in: Payments endpoints. The balance (Account.balance) pays an order at once; a
// bank-card payment or a top-up becomes a bill that the app hands to the pay plugin, whose gateway
// would report it paid at notifyurlforpay. No merchant is registered with that gateway (libpay's
// stand-in refuses its licence check, cmd 6017), so bills stay unpaid: no route marks one paid, and
// the balance grows only by a paid top-up.
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Payments {
    /** The merchant the app would be at the gateway: none is registered, so blank numbers. */
    static final String MERCHANT_ID = "000000", IDENTITY_CODE = "000000", MERCHANT = "洗衣到家";

    /** A bill for the gateway: an order's bank-card payment (order_id set) or a top-up. */
    public static class Bill {
        public String orderno, user_id, order_id, amount;
        public boolean paid;
    }

    public static final Map<String, Bill> bills = new LinkedHashMap<>();
    private static int nextBill = 1;

    static void routes(final Backend b) {
        b.onReset(() -> {
            synchronized (Payments.class) {
                bills.clear();
                nextBill = 1;
            }
        });
        // {user_id, skey}
        b.route("/Api/User/getremain", r -> new JSONObject().put("balance", money(b.user(r).balance)));
        // {user_id, pay_type 2, order_id, skey}: pay the order from the balance, into the account book.
        b.route("/Api/Pay/remain", r -> {
            Backend.Account a = b.user(r);
            Orders.Order o = payable(a, r.str("order_id"));
            double amount = Double.parseDouble(o.amount);
            if (a.balance < amount) throw new Backend.Fail("余额不足，请先充值");
            a.balance = Math.round((a.balance - amount) * 100) / 100.0;
            Orders.markPaid(o.order_id, "2");
            Profile.record(a, "pay", amount, "订单" + o.order_id + "余额支付");
            return new JSONObject().put("balance", money(a.balance));
        });
        // {user_id, pay_type, amount, order_id} (the app sends no skey here): the order's bank-card bill.
        b.route("/Api/Pay/pay", r -> {
            Backend.Account a = b.accounts.get(r.str("user_id"));
            if (a == null) throw new Backend.Fail("用户不存在");
            Orders.Order o = payable(a, r.str("order_id"));
            return bill(a, o.order_id, Double.parseDouble(o.amount), "洗衣订单" + o.order_id);
        });
        // {user_id, money, pay_type, skey}: a top-up bill.
        b.route("/Api/Pay/recharge", r -> {
            Backend.Account a = b.user(r);
            double money = r.body.optDouble("money", 0);
            if (!(money > 0)) throw new Backend.Fail("请输入正确的充值金额");
            return bill(a, null, money, "余额充值");
        });
    }

    private static Orders.Order payable(Backend.Account a, String order_id) {
        Orders.Order o = Orders.get(order_id);
        if (o == null || !o.user_id.equals(a.user_id)) throw new Backend.Fail("订单不存在");
        if ("2".equals(o.pay_status)) throw new Backend.Fail("订单已付款");
        return o;
    }

    /** A new unpaid bill, answered with the parameters the pay plugin (com.pay.PayService) takes. */
    private static synchronized JSONObject bill(Backend.Account a, String order_id, double amount, String name) throws Exception {
        Bill x = new Bill();
        x.orderno = String.format("%s%06d", order_id == null ? "TOP" : "PAY", nextBill++);
        x.user_id = a.user_id;
        x.order_id = order_id;
        x.amount = money(amount);
        bills.put(x.orderno, x);
        return new JSONObject().put("orderno", x.orderno)
                .put("notifyurlforpay", Backend.base() + "/?s=/Api/Pay/notify")
                .put("appreqdate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("merchantname", MERCHANT).put("shopname", MERCHANT)
                .put("merchantid", MERCHANT_ID).put("identitycode", IDENTITY_CODE)
                .put("cmd", "6017").put("merchantuserid", a.user_id).put("amount", x.amount)
                .put("goodname", name).put("orderdesc", name);
    }

    public static String money(double v) {
        return String.format("%.2f", v);
    }
}
