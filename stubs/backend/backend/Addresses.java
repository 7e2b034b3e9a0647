// Backend stand-in: Addresses endpoints. Each user's delivery addresses in memory (list, add, edit,
// set default, delete, the default one) and the service's cities and areas, shipped as data below.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Addresses {
    /** area_id, parent area_id (0 for a city), name. */
    static final String[][] AREAS = {
            {"1", "0", "深圳市"},
            {"101", "1", "福田区"},
            {"102", "1", "罗湖区"},
            {"103", "1", "南山区"},
            {"104", "1", "宝安区"},
            {"105", "1", "龙岗区"},
            {"2", "0", "广州市"},
            {"201", "2", "天河区"},
    };

    static class Address {
        String addr_id, user_id, username, mobile, city, area_name, address;
        boolean isDefault;

        JSONObject json() throws Exception {
            return new JSONObject().put("addr_id", addr_id).put("username", username).put("mobile", mobile)
                    .put("city", city).put("area_name", area_name).put("address", address)
                    .put("location", city + area_name).put("flag", isDefault ? "1" : "0");
        }
    }

    static final List<Address> addresses = new ArrayList<>();
    static int nextId = 1;

    static void routes(final Backend b) {
        b.onReset(() -> {
            addresses.clear();
            nextId = 1;
        });
        b.route("/Api/Address/manager", r -> {
            Backend.Account a = b.user(r);
            JSONArray list = new JSONArray();
            for (Address x : addresses) {
                if (x.user_id.equals(a.user_id)) list.put(x.json());
            }
            return list;
        });
        b.route("/Api/Address/add", r -> {
            Backend.Account a = b.user(r);
            Address x = new Address();
            x.user_id = a.user_id;
            fill(x, r);
            x.addr_id = String.valueOf(nextId++);
            // A user's first address becomes the default one.
            x.isDefault = defaultOf(a.user_id) == null;
            addresses.add(x);
            return "添加成功";
        });
        b.route("/Api/Address/edit", r -> {
            Address x = own(b.user(r), r);
            fill(x, r);
            return "修改成功";
        });
        b.route("/Api/Address/setdefault", r -> {
            Backend.Account a = b.user(r);
            Address x = own(a, r);
            for (Address y : addresses) {
                if (y.user_id.equals(a.user_id)) y.isDefault = y == x;
            }
            return "设置成功";
        });
        b.route("/Api/Address/del", r -> {
            addresses.remove(own(b.user(r), r));
            return "删除成功";
        });
        // The default address, or {} when the user has none. getdef names the user "userid", no skey.
        b.route("/Api/Address/getdefault", r -> json(defaultOf(b.user(r).user_id)));
        b.route("/Api/Address/getdef", r -> json(defaultOf(r.str("userid"))));
        // area_id 0: the cities; otherwise the areas of that city.
        b.route("/Api/Address/city", r -> {
            b.user(r);
            String parent = String.valueOf(r.num("area_id"));
            JSONArray list = new JSONArray();
            for (String[] area : AREAS) {
                if (area[1].equals(parent)) list.put(new JSONObject().put("area_id", area[0]).put("areaname", area[2]));
            }
            return list;
        });
    }

    private static void fill(Address x, Backend.Request r) {
        for (String key : new String[]{"username", "mobile", "address", "city", "area_name"}) {
            if (r.str(key).trim().isEmpty()) throw new Backend.Fail("请把地址信息填写完整");
        }
        x.username = r.str("username");
        x.mobile = r.str("mobile");
        x.address = r.str("address");
        x.city = r.str("city");
        x.area_name = r.str("area_name");
    }

    private static Address own(Backend.Account a, Backend.Request r) {
        for (Address x : addresses) {
            if (x.user_id.equals(a.user_id) && x.addr_id.equals(r.str("addr_id"))) return x;
        }
        throw new Backend.Fail("地址不存在");
    }

    private static Address defaultOf(String user_id) {
        for (Address x : addresses) {
            if (x.user_id.equals(user_id) && x.isDefault) return x;
        }
        return null;
    }

    private static JSONObject json(Address x) throws Exception {
        return x == null ? new JSONObject() : x.json();
    }
}
