/*
 * A base list adapter that holds an ArrayList of items and builds reusable row views. Subclasses
 * call getConvertView with a layout id. For a new view, it finds the subclass's inner class named
 * ViewHolder by reflection, creates one, lets ViewUtil fill it from the inflated layout, and
 * stores it as the view's tag. Subclass getView methods then read that tag back. getCount treats a
 * null list as empty.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Sytatro.util.ErrorHelper;
import com.Sytatro.util.ViewUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class MyAdapter<T> extends BaseAdapter {
	protected Context myContext;
	private ArrayList<T> infos;
	
	public MyAdapter(Context context,ArrayList<T> infos){
		this.myContext=context;
		this.infos=infos;
	}
	public void setDatas(ArrayList<T> infos){
		if(this.infos!=null){
			synchronized(this.infos){
				this.infos=infos;
			}
		}else{
			this.infos=infos;
		}
	}
	public ArrayList<T> getDatas(){
		if(infos==null){
			infos=new ArrayList<T>();
		}
		return infos;
	}
	@Override
	public int getCount() {
		return infos==null?0:infos.size();
	}
	@Override
	public T getItem(int position) {
		return infos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	public View getConvertView(View convertView,int rid){
		/** 重用接口功能 **/
		if (convertView==null||convertView.getTag()==null){
			convertView=View.inflate(myContext, rid, null);
			try{
				Class[] clazz=getClass().getDeclaredClasses();
				for (Class<?> cls:clazz){
					if ("ViewHolder".equals(cls.getSimpleName())){
						// Inner ViewHolder classes are non-static, so their constructor takes the
						// enclosing adapter as its only argument.
						Constructor<?> constructor=cls.getDeclaredConstructor(getClass());
						constructor.setAccessible(true);
						Object holder=constructor.newInstance(this);
						ViewUtil.execFindViewById(myContext, holder,convertView);
						convertView.setTag(holder);
						break;
					}
				}
			}catch (Exception e){
				ErrorHelper.printError(e);
			}
		}
		return convertView;
	}
}
