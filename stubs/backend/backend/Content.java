// Backend stand-in: Content endpoints (home tab and events): the scrolling notices, the event
// banners, the event list, and the pages they link (price list, event pages). The content is data
// shipped below; the images it names are small generated PNGs served by the stand-in.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Content {
    /** An event: shown in the list, and as a banner when it has one. */
    public static class Event {
        public String id, title, end_time, content, page;
        public int color;
        public boolean banner;

        Event(String id, String title, String end_time, String content, int color, boolean banner, String page) {
            this.id = id;
            this.title = title;
            this.end_time = end_time;
            this.content = content;
            this.color = color;
            this.banner = banner;
            this.page = page;
        }
    }

    /** Titles of the notices scrolling on the home tab. */
    public static final List<String> notices = new ArrayList<>();
    public static final List<Event> events = new ArrayList<>();
    /** Pages under the server, by path (the part after ?s=). */
    public static final Map<String, String> pages = new LinkedHashMap<>();

    static void routes(final Backend b) {
        Runnable ship = () -> {
            notices.clear();
            notices.add("【公告】新用户首单立减10元！ ");
            notices.add("【公告】春节期间正常取送衣物。 ");
            events.clear();
            events.add(new Event("1", "首单立减", "2099-12-31", "新用户第一笔订单立减10元", 0xE53935, true,
                    "<p>新用户注册后下第一笔订单，付款时立减10元。</p>"));
            events.add(new Event("2", "充值送积分", "2099-06-30", "充值满100元送50积分", 0xFB8C00, true,
                    "<p>账户余额每充值100元，赠送50积分，积分可提升会员等级。</p>"));
            events.add(new Event("3", "羽绒服护理季", "2099-03-31", "羽绒服清洗八折", 0x1E88E5, false,
                    "<p>活动期间羽绒服清洗、护理一律八折。</p>"));
            pages.clear();
            pages.put("/H5/Index/price.html", "<html><head><meta charset=\"utf-8\"><title>价目表</title></head><body>"
                    + "<h3>价目表</h3><table>"
                    + "<tr><td>衬衫</td><td>10元</td></tr><tr><td>西裤</td><td>12元</td></tr>"
                    + "<tr><td>西装上衣</td><td>25元</td></tr><tr><td>羽绒服</td><td>35元</td></tr>"
                    + "<tr><td>大衣</td><td>30元</td></tr><tr><td>运动鞋</td><td>20元</td></tr>"
                    + "</table></body></html>");
        };
        ship.run();
        b.onReset(ship);
        for (final String path : pages.keySet()) {
            b.route(path, r -> new Backend.Raw(pages.get(path)));
        }
        for (Event shipped : events) {
            final String id = shipped.id;
            b.route(page(id), r -> {
                for (Event e : events) {
                    if (e.id.equals(id)) {
                        return new Backend.Raw("<html><head><meta charset=\"utf-8\"><title>" + e.title + "</title></head><body><h3>"
                                + e.title + "</h3>" + e.page + "<p>截止日期：" + e.end_time + "</p></body></html>");
                    }
                }
                throw new Backend.Fail("活动已结束");
            });
        }

        b.route("/Api/Index/adr", r -> {
            JSONArray data = new JSONArray();
            for (String t : notices) data.put(new JSONObject().put("title", t));
            return data.length() == 0 ? "" : data;
        });
        b.route("/Api/Index/banner", r -> {
            JSONArray data = new JSONArray();
            for (Event e : events) {
                if (e.banner) {
                    data.put(new JSONObject().put("banner_url", b.file("banner" + e.id + ".png", png(64, 24, e.color)))
                            .put("url", Backend.base() + "/index.php?s=" + page(e.id)));
                }
            }
            return data.length() == 0 ? "" : data;
        });
        b.route("/Api/Index/listview", r -> {
            JSONArray data = new JSONArray();
            for (Event e : events) {
                data.put(new JSONObject().put("title", e.title).put("end_time", e.end_time)
                        .put("pic_url", b.file("event" + e.id + ".png", png(32, 24, e.color)))
                        .put("content", e.content).put("url", Backend.base() + "/index.php?s=" + page(e.id)));
            }
            return data.length() == 0 ? "" : data;
        });
    }

    /** The path of an event's page. */
    static String page(String id) {
        return "/H5/Event/" + id + ".html";
    }

    /** A w x h PNG of one colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16 & 0xff);
                        z.write(rgb >> 8 & 0xff);
                        z.write(rgb & 0xff);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
