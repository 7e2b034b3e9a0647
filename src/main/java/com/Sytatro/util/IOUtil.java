package com.Sytatro.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtil {

	/**
	 * The app's own folder on external storage (internal files when there is none), ending with
	 * '/'; created when missing.
	 */
	public static String getStorageDirectory(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getStorageDirectory(Context context, String fileName) {
		return getStorageDirectory(context) + fileName;
	}

	public static void writeToSdcard(Context context, String fileName, byte[] data, boolean append)
			throws IOException {
		FileOutputStream out = new FileOutputStream(getStorageDirectory(context, fileName), append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
