/*
 * Parcelable record of a title, date and score, all kept as strings.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class Book extends BaseModle {
	public String title;
	public String date;
	public String score;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(Book.class);
}
