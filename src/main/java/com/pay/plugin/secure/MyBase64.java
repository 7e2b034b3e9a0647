package com.pay.plugin.secure;

import android.util.Base64;

/**
 * Base64 for key strings: encode gives one line, decode takes line breaks.
 */
public class MyBase64 {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
