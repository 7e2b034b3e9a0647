/*
 * Checks a server for a newer app version and downloads the new APK behind a progress dialog.
 * checkUpdate reads the installed versionName, seeds the shared update object and calls
 * obtainUpdate. That call runs a background thread that parses the server JSON and posts
 * FAILED_MSG or UPDATE_MSG to the handler. The notice dialog's confirm button calls
 * showDialogdown, which shows the progress dialog and starts downloadapk. The single thread field
 * holds whichever request or download started last, and the volatile interceptFlag carries a
 * cancel from the dialog to the download loop.
 */
package com.Sytatro.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.Update;
import com.Sytatro.server.SettingServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private Context mcontext;
	public String apkUrl = "";
	/**
	 * Written on the UI thread by the dialog's cancel handlers and read by the download thread
	 * after each chunk, so volatile makes the write visible there.
	 */
	private volatile boolean interceptFlag;
	private final static int DOWN_NOSDCARD = 0;
	private final static int DOWN_UPDATE = 1;
	private final static int DOWN_OVER = 2;
	private final static int FAILED_MSG = 3;
	private final static int UPDATE_MSG = 4;
	private final static int KUPDATE_MSG = 5;
	public String updateMsg = "";
	public String flag = "";
	public String apkFilePath = "";
	public TextView mProgressText;
	public int progress;
	private String versionName;
	public String tmpFileSize;
	public String apkFileSize;
	public Dialog downloadDialog;
	private Dialog latestOrFailDialog;
	private SettingServer settingServer;
	private ProgressDialog mProDialog;
	private Handler handler;
	/**
	 * Passed to the server request as its second argument, and nothing here changes it from 1.
	 */
	private int type = 1;
	private Update mupdate;
	public Update update;
	public ProgressBar mProgress;
	Thread thread;

	public UpdateManager(Context context, Handler hand) {
		mcontext = context;
		this.handler = hand;
		settingServer = new SettingServer(mcontext, hand);

	}

	/***
	 * 检测软件更新 update 类的对象
	 */
	public void checkUpdate(boolean isShowMsg) {
		// If the package lookup fails, versionName keeps its earlier value, which is null on the
		// first call, and that value is sent as the version.
		getCurrentVersion();
		update = new Update();
		update.version = versionName;
		obtainUpdate(update.version, type);// 发送网络请求 获取update 对象
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public void getCurrentVersion() {
		try {
			PackageInfo info = mcontext.getPackageManager().getPackageInfo(
					mcontext.getPackageName(), 0);
			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

	}

	/**
	 * 发送请求包
	 */
	public void obtainUpdate(final String version, final int type2) {
		// The previous request or download thread gets an interrupt before the field is
		// overwritten with the new request thread.
		ThreadHelper.interrupt(thread);
		/* 声明线程 对象 */
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				/* 发送请求，获取字符串 并解析 返回update 对象 */
				String result = settingServer.obtainupdate(version, type2);
				/* 判断请求结果 */
				if (!DataUtil.IsNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						/* 通过状态判断是否获取成功,1是失败，0是成功 */
						int status = jsonObject.getInt("status");
						// Status 1 forwards the server's data string as the FAILED_MSG payload and
						// status 0 fills update. Any other status, an empty response or a
						// JSONException sends nothing.
						if (status == 1) {
							String message = jsonObject.getString("data");
							/* 发送消息，无更新 */
							MessageUtil.sendMsg(handler, FAILED_MSG, message);
						} else if (status == 0) {
							JSONObject data = jsonObject
									.getJSONObject("data");
							if (!DataUtil.IsNullOrEmpty(data)) {
								// These writes fill the object that checkUpdate created, so
								// obtainUpdate expects checkUpdate to have run first. If one of
								// the four keys is missing, getString throws JSONException and no
								// message is sent.
								update.ver_url = data
										.getString("ver_url");
								update.content = data
										.getString("content");
								update.version = data
										.getString("version");
								update.flag = data.getString("flag");
								/* 发送消息，获取最新的update 版本 */
								MessageUtil.sendMsg(handler, UPDATE_MSG,
										update);

							}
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
	 * 弹出对话框通知用户更新程序
	 * 
	 */
	public void showNoticeDialog() {

		// The dialog text is whatever updateMsg holds, which is empty unless a caller sets it
		// first.
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("软件更新版本");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogdown();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Builds the same notice dialog as showNoticeDialog.
	 */
	public void showNoticeDialog1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("软件更新版本");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogdown();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * 系统提示当前已经是最新版本
	 */
	public void showalreadnewDialog() {

		// Dismissing and dropping any earlier prompt keeps at most one of these dialogs on screen.
		if (latestOrFailDialog != null) {
			// 关闭无效或者最新版本提示框
			latestOrFailDialog.dismiss();
			latestOrFailDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("系统提示");
		builder.setMessage("您当前已经是最新版本");
		builder.setPositiveButton("确定", null);
		latestOrFailDialog = builder.create();
		// 显示提示框
		latestOrFailDialog.show();
	}

	/*
	 * 显示软在下载浮动框
	 */
	public void showDialogdown() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mcontext);
		builder.setMessage("正在下载新版本");
		final LayoutInflater inflater = LayoutInflater
				.from(mcontext);
		View v = inflater.inflate(R.layout.progrssbar, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 设置取消状态
				dialog.dismiss();
				// Both the Cancel button and a back-key cancel set interceptFlag, which ends the
				// download loop after the current chunk is written.
				interceptFlag = true;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		// Taps outside the dialog do not cancel it, so only the button or the back key stops the
		// download.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();

		// The download starts as soon as the dialog is shown, and by then mProgress and
		// mProgressText refer to this dialog's views.
		downloadapk();
	}

	/**
	 * 线程下载
	 */
	public void downloadapk() {
		/*
		 * 线程下载， 线程设置为 thread
		 */
		ThreadHelper.interrupt(thread);
		// a new download is not cancelled by an earlier one's cancel
		interceptFlag = false;
		// mdownApkRunnable is one instance field, so each download reruns the same Runnable on a
		// new thread.
		thread = new Thread(mdownApkRunnable);
		ThreadHelper.start(thread);
	}


	/**
	 * 下载全新版本apk
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String apkName = "XIONGMAMI.apk";
				// The target path comes from IOUtil.getStorageDirectory for a fixed file name. An
				// empty apkUrl makes new URL throw MalformedURLException, which is only printed.
				apkFilePath = IOUtil.getStorageDirectory(mcontext, apkName);
				FileOutputStream fos = new FileOutputStream(apkFilePath);
				// 构造URL
				URL url = new URL(apkUrl);
				// 打开连接
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// 获得文件的长度
				con.connect();
				int length = con.getContentLength();

				// 输入流
				InputStream is = con.getInputStream();
				DecimalFormat df = new DecimalFormat("0.00");
				// Content length in megabytes with two decimals: 3,145,728 bytes gives 3145728 /
				// 1024 / 1024 = 3.00, shown as 3.00MB.
				apkFileSize = "" + df.format(length / 1024f / 1024f) + "MB";
				// 1K的数据缓冲
				byte[] bs = new byte[1024];
				// 读取到的数据长度
				int len;
				int count = 0;
				// 输出的文件流
				do {
					// read returns up to 1024 bytes, or -1 at the end of the stream.
					len = is.read(bs);
					count += len;
					// 已经下载的大小
					tmpFileSize = "" + df.format(count / 1024f / 1024f) + "MB";
					// 更新进度条
					progress = (int) (((float) count / length) * 100);
					// The message carries no payload, so the handler side must read progress,
					// tmpFileSize and apkFileSize from the public fields.
					handler.sendEmptyMessage(DOWN_UPDATE);
					// At the end of the stream, DOWN_OVER follows the last DOWN_UPDATE and the
					// loop exits without writing.
					if (len <= 0) {
						// 下载完成
						handler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(bs, 0, len);
				} while (!interceptFlag);// 点击取消就停止下载.
				// This line is reached both at the end of the stream and after a cancel, and a
				// cancel sends no DOWN_OVER.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
