package com.Sytatro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class DialogHelper {

	/**
	 * The user is not logged in: offer to go to the login tab. MainActivity is brought back on top
	 * with extra "tab" 3, which its onResume turns into the "my" tab (the login screen while
	 * logged out).
	 */
	public static void showDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示信息：")
				.setMessage("您还没有登录，请先登录")
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClassName(activity, "com.Sytatro.activity.MainActivity");
						intent.putExtra("tab", 3);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Whether a network is connected; if none is, the user is told so.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected) {
			Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}

	/**
	 * An alert with the text and a 确定 button; onDismiss runs however it is closed.
	 */
	public static void showAlertDialog(Activity activity, String message,
			DialogInterface.OnDismissListener onDismiss,
			DialogInterface.OnClickListener onSure) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示信息：")
				.setMessage(message).setPositiveButton("确定", onSure).create();
		dialog.setOnDismissListener(onDismiss);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
