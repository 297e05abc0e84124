/*
 * Shows the dialog_commom layout with cancel and submit buttons and ignores taps outside it. A
 * click on either button tells the listener whether it was submit, then dismisses the dialog.
 */
package com.ixtato.paike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixtato.paike.R;

/**
 * Dialog with the common cancel / confirm layout; the listener learns which button closed it.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}

	private OnCloseListener listener;

	public CustomDialog(Context context, int themeResId, OnCloseListener listener) {
		super(context, themeResId);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commom);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than submit counts as cancel, since only the two buttons use this
		// listener.
		boolean confirm = v.getId() == R.id.submit;
		if (listener != null) {
			listener.onClick(this, confirm);
		}
		// Dismisses after the listener runs, and also when no listener was given.
		dismiss();
	}
}
