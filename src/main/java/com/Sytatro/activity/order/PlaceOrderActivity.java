/*
 * Runs an order screen: it shows a default pickup date, lets the user pick a date and an hour slot
 * through wheel popups, fills contact and address from either the server's default address or an
 * address returned by another screen, and posts the order. The date is kept as button text in
 * "yyyy年MM月dd日" form and cut down to yyyyMMdd digits wherever the server needs it. dateStr and
 * timeFlag link the date popup's listener, the slot query and the time wheel. home, location and
 * address link the default-address reply, onActivityResult and the order post. Every request
 * carries an skey made from user.token by BitmapUtil.string2MD5, Base64 encoding and trimming.
 */
package com.Sytatro.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Sytatro.activity.GuanliAddressActivity;
import com.Sytatro.activity.MainActivity;
import com.Sytatro.activity.R;
import com.Sytatro.activity.XiongApp;
import com.Sytatro.model.Home;
import com.Sytatro.model.User;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.CodeString;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.LogUtils;
import com.Sytatro.util.https.HttpUtil;
import com.Sytatro.view.DatePopupWindow;
import com.Sytatro.view.TimePopupWindow;
import com.Sytatro.view.WheelTime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on five of its own views; the two popups get the separate listeners that
 * initView builds.
 */
public class PlaceOrderActivity extends Activity implements View.OnClickListener {

