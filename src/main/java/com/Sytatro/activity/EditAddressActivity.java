/*
 * Edits one saved delivery address. The Home passed in the intent fills the form, the user can
 * pick a city and then an area from popup lists, and finishbtn sends the edited fields to the
 * server. obtain_city and obtain_location fetch those lists on worker threads, add the results to
 * the citys and locations fields and post them to the handler; handleMessage opens the popup, and
 * later clicks reuse the stored lists. The shared flag field tells the single item listener
 * whether a pick is a city (0) or an area (1). After a successful save, the edited Home and the
 * position from the intent go back to the caller with RESULT_OK.
 */
package com.Sytatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Sytatro.model.Home;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.Sytatro.view.LocationPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑收货地址
 *
 */
@SuppressWarnings("deprecation")
public class EditAddressActivity extends BaseActivity {

    private TextView title_text;
    private Home home;
    private EditText username1, userphone, addressdetail;// 联系人，
    // 手机号码，详细地址
    private TextView partspinner, cityspinner;// 地区、城市下拉选项
    private Button finishbtn;// 完成
    private Button place_ord;
    private HomeServer homeserver;
    private User user;
    private String location;
    private LocationPopupWindow locatiopp;
    private View view;
    private String area_name;
    private String city, city1;

    /**
     * Built in setListener and handed to each new popup; the position it receives indexes citys or
     * locations, depending on flag.
     */
    private AdapterView.OnItemClickListener itemsOnClick = null;
    /**
     * Message codes for handleMessage. FAULT_WHAT carries the server's error text, and the CITY
     * and LOCATION messages carry the shared lists.
     */
    public static final int FAULT_WHAT = 0;
    public static final int SUCCESS_MSG = 1;
    public static final int CITY_MSG = 2;
    public static final int LOCATION_MSG = 3;
    /**
     * Id of the city last picked in the popup; it stays null until the user picks one.
     */
    private String area_id;
    String skey;
    /**
     * Filled by the fetch threads and read on the main thread by the popup and the item listener.
     */
    ArrayList<Home> citys = new ArrayList<Home>();
    ArrayList<Home> locations = new ArrayList<Home>();
    /**
     * Identifies to the server which stored address is being changed; it comes from the passed
     * Home, not from the form.
     */
    String addr_id;
    /**
     * Index read from the intent (0 when missing) and returned unchanged, so the caller knows
     * which entry to replace.
     */
    private int position;

