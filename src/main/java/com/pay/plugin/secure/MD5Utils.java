package com.pay.plugin.secure;

import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex, for the plugin's hmac fields and reply signs.
 */
public class MD5Utils {

	public static String getSecureStrNoKey(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The digest of the text followed by the key. */
	public static String getSecureStr(String str, String key) {
		return getSecureStrNoKey(str + key);
	}
}
