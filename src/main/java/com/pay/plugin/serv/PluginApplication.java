/*
 * Keeps a process-wide list of registered activities behind a lazily created singleton. exit
 * records an error code and description in Data, then closes the listed activities together.
 */
package com.pay.plugin.serv;

import android.app.Activity;

import com.pay.PayService;
import com.pay.plugin.constant.Data;

import java.util.LinkedList;
import java.util.List;

//统一管理所有Activity
public class PluginApplication {

	private List<Activity> activityList = new LinkedList<Activity>();
	private static PluginApplication pluginApp;
	
	private PluginApplication(){
		  
	}
	//单例模式
	public static PluginApplication getInstance() {
		if (null == pluginApp) {
			pluginApp = new PluginApplication();
		}
		return pluginApp;
	}
   
	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
 
	public void exit(Activity curr_activity, String errcode, String errDesc) {
		Data.strRetErrcode = errcode; 
		Data.strRetErrDesc = errDesc;
		for (Activity activity : activityList) {
			if (null != activity) { 
				// PayService instances stay open; every other non-null activity is finished. The
				// list itself is not changed.
				if (!PayService.class.isInstance(activity)) {
					activity.finish();
				}
			}
		}
	}
}
