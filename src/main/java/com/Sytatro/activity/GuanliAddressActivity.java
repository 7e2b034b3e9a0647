/*
 * Shows the signed-in user's saved addresses in a list and lets them add, edit, delete or mark one
 * as default, or pick one to hand back to the caller. getData turns the user token into skey once,
 * and every server call reuses it. Each request runs on the shared thread field, parses the JSON
 * reply and posts a message to handler. handleMessage then fills the adapter, shows a toast, or
 * reloads the list after a default or delete. The add and edit screens report back through
 * onActivityResult, which reloads the list or patches the edited row in place.
 */
package com.Sytatro.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Sytatro.adapter.GuanliAdapter;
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

/**
 * 管理地址界面
 */

public class GuanliAddressActivity extends BaseActivity {
	private HomeServer homeserver;
	private Button add, place_ord;
	private ListView guanli_lv;
	private GuanliAdapter guanliAdapter;
	public User user;
	ArrayList<Home> homes;
	private TextView title_text;
	RefreshableView refreshableView;
	String skey;
	/**
	 * Read from the launching intent's "flag" extra, default 0. Only 0 lets a tapped row be
	 * returned to the caller.
	 */
	private int flag = 0;

	@Override
	public void setContentView() {
		setContentView(R.layout.guanli_address);
	}

	@Override
	public void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		title_text.setText("地址管理");
		add = (Button) findViewById(R.id.add);
		place_ord = (Button) findViewById(R.id.place_ord);
		place_ord.setVisibility(View.GONE);
		add.setVisibility(View.VISIBLE);
		guanli_lv = (ListView) findViewById(R.id.guanli_lst);
		guanliAdapter = new GuanliAdapter(getApplicationContext(), null);
		guanli_lv.setAdapter(guanliAdapter);
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						refreshableView.finishRefreshing();
					}
				}, 0);
	}
	public void back(View v) {
		// With no addresses loaded (null or empty list), the caller gets result code 10 instead of
		// no result.
		if (DataUtil.IsNullOrEmpty(homes) || homes.size() == 0) {
			Intent intent = new Intent(this, GoclothActivity.class);
			setResult(10, intent);
		}
		finish();
	}

	@Override
	public void initData() {
		homeserver = new HomeServer(getApplicationContext(), handler);
		user = DataUtil.getUser(this);
		flag=getIntent().getIntExtra("flag", 0);
	}

	@Override
	public void getData() {
		// skey is the MD5 of the token, Base64-encoded and trimmed, because Base64.DEFAULT ends
		// the output with a line break.
		byte[] data = Base64.encode(
				BitmapUtil.string2MD5(user.token).getBytes(), Base64.DEFAULT);
		skey = new String(data).trim();
		obtainManager(skey);
	}
 
	public void obtainManager(final String skey) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The list is reset before the request, so back() sees no addresses if the request
				// fails or yields no rows.
				homes = new ArrayList<Home>();
				try {
					JSONObject jsonObject = new JSONObject(
							homeserver.obtainmanager(user.user_id, skey));
					if (!DataUtil.IsNullOrEmpty(jsonObject)) {
						int status = jsonObject.getInt("status");
						// Status 0 carries an array of address objects and status 1 an error
						// string; any other status posts nothing.
						if (status == 0) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							if (!DataUtil.IsNullOrEmpty(jsonArray)) {
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									Home home = new Home();
									JSONObject temp = jsonArray
											.getJSONObject(i);
									home.username = temp.getString("username");
									home.mobile = temp.getString("mobile");
									home.city = temp.getString("city");
									home.areaname = temp.getString("area_name");
									// Joined with no separator, so city "A" and area "B" give
									// location "AB".
									home.location = home.city + home.areaname;
									home.address = temp.getString("address");
									home.flag = temp.getString("flag");
									home.addr_id = temp.getString("addr_id");
									homes.add(home);
								}
								// Posted only when the data array passes the DataUtil check;
								// otherwise the adapter keeps its previous rows.
								MessageUtil.sendMsg(handler, LIST_MSG_WHAT,
										homes);
							}
						} else if (status == 1) {
							String result = jsonObject.getString("data");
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

	@Override
	public void setListener() {
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						Addactivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// Edit opens the editor with request code 3 and the row position, both read back in
		// onActivityResult. Default and delete go straight to the server with the shared skey.
		guanliAdapter.setOnClickListener(new GuanliAdapter.ClickListener() {

			@Override
			public void onClickListener(Home home, int position, int flag) {
				/**
				 * flag=0 设置默认 flag=1 删除地址 flag=2 修改地址
				 */
				if (flag == 2) {
					Intent intent = new Intent(GuanliAddressActivity.this,
							EditAddressActivity.class);
					intent.putExtra("home", home);
					intent.putExtra("position", position);
					startActivityForResult(intent, 3);
				} else {
					String addr_id = home.addr_id;
					obtainde_add(addr_id, user.user_id, flag, skey);
				}
			}
		});
		guanli_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps only return the row when the screen was opened with flag 0. The row comes
				// from the adapter's list, not from homes.
				if (GuanliAddressActivity.this.flag == 0) {
					Intent intent = new Intent(GuanliAddressActivity.this,
							GoclothActivity.class);
					intent.putExtra("home", guanliAdapter.getDatas().get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	public void obtainde_add(final String addr_id, final String user_id,
			final int flag, final String skey) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Also clears homes, so back() reports no addresses until the reload posted by
				// handleMessage finishes.
				homes = new ArrayList<Home>();
				try {
					JSONObject jsonObject = new JSONObject(
							homeserver.obtain_add(addr_id, user.user_id, flag,
									skey));
					if (!DataUtil.IsNullOrEmpty(jsonObject)) {
						String result = "";
						int status = jsonObject.getInt("status");
						if (status == 0) {
							// For any flag other than 0 or 1, result stays the empty string and
							// the toast is blank.
							if (flag == 0) {
								result = "设置完成";
							} else if (flag == 1) {
								result = "删除成功";
							}
							MessageUtil.sendMsg(handler, ADDR_MSG_WHAT, result);
						} else if (status == 1) {
							result = jsonObject.getString("data");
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

	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == FAULT_WHAT) {
			showToast((String) msg.obj);
		} else if (msg.what == LIST_MSG_WHAT) {
			guanliAdapter.setDatas((ArrayList<Home>) MessageUtil.getMsg(msg));
			guanliAdapter.notifyDataSetChanged();
		} else if (msg.what == ADDR_MSG_WHAT) {
			showToast((String) msg.obj);
			// A default or delete changes rows on the server, so the whole list is fetched again.
			obtainManager(skey);
		}
	}

	/**
	 * Used as msg.what between the worker threads and handleMessage, so the values must stay
	 * distinct.
	 */
	static final public int FAULT_WHAT = 0, LIST_MSG_WHAT = 1,
			ADDR_MSG_WHAT = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// Request code 0 is the add screen; a new address has no local row, so the list is
				// reloaded.
				obtainManager(skey);
			} else if (requestCode == 3) {
				// Falls back to row 0 if the editor sent no position.
				int p = data.getIntExtra("position", 0);
				// Removing and then inserting at p in the rows shown keeps every other row in its
				// place.
				guanliAdapter.getDatas().remove(p);
				guanliAdapter.getDatas().add(p, (Home) data.getParcelableExtra("home"));
				guanliAdapter.notifyDataSetChanged();
			}
		}
	}
}
