/*
 * Image helpers with no shared state. setImage loads the camera photo from IOUtil's storage folder
 * at a reduced sample size. readPictureDegree and rotaingImageView turn a picture by its EXIF
 * orientation, getBitmap scales by dp, toRoundBitmap cuts a circle and getByteArrayOutputStream
 * encodes PNG. string2MD5 hashes text to hex, and getImage downloads raw bytes over HTTP.
 */
package com.Sytatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapUtil {

	/**
	 * The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String string2MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking gives each byte as 0 to 255, so it prints as exactly two hex digits,
				// e.g. -1 as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			// Covers the UnsupportedEncodingException that getBytes declares; both failures are
			// rethrown unchecked so callers need no handler.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The camera photo (camera.jpg in IOUtil's folder), read scaled down to about 480 pixels a
	 * side; bm when there is none.
	 */
	public static Bitmap setImage(Context context, Bitmap bm) {
		String path = IOUtil.getStorageDirectory(context) + "camera.jpg";
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved longer side stays at least 480. For 4000x3000, 2000,
		// 1000 and 500 pass but 250 does not, so sample 8 gives 500x375. A missing file leaves the
		// size non-positive, so the sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 480) {
			sample *= 2;
		}
		// This must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap photo = BitmapFactory.decodeFile(path, options);
		return photo == null ? bm : photo;
	}

	/**
	 * The rotation the photo's EXIF orientation asks for: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Turns bitmap clockwise by angle degrees into a new filtered bitmap; the same object comes
	 * back when angle is 0 or bitmap is null.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * bm scaled (keeping its shape) so its longer side is size dp.
	 */
	public static Bitmap getBitmap(Context context, Bitmap bm, int size) {
		// Converts dp to pixels, e.g. size 60 at density 2 gives 120.
		float px = size * context.getResources().getDisplayMetrics().density;
		float scale = px / Math.max(bm.getWidth(), bm.getHeight());
		// For example, 400x300 at 120 px gives scale 0.3 and 120x90; the floor of 1 keeps a very
		// thin side from rounding to 0.
		int w = Math.max(1, Math.round(bm.getWidth() * scale));
		int h = Math.max(1, Math.round(bm.getHeight() * scale));
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/**
	 * The centre square of the bitmap cut to a circle (transparent outside).
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The opaque circle is the mask: with SRC_IN set next, the photo is kept only where this
		// circle was drawn.
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Draws the centred square onto the whole output, e.g. 200x100 gives side 100 taken from
		// left 50, top 0.
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * The bitmap as PNG bytes (PNG keeps the round picture's transparent corners).
	 */
	public static ByteArrayOutputStream getByteArrayOutputStream(Context context, Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out;
	}

	/**
	 * The bytes at the URL; empty when the server does not answer 200.
	 */
	public static byte[] getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 reply gives an empty array, not an exception; timeouts and other I/O
				// failures still throw.
				return new byte[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// This runs on every exit, including the early return and exceptions.
			conn.disconnect();
		}
	}
}
