/*
 * Offers a date wheel of seven consecutive days and a time-slot wheel read from the time_array
 * resource, shows both in a caller-supplied popup, then turns the chosen pair into display strings
 * and fields on a Home. showDateTimePicker must run before getTime, since it fills afterDate, ts
 * and the wheel references that getTime reads. With flag 0 the dates start today or tomorrow and
 * today's early slots are hidden; with any other flag they start three days after the date a
 * flag-0 instance last picked, shared through the static pickDate.
 */
package com.Sytatro.view;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.Sytatro.activity.R;
import com.Sytatro.adapter.ArrayWheelAdapter1;
import com.Sytatro.model.Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WheelTime {

	/*
	 * 获取选中的时间传值
	 */
	private static Date pickDate;

	public WheelTime() {
	}

	public WheelTime(PopupWindow popupWindow, View view, int flag) {
		super();
		this.popupWindow = popupWindow;
		this.view = view;
		this.flag = flag;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}

	private PopupWindow popupWindow;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private List<String> ts = null;
	private int flag;
	private View view;

	private List<Date> afterDate = null;

	/**
	 * This calendar is moved forward in place by showDateTimePicker, so its position carries over
	 * into a later call on the same object.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Read once when the object is built. Later calls keep using that hour.
	 */
	final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

	@SuppressWarnings("deprecation")
	public void showDateTimePicker(final View v) {
		// With a non-zero flag, the list starts three days after the shared pick, or three days
		// after now if there is none; a pick on day 10 starts the list on day 13.
		if (flag != 0) {
			if (pickDate != null)
				calendar.setTime(pickDate);
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
		}

		afterDate = new ArrayList<Date>();
		/*
		 * 当前时间晚于18点的情况
		 */
		if (hourOfDay >= 18 && flag == 0) {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		}

		// Setting DATE to one more relies on the lenient Calendar rolling over, so day 31 of a
		// 31-day month becomes day 1 of the next month.
		for (int i = 0; i < 7; i++) {
			afterDate.add(calendar.getTime());
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);

		}
		List<String> dates = new ArrayList<String>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		for (Date date : afterDate) {
			dates.add(dateFormat.format(date));

		}
		List<String> times = Arrays.asList(view.getResources().getStringArray(
				R.array.time_array));
		ts = new ArrayList<String>();
		/*
		 * 当前时间在7点到18点之间的情况
		 */

		if (hourOfDay >= 7 && hourOfDay < 18 && flag == 0) {
			int count = times.size();
			for (int i = 0; i < count; i++) {
				// This keeps the last slot whose text contains the hour two ahead, plus every slot
				// after it; at 9 o'clock it searches for "11". If nothing matches, ts stays the
				// empty list.
				if (times.get(i).contains(hourOfDay + 2 + "")) {
					ts = times.subList(i, count);
				}
			}
		} else {
			ts = times;
		}
		wv_hours = (WheelView) view.findViewById(R.id.hour); // 创建日期的WheelView
		ArrayWheelAdapter1<String> hourAdapter = new ArrayWheelAdapter1<String>(
				dates); // 创建日期的适配器
		wv_hours.setAdapter(hourAdapter);// 设置日期的适配器
		wv_hours.setCurrentItem(0); // 初始化时显示的数据

		wv_mins = (WheelView) view.findViewById(R.id.mins); // 创建时间段的WheelView
		ArrayWheelAdapter1<String> minuteAdapter = new ArrayWheelAdapter1<String>(
				ts);// 创建时间段的适配器
		wv_mins.setAdapter(minuteAdapter); // 设置时间段的适配器
		wv_mins.setCurrentItem(0);// 初始化时显示的数据

		wv_hours.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {

						// On each date change with flag 0, later dates get every slot, while the
						// first date gets the same two-hours-ahead cut, applied only between 7 and
						// 18; at other hours ts is left as it was.
						if (flag == 0) {
							if (!dates.get(0).equals(
									dates.get(wv_hours.getCurrentItem()))) {
								ts = times;
							} else {
								if (hourOfDay >= 7 && hourOfDay < 18) {
									int count = times.size();
									for (int i = 0; i < count; i++) {
										if (times.get(i).contains(
												hourOfDay + 2 + "")) {
											ts = times.subList(i, count);
										}
									}
								}
							}
						} else {
							ts = times;
							wv_mins.setAdapter(new ArrayWheelAdapter1<String>(
									ts));
						}
						WheelView.TEXT_SIZE = 40;
						popupWindow.setContentView(view);
						popupWindow.setFocusable(true);
						popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0); 
						wv_mins.setCurrentItem(0);
						wv_mins.setAdapter(new ArrayWheelAdapter1<String>(ts));
					}
				});

		WheelView.TEXT_SIZE = 40;
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0); 
	}

	public String[] getTime(Home home) {
		String[] texts = new String[2];
		// An empty ts leaves both entries null. For flag 0, texts[0] is the chosen day and slot
		// and texts[1] is the same slot three days later; otherwise only texts[1] is filled.
		if (!ts.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			if (flag == 0) {
				SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

				// Storing the pick here is what lets a later instance with a non-zero flag start
				// its list three days on.
				pickDate = afterDate.get(wv_hours.getCurrentItem());
				String dayOfWeek = dateFm.format(pickDate);
				String mins = ts.get(wv_mins.getCurrentItem());
				builder.append(dateFormat.format(pickDate)).append(" ")
						.append(dayOfWeek).append(" ").append(mins);
				texts[0] = builder.toString();
				
				home.get_date = dayFormat.format(pickDate);
				// get_time keeps only the text before the first colon of the slot, while send_time
				// below keeps the whole slot text.
				String sx[] = mins.split(":");
				for (int i = 0; i < sx.length; i++) {
					home.get_time = sx[0];
				}

				builder.setLength(0);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(pickDate);
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
				Date date = calendar.getTime();
				dayOfWeek = dateFm.format(date);

				builder.append(dateFormat.format(date)).append(" ")
						.append(dayOfWeek).append(" ").append(mins);
				texts[1] = builder.toString();
				home.send_date = dayFormat.format(date);
				home.send_time = mins;

			} else {
				SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

				Date day = afterDate.get(wv_hours.getCurrentItem());
				String dayOfWeek = dateFm.format(day);
				String mins = ts.get(wv_mins.getCurrentItem());
				builder.append(dateFormat.format(day)).append(" ")
						.append(dayOfWeek).append(" ").append(mins);
				texts[1] = builder.toString();
				home.send_date = dayFormat.format(day);
				String sx[] = mins.split(":");
				for (int i = 0; i < sx.length; i++) {
					home.send_time = sx[0];
				}
			}
		}
		return texts;
	}

}
