/*
 * Writes an exception's stack trace into a string; printError logs that text at error level under
 * the tag ErrorHelper.
 */
package com.Sytatro.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorHelper {

	public static void printError(Exception e) {
		Log.e("ErrorHelper", getError(e));
	}

	/**
	 * The throwable with its stack trace, as text.
	 */
	public static String getError(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}
}
