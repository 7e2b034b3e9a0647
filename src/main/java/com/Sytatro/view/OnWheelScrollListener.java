package com.Sytatro.view;

/**
 * Wheel 滚动监听器
 *   在wheel view监听滚动的接口
 */
public interface OnWheelScrollListener {
	/**
	 * 滚筒开始滚动的时候回调.
	 * @param wheel 滚筒对象
	 */
	public void onScrollingStarted(WheelView wheel);
	
	/**
	 *  滚筒结束滚动的时候回调.
	 * @param wheel 滚筒对象
	 */
	public void onScrollingFinished(WheelView wheel);
}
