package com.Sytatro.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.Sytatro.activity.R;

import java.lang.reflect.Field;

public class ViewUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds each View field of holder to the view under root whose R.id has the field's name.
	 * Fields without such an id are left as they are.
	 */
	public static void execFindViewById(Context context, Object holder, View root)
			throws IllegalAccessException {
		for (Field field : holder.getClass().getDeclaredFields()) {
			if (!View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			int id;
			try {
				id = R.id.class.getField(field.getName()).getInt(null);
			} catch (NoSuchFieldException e) {
				continue;
			}
			View view = root.findViewById(id);
			if (view != null) {
				field.setAccessible(true);
				field.set(holder, view);
			}
		}
	}
}
