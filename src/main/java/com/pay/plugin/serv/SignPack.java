/*
 * Builds the query string for each payment-server command from values held in Data and Utils.
 * Every builder collects "key=value" strings and passes them to makeURL, which sorts them and
 * joins them with "&". Some then append an hmac. The order and card requests add a random des_key
 * and a des_content encrypted with it. Most builders also overwrite the shared Data.strTime with
 * the current time, so later readers of that field see the latest request time.
 */
package com.pay.plugin.serv;

import android.app.Activity;
import android.util.Log;

import com.pay.plugin.constant.CmdConst;
import com.pay.plugin.constant.Data;
import com.pay.plugin.secure.CipherUtil;
import com.pay.plugin.secure.MD5Utils;
import com.pay.plugin.utils.StringUtils;
import com.pay.plugin.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignPack {
	private static final String TAG = SignPack.class.getName();
	
	public static String getServerPublicKey() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_GET_SERVER_PUBLICKEY);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("version=" + Data.VERSION_INTERFACE);
		strList.add("custip=" + Data.STR_IP);
		// The public key field goes out with an empty value, and this request uses
		// VERSION_INTERFACE rather than VERSION_ID.
		strList.add("puk=");
		strList.add("accessType="+6001);
		strList.add("mxid=1901");
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}
	
	public static String invalidateKey() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_CHECK_MER_KEY);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("version=" + Data.VERSION_INTERFACE);
		strList.add("custip=" + Data.STR_IP);
		strList.add("sid=" + Data.serverId);
		strList.add("accessType="+6002);
		// Stored in Data.strTime before it is sent, so other code reading that field gets the same
		// timestamp as this request.
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("mxid=1901");
		strList.add("plugin_id=" + Data.pluginId);
		
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}
	
	public static String checkMxIdentity(Activity act) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + 6017);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("version=" + Data.VERSION_INTERFACE);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("ip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		strList.add("mxcheckcode=" + Data.strIdentityCode);
		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		// Same sort-and-join as makeURL, done inline. Sorting compares whole "key=value" strings,
		// so "mxcheckcode=..." comes before "mxid=...".
		Arrays.sort(urlArr);
		StringBuffer sbAfter = new StringBuffer();
		{
			sbAfter.append(urlArr[0]);
			for (int i = 1; i < urlArr.length; i++) {
				sbAfter.append("&" + urlArr[i]);
			}
		}
		final String md5 = MD5Utils.getSecureStrNoKey(sbAfter.toString());
		// The hmac is getSecureStrNoKey of the joined string, applied again to that result
		// concatenated with itself. It is appended after hashing, so it comes last and is outside
		// the sorted set.
		sbAfter.append("&" + "hmac=" + MD5Utils.getSecureStrNoKey(md5 + md5));
		
		return sbAfter.toString();
	}
	
	
	public static String getLatLongOn(final Activity activity){
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_GAIN_POSITION);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("version=" + Data.VERSION_INTERFACE);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("ip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		StringBuffer sb = makeURL(strList);
		final String md5 = MD5Utils.getSecureStrNoKey(sb.toString());
		// Same hmac scheme as checkMxIdentity, applied to makeURL's output.
		sb.append("&").append("hmac=" + MD5Utils.getSecureStrNoKey(md5 + md5));
		return sb.toString();
	}

	public static String sendMobileInfo(Activity activity) {
		ArrayList<String> strList = new ArrayList<String>();
	    strList.add("cmd=" + CmdConst.CMD_SEND_MOBILEINFO);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("version=" + Data.VERSION_INTERFACE);
		strList.add("os=android");
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("osversion=" + Utils.getOsVersion());
		strList.add("phonemodel=" + Utils.getOsModel());
		strList.add("resolution=" + Utils.getMetrics(activity));
		strList.add("ip=" + Utils.getIp());
		strList.add("latlong_on=" + Data.latlong_on);
		strList.add("latitude=" + Data.latitude);
		strList.add("longitude=" + Data.longitude);
		strList.add("mxid=" + Data.strMxId);
		StringBuffer sb = makeURL(strList);
		final String md5 = MD5Utils.getSecureStrNoKey(sb.toString());
		sb.append("&").append("hmac=" + MD5Utils.getSecureStrNoKey(md5 + md5));
		// The hmac was computed over the raw phone model. Only afterwards is the phonemodel value
		// handed to replaceGetArgu in URL-encoded form, so the hash covers the unencoded text.
		String ret = StringUtils.replaceGetArgu(sb.toString(), "phonemodel=",
				URLEncoder.encode(Utils.getOsModel()));
		return ret;
	}

	/**
	 * Sorts a copy of the entries in natural String order and joins them with "&", with no
	 * trailing separator. The list needs at least one entry, since the first element is read
	 * directly. Example: ["version=2", "cmd=1", "mxid=9", "mx_userid=7"] gives
	 * "cmd=1&mx_userid=7&mxid=9&version=2", because '_' sorts before 'i'.
	 */
	private static StringBuffer makeURL(List<String> strList) {
		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		Arrays.sort(urlArr);

		StringBuffer sb = new StringBuffer(urlArr[0]);
		for (int i = 1; i < urlArr.length; i++) {
			sb.append("&").append(urlArr[i]);
		}
		return sb;
	}

	public static String getSupportedBankList() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_SUPPORT_BANKS);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("os=android");
		strList.add("custip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("version=" + Data.VERSION_ID);
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}

	public static String preOrderAndSendSMS() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_PREORDER_SMS);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("os=android");
		strList.add("custip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("version=" + Data.VERSION_ID);
		strList.add("accessType="+6009);
		// The model is URL-encoded here before sorting, unlike sendMobileInfo, which encodes it
		// after computing its hmac.
		strList.add("phone_model="+URLEncoder.encode(Utils.getOsModel()));
		strList.add("os_version="+Data.STR_OS_VER);
		strList.add("resolution="+Data.SCREEN_WIDTH+"*"+Data.SCREEN_HEIGHT);

		strList.add("plugin_id=" + Data.pluginId);
		// A new key from Utils.getRandom(8) is made on each call. It is sent in plain as des_key
		// and also used to encrypt the order content placed in des_content.
		String desKey = Utils.getRandom(8);
		strList.add("des_key=" + desKey);

		String content = getPreDesContent();
		try {
			content = CipherUtil.encryptData(content, desKey);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		strList.add("des_content=" + content);

		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}

	private static String getPreDesContent() {
		List<String> strList = new ArrayList<String>();
		strList.add("mx_userid=" + Data.strMxUserId);
		strList.add("order_date=" + Data.strOrderTime);
		strList.add("order_id=" + Data.strOrderId);
		strList.add("amount=" + Data.strAmount);
		strList.add("order_pname=" + URLEncoder.encode(Data.strGoodName));
		strList.add("order_pdesc="+ URLEncoder.encode(Data.strOrderDesc));
		strList.add("notify_url="+Data.strNotify);
		strList.add("remark="+"");
		// Chooses the payment source. A non-empty bind serial number sends only bind_sno.
		// Otherwise, if a bank is selected, the card fields are sent. If neither holds, only the
		// order fields go.
		if(!"".equals(Data.BANKBINDSERIALNUM)){
			strList.add("bind_sno="+Data.BANKBINDSERIALNUM);
		}else if(Data.currentBank!=null){
			strList.add("pc_id=" + Data.currentBank.getBankId());
			strList.add("bank_card_num="+Data.CARDNUM);
			strList.add("mobile="+Data.PHONENUM);
			strList.add("is_bind=" + Data.IsBindBank);
			// CURR_BANKTYPE "1" is sent as a debit card with empty cvv2 and valid_date. Any other
			// value, null included, is treated as a credit card and sends CHECKCODE and the
			// expiry.
			if("1".equals(Data.CURR_BANKTYPE)){
				strList.add("acct_type=DEBITCARD");
				strList.add("cvv2=");
				strList.add("valid_date=");
			}else{
				strList.add("acct_type=CREDITCARD");
				strList.add("cvv2=" + Data.CHECKCODE);
				strList.add("valid_date=" + processYearAndMonth(Data.PERIODYEAR,Data.PERIODMONTH));
			}
		}
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}

	/**
	 * Builds the expiry as month then year, each padded to two digits, with null or empty parts
	 * becoming "00". Example: year "7" and month "3" give "0307". A part two or more characters
	 * long is kept as is, so year "2027" with month "3" gives "032027".
	 */
	private static String processYearAndMonth(String periodYear, String periodMonth) {
		if(periodYear==null||"".equals(periodYear))periodYear="00";
		if(periodMonth==null||"".equals(periodMonth))periodMonth="00";
		
		if(periodYear.length()<2)periodYear="0"+periodYear;
		if(periodMonth.length()<2)periodMonth="0"+periodMonth;
		return periodMonth+periodYear;
	}
	public static String checkAndResendSMS() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_RESEND_SMS);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("os=android");
		strList.add("custip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("version=" + Data.VERSION_ID);
		
		// Without a current card, bind_sno is sent with an empty value rather than left out.
		String bindSno="";
		if(Data.currentCard!=null){
			bindSno=Data.currentCard.getBankSno();
		}
		strList.add("bind_sno="+bindSno);
		strList.add("mx_userid=" + Data.strMxUserId);
		strList.add("order_date=" + Data.strOrderTime);
		strList.add("order_id=" + Data.strOrderId);
		strList.add("amount=" + Data.strAmount);
		strList.add("mp_orderid="+Data.MP_ORDER_ID);
		strList.add("verifyCode="+Data.SMSCHECKNUM);
		// The send flag is fixed at "0". After sorting, "verifyCode=" precedes
		// "verifycode_sendflag=" because uppercase letters sort before lowercase.
		strList.add("verifycode_sendflag=0");
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}
	public static String cfmOrderAndCheckNum() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_CONFIRM_ORDER);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("os=android");
		strList.add("custip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		strList.add("accessType="+6011);
		strList.add("phone_model="+URLEncoder.encode(Utils.getOsModel()));
		strList.add("os_version="+Data.STR_OS_VER);
		strList.add("resolution="+Data.SCREEN_WIDTH+"*"+Data.SCREEN_HEIGHT);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("version=" + Data.VERSION_ID);
		strList.add("plugin_id=" + Data.pluginId);
		// Same key scheme as preOrderAndSendSMS: each call makes a new random des_key and encrypts
		// the getCfmDesContent string under it.
		String desKey = Utils.getRandom(8);
		strList.add("des_key=" + desKey);
		String content = getCfmDesContent();
		try {
			content = CipherUtil.encryptData(content, desKey);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		strList.add("des_content=" + content);
		
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}

	/**
	 * Only the order fields, MP_ORDER_ID and SMSCHECKNUM are encrypted. The device and version
	 * fields stay in the plain query.
	 */
	private static String getCfmDesContent() {
		List<String> strList = new ArrayList<String>();
		strList.add("mx_userid=" + Data.strMxUserId);
		strList.add("order_date=" + Data.strOrderTime);
		strList.add("order_id=" + Data.strOrderId);
		strList.add("amount=" + Data.strAmount);
		strList.add("mp_orderid="+Data.MP_ORDER_ID);
		strList.add("verifyCode="+Data.SMSCHECKNUM);
		
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}
	
	public static String checkAndGetBindBankList() {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_GET_BIND_BANKS);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("os=android");
		strList.add("custip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("version=" + Data.VERSION_ID);
		strList.add("mx_userid="+Data.strMxUserId);
		// Data.ORDER_DATE gets its own Utils.getTime call, separate from strTime, and is stored so
		// later code can read the order date sent here.
		Data.ORDER_DATE=Utils.getTime();
		strList.add("order_date="+Data.ORDER_DATE);
		
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}
	
	public static String unBindQuickPay(){
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd=" + CmdConst.CMD_UNBIND_BANK);
		strList.add("imei=" + Data.STR_IMEI);
		strList.add("imsi=" + Data.STR_IMSI);
		strList.add("os=android");
		strList.add("custip=" + Utils.getIp());
		strList.add("mxid=" + Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate=" + Data.strTime);
		strList.add("version=" + Data.VERSION_ID);
		// Requires Data.currentCard to be set; its getBankSno value is sent as bind_sno.
		strList.add("bind_sno="+Data.currentCard.getBankSno());
		strList.add("mx_userid="+Data.strMxUserId);
		
		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}


}
