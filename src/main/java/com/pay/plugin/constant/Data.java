/*
 * Holds the plugin's process-wide mutable state as static fields: the envelope field names (cmd,
 * sid, sukey, content), device details, keys, order parameters, the bank and bound-card lists, and
 * the current choices. Any class can read or replace these fields, so a value set in one step is
 * what later steps read. For example, RSAHelper.generateKey fills the plugin key pair and
 * CipherUtil reads deskey. Nothing here synchronizes access.
 */
package com.pay.plugin.constant;

import com.pay.plugin.beans.BankInfo;
import com.pay.plugin.beans.BindCardInfo;

import java.util.ArrayList;
import java.util.List;

public class Data {

	public static String MP_ORDER_ID;
	
	/**
	 * Holds a code equal to BANK_TYPE_DEBIT "1" or BANK_TYPE_CREDIT "2", the same codes BankInfo
	 * stores in bankType.
	 */
	public static String CURR_BANKTYPE="2";// 银行类型：1.储蓄卡 2.信用卡

	/**
	 * Read as "Y" or "N". It starts as "N", and latitude and longitude start at the fixed value
	 * "518.99" until something sets them.
	 */
	public static String latlong_on = "N";// 位置信息开关
	public static String latitude = "518.99";// 纬度;Y,"518.99";N/空:如果latlong_on 等于 Y，则latitude传入518.99
	public static String longitude = "518.99";// 经度;Y,"518.99";N/空:如果latlong_on 等于 Y，则longitude传入518.99

	public static final String CMD = "cmd";// 命令头
	public static final String SERVER_ID = "sid";// 服务码
	public static final String SU_KEY = "sukey";// 公钥加密后的DES密钥
	public static final String CONTENT = "content";// 业务数据

	public static final String ERRCODE = "errcode";
	public static final String ERRDESC = "errdesc";
	public static final String STATUS = "status";

	public static final String PLUGIN_ID = "plugin_id";// 插件ID
	public static final String PLUGIN_KEY = "public_key";// 商户密钥

	public static String STR_IMEI;
	public static String STR_IMSI;
	public static String STR_IP;
	public static String STR_OS;
	public static String STR_OS_MODEL;
	public static String STR_OS_VER;
	
	public static String STR_APP_ID = "MX_MOBILE";// 插件版本信息
	public static String VERSION_INTERFACE = "1.00";// 插件版本接口

	public static String packageName;
	public static String pluginId;
	public static String serverId;// 服务码 sid
	public static final String APP3_PUBLIC_KEY = "3app_public_key";// 第三方密钥
	public static final String PLUGIN_PRIVATE_KEY = "private_key";// 插件私钥
	public static final String PLUGIN_PUBLIC_KEY = "plugin_public_key";// 插件公钥
	public static String app3PrivateKey;
	/**
	 * RSAHelper.generateKey fills both fields with the Base64 text of a new 1024-bit key pair.
	 * Both stay null until that method runs.
	 */
	public static String plugin_public_key;
	public static String plugin_private_key;
	public static String server_public_key;// 从服务器获取的公钥
	/**
	 * Both one-argument CipherUtil methods read this on every call, so it must be set before any
	 * of them runs. Replacing it changes all later encryption and decryption.
	 */
	public static String deskey;// 返回的DES密钥（明文）
	
	public static String test_key = "";
	public static String SMSCHECKNUM = ""; // 短信校验码
	
	public static String VERSION_ID = "2.0";// 版本号标识
	public static String BANKNAME = "";
	public static String PHONENUM = "";
	public static String CARDNUM = "";
	public static String BANKBINDSERIALNUM = ""; // 绑卡流水也就是bind_sno
	public static String PERIODYEAR = "";
	public static String PERIODMONTH = "";
	public static String CHECKCODE = "";

	public static ArrayList<String> bindbankname = new ArrayList<String>(); // 绑定银行号
	/**
	 * These text forms differ from the "DEBIT"/"CREDIT" strings that BankInfo's constructor
	 * accepts. Passing them there would set neither flag and leave bankType null.
	 */
	public static final String S_BANK_TYPE_DEBIT = "DEBITCARD";
	public static final String S_BANK_TYPE_CREDIT = "CREDITCARD";
	public static final String BANK_TYPE_DEBIT = "1";
	public static final String BANK_TYPE_CREDIT = "2";
	public static final String BANK_TYPE_ALL = "0";
	public static final String STATUS_OK = "0";
	public static final String STATUS_ERROR = "1";
	public static final float F_DARK = 0.2f;//亮度
	public static final float F_LIGHT = 1.0f;
	/**
	 * These lists are created once with the class and never cleared here, so entries stay until a
	 * caller removes them.
	 */
	public static List<BankInfo> bankInfoList = new ArrayList<BankInfo>();// 银行列表
	public static List<BindCardInfo> bindCardList = new ArrayList<BindCardInfo>();// 已绑定的银行卡列表
	/**
	 * Null until a bank is chosen, so readers must check for null.
	 */
	public static BankInfo currentBank = null;
	public static BindCardInfo currentCard;// 当前被操作的绑定的卡

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	
	//各种支付接口参数
	public static String strShopName;
	public static String strOrderId; // 商户订单号
	public static String strGoodName; // 商品名称
	public static String strAmount; // 商品金额
	public static String strOrderDesc; // 商品描述
	public static String strOrderTime; // 商品时间
	public static String strNotify; // 交易通知地址
	public static String strMxCmd; // 命令号
	public static String strMxUserId; // 商户用户号
	public static String strIdentityCode; // 身份证号
	public static String strMxId; // 商户号
	public static String strMxName; // 商户名称
	public static String strTime; // 支付时间
	
	// 回调返回的错误码和错误描述
	public static String strRetErrcode; // 错误码
	public static String strRetErrDesc; // 错误描述
	
	public static String ORDER_DATE = "";
	public static boolean isLoginPlugin=false ;//是否已登录插件
    public static String IsBindBank="0";//是否绑卡状态
}
