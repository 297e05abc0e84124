package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;

/**
 * Horizontal list of stickers. Position 0 is the bundled sticker, position n shows the unpacked
 * image file at list entry n-1 (a local path).
 */
public class ChartletMatterAdapter extends ImageMatterAdapter {

	public ChartletMatterAdapter(Context context) {
		super(context, "jiangbei.png");
	}

	@Override
	protected Uri imageUri(String entry) {
		return Uri.parse("file://" + entry);
	}
}
