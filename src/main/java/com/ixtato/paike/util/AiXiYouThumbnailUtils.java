/*
 * Returns the Bitmap that VideoHelper.createVideoThumbnail makes for the video file at path.
 */
package com.ixtato.paike.util;

import android.graphics.Bitmap;

import com.ixtato.paike.Video.VideoHelper;

/**
 * Video thumbnails, made by VideoHelper.
 */
public class AiXiYouThumbnailUtils {

	public static Bitmap getThumbnailBitmap(String path) {
		return VideoHelper.createVideoThumbnail(path);
	}
}
