/*
 * The contract for supplying a thumbnail bitmap for a video path.
 */
package com.ixtato.paike.cache;

import android.graphics.Bitmap;

/**
 * 获取视频缩略图工具接口
 * 
 */

public interface AixiYouThumbnailUtils {

	public abstract Bitmap getThumbnailBitmap(String path);

}
