/*
 * Parcelable report holding income and pay totals as strings plus a list of DateModel entries.
 */
package com.Sytatro.model;

import android.os.Parcelable;

import java.util.ArrayList;

public class BAGs extends BaseModle {
	public String totalincome;
	public String totalpay;
	public ArrayList<DateModel> dates;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(BAGs.class);
}
