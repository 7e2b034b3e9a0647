/*
 * Parses "key=value&key=value" strings into maps, checks a sign parameter against
 * MD5Utils.getSecureStr, and rewrites one parameter of a query string. analyze is the verifying
 * path: it parses with getMapFromSourceString, strips the "&sign=<value>" segment from the text,
 * and returns the map only when the recomputed digest equals that value.
 */
package com.pay.plugin.utils;

import com.pay.plugin.secure.MD5Utils;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {
	public static Map<String, String> analyzeWithMd5(String str, String strHmacKey, String listName) {
		Map<String, String> map = null;
		if (str == null) {
			map = null;
		} else {
			map = getMapFromRequestString(str, listName);
		}
		return map;
	}

	/**
	 * The text removed before hashing is the literal "&sign=" followed by the value stored under
	 * the key named by hmac. A null value, a parse failure or a digest mismatch all give null.
	 */
	public static Map<String, String> analyze(String str, String hmac, String key) {
		Map<String, String> map = null;
		if (str == null) {
			map = null;
		} else {
			map = getMapFromSourceString(str);
			if (map == null)
				return null;

			String strHmac = map.get(hmac);
			String strSrc = str.replace("&sign=" + strHmac, "");// 去掉sign参数
			if (strHmac == null || !strHmac.equals(MD5Utils.getSecureStr(strSrc, key))) {
				map = null;
			}
		}
		return map;
	}

	public static String getSourceString(String requestString) {
		if (requestString == null || requestString.length() <= 39) {
			return null;
		} else {
			return requestString;
		}
	}

	public static String getMD5String(String requestString) {
		if (requestString == null || requestString.length() <= 33) {
			return null;
		} else {
			// Keeps the last 32 characters, so a 40-character input yields substring(8, 40).
			return requestString.substring(requestString.length() - 32, requestString.length());
		}
	}

	/**
	 * 将请求字符串转为key-value形式map
	 */
	public static Map<String, String> getMapFromRequestString(String requestString, String listName) {
		if (requestString == null || requestString.length() <= 41 || !requestString.contains("=")) {
			return null;
		} else {
			String[] keyValues = getSourceString(requestString).split("&");
			Map<String, String> map = new HashMap<String, String>();
			for (String string : keyValues) {
				// Entries containing listName are split only at the first "=", so any later "="
				// stays in the value. Other entries keep just the text between the first and
				// second "=", so "a=b=c" maps a to b, and entries with no value are dropped.
				if (string.contains(listName)) {
					int sep = string.indexOf("=");
					map.put(string.substring(0, sep), string.substring(sep + 1));
				} else {
					String[] temp = string.split("=");
					if (temp.length > 1) {
						map.put(temp[0], temp[1]);
					}
				}
			}
			return map;
		}
	}

	public static Map<String, String> getMapFromString(String requestString, String split) {
		Map<String, String> map = null;
		if (!requestString.isEmpty() && !split.isEmpty()) {
			// split is treated as a regular expression by String.split. Null arguments throw,
			// while an empty argument returns null.
			String[] keyValues = requestString.split(split);
			map = new HashMap<String, String>();
			for (String string : keyValues) {
				String[] temp = string.split("=");
				if (temp.length > 1) {
					map.put(temp[0], temp[1]);
				}
			}
		}
		return map;
	}

	/**
	 * 将源字符串转为key-value形式map
	 */
	public static Map<String, String> getMapFromSourceString(String sourceString) {
		if (sourceString == null || sourceString.length() <= 3 || !sourceString.contains("=")) {
			return null;
		} else {
			String[] keyValues = sourceString.split("&");
			Map<String, String> map = new HashMap<String, String>();
			for (String string : keyValues) {
				String[] temp = string.split("=");
				// A single entry lacking "=value" rejects the whole string, so "a=1&b" gives null.
				// Double quotes are stripped from values.
				if (temp.length > 1) {
					map.put(temp[0], temp[1].replace("\"", ""));
				} else {
					return null;
				}
			}
			return map;
		}
	}

	/**
	 * 替换GET请求字符串指定参数值
	 */
	public static String replaceGetArgu(String str, String getArgu, String strDst) {
		// Expects getArgu to occur in str. For example, str "a=1&b=2&c=3", getArgu "b=" and strDst
		// "9" give index 4 and prefix "a=1&b=". The tail from the next "&" is "&c=3", so the
		// result is "a=1&b=9&c=3".
		int index = str.indexOf(getArgu);
		StringBuffer sbRet = new StringBuffer();
		sbRet.append(str.substring(0, getArgu.length() + index));// 目标参数前半端
		sbRet.append(strDst);
		int strAf = (str.substring(index)).indexOf("&");
		String strA = strAf < 0 ? "" : str.substring(index).substring(strAf);// 目标参数后半端，末尾参数时为空
		sbRet.append(strA);
		return sbRet.toString();
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.equals("");
	}
}
