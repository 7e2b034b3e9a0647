/*
 * Holds the "name=" prefixes used to build request strings of name=value pairs joined by
 * SEPARATOR. For example, CMD + "6008" + SEPARATOR + MOBILE + value gives "cmd=6008&mobile="
 * followed by the value. Each prefix already ends in "=", so callers append only the value.
 */
package com.pay.plugin.constant;

//发送请求是常用的参数名
public class FieldsConst {

	/**
	 * These constants do no escaping. A value that itself contains "&" or "=" would add or split
	 * pairs in the built string.
	 */
	public static final String SEPARATOR="&";
	public static final String CMD="cmd=";
	public static final String HMAC="hmac=";
	/**
	 * Unlike the other constants, this one already carries its value, so it is appended whole with
	 * nothing after it.
	 */
	public static final String OS_TYPE="os=android";
	public static final String VERSION="version=";//插件版本
	public static final String MXID="mxid=";
	
	public static final String IP="ip=";
	public static final String CUSTIP="custip=";
	public static final String IMEI="imei=";
	public static final String IMSI="imsi=";
	
	public static final String MOBILE="mobile=";
	/**
	 * ORDERID and ORDER_ID both yield "order_id=", so either one puts the same key in a request.
	 */
	public static final String ORDERID="order_id=";
	public static final String AMOUNT="amount=";
	
	public static final String DES_KEY="des_key=";
	public static final String DES_CONTENT="des_content=";
	public static final String CUSTIDENTIFIERVALUE="custidentifiervalue=";
	public static final String LATITUDE="latitude=";
	public static final String LONGITUDE="longitude=";
	public static final String LATLONG_ON="latlong_on=";
	
	public static final String BANK="bank=";
	public static final String CARDNUM="cardnum=";
	public static final String BANK_CARD_NUM="bank_card_num=";
	public static final String REMARK="remark=";
	public static final String BANK_ID="pc_id=";
	public static final String BIND_SNO="bind_sno=";
	public static final String IS_BIND="is_bind=";
	
	public static final String PERIODYEAR="periodyear=";
	public static final String PERIODMONTH="periodmonth=";
	public static final String VALID_DATE="valid_date=";
	public static final String CHECKCODE="checkcode=";
	public static final String MX_CHECK_CODE="mxcheckcode=";
	public static final String CVV2="cvv2=";//安全码 
	public static final String ACCT_TYPE="acct_type=";//账户类型
	
	public static final String PLUGIN_ID="plugin_id=";
	public static final String KEY="custip=";
	public static final String MERCHANT_ID="merchant_id=";
	public static final String MERCHANT_KEY="merchant_key=";
	public static final String SID="sid=";
	public static final String CONTENT="imei=";
	/**
	 * The SMS code goes out under the key "verifyCode", which is not the constant's name in lower
	 * case.
	 */
	public static final String SMSCHECKNUM="verifyCode=";//短信验证码
	
	public static final String MXUSERID="mx_userid=";
	public static final String ACCESSTYPE="accessType=";
	public static final String PHONE="phone=";
	public static final String PWD="pwd=";
	public static final String TIME="appreqdate=";
	
	public static final String ORDER_PNAME="order_pname=";//订单产品标题
	public static final String ORDER_PDESC="order_pdesc=";//订单附加产品描述信息
	public static final String ORDER_ID="order_id=" ;
	public static final String ORDER_DATE="order_date=";
	public static final String ORDER_DESC="order_desc=";
	public static final String RESOLUTION="resolution=";
	public static final String NOTIFY_URL="notify_url=";
	public static final String PUK="puk=";
	
	public static final String OS_VERSION="os_version=";
	public static final String PHONE_MODEL="phone_model=";
	public static final String STR_MOB="user_mobile=";//商户注册用户的手机号
    public static final String STR_TEL="user_phone=";//商户注册用户的电话
    public static final String STR_EMAIL="user_email=";//商户注册用户的E-mail
    /**
     * These differ from OS_VERSION and PHONE_MODEL only by the underscore in the key, so the one
     * chosen must match what the request expects.
     */
    public static final String OSVERSION="osversion=";
    public static final String PHONEMODEL="phonemodel=";
    public static final String MP_ORDER_ID = "mp_orderid=";
    
}
