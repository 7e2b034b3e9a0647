/*
 * Wraps the account endpoints as blocking calls: verification code, registration, login, password
 * reset and change, and third-party login. Each method puts its arguments into a JSONObject and
 * appends an endpoint path from string resources to the base address read in the constructor. It
 * then posts the JSON text through the one NetUtil the class holds. Methods return the reply body,
 * or an empty string when the post yields null or a caught exception occurs, so callers cannot
 * tell a failed request from an empty reply.
 */
package com.Sytatro.server;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.Sytatro.activity.R;
import com.Sytatro.model.LoginBind;
import com.Sytatro.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆信息
 */
public class LoginServer {
	/**
	 * Base address from url_app; every request URL is this followed by an endpoint path resource,
	 * such as the base plus url_login.
	 */
	private String url;
	private Resources resources;
	private NetUtil netUtil;

	public LoginServer(Context context, Handler handler) {
		resources = context.getResources();
		// The caller's Handler and Context go straight to NetUtil, which every method here uses
		// for posting.
		netUtil = new NetUtil(handler, context);
		url = resources.getString(R.string.url_app);
	}
	/**
	 * Requests a verification code for the number; the print below writes the endpoint path to
	 * standard output.
	 */
	public String verify(String mobile) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			 String url1 = resources.getString(R.string.url_verfy);
			 System.out.println("verurl1============="+url1);
			String result = netUtil.post(url
					+ url1, jsonObject.toString());
			// A null reply falls through to the empty-string return, the same value a caught
			// exception produces.
			if (result != null)
				return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	 }
	
	/**
	 * Posts the same body to the same url_verfy endpoint as verify, but catches only
	 * JSONException, so any other runtime exception from the post reaches the caller.
	 */
	public String forget_verify(String mobile) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			 String url1 = resources.getString(R.string.url_verfy);
			String result = netUtil.post(url
					+ url1, jsonObject.toString());
			if (result != null)
				return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Posts to the same url_regist endpoint as register, sending open_id where register sends
	 * passwd; the server tells the two apart only by the fields and flag.
	 */
	public String thildlogin(String open_id,String mobile,String vfcode,int flag) {
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("open_id", open_id);
			jsonobject.put("mobile", mobile);
			jsonobject.put("vfcode", vfcode);
			jsonobject.put("flag", flag);
			String url1 = resources.getString(R.string.url_regist);
			String result = netUtil.post(url
					+ url1, jsonobject.toString());
			if (result != null)
				return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	 }
	      
	 public String register(String mobile,String passwd,String vfcode,int flag) {
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("mobile", mobile);
			jsonobject.put("passwd", passwd);
			jsonobject.put("vfcode", vfcode);
			jsonobject.put("flag", flag);
			String url1 = resources.getString(R.string.url_regist);
			String result = netUtil.post(url
					+ url1, jsonobject.toString());
			if (result != null)
				return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	 }
	 public String login(String mobile,String passwd,int flag) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("passwd", passwd);
			jsonObject.put("flag", flag);
			 String url1 = resources.getString(R.string.url_login);
			String result = netUtil.post(url
					+ url1, jsonObject.toString());
			if (result != null)
				return result;
		} catch (Exception e) {
			e.printStackTrace();
			 }
		return "";
	  }
	 
	 /**
	  * Posts to url_forget, pairing the new password with a code obtained through verify or
	  * forget_verify.
	  */
	 public String reset_submit(String mobile, String passwd,String vfcode) {
		 try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", mobile);
				jsonObject.put("passwd", passwd);
				jsonObject.put("vfcode", vfcode);
				 String url1 = resources.getString(R.string.url_forget);
				String result = netUtil.post(url
						+ url1, jsonObject.toString());
				if (result != null)
					return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
	 }
	 
	 /**
	  * Sends the old, new and confirmation passwords together; no comparison between them is made
	  * here, so any check is left to the server.
	  */
	 public String modify(String user_id,String mobile,String oldpwd,String passwd,String checkpwd,String skey) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("mobile", mobile);
			jsonObject.put("oldpwd", oldpwd);
			jsonObject.put("passwd", passwd);
			jsonObject.put("checkpwd", checkpwd);
			jsonObject.put("skey", skey);
			 String url1 = resources.getString(R.string.url_modify);
			String result = netUtil.post(url
					+ url1, jsonObject.toString());
			if (result != null)
				return result;
		} catch (Exception e) {
			e.printStackTrace();
			 }
		return "";
	  }
	 
	 /**
	  * Only the JSON building is guarded: the post runs outside the try, so its exceptions
	  * propagate. A null bind makes the first put throw inside the try, and the empty object is
	  * then posted anyway.
	  */
	 public String thrid_login(LoginBind bind,int platform) {
			String result = "";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("uid", bind.uid);
				jsonObject.put("token", bind.token);
				jsonObject.put("flag", bind.flag);
				jsonObject.put("platform", platform);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 String url1 = resources.getString(R.string.url_thrlogin);
			result = netUtil.post(url + url1,	jsonObject.toString());
			return result == null ? "" : result;
		}
}
