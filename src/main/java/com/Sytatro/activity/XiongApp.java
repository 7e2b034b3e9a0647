package com.Sytatro.activity;

import com.Sytatro.application.BearApplication;
import android.content.pm.PackageManager;

public class XiongApp extends BearApplication{
	public static String baseUrl = "https://api.courier.example/index.php?s=";
	/**
	 * Built from baseUrl; onCreate points baseUrl at the url_app setting and builds them again.
	 */
	public static String serviceTerms=baseUrl+"/app/public/index.html";
	public static String priceList=baseUrl+"/H5/Index/price.html";
	public static String platform="2";
	public static String othe_login="";
	public static String versionName="";		
	@Override
	public void onCreate() {		
		super.onCreate();		
		baseUrl=getString(R.string.url_app);
		serviceTerms=baseUrl+"/app/public/index.html";
		priceList=baseUrl+"/H5/Index/price.html";
		try {
			// Stays "" if the lookup fails.
			versionName=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
