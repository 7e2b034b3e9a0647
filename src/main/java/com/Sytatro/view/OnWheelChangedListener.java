package com.Sytatro.view;

public interface OnWheelChangedListener {
	/**
	 * 当滚轮被拖动的时候，这个方法会被回调。
	 * @param wheel   滚轮对象
	 * @param oldValue 滚轮之前的值
	 * @param newValue 滚轮目前的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
