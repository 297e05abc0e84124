/*
 * Maps each index to the text of minValue + index. For example, 1 to 12 gives 12 items, and index
 * 0 is "1".
 */
package com.ixtato.paike.wheelview;

/**
 * Wheel items for the whole numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// When max is below min, the count is zero, not negative.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// For -5 to 100 this is 3, the length of "100".
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
