package com.Sytatro.util.https;

/**
 * URL 方法
 * 
 */
public class HttpUrls {

	/**
	 * 基础服务器
	 */
	public static final String host_url = "http://api.example";
}
