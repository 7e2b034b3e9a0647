/*
 * Shows one month's account book for the signed-in user: income and expense totals, plus a list of
 * days, each with its marked amounts. initData loads the user, the current month in yyyyMM form
 * and the skey built from the user's token. getData, the month picker and pull-to-refresh all pass
 * these fields to getbook. getbook parses the reply on a worker thread and posts a BOOK_MSG
 * holding a BAGs object, or a FAILED_MSG holding text, to the handler; handleMessage then fills
 * the adapter and the two totals. Picking a month overwrites the shared date field, so a later
 * refresh reloads the picked month rather than the current one.
 */
package com.Sytatro.activity;

import android.app.DatePickerDialog;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Sytatro.adapter.Bookadapter;
import com.Sytatro.model.BAGs;
import com.Sytatro.model.DateModel;
import com.Sytatro.model.Tail_bk;
import com.Sytatro.model.User;
import com.Sytatro.server.SettingServer;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;
import com.Sytatro.view.YMPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记账本
 *
 */
public class BookActivity extends BaseActivity {

	private TextView title_tv;
	private Button place_ord;

	RefreshableView refreshableView;// 下拉刷新
	/**
	 * Set to true by the pull listener and never reset here, so after the first pull every later
	 * reply, whatever started it, also calls finishRefreshing.
	 */
	private boolean isRefresh = false;

	/**
	 * Message codes written by getbook and read in handleMessage; FAILED_MSG carries a String and
	 * BOOK_MSG carries a BAGs.
	 */
	public static int FAILED_MSG = 0;
	public static int BOOK_MSG = 1;

