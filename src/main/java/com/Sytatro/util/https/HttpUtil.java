package com.Sytatro.util.https;

import android.content.Context;

import com.Sytatro.util.ErrorHelper;
import com.Sytatro.util.NetUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * Posts json to url (params, if any, added to its query) and returns the reply as JSON; an
	 * empty object when the post fails or the reply is not JSON. headers is not used (callers pass
	 * null).
	 */
	public static JSONObject post(Context context, String url, Map<String, String> headers,
			Map<String, Object> params, JSONObject json) {
		try {
			StringBuilder full = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					full.append(full.indexOf("?") < 0 ? '?' : '&')
							.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
			String result = new NetUtil(null, context).post(full.toString(), json.toString());
			if (result != null) {
				return new JSONObject(result);
			}
		} catch (Exception e) {
			ErrorHelper.printError(e);
		}
		return new JSONObject();
	}
}
