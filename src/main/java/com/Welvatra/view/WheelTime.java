/*
 * Fills two wheels in a caller-supplied popup with seven pickable dates and a list of time slots,
 * then shows the popup centred. showDateTimePicker builds the dates from the current calendar,
 * with flag choosing how far ahead they start, and takes the slots from a string array. A listener
 * on the date wheel swaps the slot list whenever the date changes. getTime then joins the chosen
 * date and slot into one string. The lists dates, times and ts are shared by these steps, and ts
 * must match the slot wheel's adapter for getTime to index it correctly.
 */
package com.Welvatra.view;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.Sytatro.activity.R;
import com.Sytatro.adapter.ArrayWheelAdapter1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 时间选择器
 */
public class WheelTime {
	private PopupWindow popupWindow;
	private View view;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Calendar values filled at the start of showDateTimePicker; each index is described where it
	 * is set.
	 */
	int[] datetime=new int[5];
	
	ArrayList<String> dates= new ArrayList<String>();
	List<String> times =new ArrayList<String>();
	/**
	 * The slots on the slot wheel, either all of times or a tail of it. getTime indexes into this
	 * list with the slot wheel's position.
	 */
	List<String> ts=new ArrayList<String>();
	private int flag;
	public WheelTime(){
		
	}
	/**
	 * view must contain wheels with ids hour and mins. With flag 0 the dates start today, or
	 * tomorrow from 18:00; with any other value they start three or four days ahead.
	 */
	public WheelTime(PopupWindow popupWindow,View view,int flag){
		this.popupWindow=popupWindow;
		this.view=view;
		this.flag=flag;
		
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
	
	/** 
     * 弹出时间选择框
     */  
	public void showDateTimePicker(View v) {
		// Reloaded on each call. Arrays.asList gives a fixed-size list, and the subList views
		// taken below read from it.
		times=Arrays.asList(view.getResources().getStringArray(R.array.time_array));
		// each opening lists its own seven dates
		dates.clear();
		
		Calendar calendar = Calendar.getInstance(); 

		// 当前月份
		datetime[0] = calendar.get(Calendar.MONTH);
		// 当前天数
		datetime[1]= calendar.get(Calendar.DAY_OF_MONTH);
		// 星期几，周日为0
		datetime[2] = (calendar.get(Calendar.DAY_OF_WEEK) + 6) % 7;
		// 当前时间的小时
		datetime[3] = calendar.get(Calendar.HOUR_OF_DAY);
		// 一个月的天数		
		datetime[4] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		
		
		// Example with flag 0 at 10:00 on day 30 of a 31-day month 5: the labels run 5月30日, 5月31日,
		// then 6月1日 through 6月5日. From 18:00 the same run starts one day later.
		if(flag==0)
		{
			if(datetime[3]>=0&&datetime[3]<18)
			{
				for(int i=0;i<7;i++)
				{
					// 超过本月天数，进入下个月
					if(datetime[1]+i>datetime[4])
					{
						// Rolls into the next month, with the day being the overshoot past the
						// month's length. For December (month 11), (11+1)%12+1 gives 1, so the
						// label reads 1月.
						String currentdate = (datetime[0] + 1)%12+1 + "月" + (datetime[1]+i-datetime[4])+ "日";
						dates.add(currentdate);
					}
					// 仍在本月内
					else
					{
						String currentdate = (datetime[0] + 1) + "月" + (datetime[1] + i) + "日"; 
						dates.add(currentdate);
					}
				}
			}
			else
			{
				// 18到24点
				for(int i=0;i<7;i++)
				{
					// 超过本月天数，进入下个月
					if(datetime[1]+1+i>datetime[4])
					{
						String currentdate = (datetime[0] + 1)%12+1 + "月" + (datetime[1]+1+i-datetime[4])+ "日";
						dates.add(currentdate);
					}
					// 仍在本月内
					else
					{
						String currentdate = (datetime[0] + 1) + "月" + (datetime[1]+1+i) + "日"; 
						dates.add(currentdate);
					}
				}
			}
		
			
		}else{
			// Other flags start three days ahead before 18:00 and four days ahead after it. At
			// 20:00 on day 10 of a 30-day month, the first label is day 14.
			if(datetime[3]>=0&&datetime[3]<18)
			{
				for(int i=0;i<7;i++)
				{
					// 超过本月天数，进入下个月
					if(datetime[1]+3+i>datetime[4])
					{
						String currentdate = (datetime[0] + 1)%12+1 + "月" + (datetime[1]+3+i-datetime[4])+ "日";
						dates.add(currentdate);
					}
					// 仍在本月内
					else
					{
						String currentdate = (datetime[0] + 1) + "月" + (datetime[1] +3+i) + "日"; 
						dates.add(currentdate);
					}
				}
				
			}else{
				for(int i=0;i<7;i++)
				{
					// 超过本月天数，进入下个月
					if(datetime[1]+4+i>datetime[4])
					{
						String currentdate = (datetime[0] + 1)%12+1 + "月" + (datetime[1]+4+i-datetime[4])+ "日";
						dates.add(currentdate);
					}
					// 仍在本月内
					else
					{
						String currentdate = (datetime[0] + 1) + "月" + (datetime[1] +4+i) + "日"; 
						dates.add(currentdate);
					}
				}
				
				
			}
		
		}
		// With flag 0, from 07:00 to 17:59 the slots start at an entry containing the hour plus 2;
		// at 09:xx that is an entry containing "11". There is no break, so the last match wins.
		// With no match, ts keeps its old contents, which is empty on a first call. Other flags,
		// whose first date is days ahead, get every slot.
		if(flag==0&&datetime[3]>=7&&datetime[3]<18)
		{			
			
				for(int j=0,length=times.size();j<length;j++)
				{
					
					if(times.get(j).contains(datetime[3]+2+""))
					{
						ts=times.subList(j, length);
					}
					
				}
			
		
		
		}else{
			ts=times;
		
		}
		
		
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		// Although its id is hour, this wheel holds the date labels, and the wheel with id mins
		// holds the slots. Both start on their first entry.
		wv_hours.setAdapter(new ArrayWheelAdapter1(dates));  
		wv_hours.setCurrentItem(0);
		
		wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setAdapter(new ArrayWheelAdapter1(ts));  
		wv_mins.setCurrentItem(0);
		
		// On each date change the slot list is rebuilt. For flag 0, the first date gets the
		// trimmed tail and any other date gets the full list. Other flags always get the full
		// list.
		wv_hours.addChangingListener(new OnWheelChangedListener() {			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				if(flag==0)
				{
					// Labels are compared, so this branch runs when the wheel is on the first
					// date. If the hour is outside 7 to 17, ts is left as it was.
					if(dates.get(0).equals(dates.get(wv_hours.getCurrentItem())))
					{
						if(datetime[3]>=7&&datetime[3]<18)
						{			
							
								int length=times.size();
								for(int i=0;i<length;i++)
								{
									
									if(times.get(i).contains(datetime[3]+2+""))
									{
										ts=times.subList(i, length);
									}
									
								}
							
						}
						
						
					}
					else
					{
						ts=times;
			
					}
				
				
				}
				
				else
				{
					
					ts=times;
				
				}
					
				// Moving the slot wheel back to its first entry keeps getTime's index inside the
				// new ts, which may be shorter than the old one.
				wv_mins.setCurrentItem(0);
				
				wv_mins.setAdapter(new ArrayWheelAdapter1(ts)); 
			}
		});
		
		int textSize = 30;
		
		
		// TEXT_SIZE is static, so setting it here changes the text size for every WheelView, not
		// just these two.
		WheelView.TEXT_SIZE = textSize;
		
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		
    	// The popup is shown centred over the window holding v, with no offset.
    	popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
    /**
     * Before showDateTimePicker runs, ts is still the empty initial list, so this returns an empty
     * string without touching the unset wheels. Otherwise the result is the chosen date label, a
     * space, and the chosen slot text.
     */
    public String getTime(){
    	StringBuffer sb = new StringBuffer();
    		if(!ts.isEmpty())
    		sb.append(dates.get(wv_hours.getCurrentItem())).append(" ")
			.append(ts.get(wv_mins.getCurrentItem()));
    	return sb.toString();
    }
}