    @Override
    public void setContentView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The inflated root is kept because showPopupwindow anchors each popup to it.
        view = inflater.inflate(R.layout.act_add, null);
        setContentView(view);
    }

    @Override
    public void initData() {
        super.initData();
        // {"home":home,"position":position}
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
    }

    @Override
    public void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("编辑地址");
        place_ord = (Button) findViewById(R.id.place_ord);
        place_ord.setVisibility(View.GONE);

        username1 = (EditText) findViewById(R.id.username);
        userphone = (EditText) findViewById(R.id.userphone);
        addressdetail = (EditText) findViewById(R.id.addressdetail);
        cityspinner = (TextView) findViewById(R.id.cityspinner);
        partspinner = (TextView) findViewById(R.id.partspinner);
        // Used by onTouchEvent to close the soft keyboard.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    InputMethodManager manager;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On each ACTION_DOWN that reaches the activity, the keyboard is hidden if a focused view
        // has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void getData() {
        homeserver = new HomeServer(getApplicationContext(), handler);
        user = DataUtil.getUser(this);
        // 从Intent取出要编辑的Home实例
        Intent intent = getIntent();
        // The form needs the "home" extra: its fields are read right away below.
        home = intent.getParcelableExtra("home");
        byte[] info = Base64.encode(BitmapUtil.string2MD5(user.token)
                .getBytes(), Base64.DEFAULT);
        skey = new String(info).trim();
        username1.setText(home.username);
        userphone.setText(home.mobile);
        addressdetail.setText(home.address);

        cityspinner.setText(home.city);
        partspinner.setText(home.areaname);
        // city and area_name start with the stored values, so a save without new picks sends the
        // old city and area back.
        addr_id = home.addr_id;
        city = home.city;
        area_name = home.areaname;
    }

    @Override
    public void setListener() {
        cityspinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 传0城市
                flag = 0;
                // The second request argument is the area_id: 0 asks for cities, a city's id for
                // its areas.
                final int rootId = 0;
                // The city list is fetched only while it is empty; otherwise the stored list is
                // shown at once.
                if (DataUtil.IsNullOrEmpty(citys) || citys.size() == 0) {
                    obtain_city(user.user_id, rootId, skey);
                } else {
                    showPopupwindow(citys);
                }
            }
        });
        itemsOnClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 城市
                if (flag == 0) {
                    cityspinner.setText(citys.get(position).areaname);
                    area_id = citys.get(position).area_id;
                    city = citys.get(position).areaname;
                    // area_name is not reset, so the old area's text stays in the form until a new
                    // area is picked.
                    locations.clear();
                } else {
                    // 地区
                    partspinner.setText(locations.get(position).areaname);
                    area_name = locations.get(position).areaname;
                }
                // Closes the popup after either kind of pick.
                locatiopp.dismiss();
            }
        };
        partspinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 传1 地区
                flag = 1;
                final int cityId = DataUtil.tryParseInt(area_id, 1);
                // Areas of the chosen city (area_id 1 until one is picked) are cached the same way
                // as cities: fetched only while empty, then reused; picking a city empties them.
                if (DataUtil.IsNullOrEmpty(locations) || locations.size() == 0) {
                    obtain_location(user.user_id, cityId, skey);
                } else {
                    showPopupwindow(locations);
                }
            }
        });
    }

    int flag;

    /*
     * 编辑地址
     */
    public void finishbtn(View v) {
        String username = username1.getText().toString();
        String userphones = userphone.getText().toString();
        String addressdetails = addressdetail.getText().toString();
        // The phone check runs first, so a bad phone number is reported even when other fields are
        // blank too.
        if (!DataUtil.isPhoneNum(userphones)) {
            showToast("对不起，你输入的电话号码是不正确的！");
            return;
        } else if (DataUtil.IsNullOrEmpty(username)
                || DataUtil.IsNullOrEmpty(userphones)
                || DataUtil.IsNullOrEmpty(addressdetails)
                || DataUtil.IsNullOrEmpty(cityspinner)
                || DataUtil.IsNullOrEmpty(partspinner)) {
            showToast("小主，请您把资料填写完整！");
            return;

        } else {
            // The passed Home is changed in place before the request, so the Home returned on
            // success carries the edits. City and area come from the fields set by picks, not from
            // the spinner text.
            home.username = username;
            home.mobile = userphones;
            home.address = addressdetails;
            home.city = city;
            home.areaname = area_name;
            // The skey is passed as the token argument.
            add_request(addr_id, user.user_id, home.username, home.mobile,
                    home.address, home.city, home.areaname, skey);
        }
    }

    /**
     * 保存编辑后的收货地址
     *
     * @param addr_id       更改时的addr_id
     * @param user_id       用户id
     * @param username      收货人姓名
     * @param mobile        手机
     * @param address       地址
     * @param city          城市
     * @param areaname      地区
     * @param token         Base64加密串
     */
    public void add_request(final String addr_id, final String user_id,
                            final String username, final String mobile, final String address,
                            final String city, final String areaname, final String token) {
        // Editing and both list fetches share one thread field, so starting any of them passes
        // whichever earlier thread is stored there to ThreadHelper.interrupt.
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String data = homeserver.edit_ress(addr_id, user_id, username,
                        mobile, address, city, areaname, token);
                // An empty reply, a status other than 0 or 1, or a parse error sends no message,
                // and the form stays open.
                if (!DataUtil.IsNullOrEmpty(data)) {
                    try {
                        JSONObject objdata = new JSONObject(data);
                        int status = objdata.getInt("status");
                        if (status == 0) {
                            // The success text is posted, but handleMessage shows a fixed message
                            // instead of it.
                            String data1 = objdata.getString("data");
                            MessageUtil.sendMsg(handler, SUCCESS_MSG, data1);

                        } else if (status == 1) {
                            String errors = objdata.getString("data");
                            MessageUtil.sendMsg(handler, FAULT_WHAT, errors);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ThreadHelper.start(thread);
    }

    /**
     * 获取城市
     *
     * @param user_id
     * @param area_id
     * @param skey
     */
    public void obtain_city(final String user_id, final int area_id,
                            final String skey) {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = homeserver
                            .obtaincy(user_id, area_id, skey);
                    if (!DataUtil.IsNullOrEmpty(data)) {
                        JSONObject objdata = new JSONObject(data);
                        int status = objdata.getInt("status");
                        if (status == 0) {
                            // 解析地址
                            String data1 = objdata.getString("data");
                            // data is read as a string only to check that it is not empty; it is
                            // then read again as an array.
                            if (!DataUtil.IsNullOrEmpty(data1)) {
                                JSONArray jsonarray = objdata
                                        .getJSONArray("data");
                                int length = jsonarray.length();
                                for (int i = 0; i < length; i++) {
                                    Home home = new Home();
                                    JSONObject itembj = jsonarray
                                            .getJSONObject(i);
                                    String area_id = itembj
                                            .getString("area_id");
                                    String areaname = itembj
                                            .getString("areaname");
                                    home.area_id = area_id;
                                    home.areaname = areaname;
                                    // New entries are added to the existing list, which is then
                                    // posted itself rather than as a copy.
                                    citys.add(home);
                                }
                                MessageUtil.sendMsg(handler, CITY_MSG, citys);
                            }
                        } else if (status == 1) {
                            String errors = objdata.getString("data");
                            MessageUtil.sendMsg(handler, FAULT_WHAT, errors);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ThreadHelper.start(thread);
    }

    /**
     * 获取地区
     * @param user_id           用户id
     * @param area_id           地区id
     * @param skey              Base64加密串
     */
    public void obtain_location(final String user_id, final int area_id, final String skey) {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The chosen city's id is sent so that the reply lists that city's areas.
                    String data = homeserver.obtain_lc(user_id, area_id, skey);
                    if (!DataUtil.IsNullOrEmpty(data)) {
                        JSONObject objdata = new JSONObject(data);
                        int status = objdata.getInt("status");
                        if (status == 0) {
                            // 解析地址
                            String data1 = objdata.getString("data");
                            if (!DataUtil.IsNullOrEmpty(data1)) {
                                JSONArray jsonarray = objdata.getJSONArray("data");
                                int length = jsonarray.length();
                                for (int i = 0; i < length; i++) {
                                    Home home = new Home();
                                    JSONObject itembj = jsonarray.getJSONObject(i);
                                    String area_id = itembj.getString("area_id");
                                    String areaname = itembj.getString("areaname");
                                    home.area_id = area_id;
                                    home.areaname = areaname;
                                    locations.add(home);
                                }
                                MessageUtil.sendMsg(handler, LOCATION_MSG, locations);
                            }
                        } else if (status == 1) {
                            String errors = objdata.getString("data");
                            MessageUtil.sendMsg(handler, FAULT_WHAT, errors);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ThreadHelper.start(thread);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == FAULT_WHAT) {
            // The error text is cast straight to String, as every FAULT_WHAT message carries.
            showToast((String) msg.obj);
        } else if (msg.what == SUCCESS_MSG) {
            showToast("编辑保存成功");
            Intent intent = new Intent(EditAddressActivity.this,
                    GuanliAddressActivity.class);
            intent.putExtra("home", home);
            intent.putExtra("position", position);
            // Only the extras matter to the caller; the target class named in the intent plays no
            // part in setResult.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (msg.what == CITY_MSG) {
            // flag is set again because another spinner click may have changed it while the fetch
            // was running.
            flag = 0;
            showPopupwindow(citys);
        } else if (msg.what == LOCATION_MSG) {
            flag = 1;
            showPopupwindow(locations);
        }

    }

    /**
     * 显示弹框
     */
    @SuppressWarnings("deprecation")
    public void showPopupwindow(ArrayList<Home> areas) {
        // A new popup is built on every call, anchored at the centre of the root view; the one
        // before is closed.
        if (locatiopp != null) locatiopp.dismiss();
        // The popup gets the shared item listener and the list it should show.
        locatiopp = new LocationPopupWindow(EditAddressActivity.this,
                itemsOnClick, areas);
        // 显示窗口
        locatiopp.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

}
