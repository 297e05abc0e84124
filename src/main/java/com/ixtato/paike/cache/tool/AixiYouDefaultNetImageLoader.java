/*
 * Fetches an image over HTTP into memory and decodes it. It writes the raw bytes to the SD card
 * only when they decode, so the cache never holds a file that fails to decode. The cached file is
 * named with the same MD5-of-url rule the local loader uses to look it up.
 */
package com.ixtato.paike.cache.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixtato.paike.cache.AixiYouCacheTools;
import com.ixtato.paike.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and keeps a copy on the SD card, where the local loader finds it next time.
 */
public class AixiYouDefaultNetImageLoader extends AixiYouBaseImageLoader {
	/**
	 * Log tag for both download and save failures.
	 */
	private static final String TAG = "AixiYouNetImageLoader";

	@SuppressWarnings("deprecation")
	@Override
	public Drawable loadDrawable(String url) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		// Bytes that are not an image give a null bitmap, and nothing gets saved.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		// The save happens after the decode succeeds; a failed save is only logged and the image
		// is still returned.
		saveCopy(url, data);
		return new BitmapDrawable(bitmap);
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connection waits up to 10 s to connect and up to 20 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A reply other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copy(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "download " + url, e);
			return null;
		} finally {
			// The stream and connection are released on every path, including the early null
			// return.
			FileUtils.close(TAG, "close", in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void saveCopy(String url, byte[] data) {
		if (!AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			return;
		}
		// Creates the cache folder on first use so the file can be opened.
		AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
		FileOutputStream out = null;
		try {
			// FileOutputStream replaces any earlier copy with the same name.
			out = new FileOutputStream(new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH,
					AixiYouCacheTools.StringTool.createFileNameByPath(url)));
			out.write(data);
		} catch (IOException e) {
			Log.e(TAG, "save " + url, e);
		} finally {
			FileUtils.close(TAG, "close", out);
		}
	}
}
