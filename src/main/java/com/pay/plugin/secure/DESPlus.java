/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding. Both ciphers are built
 * once from the same key and reused by every call. Only the first 8 key bytes count, and shorter
 * keys are padded with zeros.
 */
package com.pay.plugin.secure;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with the first 8 bytes of the key (zero-padded), text as UTF-8, cipher text as hex.
 */
public class DESPlus {

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public DESPlus(String key) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] src = key.getBytes("UTF-8");
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, 8));
		SecretKeySpec spec = new SecretKeySpec(keyBytes, "DES");
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, spec);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, spec);
	}

	public String encrypt(String str) throws Exception {
		byte[] enc = encryptCipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : enc) {
			// OR-ing with 0x100 forces three hex digits, so substring(1) keeps exactly two: byte
			// 0x0a gives "10a", then "0a".
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	public String decrypt(String str) throws Exception {
		byte[] enc = new byte[str.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			// Reads two hex digits per byte; an odd trailing character is ignored.
			enc[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(decryptCipher.doFinal(enc), "UTF-8");
	}
}