	private ImageButton back_ib;
	private TextView title_text;
	private Button choose_data_btn, choose_time_btn;
	private RelativeLayout person_info;
	private TextView customer_name, customer_phone, customer_address;
	private Button submit_btn;
	private EditText edit;
	private HttpUtils httpUtils;
	/**
	 * Starts as an empty Home whose addr_id is null; onResume treats that null as "no address
	 * picked" and fetches the default, while onActivityResult replaces it with the picked address.
	 */
	private Home home;
	private User user;
	/**
	 * The shown date as yyyyMMdd digits; TimeXutilsPost sends it as get_date.
	 */
	private String dateStr;
	private TextView empty_txt;
	/**
	 * The address is held in two parts, city plus area in location and street in address: the view
	 * shows them joined, but the order sends them as separate fields.
	 */
	private String address, location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_place_order);
		initView();
	}

	private void initView() {
		title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText("下单");

		back_ib = (ImageButton) this.findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		choose_data_btn = (Button) this.findViewById(R.id.choose_data_btn);
		choose_data_btn.setOnClickListener(this);

		choose_time_btn = (Button) this.findViewById(R.id.choose_time_btn);
		choose_time_btn.setOnClickListener(this);

		person_info = (RelativeLayout) this.findViewById(R.id.person_info);
		person_info.setOnClickListener(this);

		customer_name = (TextView) this.findViewById(R.id.customer_name);
		customer_phone = (TextView) this.findViewById(R.id.customer_phone);
		customer_address = (TextView) this.findViewById(R.id.customer_address);

		submit_btn = (Button) this.findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);

		edit = (EditText) this.findViewById(R.id.edit);

		empty_txt = (TextView) this.findViewById(R.id.empty_txt);

		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// From 18:00 on, the default date moves to tomorrow and timeFlag becomes 1. At 19:30, for
		// example, the button shows the next day's date; at 17:59 it shows today's date with flag
		// 0.
		if (hour >= 18) {

			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date date = calendar.getTime();
			choose_data_btn.setText(df.format(date));
			timeFlag = 1;
		} else {
			choose_data_btn.setText(df.format(new Date()));
			timeFlag = 0;
		}
		// the slots' fullness is asked for the date shown until another is picked
		String _dataStr = choose_data_btn.getText().toString();
		// In "yyyy年MM月dd日" the year is at 0–3, the month at 5–6 and the day at 8–9, so these three
		// substrings join into yyyyMMdd.
		dateStr = _dataStr.substring(0, 4) + _dataStr.substring(5, 7) + _dataStr.substring(8, 10);

		httpUtils = new HttpUtils();
		httpUtils.configResponseTextCharset("UTF-8");
		home = new Home();
		// user supplies the user_id that gates the login checks and the token that every skey is
		// made from.
		user = DataUtil.getUser(getApplicationContext());

		// onClick makes wheeltime a date wheel before it shows datepp, so on confirm this listener
		// reads the date from that wheel.
		dateItemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_time_sure: {
					String[] date = wheeltime.getTime(home);
					if (date[0] != null) {
						// The first 11 characters are the date part, which is exactly the length
						// of "yyyy年MM月dd日". It is shown in the same form as the default date, so
						// the later substring cuts still line up.
						String dataStr = date[0].substring(0, 11);
						choose_data_btn.setText(dataStr);
						// keep only the digits of the picked date as yyyyMMdd
						dateStr = dataStr.substring(0, 4) + dataStr.substring(5, 7)
								+ dataStr.substring(8, 10);
						SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
						// This compares the picked date with today's date in the same yyyyMMdd
						// form, so a pick of today gives flag 0 and any other day gives 1.
						if (dateStr.trim().equals(dayFormat.format(new Date()))) {
							timeFlag = 0;
						} else {
							timeFlag = 1;
						}
					}
					datepp.dismiss();
					break;
				}
				case R.id.btn_time_cancel:
					datepp.dismiss();
					break;
				default:
					break;
				}
			}
		};

		// On confirm the slot text is everything from character 15 onward of date[0], or of
		// date[1] if date[0] is null. If both are null the button keeps its text. The order later
		// sends the first two characters of this text as get_time.
		timeItemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_time_sure: {
					String[] date = wheeltime.getTime(home);
					if (date[0] != null) {
						choose_time_btn.setText(date[0].substring(15));
					} else if (date[1] != null) {
						choose_time_btn.setText(date[1].substring(15));
					}
					timepp.dismiss();
					break;
				}
				case R.id.btn_time_cancel:
					timepp.dismiss();
					break;
				default:
					break;
				}
			}
		};
	}

	private View.OnClickListener dateItemsOnClick = null;

	private View.OnClickListener timeItemsOnClick = null;

	private TimePopupWindow timepp;
	private DatePopupWindow datepp;
	private WheelTime wheeltime;

	private int timeFlag = 0; // 0 when the chosen date is today, 1 otherwise

	/**
	 * Posts a JSON body of user_id and skey. On status 0 it fills the name, phone and joined
	 * address from the reply's data object and stores location and address for the order. A failed
	 * request or a non-zero status leaves the views as they were.
	 */
	private void AddressXutilsPost() {
		RequestParams params = new RequestParams();
		byte[] data = Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(),
				Base64.DEFAULT);
		// Base64.DEFAULT ends its output with a newline, and trim removes it before the value is
		// sent.
		String skey = (new String(data)).trim();
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user.user_id);
			jsonObject.put("skey", skey);
			StringEntity bodyEntity = new StringEntity(jsonObject.toString());
			params.setBodyEntity(bodyEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, XiongApp.baseUrl
				+ "/Api/Address/getdefault", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("熊管家默认地址", responseInfo.result + "");
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A missing status defaults to -1 and so is handled like a refusal.
							int status = jsonObject.optInt("status", -1);
							if (status == 0) {
								JSONObject jsObject = new JSONObject(
										jsonObject.optString("data"));
								// The empty hint is hidden only when the username has more than
								// one character, so a one-letter or empty name counts as no
								// default address.
								if (jsObject.optString("username", "")
										.length() > 1) {
									empty_txt.setVisibility(View.GONE);
								} else {
									empty_txt.setVisibility(View.VISIBLE);
								}
								customer_name.setText(jsObject.optString(
										"username", ""));
								customer_phone.setText(jsObject.optString(
										"mobile", ""));
								location = jsObject.optString("location", "");
								address = jsObject.optString("address", "");
								customer_address
										.setText(location + address);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Sends get_date, Skey and Time, the current epoch milliseconds, as form fields. Status 0
	 * means the date still has room and opens the hour wheel. Any other status shows a toast
	 * saying the date is full and opens nothing.
	 */
	private void TimeXutilsPost() {
		RequestParams params = new RequestParams();
		byte[] data = Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(),
				Base64.DEFAULT);
		String skey = (new String(data)).trim();
		params.addBodyParameter("get_date", dateStr);
		params.addBodyParameter("Skey", skey);

		params.addBodyParameter("Time", System.currentTimeMillis() + "");

		httpUtils.send(HttpRequest.HttpMethod.POST, XiongApp.baseUrl
				+ "/Api/Order/getmax", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				LogUtils.e("熊管家", responseInfo.result + "");

				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int status = jsonObject.optInt("status", -1);
					if (status == 0) {
						// Both the popup and the wheel are built anew on each query, and wheeltime
						// is replaced, so timeItemsOnClick reads this hour wheel and not an older
						// date wheel.
						timepp = new TimePopupWindow(PlaceOrderActivity.this,
								timeItemsOnClick);

						// timeFlag comes from the date choice, so this call must follow any date
						// change made through dateItemsOnClick.
						wheeltime = new WheelTime(timepp, timepp.mainview,
								timeFlag);
						wheeltime.showDateTimePicker(choose_time_btn);
					} else {
						Toast.makeText(getApplicationContext(),
								"选择日期订单已满，请从新选择", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a JSON body of user_id, platform, skey and a nested "field" object with the order
	 * details. The name, location, address and note are passed through CodeString.string2unicode,
	 * while the mobile number and the dates are sent as plain text.
	 */
	private void orderXutilsPost() {
		RequestParams params = new RequestParams();
		byte[] data = Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(),
				Base64.DEFAULT);
		String skey = (new String(data)).trim();
		try {

			String _dataStr = choose_data_btn.getText().toString();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user.user_id);
			jsonObject.put("platform", XiongApp.platform);
			jsonObject.put("skey", skey);
			JSONObject jsObject = new JSONObject();
			jsObject.put("addr_id", home.addr_id);
			jsObject.put("username", CodeString.string2unicode(customer_name.getText().toString()));
			jsObject.put("mobile", customer_phone.getText().toString());
			// onClick refuses to submit while the time button still shows its prompt, so this cut
			// is taken from a picked slot text.
			jsObject.put("get_time", choose_time_btn.getText().toString()
					.trim().substring(0, 2));
			jsObject.put(
					"get_date",
					_dataStr.substring(0, 4) + _dataStr.substring(5, 7)
							+ _dataStr.substring(8, 10));
			jsObject.put("location", CodeString.string2unicode(location));
			jsObject.put("address", CodeString.string2unicode(address));
			jsObject.put("mark",
					CodeString.string2unicode(edit.getText().toString()));
			jsonObject.put("field", jsObject);
			LogUtils.e("=====", jsObject + "");
			StringEntity bodyEntity = new StringEntity(jsonObject.toString());
			params.setBodyEntity(bodyEntity);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("", e + "");
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, XiongApp.baseUrl
				+ "/Api/Order/add", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The button goes back on after a failure as well, so the user can submit again.
				submit_btn.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				submit_btn.setEnabled(true);
				LogUtils.e("熊管家订单", responseInfo.result + "==" + home.addr_id);

				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int status = jsonObject.optInt("status", -1);
					if (status == 0) {
						// On success it opens the main screen, reports RESULT_OK to any caller and
						// closes this screen.
						Intent intent = new Intent(PlaceOrderActivity.this,
								MainActivity.class);
						startActivity(intent);
						setResult(RESULT_OK);
						Toast.makeText(getApplicationContext(), "恭喜您下单成功～",
								Toast.LENGTH_SHORT).show();
						PlaceOrderActivity.this.finish();
					} else {
						// On a refusal the server's "data" string is shown as the message, and the
						// screen stays open with the form unchanged.
						Toast.makeText(getApplicationContext(),
								jsonObject.optString("data", ""),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (back_ib == v) {
			this.finish();
		} else if (choose_data_btn == v) {
			// The date wheel always starts with flag 0; the real flag is worked out when a date is
			// confirmed.
			datepp = new DatePopupWindow(this, dateItemsOnClick);
			wheeltime = new WheelTime(datepp, datepp.mainview, 0);
			wheeltime.showDateTimePicker(choose_data_btn);

		} else if (choose_time_btn == v) {
			// The slot query is skipped without a user id, because its skey depends on the user's
			// token.
			if (TextUtils.isEmpty(user.user_id)) {
				noLoginDialg();
			} else {
				TimeXutilsPost();
			}

		} else if (person_info == v) {
			if (TextUtils.isEmpty(user.user_id)) {
				noLoginDialg();
			} else {
				Intent intent = new Intent(this, GuanliAddressActivity.class);
				// Request code 0 is the code onActivityResult checks before it reads the picked
				// address.
				startActivityForResult(intent, 0);
			}

		} else if (submit_btn == v) { // 提交

			if (TextUtils.isEmpty(user.user_id)) {
				noLoginDialg();
			} else if (choose_time_btn.getText().toString().trim()
					.equals("请选择时间")) {
				Toast.makeText(getApplicationContext(), "请选择时间",
						Toast.LENGTH_LONG).show();
			} else if (customer_address.getText().toString().trim().length() < 3) {
				Toast.makeText(getApplicationContext(), "请选择地址",
						Toast.LENGTH_LONG).show();
			} else {
				// one order request at a time: the reply enables the button again
				submit_btn.setEnabled(false);
				orderXutilsPost();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) {
			// With RESULT_OK the address screen is expected to return a Home under the "home"
			// extra. Its addr_id then stops onResume from loading the default address over it.
			home = data.getParcelableExtra("home");
			customer_name.setText(home.username);
			customer_phone.setText(home.mobile);
			customer_address.setText(home.city + home.areaname + home.address);

			address = home.address;
			// location is split in the same way as in the default-address reply, city plus area,
			// so the order fields have the same shape for both sources.
			location = home.city + home.areaname;
		}
	}

	/**
	 * Sends the same order as orderXutilsPost but blocks on HttpUtil.post in doInBackground with
	 * an empty map. Its text values are sent without the unicode encoding, and the reply is
	 * handled in onPostExecute on the UI thread. Unlike the callback, it sets no activity result.
	 */
	private class dataAsyncTask extends

	AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = new JSONObject();

			byte[] data = Base64.encode(
					BitmapUtil.string2MD5(user.token).getBytes(),
					Base64.DEFAULT);

			Map<String, Object> maps = new HashMap<String, Object>();
			String skey = (new String(data)).trim();

			String _dataStr = choose_data_btn.getText().toString();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", user.user_id);
				jsonObject.put("platform", XiongApp.platform);
				jsonObject.put("skey", skey);
				JSONObject jsObject = new JSONObject();
				jsObject.put("addr_id", home.addr_id);
				jsObject.put("username", customer_name.getText().toString());
				jsObject.put("mobile", customer_phone.getText().toString());
				jsObject.put("get_time",
						choose_time_btn.getText().toString().trim()
								.substring(0, 2));
				jsObject.put(
						"get_date",
						_dataStr.substring(0, 4) + _dataStr.substring(5, 7)
								+ _dataStr.substring(8, 10));
				jsObject.put("location", location);
				jsObject.put("address", address);
				jsObject.put("mark", edit.getText().toString());
				jsonObject.put("field", jsObject);
				LogUtils.e("=====", jsObject + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = HttpUtil.post(PlaceOrderActivity.this, XiongApp.baseUrl
					+ "/Api/Order/add", null, maps, jsonObject);

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			LogUtils.e("熊管家订单", result + "");
			int status = result.optInt("status", -1);
			if (status == 0) {
				Intent intent = new Intent(PlaceOrderActivity.this,
						MainActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "恭喜您下单成功～",
						Toast.LENGTH_SHORT).show();
				PlaceOrderActivity.this.finish();
			} else {
				Toast.makeText(getApplicationContext(),
						result.optString("data", ""), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void noLoginDialg() {
		// The layout is set after show(), because showing an AlertDialog installs its default
		// content, which would otherwise replace this layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.login_dilag_bg);
		ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PlaceOrderActivity.this,
						MainActivity.class);
				// OK opens MainActivity with the "tab" extra set to 3 and closes this screen,
				// while Cancel only dismisses the dialog.
				intent.putExtra("tab", 3);
				startActivity(intent);
				dlg.dismiss();
				PlaceOrderActivity.this.finish();
			}
		});
		ImageButton cancel = (ImageButton) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. When there is no user id, the login dialog appears again each time
		// the screen comes back. An address picked in the list (home.addr_id) is kept.
		if (!TextUtils.isEmpty(user.user_id)) {
			// A null addr_id means nothing came back from the address screen, so only then is the
			// default address fetched.
			if (home.addr_id == null)
				AddressXutilsPost();
		} else {
			noLoginDialg();
			empty_txt.setVisibility(View.VISIBLE);
		}
	}

}
