/*
 * Parcelable login or binding result: flag is an int, while token, ids, mobile and passwd are
 * strings.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class LoginBind extends BaseModle {
	public int flag;
	public String token;
	public String uid;
	public String mobile;
	public String passwd;
	public String user_id;
	public String open_id;
	public String bind_mobile;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(LoginBind.class);
}
