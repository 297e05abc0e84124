package com.ixtato.paike.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the splash picture into the file LoadingActivity looks for.
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";
	/** Folder and file that LoadingActivity checks before showing the splash screen. */
	public static final String SPLASH_DIR = "/sdcard/hypers/";
	public static final String SPLASH_FILE = "activityGraph.png";

	/**
	 * Downloads the picture at url and stores it as SPLASH_DIR + SPLASH_FILE (PNG, the given
	 * quality). Runs on the calling thread; returns the picture, or null if it could not be had.
	 */
	public static Bitmap GetBitmap(String url, int quality) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		File file = new File(SPLASH_DIR, SPLASH_FILE);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				Log.w(TAG, "not a picture: " + url);
				return null;
			}
			new File(SPLASH_DIR).mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			return bitmap;
		} catch (IOException e) {
			Log.e(TAG, "GetBitmap " + url, e);
			// A file half written is no picture; an older one stays when the download failed.
			if (out != null) {
				file.delete();
			}
			return null;
		} finally {
			FileUtils.close(TAG, "GetBitmap " + url, in, out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
