package com.ixtato.paike.cache.tool;

import android.graphics.drawable.Drawable;

import com.ixtato.paike.cache.AixiYouCacheTools;

import java.io.File;

/**
 * Loads an image from the SD card: a local file path as it is, any other url from its cached copy.
 */
public class AixiYouDefaultLocalImageLoader extends AixiYouBaseImageLoader {

	@Override
	public Drawable loadDrawable(String url) {
		File file = new File(url);
		if (!file.isFile()) {
			if (!AixiYouCacheTools.SDCardTool.sdCardMounted()) {
				return null;
			}
			file = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH,
					AixiYouCacheTools.StringTool.createFileNameByPath(url));
			if (!file.isFile()) {
				return null;
			}
		}
		return Drawable.createFromPath(file.getAbsolutePath());
	}
}
