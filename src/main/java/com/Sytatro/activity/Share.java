/*
 * Fetches the app's share link and text for the saved user on a background thread and writes them
 * into a single ShareInfo that callers keep a reference to. The constructor already starts one
 * request, and each appShare call hands the previous worker to ThreadHelper.interrupt before
 * starting another.
 */
package com.Sytatro.activity;

import android.content.Context;
import android.os.Handler;

import com.Sytatro.model.ShareInfo;
import com.Sytatro.model.User;
import com.Sytatro.server.HomeServer;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.NetUtil;
import com.Sytatro.util.ThreadHelper;

import org.json.JSONObject;

public class Share {
	private Context context;
	private NetUtil netUtil;
	private User user;
	private HomeServer homeserver;
	private Thread thread;
	private ShareInfo shareInfo;
	private int platform = 2;

	public Share(Context context, Handler handler) {
		super();
		this.context = context;
		netUtil = new NetUtil(handler, context);
		shareInfo = new ShareInfo();
		user = DataUtil.getUser(context);
		homeserver = new HomeServer(context, handler);
		appShare(user.user_id, platform);
	}

	/**
	 * Returns shareInfo immediately. Link and content are set on it only after a status 0 reply
	 * has been parsed, and any other reply leaves it unchanged.
	 */
	public ShareInfo appShare(final String user_id,final int platform) {
		ThreadHelper.interrupt(thread);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response =homeserver.share(user_id, platform);
					if(!DataUtil.IsNullOrEmpty(response)){
						JSONObject json = new JSONObject(response);
						int status = json.getInt("status");

						if (status == 0) {
							JSONObject data = json.getJSONObject("data");

							shareInfo.link=data.getString("link");
							shareInfo.content=data.getString("content");
						} else if (status == 1) {
							String result = json.getString("data");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ThreadHelper.start(thread);
		return shareInfo;
	}


}
