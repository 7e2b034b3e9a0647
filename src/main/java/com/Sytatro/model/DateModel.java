/*
 * Parcelable entry pairing a date string with its list of Tail_bk items, as nested in BAGs.
 */
package com.Sytatro.model;

import android.os.Parcelable;

import java.util.ArrayList;

public class DateModel extends BaseModle {
	public String date;
	public ArrayList<Tail_bk> tail_bks;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(DateModel.class);

}
