/*
 * Maps wheel indices to consecutive integers, e.g. min 0 and max 23 give 24 items, with index 5
 * showing "5". Indices outside that range give null, which WheelView skips when drawing.
 */
package com.quanebex.wheelview;

/**
 * 数字滚轮适配器，显示min到max的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	public int getMaximumLength() {
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
