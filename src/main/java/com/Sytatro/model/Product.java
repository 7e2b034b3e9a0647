/*
 * Parcelable holder for a single imageid string.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class Product extends BaseModle{	
	public String imageid;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(Product.class);

}
