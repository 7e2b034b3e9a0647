/*
 * Holds the integer command numbers that select each plugin request, from key exchange (6001 to
 * 6004) through bank lookup, ordering, SMS and unbinding. It also holds -1 as the time-out error
 * code.
 */
package com.pay.plugin.constant;

/**
 *命令号常量
 */
public class CmdConst {

	public static final int CMD_GET_SERVER_PUBLICKEY = 6001;// 获取服务器公钥CMD:6001
	public static final int CMD_CHECK_MER_KEY = 6002;// 商户密钥校验CMD:6002
	public static final int CMD_SEND_MOBILEINFO = 6003;// 开启插件时发送客户手机信息CMD:6003
	public static final int CMD_GET_3_PUBLICKEY = 6004;// 获取第三方应用公钥CMD:6004
	public static final int CMD_GAIN_POSITION = 6005;// 获取二期地理位置CMD:6005
	public static final int CMD_SUPPORT_BANKS = 6008;// 银行卡查询CMD:6008
	public static final int CMD_PREORDER_SMS = 6009;// 预下单CMD:6009
	public static final int CMD_RESEND_SMS = 6010;// 短信重发CMD:6010
	public static final int CMD_CONFIRM_ORDER = 6011;// 订单确认CMD:6011
	public static final int CMD_GET_BIND_BANKS = 6013;// 查询绑定的银行卡CMD:6013
	public static final int CMD_UNBIND_BANK = 6014;// 删除银行卡CMD:6014
	public static final int CMD_SUBMIT_ORDER = 6017; //提交订单CMD:6017
	
	/**
	 * Negative, so it cannot clash with any command number above, all of which lie in the 6000
	 * range.
	 */
	public static final int ERROR_TIME_OUT =- 1;//error
}
