// Backend stand-in: Orders endpoints. Orders live in memory: placed with an address, a pick-up date
// and time slot, a remark; the shop side (prices, steps, payment) goes through the public static
// methods below, which the Payments area and tests call.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Orders {
    /** Orders one pick-up day takes; a day holding this many (cancelled ones aside) is full. */
    public static int dayMax = 30;

    public static class Order {
        public String order_id, user_id, addr_id, username, mobile, location, address;
        public String get_date, get_time, send_date, send_time, send_type, mark;
        public String amount = "0.00", flag = "1", status = "1", pay_status = "0", pay_type = "0";
        /** Tracking steps, oldest first: {ctime (seconds), status}. */
        public final List<JSONObject> steps = new ArrayList<>();
    }

    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static int nextId = 1;

    static void routes(final Backend b) {
        b.onReset(() -> {
            orders.clear();
            nextId = 1;
            dayMax = 30;
        });
        // PlaceOrderActivity: {user_id, platform, skey, field:{addr_id, username, mobile, get_time,
        // get_date, location, address, mark}}; free text comes as \\uXXXX escapes.
        b.route("/Api/Order/add", r -> {
            Backend.Account a = b.user(r);
            JSONObject f = r.body.optJSONObject("field");
            if (f == null) throw new Backend.Fail("参数错误");
            Order o = place(a, f, true);
            return new JSONObject().put("order_id", o.order_id);
        });
        // GoclothActivity: {user_id, skey, field:{user_id, addr_id, username, mobile, address,
        // location, get_date, get_time, send_time, send_date, send_type, mark}}.
        b.route("/Api/Order/gocloth", r -> {
            Backend.Account a = b.user(r);
            JSONObject f = r.body.optJSONObject("field");
            if (f == null) throw new Backend.Fail("参数错误");
            Order o = place(a, f, false);
            return new JSONObject().put("order_id", o.order_id);
        });
        // Form post {get_date, Skey, Time}: may the day take another order?
        b.route("/Api/Order/getmax", r -> {
            if (!r.str("get_date").matches("\\d{8}")) throw new Backend.Fail("请选择日期");
            return roomOn(r.str("get_date"), "选择日期订单已满，请从新选择");
        });
        // {get_date, skey}: the same for GoclothActivity; no date means today.
        b.route("/Api/Order/getnumber", r -> roomOn(r.str("get_date"), "今日订单已满额"));
        // {status, user_id, order_id, skey}: status 80 = the current orders (not yet done or
        // cancelled), 60 = the finished ones (done 60, cancelled 70); newest first.
        b.route("/Api/Order/lists", r -> {
            Backend.Account a = b.user(r);
            boolean current = r.num("status") == 80;
            JSONArray rows = new JSONArray();
            List<Order> all = new ArrayList<>(orders.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Order o = all.get(i);
                if (!o.user_id.equals(a.user_id)) continue;
                boolean finished = Integer.parseInt(o.status) >= 60;
                if (finished == current) continue;
                rows.put(new JSONObject().put("order_id", o.order_id).put("amount", o.amount)
                        .put("flag", o.flag).put("status", o.status).put("pay_status", o.pay_status)
                        .put("pay_type", o.pay_type));
            }
            return rows;
        });
        // {status 70, user_id, order_id, skey}: only while waiting for pick-up.
        b.route("/Api/Order/cancel", r -> {
            Backend.Account a = b.user(r);
            Order o = orders.get(r.str("order_id"));
            if (o == null || !o.user_id.equals(a.user_id)) throw new Backend.Fail("订单不存在");
            if (!"1".equals(o.status) && !"10".equals(o.status)) throw new Backend.Fail("订单已收件，不能取消");
            advance(o.order_id, "70");
            return "";
        });
        // {user_id, order_id} (no skey): the steps, newest first.
        b.route("/Api/Order/track", r -> {
            Order o = orders.get(r.str("order_id"));
            if (o == null || !o.user_id.equals(r.str("user_id"))) throw new Backend.Fail("订单不存在");
            JSONArray rows = new JSONArray();
            for (int i = o.steps.size() - 1; i >= 0; i--) rows.put(o.steps.get(i));
            return rows;
        });
    }

    private static Order place(Backend.Account a, JSONObject f, boolean escaped) throws Exception {
        Order o = new Order();
        o.user_id = a.user_id;
        o.addr_id = f.optString("addr_id", "");
        o.username = text(f, "username", escaped);
        o.mobile = f.optString("mobile", "");
        o.location = text(f, "location", escaped);
        o.address = text(f, "address", escaped);
        o.mark = text(f, "mark", escaped);
        o.get_date = f.optString("get_date", "");
        o.get_time = f.optString("get_time", "");
        o.send_date = f.optString("send_date", "");
        o.send_time = f.optString("send_time", "");
        o.send_type = f.optString("send_type", "");
        if (o.username.isEmpty() || o.mobile.isEmpty() || (o.location + o.address).isEmpty()) {
            throw new Backend.Fail("请选择地址");
        }
        if (!o.get_date.matches("\\d{8}") || !o.get_time.matches("\\d{1,2}")) {
            throw new Backend.Fail("请选择取件时间");
        }
        roomOn(o.get_date, "选择日期订单已满，请从新选择");
        if ("3".equals(o.send_type)) o.flag = "2"; // next-day delivery is an urgent order
        o.order_id = String.valueOf(nextId++);
        orders.put(o.order_id, o);
        advance(o.order_id, o.status);
        Backend.log("order " + o.order_id + " " + o.get_date + " " + o.get_time + "时 " + o.location + o.address);
        return o;
    }

    /** Fails with text when the day already holds dayMax orders; otherwise {count, max}. */
    private static JSONObject roomOn(String date, String text) throws Exception {
        if (date == null || date.isEmpty()) date = today();
        int n = 0;
        for (Order o : orders.values()) {
            if (date.equals(o.get_date) && !"70".equals(o.status)) n++;
        }
        if (n >= dayMax) throw new Backend.Fail(text);
        return new JSONObject().put("count", n).put("max", dayMax);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** The app sends free text through CodeString.string2unicode: \\uXXXX escapes. */
    private static String text(JSONObject f, String key, boolean escaped) {
        String s = f.optString(key, "");
        if ("null".equals(s)) return "";
        if (!escaped) return s;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
                out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                out.append(s.charAt(i));
            }
        }
        return out.toString();
    }

    // ---- shop side and payments ----

    public static synchronized Order get(String order_id) {
        return orders.get(order_id);
    }

    /** Every order placed, oldest first. */
    public static synchronized List<Order> all() {
        return new ArrayList<>(orders.values());
    }

    /** The order moves on to status (a tracking step is recorded). */
    public static synchronized void advance(String order_id, String status) {
        Order o = orders.get(order_id);
        o.status = status;
        try {
            o.steps.add(new JSONObject().put("ctime", String.valueOf(System.currentTimeMillis() / 1000)).put("status", status));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shop prices the order (after picking it up). */
    public static synchronized void price(String order_id, String amount) {
        orders.get(order_id).amount = amount;
    }

    /** Payment received by pay_type (1 cash, 2 balance, 3 weixin, 4 alipay, 5 bank; 10/30/40/50 with balance). */
    public static synchronized void markPaid(String order_id, String pay_type) {
        Order o = orders.get(order_id);
        o.pay_status = "2";
        o.pay_type = pay_type;
    }
}
