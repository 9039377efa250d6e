/*
 * Maps index 0 to minValue. For example, (1, 12) gives 12 items and getItem(11) returns "12".
 */
package com.renrirex.wheel.widget;

/**
 * 数字滚轮的适配器，列出min到max的整数
 */
public class NumericWheelAdapter {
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
		return Integer.toString(minValue + index);
	}
}
