/*
 * Callback for reporting a download's total length, amount received so far and speed.
 */
package com.ixtato.paike.download;

public interface ProgressListener {

	void onProgressChange(long contentLength, long downloadLength, int speed);
}
