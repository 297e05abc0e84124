/*
 * Groups four callback interfaces, each pairing a typed onResponse with a parameterless
 * onErrorResponse; the Retrofit wrappers in this package report only through NetStringListener.
 */
package com.ixtato.paike.volley;

import android.graphics.Bitmap;

/**
 * 网络请求回调的通用接口
 *
 */
public class NetInterface {

	public interface NetClassListener {
		void onResponse(Object data);

		void onErrorResponse();
	}

	public interface NetObjectListener {
		void onResponse(Object data);

		void onErrorResponse();
	}

	public interface NetImageListener {
		void onResponse(Bitmap data);

		void onErrorResponse();
	}

	public interface NetStringListener {
		void onResponse(String data);

		void onErrorResponse();
	}
}
