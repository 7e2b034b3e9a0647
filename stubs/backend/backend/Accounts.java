// Backend stand-in: accounts (verification code by "SMS", register, log in, reset and change password).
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
            if (b.byMobile(mobile) != null) throw new Backend.Fail("该手机号已注册");
            if (r.str("passwd").length() < 6) throw new Backend.Fail("密码至少6位");
            b.register(mobile, r.str("passwd"));
            return "";
        });
        b.route("/Api/User/login", r -> {
            Backend.Account a = b.byMobile(r.str("mobile"));
            if (a == null || !a.passwd.equals(r.str("passwd"))) throw new Backend.Fail("账号或密码错误");
            a.token = UUID.randomUUID().toString();
            return session(a);
        });
        b.route("/Api/User/forget", r -> {
            Backend.Account a = b.byMobile(r.str("mobile"));
            if (a == null) throw new Backend.Fail("该手机号未注册");
            checkCode(b, a.mobile, r.str("vfcode"));
            if (r.str("passwd").length() < 6) throw new Backend.Fail("密码至少6位");
            a.passwd = r.str("passwd");
            return "";
        });
        b.route("/Api/User/modify", r -> {
            Backend.Account a = b.user(r);
            if (!a.passwd.equals(r.str("oldpwd"))) throw new Backend.Fail("原密码错误");
            if (!r.str("passwd").equals(r.str("checkpwd"))) throw new Backend.Fail("两次输入的密码不一致");
            if (r.str("passwd").length() < 6) throw new Backend.Fail("密码至少6位");
            a.passwd = r.str("passwd");
            return "";
        });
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
