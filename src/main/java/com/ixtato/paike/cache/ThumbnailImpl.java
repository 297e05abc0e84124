/*
 * Implements the thumbnail contract by passing each path to the static AiXiYouThumbnailUtils
 * helper and returning its bitmap unchanged.
 */
package com.ixtato.paike.cache;

import android.graphics.Bitmap;

import com.ixtato.paike.util.AiXiYouThumbnailUtils;

/**
 * 获取视频缩略图实现类
 * 
 */

public class ThumbnailImpl implements AixiYouThumbnailUtils {

	@Override
	public Bitmap getThumbnailBitmap(String path) {
		return AiXiYouThumbnailUtils.getThumbnailBitmap(path);
	}

}
