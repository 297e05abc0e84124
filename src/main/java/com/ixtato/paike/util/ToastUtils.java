/*
 * Forwards a short toast request unchanged to SystemUtils.toast_short.
 */
package com.ixtato.paike.util;

import android.content.Context;

/**
 * Short toast, as SystemUtils.toast_short.
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		SystemUtils.toast_short(context, text);
	}
}
