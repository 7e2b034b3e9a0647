/*
 * Month-and-year picker built on the platform date dialog. The day is fixed at 1, so any month is
 * valid. The day spinner is looked up by its system id and hidden if it is found. The title
 * follows each change, using month + 1 because months are zero-based.
 */
package com.Sytatro.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 年月选择框：DatePickerDialog 隐去“日”，标题显示所选年月。
 */
public class YMPickerDialog extends DatePickerDialog {

	public YMPickerDialog(Context context, OnDateSetListener callBack, int year, int month) {
		super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, year, month, 1);
		getDatePicker().setCalendarViewShown(false);
		View day = getDatePicker().findViewById(
				Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
		setTitle(year + "年" + (month + 1) + "月");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		setTitle(year + "年" + (month + 1) + "月");
	}
}
