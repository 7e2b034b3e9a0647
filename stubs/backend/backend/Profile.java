// Backend stand-in: Profile endpoints (the "my" tab): profile detail, nickname/avatar/sex, the
// account book, suggestions, the share text, and the update check with the apk it serves.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Profile {
    /** Score needed for levels 0..5 (stars on the "my" tab). */
    static final int[] LEVELS = {0, 100, 300, 600, 1000, 2000};

    /** One account-book line: a payment ("pay", outgo) or a top-up ("top", income). */
    public static class Record {
        public String user_id, type, title;
        public double amount;
        public Date time = new Date();
    }

    public static class Suggestion {
        public String user_id, content, feed_type;
    }

    /** The account book: Payments/Orders call {@link #record} as money moves. */
    public static final List<Record> records = new ArrayList<>();
    public static final List<Suggestion> suggestions = new ArrayList<>();

    /** The newest release the update check offers; clients below minVersion must update. */
    public static String latest, minVersion, content;
    static String apkUrl;

    /** Adds a line to the account's book, dated now. type: "pay" or "top". */
    public static synchronized Record record(Backend.Account a, String type, double amount, String title) {
        Record r = new Record();
        r.user_id = a.user_id;
        r.type = type;
        r.amount = amount;
        r.title = title;
        records.add(r);
        return r;
    }

    static void routes(final Backend b) {
        Runnable clear = () -> {
            synchronized (Profile.class) {
                records.clear();
            }
            suggestions.clear();
            latest = "V1.1";
            minVersion = "V1.0";
            content = "新增余额充值_修复已知问题";
            apkUrl = b.file("xiyi_" + latest + ".apk", apk(latest));
        };
        clear.run();
        b.onReset(clear);

        b.route("/Api/User/detail", r -> {
            Backend.Account a = b.user(r);
            int level = 0;
            while (level + 1 < LEVELS.length && a.score >= LEVELS[level + 1]) level++;
            int next = LEVELS[Math.min(level + 1, LEVELS.length - 1)];
            return new JSONObject().put("nickname", a.nickname).put("avatar", a.avatar == null ? "" : a.avatar)
                    .put("sex", a.sex).put("level", String.valueOf(level)).put("grade", String.valueOf(a.score))
                    .put("next_grade", String.valueOf(next)).put("score", String.valueOf(a.score))
                    .put("balance", String.format("%.2f", a.balance));
        });
        // One endpoint changes any of nickname, avatar (Base64 image) and sex, given in "field".
        b.route("/Api/User/avatar", r -> {
            Backend.Account a = b.user(r);
            JSONObject field = r.body.optJSONObject("field");
            if (field == null) throw new Backend.Fail("参数错误");
            if (field.has("nickname")) {
                String nick = field.getString("nickname").trim();
                if (nick.isEmpty() || nick.length() > 16) throw new Backend.Fail("昵称须为1到16个字");
                a.nickname = nick;
                return nick;
            }
            if (field.has("avatar")) {
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(field.getString("avatar"));
                } catch (IllegalArgumentException e) {
                    throw new Backend.Fail("头像格式错误");
                }
                if (img.length == 0) throw new Backend.Fail("头像格式错误");
                a.avatar = b.file("avatar_" + a.user_id + "_" + System.nanoTime() + ".png", img);
                return a.avatar;
            }
            if (field.has("sex")) {
                String sex = field.get("sex").toString();
                if (!sex.equals("0") && !sex.equals("1")) throw new Backend.Fail("性别错误");
                a.sex = sex;
                return sex;
            }
            throw new Backend.Fail("参数错误");
        });
        // The month's lines ("yyyyMM"), grouped by day, newest day first, with income/outgo totals.
        b.route("/Api/User/book", r -> {
            Backend.Account a = b.user(r);
            String month = r.str("month");
            if (!month.matches("\\d{6}")) throw new Backend.Fail("月份错误");
            double in = 0, out = 0;
            Map<String, JSONArray> days = new LinkedHashMap<>();
            List<Record> mine = new ArrayList<>();
            synchronized (Profile.class) {
                for (Record x : records) {
                    if (x.user_id.equals(a.user_id) && new SimpleDateFormat("yyyyMM").format(x.time).equals(month)) mine.add(0, x);
                }
            }
            mine.sort((x, y) -> y.time.compareTo(x.time));
            for (Record x : mine) {
                boolean top = "top".equals(x.type);
                if (top) in += x.amount;
                else out += x.amount;
                String day = new SimpleDateFormat("dd").format(x.time);
                days.computeIfAbsent(day, k -> new JSONArray()).put(new JSONObject().put("mark", x.title)
                        .put("amount", (top ? "+" : "-") + String.format("%.2f", x.amount)));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> d : days.entrySet()) {
                list.put(new JSONObject().put("date", d.getKey()).put("record", d.getValue()));
            }
            return new JSONObject().put("totalincome", String.format("%.2f", in))
                    .put("totalpay", String.format("%.2f", out)).put("list", list);
        });
        b.route("/Api/User/suggest", r -> {
            Backend.Account a = b.user(r);
            if (r.str("content").trim().isEmpty()) throw new Backend.Fail("请填写反馈内容");
            Suggestion s = new Suggestion();
            s.user_id = a.user_id;
            s.content = r.str("content");
            s.feed_type = r.str("feed_type");
            suggestions.add(s);
            return "感谢您的反馈";
        });
        b.route("/Api/Other/share", r -> new JSONObject().put("link", apkUrl)
                .put("content", "洗衣到家，在线下单，免费取送！下载戳->"));
        // A client older than the latest release gets it (flag 1: must update, below minVersion);
        // an up-to-date one gets an empty object.
        b.route("/Api/Other/chkupgrade", r -> {
            String version = r.str("version");
            if (compare(version, latest) >= 0) return new JSONObject();
            return new JSONObject().put("version", latest).put("content", content).put("ver_url", apkUrl)
                    .put("flag", compare(version, minVersion) < 0 ? 1 : 0);
        });
    }

    /** Compares "V1.2.3"-style versions part by part. */
    static int compare(String x, String y) {
        String[] p = x.replaceAll("^[Vv]", "").split("\\."), q = y.replaceAll("^[Vv]", "").split("\\.");
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int m = i < p.length ? parse(p[i]) : 0, n = i < q.length ? parse(q[i]) : 0;
            if (m != n) return Integer.compare(m, n);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A small zip standing for the release's apk. */
    static byte[] apk(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nVersion: " + version + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
