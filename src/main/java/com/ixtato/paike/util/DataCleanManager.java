/*
 * Measures and empties the app's internal cache folder and, while external storage is mounted, its
 * external cache folder. Both operations look up the external folder the same way, so an unmounted
 * card is left out of the size and the clearing alike.
 */
package com.ixtato.paike.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size and clearing of the app's caches (internal and external cache folders).
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = FileUtils.getFileSize(context.getCacheDir());
		File external = externalCacheDir(context);
		if (external != null) {
			size += FileUtils.getFileSize(external);
		}
		// The summed byte count is formatted with two decimals, e.g. 1536 bytes becomes "1.50KB".
		return FileUtils.FormetFileSize(size);
	}

	/**
	 * Empties both cache folders; the folders themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteChildren(context.getCacheDir());
		File external = externalCacheDir(context);
		if (external != null) {
			deleteChildren(external);
		}
	}

	private static File externalCacheDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return context.getExternalCacheDir();
		}
		return null;
	}

	private static void deleteChildren(File dir) {
		// A null folder, or one whose listFiles returns null, yields no children, so nothing is
		// deleted.
		File[] children = dir != null ? dir.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				FileUtils.deleteAllFiles(child);
			}
		}
	}
}
