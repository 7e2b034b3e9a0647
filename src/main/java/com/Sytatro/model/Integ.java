/*
 * Parcelable record of a time, score and mark, all as strings.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class Integ extends BaseModle {
	public String ctime;
	public String score;
	public String mark;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(Integ.class);
}
