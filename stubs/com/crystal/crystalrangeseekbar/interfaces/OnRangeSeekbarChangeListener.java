/*
 * Stand-in for crystalrangeseekbar (com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener),
 * written from the app's calls: the selected range while it changes.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {

	void valueChanged(Number minValue, Number maxValue);
}
