/*
 * Parcelable holder of version, content, ver_url and flag, all as strings.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class Update extends BaseModle{
	public String version;
	public String content;
	public String ver_url;
	public String flag;
    public static final Parcelable.Creator<Object> CREATOR = initCREATOR(Update.class);
}
