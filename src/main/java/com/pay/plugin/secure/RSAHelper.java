/*
 * Converts Base64 RSA keys to key objects and back, and encrypts with a public key either as one
 * block or in 100-byte chunks. decrypt reverses the chunked form with a private key: encryptSplit
 * ends each chunk's Base64 ciphertext with "!", and decrypt splits on "!" and joins the plaintext
 * pieces. generateKey makes a new 1024-bit key pair and stores its Base64 strings in Data.
 */
package com.pay.plugin.secure;

import android.util.Base64;
import android.util.Log;

import com.pay.plugin.constant.Data;
import com.pay.plugin.utils.Utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {

	/**
	 * 如果明文长度大于117字节，则需要分段加密
	 */
	private static final String KIND_SECURE = "RSA/ECB/PKCS1PADDING";
	private static final String TAG = RSAHelper.class.getName();

	/**
	 * 生成公钥
	 */
	public static PublicKey getPublicKey(String key) throws Exception {
		byte[] keyBytes;
		keyBytes = MyBase64.decode(key);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}

	/**
	 * 私有密钥 转为密钥对象
	 */
	public static PrivateKey getPrivateKey(String key) throws Exception {
		byte[] keyBytes;
		keyBytes = MyBase64.decode(key);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		return privateKey;
	}

	/**
	 * 得到密钥的串
	 */
	public static String getKeyString(Key key) throws Exception {
		byte[] keyBytes = key.getEncoded();
		String s = MyBase64.encode(keyBytes);
		return s;
	}

	/**
	 * 加密
	 */
	public static String encryptRSA(final String msg, final String key)
			throws Exception {

		// Plain "RSA" leaves mode and padding to the provider's default, unlike the other methods.
		// The whole message is encrypted as one block, so it must fit within a single RSA block.
		Cipher cipher = Cipher.getInstance("RSA");// RSA
		byte[] plainText = msg.getBytes();
		/* 先生成公钥 */
		PublicKey pKey = getPublicKey(key);
		cipher.init(Cipher.ENCRYPT_MODE, pKey);
		byte[] enBytes = cipher.doFinal(plainText);
		// Base64.DEFAULT inserts line breaks into the output text.
		String sSecure = new String(Base64.encode(enBytes, Base64.DEFAULT));
		return sSecure;
	}

	/**
	 * 分段加密，每段密文之后以"!"分隔
	 */
	public static String encryptSplit(final String packets, final String key)
			throws Exception {

		Cipher cipher = Cipher.getInstance(KIND_SECURE);// RSA
		byte[] plainText = packets.getBytes();
		/* 先生成公钥 */
		PublicKey pKey = getPublicKey(key);
		cipher.init(Cipher.ENCRYPT_MODE, pKey);
		
		StringBuilder sb = new StringBuilder();
		// With 250 bytes, the loop encrypts bytes 0–99, then 100–199, then the 50-byte tail,
		// giving three chunks that each end in "!". An empty message runs no iteration and returns
		// an empty string. A chunk of 100 bytes stays under the 117-byte PKCS#1 limit of a
		// 1024-bit key.
		for(int i=0; i< plainText.length; i+=100){
			if(plainText.length-i < 100){
				byte[] b = new byte[plainText.length-i];
				b = Utils.subArray(plainText, i, plainText.length-i);
				byte[] enBytes = cipher.doFinal(b);
				sb.append(new String(Base64.encodeToString(enBytes, Base64.DEFAULT)));
				sb.append("!");
			}else{
				byte[] b = Utils.subArray(plainText, i, 100);
				byte[] enBytes = cipher.doFinal(b);
				sb.append(new String(Base64.encodeToString(enBytes, Base64.DEFAULT)));
				sb.append("!");
			}
		}
		return sb.toString();
	}
	

	/**
	 * RSA私有密钥解密
	 */
	public static String decrypt(final String packets, final String pkey)
			throws Exception {
		Cipher cipher = Cipher.getInstance(KIND_SECURE);// RSA
		Key key = getPrivateKey(pkey);
		cipher.init(Cipher.DECRYPT_MODE, key);
		StringBuilder sb = new StringBuilder();
		// split drops trailing empty strings, so the final "!" from encryptSplit yields no empty
		// piece. Each piece must decode to exactly one ciphertext block.
		String[] arr = packets.split("!");
		for (int i = 0; i <arr.length; i++) {
			byte[] plainText = Base64.decode(arr[i], Base64.DEFAULT);
			byte[] deBytesFinal = cipher.doFinal(plainText);
			// Pieces are converted to text with the default charset and joined in order,
			// rebuilding the text that encryptSplit cut into chunks.
			sb.append(new String(deBytesFinal));
		}
		
		return sb.toString();
	}
	
	/**
	 *生成密钥对 
	 */
	public static void generateKey(){
		KeyPairGenerator keyPairGen;
		try {
			keyPairGen = KeyPairGenerator.getInstance("RSA");//RSA
			// A 1024-bit key gives 128-byte blocks, which limits each PKCS#1 chunk to at most 117
			// bytes of input.
			keyPairGen.initialize(1024);
			KeyPair keyPair = keyPairGen.generateKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
			try {
				String publicKeyString = getKeyString(publicKey);
				Data.plugin_public_key = publicKeyString;
				System.out.println("public:\n" + publicKeyString);
				String privateKeyString = getKeyString(privateKey);
				Data.plugin_private_key = privateKeyString;
				Data.plugin_public_key = publicKeyString;
				System.out.println("public:\n" + publicKeyString);
			} catch (Exception e) {
				// A failure is only logged and the method returns normally, so callers must check
				// the Data key fields before using them.
				Log.e(TAG, e.getMessage());
			}
		} catch (NoSuchAlgorithmException e1) {
			Log.e(TAG, e1.getMessage());
		}
		
	}
}
