/*
 * Wraps the profile and settings endpoints as blocking calls. Each method puts its arguments into
 * a JSONObject, posts its text to the url_app base plus an endpoint path resource through the one
 * shared NetUtil, and returns the reply, or an empty string when the reply is null. The post sits
 * outside every try, so only errors while building the body are caught and printed; anything
 * thrown by the post reaches the caller. Several methods share an endpoint and differ only in what
 * the caller passes.
 */
package com.Sytatro.server;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.Sytatro.activity.R;
import com.Sytatro.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingServer {
	private String url;
	private Resources resources;
	private NetUtil netUtil;

	public SettingServer(Context context, Handler handler) {
		resources = context.getResources();
		netUtil = new NetUtil(handler, context);
		url = resources.getString(R.string.url_app);
	}

	/**
	 * obtainnamed, named and sexd have identical bodies and all post to url_avatar; the caller's
	 * field object, nested as is under the "field" key, is what decides which profile value
	 * changes.
	 */
	public String obtainnamed(String user_id, JSONObject field, String skey) {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", user_id);
			jsonObject.put("field", field);
			jsonObject.put("skey", skey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 String url1 = resources.getString(R.string.url_avatar);
		 result = netUtil.post(url + url1, jsonObject.toString());
			// Turning a null reply into "" here, as every method in this class does, means callers
			// get either the body or an empty string, never null.
			return result == null ? "" : result;
	}
	
	public String named(String user_id, JSONObject field, String skey) {
        String result = "";
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("user_id", user_id);
            jsonobject.put("field", field);
            jsonobject.put("skey",skey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url1 = resources.getString(R.string.url_avatar);
        result = netUtil.post(url + url1, jsonobject.toString());
        return result == null ? "" : result;
    }
	
	public String sexd(String user_id, JSONObject field, String skey) {
        String result = "";
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("user_id", user_id);
            jsonobject.put("field", field);
            jsonobject.put("skey",skey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url1 = resources.getString(R.string.url_avatar);
        result = netUtil.post(url + url1, jsonobject.toString());
        return result == null ? "" : result;
    }
	
	
	/**
	 * person and detail both post to url_detail; person adds the skey, while detail sends only
	 * user_id.
	 */
	public String person(String user_id,String skey) {
	        String result = "";
	        JSONObject jsonObject = new JSONObject();
	        try {
	            jsonObject.put("user_id", user_id);
	            jsonObject.put("skey", skey);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        String url1 = resources.getString(R.string.url_detail);
	        result = netUtil.post(url + url1, jsonObject.toString());
	        return result == null ? "" : result;
	    }
	
	public String detail(String user_id) {
        String result = "";
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("user_id", user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url1 = resources.getString(R.string.url_detail);
        result = netUtil.post(url + url1, jsonobject.toString());
        return result == null ? "" : result;
    }
	
	public String submit (String user_id,String content,String feed_type,String skey) {
		        // Starts as null but is assigned as the try's first step, before any put that
		        // could throw, so it is set by the time toString runs below.
		        JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("content", content);
			jsonObject.put("feed_type", feed_type);
			jsonObject.put("skey", skey);
			} catch (Exception e) {
					e.printStackTrace();
				}
				 String url1 = resources.getString(R.string.url_suggest);
				String result = netUtil.post(url + url1, jsonObject.toString());
				return result == null ? "" : result;
	
		}
	
	/**
	 * Sends the version string and numeric type to url_about; the update check in CheckUpdateUtil
	 * sends the same two keys, but through its own client to a fixed path.
	 */
	public String obtainupdate(String version,int type) {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("version", version);
			jsonObject.put("type", type);
			} catch (Exception e) {
					e.printStackTrace();
				}
			 String url1 = resources.getString(R.string.url_about);
			    result = netUtil.post(url + url1, jsonObject.toString());
				return result == null ? "" : result;
	
		}

	/**
	 * integ and obtain_data each send only user_id, to url_integ and url_data respectively.
	 */
	public String integ(String user_id) {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url1 = resources.getString(R.string.url_integ);
		result = netUtil.post(url + url1, jsonObject.toString());
		return result == null ? "" : result;
	}
	
	/**
	 * month is passed through as given, with no format check before posting.
	 */
	public String obtainbook(String user_id,String month,String skey) {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", user_id);
			jsonObject.put("month", month);
			jsonObject.put("skey", skey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url1 = resources.getString(R.string.url_book);
		result = netUtil.post(url + url1, jsonObject.toString());
		return result == null ? "" : result;
	}
	public String obtain_data(String user_id) {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url1 = resources.getString(R.string.url_data);
		result = netUtil.post(url + url1, jsonObject.toString());
		return result == null ? "" : result;
	}
}
