package com.Sytatro.util;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the app's server from a worker thread.
 */
public class NetUtil {
	/** what -1: the base handlers show msg.obj as a toast. */
	public static final int FAILED_WHAT = -1;
	public static final String FAILED_TEXT = "网络连接失败，请检查网络";

	private Handler handler;
	private Context context;

	public NetUtil(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Posts json as the request body and returns the reply text. When the server cannot be
	 * reached or does not answer 200, the handler gets what -1 with FAILED_TEXT and null is
	 * returned.
	 */
	public String post(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			ErrorHelper.printError(e);
			if (handler != null) {
				MessageUtil.sendMsg(handler, FAILED_WHAT, FAILED_TEXT);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
