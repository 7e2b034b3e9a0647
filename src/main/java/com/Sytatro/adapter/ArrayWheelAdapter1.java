/*
 * Exposes a list to a wheel view by index. getItem returns null outside 0 to size-1, and
 * getMaximumLength gives the longest toString length, or 0 for an empty list.
 */
package com.Sytatro.adapter;

import java.util.List;

/**
 * 滚轮适配器：列表里的每一项显示为它的 toString()。
 */
public class ArrayWheelAdapter1<T> implements WheelAdapter {

	private List<T> items;

	public ArrayWheelAdapter1(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index).toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
