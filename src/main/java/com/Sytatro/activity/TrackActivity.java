/*
 * Shows the tracking history of one order passed in the launching intent under "home": the header
 * shows the order id and a kind label derived from its flag, and a list shows timestamped status
 * entries. getData calls obtainTail, which asks HomeServer for the trail on a background thread,
 * parses the JSON into Home items and posts them to handler. handleMessage then loads them into
 * the TrackAdapter or toasts the server's failure text. initView reads home, so initData must have
 * run before it.
 */
package com.Sytatro.activity;

import android.graphics.Color;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Sytatro.adapter.TrackAdapter;
import com.Sytatro.model.Home;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackActivity extends BaseActivity{
	private ListView tail_lv;

	private TextView title_tv;
	private ImageButton back_ib;
	private TextView kind;
	private TextView order;
	private boolean isRefresh=false;
	/**
	 * Entries parsed by obtainTail are appended here, and this same list is handed to the adapter.
	 */
	private ArrayList<Home>homes=new ArrayList<Home>();
	private Home home;
	private User user;
	private HomeServer homeserver;
	private TrackAdapter trackadapter;
	String skey;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.act_order_tail);
		
	}

	@Override
	public void initView() {
	    
		title_tv=(TextView) findViewById(R.id.title_text);
		title_tv.setText("订单跟踪");
		kind=(TextView)findViewById(R.id.kind);
	    order=(TextView)findViewById(R.id.order);

		kind.setText(home.flag);
		order.setText(home.order_id);
		
		// Flags "1" and "2" replace the raw flag set above with a label, and "2" also turns it
		// red; any other value keeps the raw flag text.
		if (home.flag.equals("1")) {
			kind.setText("普通件");
		}else if (home.flag.equals("2")) {
            kind.setText("加急件");
            kind.setTextColor(Color.RED);
        }

		
		tail_lv=(ListView)findViewById(R.id.tail_lv);

		// Starts with no data; handleMessage supplies the list once the request returns.
		trackadapter=new TrackAdapter(getApplicationContext(), null);
		tail_lv.setAdapter(trackadapter);
	}

	@Override
	public void initData() {

		homeserver = new HomeServer(getApplicationContext(), handler);
		home=getIntent().getParcelableExtra("home");
        user = DataUtil.getUser(this);
	}

	public void back(View view){
		finish();		
	}

	@Override
	public void getData() {
        // skey is the Base64 of the MD5 of the user's token
        String tokenMd5=BitmapUtil.string2MD5(user.token);
    	byte[] encoded=Base64.encode(tokenMd5.getBytes(), Base64.DEFAULT);
    	// Base64.DEFAULT ends its output with a line break, which trim removes.
    	skey=new String(encoded).trim();
		obtainTail(user.user_id, home.order_id);
	}
	
	public void obtainTail(final String user_id, final String order_id){
		ThreadHelper.interrupt(thread);

		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(homeserver
							.obtain_tl(user_id, order_id));
					// Status 0 with a non-empty data array posts the list, and status 1 posts the
					// "failed" text. An empty array, any other status or a JSONException posts
					// nothing, so the screen keeps its current state.
					if (!DataUtil.IsNullOrEmpty(jsonObject)) {
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if (!DataUtil.IsNullOrEmpty(jsonArray)) {
								int length = jsonArray.length();
		                        for (int i = 0; i < length; i++) {
		                        	Home home=new Home();
		                        	JSONObject temp=jsonArray.getJSONObject(i);
		                        	home.ctime=temp.getString("ctime");
		                        	home.status=temp.getString("status");
		                        	homes.add(home);
								}
		                        MessageUtil.sendMsg(handler, TAIL_MSG_WHAT, homes);
		                        return;
							}
							
						}else if (status == 1) {
							String result = jsonObject.getString("failed");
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
	

	public static final int FAULT_WHAT = 0;
	public static final int TAIL_MSG_WHAT = 1;


	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// FAULT_WHAT carries the server's failure string; TAIL_MSG_WHAT carries the parsed
		// entries.
		if (msg.what == FAULT_WHAT) {
			showToast((String) msg.obj);

		}else if(msg.what == TAIL_MSG_WHAT){
			trackadapter.setDatas((ArrayList<Home>) MessageUtil
					.getMsg(msg));
			trackadapter.notifyDataSetChanged();

	    }

	}

}
