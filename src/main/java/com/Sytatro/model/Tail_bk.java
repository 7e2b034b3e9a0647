/*
 * Parcelable line with amount, date and mark, all held as strings.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class Tail_bk extends BaseModle{
	public String amount;
	public String date;
	public String mark;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(Tail_bk.class);

}
