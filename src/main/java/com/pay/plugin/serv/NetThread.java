/*
 * Runs one network request on its own thread and posts the reply to an Android Handler. Each
 * constructor stores its arguments and starts the thread itself, so callers only construct it. run
 * picks HTTP or HTTPS from SER_IP and calls NativeServ, then posts the reply with the command code
 * as what.
 */
package com.pay.plugin.serv;

import android.os.Handler;
import android.os.Message;

import com.pay.plugin.constant.Data;
import com.pay.plugin.natives.NativeServ;

public class NetThread extends Thread {

	private static final boolean LOCALE_IP = true;
	private static final boolean PHONE_IP = false;
	protected static final String TAG = NetThread.class.getName();
	//模拟机（无IMEI或IMEI全为0）时使用HTTP发送数据
	public final static boolean SER_IP = ( Data.STR_IMEI == null||Data.STR_IMEI.equals("000000000000000" ) );
	private String strUrl;
	private Handler handler;
	private int cmd;
	private String dataForDes ;
    
	public NetThread( int cmdArgu, String str , Handler handArgu)
	{
		this.strUrl = str;
		this.handler = handArgu;
		this.cmd =  cmdArgu;
		this.dataForDes = "";
		this.start();
	}

	public NetThread( int cmdArgu, String str , String desData, Handler handArgu)
	{
		this.strUrl = str;
		this.handler = handArgu;
		this.cmd =  cmdArgu;
		this.dataForDes = desData;
		this.start();
	}
	public void run() {
		super.run();
		String strRet;
		String packageName="";
		// Only these three commands send the package name; all others pass an empty string.
		if(cmd==6003||cmd==6005||cmd==6017){
			packageName = Data.packageName;
		}
		if(SER_IP){
			strRet = NativeServ.sendHttp( cmd, strUrl, dataForDes, packageName);
		}else{
			strRet = NativeServ.sendHttps( cmd, strUrl, dataForDes,packageName);
		}
		notifyMainThread(cmd, strRet );
	}
	
	private void notifyMainThread( int cmd, String strMsg )
	{
		Message msg = new Message();
		msg.what = cmd;
		// A null reply is posted as "0", so obj is never null.
		msg.obj = ( strMsg == null ) ? "0" : strMsg;
		handler.sendMessage( msg );
	}

}
