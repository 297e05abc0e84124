/*
 * Runs on the given looper and passes each message to the IHandler set by setHandler. Messages
 * that arrive before one is set, or after it is reset to null, are dropped.
 */
package com.ixtato.paike.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that passes its messages to the IHandler set last.
 */
public class UIHandler extends Handler {

	private IHandler handler;

	public interface IHandler {
		void handleMessage(Message msg);
	}

	public UIHandler(Looper looper) {
		super(looper);
	}

	public void setHandler(IHandler handler) {
		this.handler = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (handler != null) {
			handler.handleMessage(msg);
		}
	}
}
