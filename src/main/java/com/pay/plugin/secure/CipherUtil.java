/*
 * Wraps DESPlus for string encryption and decryption, using either the shared Data.deskey or a key
 * the caller passes in. The encrypt methods catch failures and return an empty string. The decrypt
 * methods let exceptions reach the caller.
 */
package com.pay.plugin.secure;

import com.pay.plugin.constant.Data;

/**
 * 加解密工具类
 */

public class CipherUtil {

	public static String encryptData(String encryptdata) throws Exception {
		String result = "";
		try {
			DESPlus des = new DESPlus(Data.deskey);
			result = des.encrypt(encryptdata);// 加密
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String decryptData(String decryptdata) throws Exception {
		String result = "";
		DESPlus des = new DESPlus(Data.deskey);
		result = des.decrypt(decryptdata);// 解密
		return result;
	}
	
	public static String encryptData(String encryptdata, String key) throws Exception {
		String result = "";
		try {
			DESPlus des = new DESPlus(key);// 自定义密钥
			result = des.encrypt(encryptdata);// 加密
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String decryptData(String decryptdata, String key) throws Exception {
		String result = "";
		DESPlus des = new DESPlus(key);// 自定义密钥
		result = des.decrypt(decryptdata);// 解密
		return result;
	}
}
