package com.Sytatro.util;

import android.os.Handler;
import android.os.Message;

/**
 * Handler messages: the payload always travels in msg.obj.
 */
public class MessageUtil {

	public static void sendMsg(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public static Object getMsg(Message msg) {
		return msg.obj;
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		sendMsg(handler, what, obj);
	}

	public static Object getInfos(Message msg) {
		return msg.obj;
	}

	/**
	 * The payload as cls, or null when it is not one.
	 */
	public static <T> T getInfo(Message msg, Class<T> cls) {
		return cls.isInstance(msg.obj) ? cls.cast(msg.obj) : null;
	}

	/**
	 * Reports an exception as what -3: the base handlers show it in an alert.
	 */
	public static void sendMessageExceptionDialog(Handler handler, Exception e) {
		ErrorHelper.printError(e);
		sendMsg(handler, -3, e.toString());
	}
}
