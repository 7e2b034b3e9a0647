/*
 * Collects a new delivery address: name, phone, street detail, and a city and area picked from
 * popup lists. The city list, the area list and the final save are each fetched on a worker thread
 * through HomeServer, and their JSON replies come back as messages to the inherited handler and
 * then to handleMessage on the UI thread. The fields citys, locations, flag and locatiopp are
 * shared by the click listeners, the worker threads and handleMessage, and flag says which list
 * the open popup shows. On a successful save the new Home is returned to the caller through
 * setResult and the screen closes.
 */
package com.Sytatro.activity;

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
import android.widget.ImageButton;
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
 * 功能：添加地址界面
 */
public class Addactivity extends BaseActivity {
    /* 成功 */
    public static final int SUCCESS_MSG = 1;
    /* 失败 */
    public static final int FAULT_WHAT = 0;
    public static final int CITY_MSG = 2;
    public static final int LOCATION_MSG = 3;
    private TextView title_tv;
    private ImageButton back_ib;
    private Home home;
    private HomeServer homeserver;
    private EditText username1;
    private EditText userphone;
    private EditText addressdetail;
    private User user;
    private Button finishbtn;
    private String city;
    private String area_name;
    private String area_id;
    private LocationPopupWindow locatiopp;
    private String city1;
    private String location;
    private View view;
    private TextView cityspinner;
    private TextView partspinner;
    private AdapterView.OnItemClickListener itemsOnClick = null;
    /**
     * Filled by the worker threads and read on the UI thread. Each list is fetched only while it
     * is empty, and the area list is emptied each time a city is picked.
     */
    ArrayList<Home> citys = new ArrayList<Home>();
    ArrayList<Home> locations = new ArrayList<Home>();
    /**
     * 0 while the city popup is shown and 1 while the area popup is shown; itemsOnClick reads it
     * to know which list a position refers to.
     */
    int flag;
    int tag = 0;
    String skey;// 加密串
    InputMethodManager manager;

