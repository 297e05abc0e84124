/*
 * Callback interface that receives the Bitmap a load produced.
 */
package com.ixtato.paike.engine;

import android.graphics.Bitmap;

public interface OnBitmapLoadDownListener {
	public void OnBitmapFinished(Bitmap bm);
}
