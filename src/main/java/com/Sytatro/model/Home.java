/*
 * Flat bag of string fields parcelled through BaseModle's reflective CREATOR. HomeServer.gocloth
 * reads addr_id, username, mobile, address, location, get_date, get_time, send_time, send_date and
 * send_type from it into the order's field object. Numeric-looking values such as amount stay
 * unparsed strings.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class Home extends BaseModle {
    public String bannerimg;
    public String flag;
    public String amount;//应付金额
    public String pay_type;//付方式
    public String send_time;//寄件时间
    public String send_date;
    public String send_type;
    public String condition;
    public String addr_id;//地址id
    /**
     * gocloth does not read this field; it sends its own mark argument instead.
     */
    public String mark;
    public String get_time;
    public String get_date;
    public String areaname;
    public String area_id;
    public String shop_nm;
    public String end_time;
    public String url;
    public String username;
    public String mobile;
    public String pay_status;
    public String address;
    public String location;
    public String adr_quree;//服务排队
    public String content;//基本信息
    public String banner_url;
    public String img;
    public String title;
    public String ctime;
    public String order_id;
    public String de_address;//服务信息
    public String status;
    public String pic_url;
    public String city;
    public static final Parcelable.Creator<Object> CREATOR = initCREATOR(Home.class);
}
