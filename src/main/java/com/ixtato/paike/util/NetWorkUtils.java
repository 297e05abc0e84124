/*
 * Answers whether a network is connected by delegating to Network.checkNetWork.
 */
package com.ixtato.paike.util;

import android.content.Context;

/**
 * Same check as Network.checkNetWork.
 */
public class NetWorkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return Network.checkNetWork(context);
	}
}
