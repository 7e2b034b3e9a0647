// Backend stand-in: accounts (verification code by "SMS", register, log in, reset and change password,
// third-party sign-in and binding a phone to it).
package backend;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

class Accounts {
    private static final Random random = new Random();

    static void routes(final Backend b) {
        b.route("/Api/User/verify", r -> {
            String mobile = r.str("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Backend.Fail("手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            b.codes.put(mobile, code);
            Backend.log("SMS to " + mobile + ": verification code " + code);
            return "验证码已发送";
        });
        b.route("/Api/User/regist", r -> {
            String mobile = r.str("mobile");
            checkCode(b, mobile, r.str("vfcode"));
            if (!r.str("open_id").isEmpty()) return bind(b, mobile, r.str("open_id"));
            if (b.byMobile(mobile) != null) throw new Backend.Fail("该手机号已注册");
            if (r.str("passwd").length() < 6) throw new Backend.Fail("密码至少6位");
            b.register(mobile, r.str("passwd"));
            return "注册成功";
        });
        b.route("/Api/User/login", r -> {
            Backend.Account a = b.byMobile(r.str("mobile"));
            if (a == null || !a.passwd.equals(r.str("passwd"))) throw new Backend.Fail("账号或密码错误");
            a.token = UUID.randomUUID().toString();
            return session(a).put("flag", "1"); // a password account: its settings offer a password change
        });
        b.route("/Api/User/forget", r -> {
            Backend.Account a = b.byMobile(r.str("mobile"));
            if (a == null) throw new Backend.Fail("该手机号未注册");
            checkCode(b, a.mobile, r.str("vfcode"));
            if (r.str("passwd").length() < 6) throw new Backend.Fail("密码至少6位");
            a.passwd = r.str("passwd");
            return "";
        });
        b.route("/Api/User/thrlogin", r -> {
            // uid and token come from the platform's sign-in; the account is found by the open_id made
            // of the platform and uid.
            if (r.str("uid").isEmpty() || r.str("token").isEmpty()) throw new Backend.Fail("第三方授权失败");
            String open_id = r.num("platform") + "_" + r.str("uid");
            for (Backend.Account a : b.accounts.values()) {
                if (open_id.equals(a.open_id)) {
                    a.token = UUID.randomUUID().toString();
                    return session(a).put("open_id", open_id);
                }
            }
            return new JSONObject().put("open_id", open_id);
        });
        b.route("/app/public/index.html", r -> new Backend.Raw("<html><body><h3>服务条款</h3>"
                + "<p>使用洗衣到家即表示您同意按预约时间交付衣物，并按订单金额付款。</p></body></html>"));
        b.route("/Api/User/modify", r -> {
            Backend.Account a = b.user(r);
            if (!a.passwd.equals(r.str("oldpwd"))) throw new Backend.Fail("原密码错误");
            if (!r.str("passwd").equals(r.str("checkpwd"))) throw new Backend.Fail("两次输入的密码不一致");
            if (r.str("passwd").length() < 6) throw new Backend.Fail("密码至少6位");
            a.passwd = r.str("passwd");
            return "";
        });
    }

    /**
     * Binds a third-party sign-in (open_id) to the account of this mobile, which is made when there is
     * none yet (its password unknown until the user resets it), and logs it in.
     */
    static JSONObject bind(Backend b, String mobile, String open_id) throws Exception {
        Backend.Account a = b.byMobile(mobile);
        if (a == null) a = b.register(mobile, UUID.randomUUID().toString());
        a.open_id = open_id;
        a.token = UUID.randomUUID().toString();
        return session(a).put("open_id", open_id);
    }

    /** The code sent to this mobile; it is used up once it matches. */
    static void checkCode(Backend b, String mobile, String code) {
        if (code.isEmpty() || !code.equals(b.codes.get(mobile))) throw new Backend.Fail("验证码错误");
        b.codes.remove(mobile);
    }

    static JSONObject session(Backend.Account a) throws Exception {
        return new JSONObject().put("user_id", a.user_id).put("token", a.token).put("mobile", a.mobile)
                .put("nickname", a.nickname);
    }
}
