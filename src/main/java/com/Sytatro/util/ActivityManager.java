package com.Sytatro.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app's open activities (held weakly, so a closed one is not kept alive).
 */
public class ActivityManager {
	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized void addActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}
}
