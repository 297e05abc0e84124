/*
 * Callback pair reporting a load's text result or its error message.
 */
package com.ixtato.paike.engine;

public interface OnLoadDownListener {
	public void OnFinished(String result);
	public void OnError(String error);
}
