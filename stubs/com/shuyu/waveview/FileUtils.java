// Stand-in for the GSYRecordWave wave-view library (com.shuyu.waveview): file helper, written from the app's calls.
package com.shuyu.waveview;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the file at path if it exists; an empty path does nothing.
	 */
	public static void deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