	private SettingServer settingserver;
	private User user;
	private Bookadapter bookadapter;
	private ListView book_ls;
	private LinearLayout layout_dt;
	private TextView years;
	private TextView months;
	private TextView come_tv, pay_tv;
	private Tail_bk tail_bk;
	String skey;
	/**
	 * Month sent to the server: four year digits followed by two month digits, written first by
	 * initData and then by the month picker.
	 */
	String date;
	private ImageButton back;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_book);

	}

	@Override
	public void initView() {
		title_tv = (TextView) findViewById(R.id.title_text);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		String str = getResources().getString(R.string.Book);
		title_tv.setText(str);
		layout_dt = (LinearLayout) findViewById(R.id.layout_dt);
		book_ls = (ListView) findViewById(R.id.book_ls);
		// The adapter starts with no rows; handleMessage gives it the parsed days once a reply
		// arrives.
		bookadapter = new Bookadapter(getApplicationContext(),null);
		book_ls.setAdapter(bookadapter);
		place_ord = (Button) findViewById(R.id.place_ord);
		place_ord.setVisibility(View.GONE);
		// 收入，支出金额
		come_tv = (TextView) findViewById(R.id.come_tv);
		pay_tv = (TextView) findViewById(R.id.pay_tv);

		years = (TextView) findViewById(R.id.year);
		months = (TextView) findViewById(R.id.month);
		// The labels show the current year and month before any reply arrives. The month is the
		// two characters after "yyyy-", so it keeps its leading zero.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy");
		String year1 = sdf.format(new java.util.Date());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
		String month1 = sdf1.format(new java.util.Date());
		// 截取月份
		String months_s = month1.substring(5);
		years.setText(year1 + "年");
		months.setText(months_s + "月");
	}
	public void back(View v){
		finish();
	}

	@Override
	public void setListener() {
		layout_dt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 实例化DatePickerDialog
				final Calendar calendar = Calendar.getInstance();
				YMPickerDialog datePickerDialog = new YMPickerDialog(
						BookActivity.this, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {
								String year_rq = year + "";
								// Picker months start at zero, so month 2 becomes "03". The year
								// and these two digits then form date in the same shape initData
								// writes.
								String month_rq = (month + 1) + "";
								if ((month + 1) < 10) {
									month_rq = "0" + (month + 1);
								}
								date = year_rq + month_rq;
								// The request goes out with the new date, and the labels change at
								// once, before the reply comes back.
								getbook(user.user_id, date, skey);
								years.setText(year_rq + "年");
								months.setText(month_rq + "月");
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH));
				SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM");
				String minymd = "2014-01";
				String maxymd = "2016-12";
				try {
					format.parse(minymd).getTime();
					format.parse(maxymd).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 设置日期弹框位置
				datePickerDialog.getWindow().setGravity(Gravity.BOTTOM);
				// 调用此方法显示日期弹框
				datePickerDialog.show();
			}
		});
		RefreshableView.PullToRefreshListener mPullToRefreshListener = new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				// Set before the request so that handleMessage closes the refresh indicator when
				// the reply arrives.
				isRefresh = true;
				getbook(user.user_id, date, skey);
			}
		};

		refreshableView.setOnRefreshListener(mPullToRefreshListener, 0);

	}

	@Override
	public void initData() {
		user = DataUtil.getUser(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		date = sdf.format(new java.util.Date());
		// The token's string2MD5 digest is Base64-encoded. trim removes the line break that
		// Base64.DEFAULT appends, leaving the skey that every request sends.
		byte[] info = Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(),
				Base64.DEFAULT);
		skey = new String(info).trim();
		settingserver = new SettingServer(this, handler);
	}

	@Override
	public void getData() {
		getbook(user.user_id, date, skey);
	}

	/**
	 * 获取记账本
	 * 
	 * @param user_id
	 * @param month
	 * @param skey
	 */
	private void getbook(final String user_id, final String month,
			final String skey) {
		// The earlier request thread in the shared thread field goes to ThreadHelper.interrupt
		// before a new thread replaces it in that field.
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Filled only on status 0: the two totals as strings, plus one DateModel for each
				// day in data.list.
				BAGs bags = new BAGs();
				try {
					String data = settingserver.obtainbook(user_id, month,
							skey);
					if (!DataUtil.IsNullOrEmpty(data)) {
						JSONObject objdata = new JSONObject(data);
						int status = objdata.getInt("status");
						// Only status 0 fills the list; status 1 and a JSONException report an
						// error. Any other status or an empty reply sends no message, so the list
						// keeps its old rows and a running pull refresh is not finished.
						if (status == 0) {
							ArrayList<DateModel> dates = new ArrayList<DateModel>();
							JSONObject data1 = objdata.getJSONObject("data");
							// 总收入
							bags.totalincome = data1.getString("totalincome");
							// 支出
							bags.totalpay = data1.getString("totalpay");

							JSONArray list = data1.getJSONArray("list");
							// Each list entry has a date string and a record array of {mark,
							// amount} objects. Amounts stay strings and are shown exactly as sent.
							for (int j = 0; j < list.length(); j++) {
								DateModel dateml = new DateModel();
								JSONObject itembj = list.getJSONObject(j);
								String date = itembj.getString("date");
								dateml.date = date;
								JSONArray record = itembj.getJSONArray("record");
								ArrayList<Tail_bk> tail_bks = new ArrayList<Tail_bk>();
								int length = record.length();
								Tail_bk tail_bk = null;
								for (int i = 0; i < length; i++) {
									tail_bk = new Tail_bk();
									JSONObject record_item = record
											.getJSONObject(i);
									String mark = record_item.getString("mark");
									tail_bk.mark = mark;
									String amount = record_item.getString("amount");
									tail_bk.amount = amount;
									tail_bks.add(tail_bk);
								}
								dateml.tail_bks = tail_bks;
								dates.add(dateml);
							}
							bags.dates = dates;
							MessageUtil.sendMsg(handler, BOOK_MSG, bags);

						} else if (status == 1) {
							String errors = objdata.getString("data");
							MessageUtil.sendMsg(handler, FAILED_MSG, errors);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key or a value of the wrong type also lands here, so a well-formed
					// reply with an unexpected shape shows the same network message.
					MessageUtil.sendMsg(handler, FAILED_MSG, "网络异常,请稍后重试");
				}
			}
		});
		ThreadHelper.start(thread);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		// Runs before the check on what, so the indicator also closes when the reply is a failure.
		if (isRefresh) {
			refreshableView.finishRefreshing();
		}
		if (msg.what == FAILED_MSG) {
			showToast(msg.obj.toString());
		} else if (msg.what == BOOK_MSG) {
			BAGs bags = (BAGs) MessageUtil.getMsg(msg);
			// The new days replace the adapter's rows, and the totals go straight into the two
			// labels.
			bookadapter.setDatas(bags.dates);
			bookadapter.notifyDataSetChanged();
			come_tv.setText(bags.totalincome);
			pay_tv.setText(bags.totalpay);
		}
	}

}
