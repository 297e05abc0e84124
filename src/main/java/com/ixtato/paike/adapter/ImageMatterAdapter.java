package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.ixtato.paike.service.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Materials shown as pictures. Position 0 is the bundled picture (a file in APP_PATH), position n
 * shows list entry n-1.
 */
public abstract class ImageMatterAdapter extends MatterAdapter {

	private final String defaultName;
	private List<String> list = new ArrayList<>();

	public ImageMatterAdapter(Context context, String defaultName) {
		super(context);
		this.defaultName = defaultName;
	}

	/** The picture of a list entry. */
	protected abstract Uri imageUri(String entry);

	/**
	 * Shows the given entries; the list replaces the previous one so that row n stays list entry
	 * n-1 of the caller's list.
	 */
	public void addData(List<String> data) {
		list = new ArrayList<>(data);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		if (position == 0) {
			holder.img.setImageURI(Uri.fromFile(new File(MyApplication.APP_PATH + defaultName)));
			holder.text.setText("默认");
			holder.text.setVisibility(View.VISIBLE);
		} else {
			holder.img.setImageURI(imageUri(list.get(position - 1)));
			holder.text.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return list.size() + 1;
	}
}
