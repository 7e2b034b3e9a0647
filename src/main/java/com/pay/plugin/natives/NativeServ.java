/*
 * Bridges to the native library "pay", which performs HTTP and HTTPS requests by command number,
 * computes HMACs, and builds, reads and hides the password input views. The Java side only keeps
 * the Context and its package name.
 */
package com.pay.plugin.natives;

import android.content.Context;
import android.view.View;

public class NativeServ {
	
	static {
		// Runs once, when the class is first initialised and before any native method can be
		// called. If the library cannot be loaded, an UnsatisfiedLinkError is thrown and the class
		// cannot be used.
		System.loadLibrary("pay");
	}

	/**
	 * Needs a non-null Context, because getPackageName is called on it at once.
	 */
	public NativeServ(Context conArgu) {
		context = conArgu;
		packageName = context.getPackageName();

	}

	/**
	 * so文件检查插件ID是否存在
	 */
	public static native String pluginIdIsExist();

	private Context context;
	private String packageName;
	static String TAG = NativeServ.class.getName();

	/**
	 * so文件调用密码键盘返回值方法
	 */
	public native String getNativePwdStr();

	/**
	 * so文件调用再次输入密码键盘返回值方法
	 */
	public static native String getNativeCheckPwdStr();

	/**
	 * 使用so重置结果
	 */
	public native void reset();

	/**
	 * so文件调用通信接口返回值方法
	 */

	public static native String sendHttps(int cmd, String url, String con,
			String act);

	public static native String sendHttp(int cmd, String url, String con,
			String act);

	/**
	 * so文件计算HMac
	 */
	public static native String HMac(Object Ac);

	/**
	 *so创建密码键盘
	 */
	public static native View constructPwdInputView(Context context, String str1,
			String str2);
	
	/**
	 * so创建再次输入密码键盘
	 */
	public static native View constructCheckPwdInputView(Context context, String str1,
			String str2);
	
	/**
	 * 隐藏密码键盘
	 */
	public native void dismissDialog();
}
