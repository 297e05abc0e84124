package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;

/**
 * Horizontal list of photo frames. Position 0 is the bundled frame, position n shows the thumbnail
 * URL at list entry n-1.
 */
public class PhotoMatterAdapter extends ImageMatterAdapter {

	public PhotoMatterAdapter(Context context) {
		super(context, "daxiang.png");
	}

	@Override
	protected Uri imageUri(String entry) {
		return Uri.parse(entry);
	}
}
