package com.Sytatro.util;

import android.app.Activity;

import com.Sytatro.model.ShareInfo;
import com.umeng.socialize.controller.UMSocialService;

public class ShareUtil {

	/**
	 * Opens the share board with the share text followed by its link. Parts the server has not
	 * sent yet are left out. An SMS text set on the service beforehand is kept.
	 */
	public static void share(UMSocialService mController, Activity activity, ShareInfo shareInfo) {
		StringBuilder text = new StringBuilder();
		if (!DataUtil.IsNullOrEmpty(shareInfo.content)) {
			text.append(shareInfo.content);
		}
		if (!DataUtil.IsNullOrEmpty(shareInfo.link)) {
			text.append(text.length() > 0 ? " " : "").append(shareInfo.link);
		}
		mController.setShareContent(text.toString());
		mController.openShare(activity, false);
	}
}
