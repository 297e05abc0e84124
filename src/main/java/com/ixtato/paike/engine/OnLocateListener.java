/*
 * Callback delivering coordinates, city and address text after a location lookup.
 */
package com.ixtato.paike.engine;

public interface OnLocateListener {
	public void OnFinished(double latitude, double longitude, String city,
			String address);
}
