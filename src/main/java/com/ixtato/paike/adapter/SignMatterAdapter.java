package com.ixtato.paike.adapter;

import android.content.Context;
import android.view.View;

/**
 * Horizontal list of the two stamp styles: position 0 is the time, position 1 the date.
 */
public class SignMatterAdapter extends MatterAdapter {

	private static final String[] SIGNS = {"时间", "日期"};

	public SignMatterAdapter(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.img.setVisibility(View.GONE);
		holder.text.setVisibility(View.VISIBLE);
		holder.text.setText(SIGNS[position]);
	}

	@Override
	public int getItemCount() {
		return SIGNS.length;
	}
}
