package com.ixtato.paike.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The range seek bar of the library widget, with its listener types nested here. A listener of
 * either nested type is a library listener, so the library's setters take it.
 */
public class CrystalRangeSeekbar extends com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar {

	public CrystalRangeSeekbar(Context context) {
		super(context);
	}

	public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public interface OnRangeSeekbarChangeListener
			extends com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener {
	}

	public interface OnRangeSeekbarFinalValueListener
			extends com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener {
	}
}
