/*
 * Downloads the file named by the "url" and "fileName" extras on a worker thread, writing it to
 * the storage path IOUtil gives for that name. One ongoing notification, always under NOTIFY_ID,
 * shows the name and percentage. Its views and the manager are kept in fields so the worker can
 * update them. On success the notification is cancelled and the file is passed to
 * DataUtil.installApk; on failure its text changes to a failure message.
 */
package com.Sytatro.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.Sytatro.activity.R;
import com.Sytatro.util.DataUtil;
import com.Sytatro.util.IOUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：把 "url" 下载到存储目录下的 "fileName"，通知栏（notification_view）显示进度，
 * 下载完成后请求安装。
 */
public class DownLoadService extends Service {
	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL = "download";
	private NotificationManager manager;
	private Notification notification;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means there is nothing to download, so the service stops for this start.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("url");
		final String fileName = intent.getStringExtra("fileName");
		// stopSelf(id) stops the service only if this is still the latest start, so an earlier
		// thread finishing does not stop a later download.
		final int id = startId;
		showNotification(fileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = IOUtil.getStorageDirectory(DownLoadService.this, fileName);
				if (download(url, path)) {
					manager.cancel(NOTIFY_ID);
					// 安装新版本
					DataUtil.installApk(DownLoadService.this, path);
				} else {
					views.setTextViewText(R.id.notification_text, "下载失败");
					// The failure text reuses the existing views and re-posts the same
					// notification.
					manager.notify(NOTIFY_ID, notification);
				}
				stopSelf(id);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void showNotification(String fileName) {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_view);
		views.setImageViewResource(R.id.notification_small_icon, R.drawable.ic_launcher);
		views.setTextViewText(R.id.notification_title, fileName);
		views.setTextViewText(R.id.notification_text, "正在下载 0%");
		views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
		views.setProgressBar(R.id.progress_bar, 100, 0, false);
		Notification.Builder builder;
		// Android 8.0 and later need a channel before notifying; IMPORTANCE_LOW keeps it silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		notification = builder.setSmallIcon(R.drawable.ic_launcher).setContent(views)
				.setOngoing(true).getNotification();
		manager.notify(NOTIFY_ID, notification);
	}

	/**
	 * 下载到 path，每多下载 1% 更新一次通知；成功返回 true。
	 */
	private boolean download(String url, String path) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, redirects included, counts as failure.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			int length = con.getContentLength();
			InputStream is = con.getInputStream();
			FileOutputStream fos = new FileOutputStream(path);
			byte[] bs = new byte[4096];
			int count = 0, shown = 0;
			for (int len; (len = is.read(bs)) != -1;) {
				fos.write(bs, 0, len);
				count += len;
				// The multiply uses long so large files cannot overflow int. Example: 45,056 of
				// 2,000,000 bytes gives 2. An unknown length (-1) keeps progress at 0, so no
				// updates are sent.
				int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// Notifying only when the percentage rises limits updates to about 100.
				if (progress > shown) {
					shown = progress;
					views.setProgressBar(R.id.progress_bar, 100, progress, false);
					views.setTextViewText(R.id.notification_text, "正在下载 " + progress + "%");
					manager.notify(NOTIFY_ID, notification);
				}
			}
			fos.close();
			is.close();
			con.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
