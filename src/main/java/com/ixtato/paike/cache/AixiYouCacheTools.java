package com.ixtato.paike.cache;

import android.os.Environment;

import com.ixtato.paike.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Settings and file helpers of the image cache.
 */
public final class AixiYouCacheTools {

	private AixiYouCacheTools() {
	}

	public static final class BasicParams {
		// Most drawables kept in the memory cache
		public static int cachePoolNum = 30;
	}

	public static final class ConstantTool {
		// Folder of the cached image files on the SD card
		public static String IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory()
				+ "/Paike_Pictures/ImageCache/";
	}

	public static final class SDCardTool {

		public interface cleanCacheListener {
			void onSuccess();

			void onErr();
		}

		public static boolean sdCardMounted() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}

		/**
		 * Creates the folder if it is missing.
		 */
		public static void checkCacheDirectory(String path) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		/**
		 * Size in bytes of a file, or of everything under a folder; 0 for none.
		 */
		public static long getFileSize(File file) {
			return file == null ? 0 : FileUtils.getFileSize(file);
		}

		/**
		 * E.g. 1536 gives "1.50KB", 0 gives ".00B".
		 */
		public static String FormetFileSize(long size) {
			return FileUtils.FormetFileSize(size, "#.00");
		}

		/**
		 * Deletes every file under path, keeping the folder itself.
		 */
		public static void deleteAllFile(String path, cleanCacheListener listener) {
			File dir = new File(path);
			boolean ok = true;
			if (dir.exists()) {
				ok = deleteChildren(dir);
			}
			if (listener != null) {
				if (ok) {
					listener.onSuccess();
				} else {
					listener.onErr();
				}
			}
		}

		private static boolean deleteChildren(File dir) {
			boolean ok = true;
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory()) {
						ok &= deleteChildren(child);
					}
					ok &= child.delete();
				}
			}
			return ok;
		}
	}

	public static final class StringTool {

		/**
		 * A file name for the cached copy of url: the MD5 of the url in hex.
		 */
		public static String createFileNameByPath(String url) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(url.getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				return String.valueOf(url.hashCode());
			} catch (UnsupportedEncodingException e) {
				return String.valueOf(url.hashCode());
			}
		}
	}
}
