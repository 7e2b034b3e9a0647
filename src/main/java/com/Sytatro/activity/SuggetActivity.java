/*
 * Sends user feedback. submit requires non-empty text, derives the type from the spinner, and
 * posts the content with the session key on a worker thread. The reply's status becomes
 * SUGGEST_MSG or FAILED_MSG. handleMessage shows the text and closes the screen only on success.
 */
package com.Sytatro.activity;

import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Sytatro.model.User;
import com.Sytatro.server.SettingServer;
import com.Sytatro.util.ActivityManager;
import com.Sytatro.util.BitmapUtil;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.MessageUtil;
import com.Sytatro.util.ThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议反馈
 */
public class SuggetActivity extends BaseActivity {
	public static final int FAILED_MSG = 0;
	public static final int SUGGEST_MSG = 1;
	private TextView title_tv;
	private EditText suggest_et;
	private Spinner spinner_sgst;
	private SettingServer settingserver;
	private User user;
	/**
	 * Derived once in initData from the stored login token: MD5, then Base64, then trimmed of the
	 * trailing line break.
	 */
	String skey;

	@Override
	public void setContentView() {
		ActivityManager.addActivity(this);
		setContentView(R.layout.act_suggest);
	}

	@Override
	public void initData() {
		user = DataUtil.getUser(this);
		settingserver = new SettingServer(this, handler);
		byte[] data = Base64.encode(BitmapUtil.string2MD5(user.token).getBytes(), Base64.DEFAULT);
		skey = new String(data).trim();
	}

	@Override
	public void initView() {
		title_tv = (TextView) findViewById(R.id.title_text);
		title_tv.setText(getResources().getString(R.string.suggest));
		suggest_et = (EditText) findViewById(R.id.suggest_et);
		spinner_sgst = (Spinner) findViewById(R.id.spinner_sgst);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 提交反馈：反馈类型为所选项的序号（从1起）
	 */
	public void submit(View view) {
		String content = suggest_et.getText().toString();
		if (DataUtil.IsNullOrEmpty(content)) {
			showToast("请填写反馈内容");
		} else {
			// Spinner position 0 becomes type "1", and position 2 becomes "3".
			String feed_type = (spinner_sgst.getSelectedItemPosition() + 1) + "";
			submit(user.user_id, content, feed_type, skey);
		}
	}

	private void submit(final String user_id, final String content, final String feed_type,
			final String skey) {
		// Interrupts any earlier submission still running before starting this one.
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = settingserver.submit(user_id, content, feed_type, skey);
				if (!DataUtil.IsNullOrEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						int status = json.getInt("status");
						// Status 0 confirms, and status 1 carries the server's reason in data.
						// Other statuses, an empty reply or malformed JSON send no message, so
						// nothing is shown.
						if (status == 0) {
							MessageUtil.sendMsg(handler, SUGGEST_MSG, "提交成功，感谢您的反馈");
						} else if (status == 1) {
							MessageUtil.sendMsg(handler, FAILED_MSG, json.getString("data"));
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
	protected void handleMessage(Message msg) {
		if (msg.what == FAILED_MSG) {
			showToast((String) MessageUtil.getMsg(msg));
		} else if (msg.what == SUGGEST_MSG) {
			showToast((String) MessageUtil.getMsg(msg));
			// Only success closes the screen; a failure leaves the text for another try.
			finish();
		}
	}
}
