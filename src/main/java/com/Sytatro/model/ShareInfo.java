/*
 * Parcelable pair of share text content and a link string.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class ShareInfo extends BaseModle{
	public String content;
	public String link;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(ShareInfo.class);
}
