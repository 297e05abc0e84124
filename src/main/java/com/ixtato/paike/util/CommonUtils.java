/*
 * Passes the context and text unchanged to ToastUtils.show, which in turn hands them to
 * SystemUtils.toast_short.
 */
package com.ixtato.paike.util;

import android.content.Context;

/**
 * Short toast, as ToastUtils.show.
 */
public class CommonUtils {

	public static void commonToast(Context context, String text) {
		ToastUtils.show(context, text);
	}
}
