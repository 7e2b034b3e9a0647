/*
 * Shows the signed-in user's orders in two tabbed lists. Each request runs on a background thread
 * kept in the shared thread field, parses the JSON reply into Home rows and posts them to handler
 * with one of the what codes below. handleMessage then routes each code to the matching adapter or
 * to a toast. Only getData assigns skey, so any request made before it sends a null key. Row
 * actions in the first list lead to cancelling, tracking or paying an order, and a payment result
 * or a pull-to-refresh reloads that list.
 */
package com.Sytatro.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Sytatro.activity.PaymentActivity;
import com.Sytatro.activity.R;
import com.Sytatro.activity.RefreshableView;
import com.Sytatro.activity.TrackActivity;
import com.Sytatro.adapter.Doneadapter;
import com.Sytatro.adapter.Serveradapter;
import com.Sytatro.model.Home;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.DialogHelper;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.Sytatro.view.CancelPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Placefragment extends BaseFragment {
    /**
     * What codes shared by the worker threads and handleMessage; every posted result or error
     * carries one of these.
     */
    public static final int FAULT_WHAT = 0;
    public static final int SERVER_MSG_WHAT = 1;
    public static final int CANCEL_MSG_WHAT = 2;
    public static final int Down_MSG_WHAT = 3;
    private View mainView;
    private CancelPopupWindow cancelpp;
    private RadioGroup radioGroup;
    private RadioButton btn1, btn2;
    private ImageView view1, view2;

    // 标题
    private TextView title_tv;
    private TextView server_btn;
    private TextView down_btn;
    private ImageButton back_ib;
    // 下拉刷新
    RefreshableView refreshableView;
    // 自定义信息
    private HomeServer homeserver;
    private ListView lv_server;
    private ListView lv_down;
    private Serveradapter serveradapter;
    private Doneadapter downadapter;
    private User user;
    private Home home;
    /**
     * Never reassigned in the shown code, so both list requests always send 0; cancelling sends
     * the clicked row's own order_id instead.
     */
    private int order_id=0;
    /**
     * Key sent with every request, derived from the user's token in getData.
     */
    String skey;

    /**
     * Stays null until setListener runs; the cancel popup reads it when a row is clicked, which is
     * after setListener has assigned it.
     */
    private View.OnClickListener itemsOnClick = null;
    /**
     * Both lists are swapped for new instances on each successful load; an empty mydown means the
     * second tab has not loaded yet.
     */
    ArrayList<Home> myhome = new ArrayList<Home>();
    ArrayList<Home> mydown = new ArrayList<Home>();
    private int RadioType = 0;
    private boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.place, container, false);
        return mainView;
    }

    @Override
    public void initData() {
        // 自定义信息
        homeserver = new HomeServer(getActivity(), handler);
        // Loads the stored user; getData and every request read user.user_id from it.
        user = DataUtil.getUser(activity);
    }

    /**
     * Replaces the user and reloads the first list with whatever skey is already held.
     */
    public void setUser(User user) {
        this.user = user;
        int status = 80;
        obtainserver(status, user.user_id, order_id, skey);
    }

    @Override
    public void getData() {
        // 获取服务端数据
        int status = 80;
        // 用户id
        if (DataUtil.IsNullOrEmpty(user.user_id)) {
            DialogHelper.showDialog(activity);
        } else {// 有则执行获取服务器信息
            // skey is the string2MD5 result of the token, Base64-encoded; trim removes the newline
            // that Base64.DEFAULT appends.
            byte[] data = Base64.encode(
                    BitmapUtil.string2MD5(user.token).getBytes(), Base64.DEFAULT);
            skey = new String(data).trim();
            obtainserver(status, user.user_id, order_id, skey);
        }
    }

    @Override
    public void initView() {
        radioGroup = (RadioGroup) mainView.findViewById(R.id.radioGroup);
        btn1 = (RadioButton) mainView.findViewById(R.id.btn1);
        btn2 = (RadioButton) mainView.findViewById(R.id.btn2);
        view1 = (ImageView) mainView.findViewById(R.id.view1);
        view2 = (ImageView) mainView.findViewById(R.id.view2);

        // 下拉刷新
        refreshableView = (RefreshableView) mainView
                .findViewById(R.id.refreshable_view);

        // 我发布的信息
        lv_server = (ListView) mainView.findViewById(R.id.pl_server);
        // Adapters start with null data and get rows only when a message arrives.
        serveradapter = new Serveradapter(getActivity(), null);
        lv_server.setAdapter(serveradapter);

        // 我下单的信息
        lv_down = (ListView) mainView.findViewById(R.id.pl_done);
        downadapter = new Doneadapter(getActivity(), null);
        lv_down.setAdapter(downadapter);

        // 下拉刷新
        refreshableView.setOnRefreshListener(
                new RefreshableView.PullToRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Marks that a pull is in progress so handleMessage will call
                        // finishRefreshing.
                        isRefresh = true;
                        int status = 80;
                        obtainserver(status, user.user_id, order_id,
                                skey);
                    }
                }, 0);
    }

    @Override
    public void setListener() {
        radioGroup.setOnCheckedChangeListener(changeListener);
        serveradapter.setOnClickListener(new Serveradapter.ClickListener() {

			public void onClick(View view, Home home, int code) {
				// Keeps the clicked row so the cancel request and the CANCEL_MSG_WHAT handling can
				// both use it.
				Placefragment.this.home = home;
				// Code 3 opens the cancel confirmation, 4 opens tracking and 5 opens payment; any
				// other code does nothing.
				if (code == 3) {
					// 取消订单
					cancelpp = new CancelPopupWindow(activity, itemsOnClick);
					cancelpp.showAtLocation(mainView, Gravity.CENTER, 0, 0);
				}else if(code==4){
					//追踪订单
					Intent intent=new Intent(activity,TrackActivity.class);
					intent.putExtra("home", home);
					startActivity(intent);
				}else if(code==5){
					//付款订单
					Intent intent=new Intent(activity,PaymentActivity.class);
					intent.putExtra("home", home);
					// Started through the host activity with request code 4, the same code
					// onActivityResult checks before reloading.
					activity.startActivityForResult(intent,4);
				}
			}
		});

        itemsOnClick = new View.OnClickListener() {

            public void onClick(View v) {
                int status;
                switch (v.getId()) {
                    case R.id.sure_btn:
                        // 确定取消订单
                        status = 70;
                        if (DataUtil.IsNullOrEmpty(user.user_id)) {
                            DialogHelper.showDialog(activity);
                        } else {
                            // Cancels the row stored at the click, using its own order_id rather
                            // than the 0 in the field.
                            obtain_can(status, user.user_id, home.order_id, skey);
                        }
                        break;
                    case R.id.cancel_btn:
                        // Closes the popup without sending anything.
                        cancelpp.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Switches the visible list and its indicator; the first tab never refetches here, while the
     * second loads only while mydown is empty.
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int status;
            switch (checkedId) {
                case R.id.btn1:
                    RadioType = 0;
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.INVISIBLE);
                    lv_server.setVisibility(View.VISIBLE);
                    lv_down.setVisibility(View.GONE);
                    btn1.setTextColor(Color.BLACK);
                    btn2.setTextColor(Color.GRAY);
                    break;
                case R.id.btn2:
                    RadioType = 1;
                    view1.setVisibility(View.INVISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    lv_server.setVisibility(View.GONE);
                    lv_down.setVisibility(View.VISIBLE);
                    // The first time the second tab is chosen, mydown is still the empty list it
                    // was created as, so it is fetched; later switches reuse the loaded rows.
                    if (DataUtil.IsNullOrEmpty(mydown)
                            || mydown.size() == 0) {
                        status = 60;
                        if (DataUtil.IsNullOrEmpty(user.user_id)) {
                            DialogHelper.showDialog(activity);
                        } else {// 有则执行获取服务器信息
                            obtainDown(status, user.user_id, order_id, skey);
                        }
                    }
                    btn2.setTextColor(Color.BLACK);
                    btn1.setTextColor(Color.GRAY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4, the payment screen, triggers a reload of the first list.
        if(requestCode==4)
        {
            // 刷新订单
            int status = 80;
            obtainserver(status, user.user_id, order_id, skey);
        }
    }

    public void obtainserver(final int status, final String user_id,
                             final int order_id, final String skey) {
        // All three request methods share one thread field, so each new request hands the previous
        // thread to ThreadHelper.interrupt before replacing it.
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serverData = homeserver.obtain_ser(status, user_id,
                            order_id, skey);
                    // An empty reply sends no message, so the list and any refresh indicator stay
                    // unchanged.
                    if (!(DataUtil.IsNullOrEmpty(serverData))) {
                        JSONObject jsondata = new JSONObject(serverData);
                        int status = jsondata.getInt("status");
                        // Status 0 carries rows in data, and status 1 carries an error text in
                        // data; any other status is ignored.
                        if (status == 0) {
                            String data = jsondata.getString("data");
                            if (!(DataUtil.IsNullOrEmpty(data))) {
                                // data was first read as a string only to skip an empty value; it
                                // is then read again as an array.
                                JSONArray array = jsondata.getJSONArray("data");
                                int size = array.length();
                                // a reload replaces the rows
                                myhome = new ArrayList<Home>();
                                for (int i = 0; i < size; i++) {
                                    Home home = new Home();
                                    JSONObject temp = (JSONObject) array.get(i);
                                    home.order_id = temp.getString("order_id");
                                    home.amount = temp.getString("amount");
                                    home.flag = temp.getString("flag");
                                    home.status = temp.getString("status");
                                    home.pay_status = temp.getString("pay_status");
                                    myhome.add(home);
                                }
                                // This result is sent with sendMessage and read back in
                                // handleMessage with getInfos, whereas the second list uses the
                                // sendMsg and getMsg pair.
                                MessageUtil.sendMessage(handler,
                                        SERVER_MSG_WHAT, myhome);
                            }
                        } else if (status == 1) {// 异常
                            String result = jsondata.getString("data");
                            MessageUtil.sendMsg(handler, FAULT_WHAT, result);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and no message reaches the handler.
                    e.printStackTrace();
                }
            }
        });
        ThreadHelper.start(thread);
    }

    public void obtainDown(final int status, final String user_id,
                           final int order_id, final String skey) {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serverData = homeserver.obtain_down(status, user_id,
                            order_id, skey);
                    if (!(DataUtil.IsNullOrEmpty(serverData))) {
                        JSONObject jsondata = new JSONObject(serverData);
                        // Inside run, this reply status shadows the request status parameter.
                        int status = jsondata.getInt("status");
                        if (status == 0) {
                            String data = jsondata.getString("data");
                            if (!(DataUtil.IsNullOrEmpty(data))) {
                                JSONArray array = jsondata.getJSONArray("data");
                                int size = array.length();
                                // Each load replaces mydown, so the second tab keeps the rows of
                                // the latest reply.
                                mydown = new ArrayList<Home>();
                                for (int i = 0; i < size; i++) {
                                    Home home = new Home();
                                    JSONObject temp = (JSONObject) array.get(i);
                                    home.order_id = temp.getString("order_id");
                                    home.amount = temp.getString("amount");
                                    home.flag = temp.getString("flag");
                                    home.status = temp.getString("status");
                                    home.pay_type = temp.getString("pay_type");
                                    mydown.add(home);
                                }
                                // Paired with MessageUtil.getMsg in the Down_MSG_WHAT branch.
                                MessageUtil.sendMsg(handler, Down_MSG_WHAT,
                                        mydown);
                            }
                        } else if (status == 1) {// 异常
                            String result = jsondata.getString("data");
                            MessageUtil.sendMsg(handler, FAULT_WHAT, result);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ThreadHelper.start(thread);
    }

    public void obtain_can(final int status, final String user_id,
                           final String order_id, final String skey) {
        ThreadHelper.interrupt(thread);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 取消订单
                String result = null;
                // Unlike the two list requests, this call sits outside the try, and only JSON
                // parsing is caught.
                String serverData = homeserver.obtain_cancel(status, user_id,
                        order_id, skey);
                if (!(DataUtil.IsNullOrEmpty(serverData))) {
                    JSONObject jsondata;
                    try {
                        jsondata = new JSONObject(serverData);
                        int status = jsondata.getInt("status");
                        if (status == 0) {
                            // Status 0 posts the success text. Status 1 posts the server's text
                            // from the failed key, not from data.
                            result = "订单取消成功";
                            MessageUtil.sendMsg(handler, CANCEL_MSG_WHAT,
                                    result);
                        } else if (status == 1) {
                            result = jsondata.getString("failed");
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

    @Override
    public void handleMessage(Message msg) {
        // finishRefreshing runs before the what dispatch, so errors end a pull the same way
        // results do.
        super.handleMessage(msg);
        // isRefresh is never set back to false, so after the first pull every message, errors
        // included, calls finishRefreshing.
        if (isRefresh) {
            refreshableView.finishRefreshing();
        }
        if (msg.what == FAULT_WHAT) {// 错误信息
            // Error texts from all three requests arrive here as a String.
            showToast((String) msg.obj);
        } else if (msg.what == SERVER_MSG_WHAT) {
            // Reload results replace the adapter's whole data set.
            serveradapter
                    .setDatas((ArrayList<Home>) MessageUtil.getInfos(msg));
            serveradapter.notifyDataSetChanged();
        } else if (msg.what == CANCEL_MSG_WHAT) {
            // 从list里面清除数据
            showToast("订单取消成功");
            // Dismisses the popup that was opened for the row now being removed.
            cancelpp.dismiss();
            // Removes the row clicked before cancelling from myhome and shows myhome again, so the
            // list drops it without a new request.
            myhome.remove(home);
            serveradapter.setDatas(myhome);
            serveradapter.notifyDataSetChanged();
        } else if (msg.what == Down_MSG_WHAT) {
            // The second list is only filled by this branch.
            downadapter.setDatas((ArrayList<Home>) MessageUtil.getMsg(msg));
            downadapter.notifyDataSetChanged();
        }
    }
}
