/*
 * Stand-in for crystalrangeseekbar (com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener),
 * written from the app's calls: the selected range when a thumb is let go.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {

	void finalValue(Number minValue, Number maxValue);
}
