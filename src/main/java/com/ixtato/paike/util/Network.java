package com.ixtato.paike.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class Network {

	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	/**
	 * Whether a network is connected.
	 */
	public static boolean checkNetWork(Context context) {
		NetworkInfo info = SystemUtils.getAvailableNetWorkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 0 no network, 1 Wi-Fi (or another non-mobile network), 2 mobile.
	 */
	public static int checkNetWorkType(Context context) {
		if (!checkNetWork(context)) {
			return NONE;
		}
		NetworkInfo info = SystemUtils.getAvailableNetWorkInfo(context);
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIFI;
	}
}
