/*
 * Static helpers that resolve resources by name, copy asset files, read device and screen details,
 * format dates, keep strings in private shared preferences, check passwords, compute amounts after
 * the card fee, show a dimming notice dialog and run a countdown. Two pieces of state are shared.
 * The Activity stored by setActivity is what setDialogBack falls back to when passed null, and
 * getMetrics writes the screen size into Data.
 */
package com.pay.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pay.plugin.constant.Data;
import com.pay.plugin.view.NoticeMsgDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils {
	public static void setActivity(Activity actArgu) {
		activity = actArgu;
	}

	private static Activity activity;
	private static final String TAG = Utils.class.getName();
	private static String PREFS_NAME = "one.nine.pay.quickpay";
	/**
	 * The fraction deducted by caculateRealAmount, so amounts are multiplied by 0.95.
	 */
	private static double CARD_RECHARGE_HANDLING_CHARGE = 0.05;
	private static final int COUNT_TIMEOUT = 60;// 60秒超时

	public static int getLayout(Context con, String name) {
		return getRes(con, name, "layout");
	}

	public static int getDrawable(Context con, String name) {
		return getRes(con, name, "drawable");
	}

	public static int getId(Context con, String name) {
		return getRes(con, name, "id");
	}

	public static int getColorId(Context con, String name) {

		return getRes(con, name, "color");
	}

	/**
	 * getIdentifier returns 0 when the app's package has no resource of that name and kind, and
	 * each get helper above passes that 0 through.
	 */
	private static int getRes(Context context, String name, String kind) {
		return context.getResources().getIdentifier(name, kind, context.getPackageName());
	}

	/**
	 * 从Assets中复制文件至strOut
	 */
	public static void copyAssetsFile(Context con, String strIn, String strOut, boolean reWrite) {
		// An existing target is kept unless reWrite is true, in which case it is deleted and
		// copied again. Copying runs in 1024-byte chunks, and an IOException is only logged.
		File fileOut = new File(strOut);
		if (fileOut.exists()) {
			if (!reWrite) {
				return;
			} else {
				fileOut.delete();
			}
		}
		try {
			InputStream isIn = con.getAssets().open(strIn);
			OutputStream osOut = new FileOutputStream(strOut);
			int len = 0;
			byte[] buf = new byte[1024];
			while ((len = isIn.read(buf)) > 0) {
				osOut.write(buf, 0, len);
			}
			osOut.flush();
			osOut.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static String getRandom(int n) {
		StringBuffer sb = new StringBuffer();
		SecureRandom random = new SecureRandom();
		// Each nextInt(1000) gives 0 to 999, which is one to three lowercase hex digits. Digits
		// are appended until there are at least n characters, then the string is cut to exactly n,
		// so an n of 0 gives "".
		while (sb.toString().length() < n) {
			int tmp = random.nextInt(1000);
			String hex = Integer.toHexString(tmp);
			sb.append(hex);
		}
		return sb.toString().substring(0, n);
	}

	public static byte[] subArray(byte[] origin, int start, int len) {
		byte[] bRet = new byte[len];
		for (int i = 0; i < len; i++) {
			bRet[i] = origin[start + i];
		}
		return bRet;
	}

	/**
	 * sets the alpha of the activity's window
	 * 
	 * @param alpha
	 */
	public static void setDialogBack(Activity actArgu, float alpha) {
		// Does nothing when both the argument and the stored Activity are null.
		if (actArgu == null) {
			actArgu = activity;
		}
		Window window = null;
		if (actArgu != null) {
			window = actArgu.getWindow();
			WindowManager.LayoutParams lparams = window.getAttributes();
			lparams.alpha = alpha;
			window.setAttributes(lparams);
		}
	}

	/**
	 * 
	 * @return os's version
	 */
	public static String getOsVersion() {
		return Build.VERSION.SDK;
	}

	/**
	 * 
	 * @return device's model name
	 */
	public static String getOsModel() {
		return Build.MODEL.replace(" ", "");
	}

	/**
	 * 
	 * @return device's ip
	 */
	public static String getIp() {
		try {
			ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
			// Returns the first non-loopback IPv4 address across all interfaces. IPv6 addresses
			// are skipped, and "" is returned when none is found or a SocketException occurs.
			for (NetworkInterface ni : nilist) {
				ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				for (InetAddress address : ialist) {
					if (!address.isLoopbackAddress()) {
						String ipv4 = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipv4))
							return ipv4;
					}
				}

			}
		} catch (SocketException ex) {

		}

		return "";
	}

	public static String getIMEI(Context con) {
		TelephonyManager telMan = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telMan.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		return imei;
	}

	public static String getIMSI(Context con) {
		TelephonyManager telMan = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telMan.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	public static String getMetrics(Activity act) {
		DisplayMetrics metric = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int wid = metric.widthPixels;
		int hig = metric.heightPixels;
		// Also caches the size in Data. The returned text is width*height, for example
		// "1080*1920".
		Data.SCREEN_HEIGHT = hig;
		Data.SCREEN_WIDTH = wid;
		return wid + "*" + hig;
	}

	/**
	 * yyyyMMddHHmmss
	 * 
	 * @return get time in format:yyyyMMddHHmmss
	 */
	public static String getTime() {
		SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
		return sim.format(new Date());
	}

	/**
	 * yyyyMMdd HH:mm:ss
	 * 
	 * @return get time in format:yyyyMMdd HH:mm:ss
	 */
	public static String getTime2() {
		SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		return sim.format(new Date());
	}

	/**
	 * yyyy-MM-dd
	 * 
	 * @return get time in format:yyyy-MM-dd
	 */
	public static String getTime3() {
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		return sim.format(new Date());
	}

	public static String getDate() {
		SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
		return sim.format(new Date());
	}

	public static String getOrSaveInXml(Context con, String key, String msg, boolean save) {
		SharedPreferences sp = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String s = null;
		// Saving uses a synchronous commit and returns "1". Reading returns the stored string, or
		// null if the key was never saved.
		if (save) {
			SharedPreferences.Editor se = sp.edit();
			se.putString(key, msg);
			se.commit();
			s = "1";
		} else {
			s = sp.getString(key, null);
		}
		return s;
	}

	public static boolean isPwdOk(String str) {
		String pwdPrex = "^(?=.*\\d)";
		String letter = "(?=.*[a-zA-Z])";
		String sign = "(?=.*[~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?])";
		// Each of the three patterns needs 6 to 19 characters, all from the listed set, plus two
		// classes: digit and letter, digit and symbol, or letter and symbol. Passing any one
		// pattern is enough, so "abc123" passes and "abcdef" fails.
		String overAll = pwdPrex + letter + "[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$";
		Pattern pattern = Pattern.compile(overAll);
		Matcher matcher = pattern.matcher(str);

		// 至少包含数字字母
		boolean b = matcher.find();
		overAll = pwdPrex + sign + "[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$";
		pattern = Pattern.compile(overAll);
		matcher = pattern.matcher(str);
		// 至少包含数字标点符号
		b = b || matcher.find();
		overAll = "^(?=.*[a-zA-Z])" + sign + "[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$";
		pattern = Pattern.compile(overAll);
		matcher = pattern.matcher(str);
		// 至少包含字母标点符号
		b = b || matcher.find();
		return b;

	}

	/**
	 * 扣除银行卡手续费后的到账金额（四舍五入）
	 */
	public static String caculateRealAmount(String amount) {
		double dAmount = Double.valueOf(amount);
		// Works in whole cents. "10.01" gives 950.95, rounded to 951, formatted as "9.51"; "100"
		// gives "95" because the pattern drops trailing zeros.
		int i = (int) Math.round(dAmount * (1 - CARD_RECHARGE_HANDLING_CHARGE) * 100);
		DecimalFormat df = new DecimalFormat("###.##");
		return df.format(i / 100.0);
	}

	/**
	 * context must be an Activity, since it is cast both to dim the window to 0.5 after show and
	 * to restore Data.F_LIGHT on OK.
	 */
	public static void showNoticeDlg(final Context context, int dialogKind, int iconKind, String title, String msg) {
		final NoticeMsgDialog msgDialog = new NoticeMsgDialog(context, dialogKind, iconKind, title, msg);
		msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
			@Override
			public void onOK() {
				msgDialog.dismiss();
				try {
					Utils.setDialogBack((Activity) context, Data.F_LIGHT);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		msgDialog.show();
		Utils.setDialogBack((Activity) context, 0.5f);
	}

	public static void startTimer(final Handler handler) {
		Thread timerThread = new Thread() {
			@Override
			public void run() {
				int counttimer = COUNT_TIMEOUT;
				// Starting from 60, each pass sleeps a second, decrements the count and sends the
				// new count as the message's what. The handler therefore receives 59 down to -1,
				// which is 61 messages over about 61 seconds.
				while (counttimer >= 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					counttimer--;
					handler.sendEmptyMessage(counttimer);
				}
			}
		};
		timerThread.start();
	}

}