    /**
     * 导入布局
     */
    public void setContentView() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        view = mInflater.inflate(R.layout.act_add, null);
        setContentView(view);
    }

    public void initView() {
        title_tv = (TextView) findViewById(R.id.title_text);
        title_tv.setText("添加地址");
        username1 = (EditText) findViewById(R.id.username);
        userphone = (EditText) findViewById(R.id.userphone);
        addressdetail = (EditText) findViewById(R.id.addressdetail);
        cityspinner = (TextView) findViewById(R.id.cityspinner);
        partspinner = (TextView) findViewById(R.id.partspinner);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a press on empty
        // space hides the soft keyboard of the focused field.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void back(View v) {
        finish();
    }

    public void getData() {
        homeserver = new HomeServer(getApplicationContext(), handler);
        user = DataUtil.getUser(this);
        home = getIntent().getParcelableExtra("home");
        // skey is the string BitmapUtil.string2MD5 returns for the user token, Base64 encoded.
        // Base64.DEFAULT ends the output with a newline, which trim removes. The key is sent with
        // every request below.
        byte[] data = Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(), Base64.DEFAULT);
        skey = new String(data).trim();

    }

    public void setListener() {
        cityspinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                flag = 0;
                // The city list is requested with area_id 0 only on the first tap; later taps
                // reuse the cached list.
                if (DataUtil.IsNullOrEmpty(citys) || citys.size() == 0) {
                    int area_id = 0;
                    obtain_city(user.user_id, area_id, skey);
                } else {
                    showPopupwindow(citys);

                }
            }
        });
        // Shared by every popup that showPopupwindow builds, for both the city list and the area
        // list.
        itemsOnClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position is the row position in whichever list flag says is shown.
                if (flag == 0) {
                    cityspinner.setText(citys.get(position).areaname);
                    // The chosen city's area_id is kept for the area list, which is fetched
                    // anew for it; it is not passed to add_request.
                    area_id = citys.get(position).area_id;
                    city = citys.get(position).areaname;
                    // Emptying the area list makes the next tap on the area field fetch the areas
                    // of the new city instead of showing the old ones.
                    locations.clear();
                    locatiopp.dismiss();
                } else {
                    partspinner.setText(locations.get(position).areaname);
                    area_name = locations.get(position).areaname;
                }
                locatiopp.dismiss();
            }
        };
        partspinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                flag = 1;
                // The area list is requested for the chosen city, area_id 1 before one is chosen.
                int area_id = DataUtil.tryParseInt(Addactivity.this.area_id, 1);
                // As with cities, the request runs only when the cached area list is empty.
                if (DataUtil.IsNullOrEmpty(locations) || locations.size() == 0) {
                    obtain_location(user.user_id, area_id, skey);
                } else {
                    showPopupwindow(locations);
                }

            }
        });
    }

    /**
     * The three text fields are read at tap time, while the city and area come from earlier popup
     * picks.
     */
    public void finishbtn(View view) {
        String account = username1.getText().toString();
        String mobile = userphone.getText().toString();
        String address = addressdetail.getText().toString();
        // city and area_name hold only values picked from the popups.
        // Checks run in this order: the name format, then all fields filled, then the phone
        // number. Only the first failing check shows a toast.
        if(!DataUtil.isRealName(account)){
            showToast("对不起，你输入的姓名不合法！");
        }else if (DataUtil.IsNullOrEmpty(account)
                || DataUtil.IsNullOrEmpty(mobile)
                || DataUtil.IsNullOrEmpty(address)
                || DataUtil.IsNullOrEmpty(city) || DataUtil.IsNullOrEmpty(area_name)) {
            showToast("小主，请您把资料填写完整！");
        } else {
            if (DataUtil.IsNullOrEmpty(city) || DataUtil.IsNullOrEmpty(area_name)) {
                showToast("小主，请您把资料填写完整！");
            }
            if (!DataUtil.isPhoneNum(mobile)) {
                showToast("对不起，你输入的电话号码是不正确的！");
            } else {
                // A new Home replaces the one read from the intent, and handleMessage later
                // returns this new one.
                home = new Home();

                home.username = account;
                home.mobile = mobile;
                home.address = address;
                home.city = city;
                home.areaname = area_name;
                // Home.location is the city followed by the area with no separator, e.g. city "X"
                // and area "Y" give "XY". It is kept on the returned Home but is not passed to
                // add_request.
                home.location = city + area_name;
                add_request(user.user_id, home.username, home.mobile, home.address, home.city, home.areaname, skey);
            }
        }
    }


    /**
     * Each request method first passes the worker started by the previous request to
     * ThreadHelper.interrupt, then stores its own thread in the shared thread field, so the field
     * always points to the latest request.
     */
    public void add_request(final String user_id, final String username, final String mobile, final String address, final String city, final String areaname, final String skey) {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String str_json = homeserver.add_ress(user_id, username, mobile, address, city, areaname, skey);
                // A null or empty reply, and any status other than 0 or 1, sends no message, so
                // the user sees nothing; a JSONException is only printed.
                if (!DataUtil.IsNullOrEmpty(str_json)) {
                    try {
                        JSONObject json = new JSONObject(str_json);
                        int status = json.getInt("status");
                        // Status 0 carries a success payload, and status 1 carries the error text
                        // that handleMessage shows as a toast.
                        if (status == 0) {
                            String result= json.getString("data");
                            MessageUtil.sendMsg(handler, SUCCESS_MSG, result);
                        } else if (status == 1) {
                            String result= json.getString("data");
                            MessageUtil.sendMsg(handler, FAULT_WHAT, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ThreadHelper.start(thread);
    }

    public void obtain_city(final String user_id, final int area_id, final String skey) {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reply counts only when status is 0 and data is a non-empty string.
                    // getJSONArray then throws JSONException if data is not an array, which ends
                    // in the catch below with no message sent.
                    String str_json = homeserver.obtaincy(user_id, area_id, skey);
                    if (!DataUtil.IsNullOrEmpty(str_json)) {
                        JSONObject json = new JSONObject(str_json);
                        int status=json.getInt("status");
                        if(status == 0){
                            String data = json.getString("data");
                            if (!DataUtil.IsNullOrEmpty(data)) {
                                JSONArray ja_city = json.getJSONArray("data");
                                int length = ja_city.length();
                                for (int i = 0; i < length; i++) {
                                    Home home = new Home();
                                    JSONObject item = ja_city.getJSONObject(i);
                                    home.area_id = item.getString("area_id");
                                    home.areaname = item.getString("areaname");
                                    // Items are appended to the shared list, and that same list
                                    // object is sent as the message payload.
                                    citys.add(home);
                                }
                                MessageUtil.sendMsg(handler, CITY_MSG, citys);
                            }
                        }else if(status == 1){
                            String result=json.getString("data");
                            MessageUtil.sendMsg(handler,FAULT_WHAT,result);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ThreadHelper.start(thread);
    }

    public void obtain_location(final String user_id, final int area_id, final String skey) {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Handles the reply the same way as obtain_city, but the items go to locations
                    // and the message is LOCATION_MSG.
                    String str_json = homeserver.obtain_lc(user_id, area_id, skey);
                    if (!DataUtil.IsNullOrEmpty(str_json)) {
                        JSONObject json = new JSONObject(str_json);
                        int status=json.getInt("status");
                        if(status == 0){
                            String data = json.getString("data");
                            if (!DataUtil.IsNullOrEmpty(data)) {
                                JSONArray ja_city = json.getJSONArray("data");
                                int length = ja_city.length();
                                for (int i = 0; i < length; i++) {
                                    Home home = new Home();
                                    JSONObject item = ja_city.getJSONObject(i);
                                    home.area_id = item.getString("area_id");
                                    home.areaname = item.getString("areaname");
                                    locations.add(home);
                                }

                                MessageUtil.sendMsg(handler, LOCATION_MSG, locations);

                            }

                        }
                        else if(status == 1){
                            String result=json.getString("data");
                            MessageUtil.sendMsg(handler,FAULT_WHAT,result);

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
     * Reached through BaseActivity's handler, which handles codes -1 and -3 itself and passes
     * every message on; the codes here, 0 to 3, do not overlap those.
     */
    protected void handleMessage(Message msg) {
        if (msg.what == FAULT_WHAT) {
            showToast((String) msg.obj);
        } else if (msg.what == SUCCESS_MSG) {

            showToast("添加保存成功");
            // The result carries the saved Home, with the picked city and area as separate extras,
            // and RESULT_OK tells the caller to use them.
            Intent intent = new Intent(this, GuanliAddressActivity.class);
            intent.putExtra("home", home);
            intent.putExtra("city", city);
            intent.putExtra("area_name", area_name );
            setResult(RESULT_OK, intent);
            finish();
        } else if (msg.what == CITY_MSG) {
            // flag is set again here because the popup opens only now, after the reply, and
            // itemsOnClick must read the list that this popup shows.
            flag = 0;
            showPopupwindow(citys);
        } else if (msg.what == LOCATION_MSG) {
            flag = 1;
            showPopupwindow(locations);
        }
    }

    public void showPopupwindow(ArrayList<Home> areas) {
        // Each call builds a new popup and closes the one before, so itemsOnClick dismisses the
        // only one shown.
        if (locatiopp != null) locatiopp.dismiss();
        // The popup receives the list and the shared listener, and the position it reports to
        // itemsOnClick indexes this list.
        locatiopp = new LocationPopupWindow(Addactivity.this, itemsOnClick, areas);
        locatiopp.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Only the base behaviour runs, and results from started activities are not handled here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


}
