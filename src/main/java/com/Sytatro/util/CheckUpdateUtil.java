/*
 * Asks the server whether a newer app version exists. Depending on the reply, it offers an
 * optional or a forced update that starts the download service, or tells the user the app is
 * current. checkUpdate builds a JSON body with type "1" and the version name prefixed by "V", then
 * posts it asynchronously. All later work happens in the callbacks, which first dismiss the
 * progress dialog when one was given. The message text, the dialog and the HTTP client live in
 * static fields, so that state belongs to the class rather than to one call.
 */
package com.Sytatro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.Sytatro.activity.R;
import com.Sytatro.activity.XiongApp;
import com.Sytatro.server.DownLoadService;
import com.Sytatro.view.CustomDialog;
import com.android.volley.RequestQueue;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CheckUpdateUtil {

	/**
	 * Holds the release notes while the dialog message is built, and is cleared again after each
	 * dialog is shown.
	 */
	static String updateContent = "";
	
	/**
	 * The button listeners read this field at click time, so each one dismisses whichever dialog
	 * the field holds then.
	 */
	static CustomDialog _Dialog;

	private static HttpUtils httpUtils; 
	public static void checkUpdate(final RequestQueue mQueue, final Context context, final ProgressDialog pDialog) {
		
		 // A fresh client replaces the static one on every call.
		 httpUtils = new HttpUtils(); 
		 final RequestParams params = new RequestParams();
		 try { JSONObject jsonObject = new JSONObject();
		 jsonObject.put("type", "1");
		 jsonObject.put("version", "V"+XiongApp.versionName);
		 StringEntity bodyEntity = new StringEntity(jsonObject.toString());
		 // If building the body fails, the exception is printed and the request is still sent
		 // without a body entity.
		 params.setBodyEntity(bodyEntity); } catch (Exception e) { e.printStackTrace(); }
		 
		 httpUtils.send(HttpRequest.HttpMethod.POST, XiongApp.baseUrl+"/Api/Other/chkupgrade", params, new RequestCallBack<String>() {
			 @Override
			 public void onFailure(HttpException error, String msg) {
				 if(pDialog != null){
					 pDialog.dismiss();
				 }
				 Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			 }

			 @Override
			 public void onSuccess(ResponseInfo<String> responseInfo) {
				 LogUtils.e("==================",responseInfo.result);
				 if(pDialog!=null){
					 pDialog.dismiss();
				 }
				 try {
					 JSONObject jsonObject = new JSONObject(responseInfo.result);
					 // A missing or non-numeric status defaults to -1 and gets the server error
					 // toast, as does any parse failure caught below.
					 int status = jsonObject.optInt("status", -1);
					 if(status == 0){
						 String data = jsonObject.optString("data", "");
						 // Parsing comes before the length check, so an empty data string throws
						 // here and ends in the catch's server error toast. A short valid object
						 // such as "{}", length 2, reaches the up-to-date branch.
						 final JSONObject jsObject = new JSONObject(data);
						 // a short "data" payload means there is no newer version
						 if(data.length()>=10){
							 // Underscores separate release-note lines: "Fix A_Fix B" becomes
							 // "\nFix A\nFix B" in the loop below.
							 String[] contentData = jsObject.optString("content", "").split("_");
							 updateContent = "";
							 for(int i=0;i<contentData.length;i++){
								 updateContent += "\n"+contentData[i];
							 }
							 // Drops the leading newline; split yields at least one element, so
							 // the string has at least one character here.
							 updateContent = updateContent.substring(1);
							 if (jsObject.optInt("flag", -1) == 0) {
								 _Dialog = new CustomDialog.Builder(context).setTitle("发现新版本")
										 .setMessage(updateContent)
										 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
											 @Override
											 public void onClick(DialogInterface dialog, int which) {
												 _Dialog.dismiss();
												 Intent intent = new Intent( context, DownLoadService.class);
												 try {
													 intent.putExtra("url", jsObject.optString("ver_url", ""));
													 // The file name joins the app name, the reported
													 // version and ".apk"; a version of "1.2" gives the
													 // app name followed by "1.2.apk".
													 intent.putExtra("fileName", context.getString(R.string.app_name) +jsObject.optString("version", "")+ ".apk");
													 context.startService(intent);
												 } catch (Exception e) {
													 e.printStackTrace();
												 }
											 }})
										 .setNegativeButton(android.R.string.cancel, null)
										 .create();
								 _Dialog.show();
								 updateContent = "";
							 } else if (jsObject.optInt("flag", -1) == 1) {
								 // mandatory update: the dialog cannot be dismissed, only updating or quitting
								 _Dialog = new CustomDialog.Builder(context).setTitle("发现新版本")
										 .setMessage(updateContent)
										 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
											 @Override
											 public void onClick(DialogInterface dialog, int which) {
												 _Dialog.dismiss();
												 Intent intent = new Intent( context, DownLoadService.class);
												 try {
													 intent.putExtra("url", jsObject.optString("ver_url", ""));
													 intent.putExtra("fileName",context.getString(R.string.app_name) + jsObject.optString("version", "")+ ".apk");
													 context.startService(intent);
												 } catch (Exception e) {
													 e.printStackTrace();
												 }
											 }})
										 .setNegativeButton("退出", new DialogInterface.OnClickListener() {
											 @Override
											 public void onClick(DialogInterface dialog, int which) {
												 // Ends the process outright, the only way out of the
												 // forced update other than accepting it.
												 System.exit(0);
											 }}).create();
								 _Dialog.setCancelable(false);
								 _Dialog.show();
								 updateContent = "";
							 } else {
								 // Any other flag, including a missing one that defaults to -1, is
								 // reported as a server error.
								 Toast.makeText( context, "服务器错误", Toast.LENGTH_LONG).show();
							 }
						 }else{
							 // The up-to-date notice appears only when a progress dialog was
							 // passed, so a check run without one stays silent when there is no
							 // update.
							 if(pDialog!=null){
								 CustomDialog dialog = new CustomDialog.Builder(context).setTitle("温馨提示")
										 .setMessage("当前已经是最新版本了哦")
										 .setNegativeButton("确定", null).create();
								 dialog.show();
							 }
						 }
					 }else{
						 Toast.makeText( context, "服务器错误", Toast.LENGTH_LONG).show();
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
					 Toast.makeText( context, "服务器错误", Toast.LENGTH_LONG).show();
				 }
			 }
		 });
	}

}
