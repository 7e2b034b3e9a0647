/*
 * Parcelable record of grown, total and rank values, each kept as a string.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class obtaingrown extends BaseModle {
	public String grown;
	public String total;
	public String rank;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(obtaingrown.class);
}
