package com.ixtato.paike.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File helpers: sizes, deletion, MIME types and the paths behind content URIs.
 */
public class FileUtils {

	/**
	 * Size in B, KB, MB or GB with two decimals, e.g. "1.50MB" or "0.00B".
	 */
	public static String FormetFileSize(long size) {
		return FormetFileSize(size, "0.00");
	}

	/**
	 * Size in B, KB, MB or GB, the number in the given DecimalFormat pattern.
	 */
	public static String FormetFileSize(long size, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	/**
	 * Size of a file, or of every file under a folder.
	 */
	public static long getFileSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteAllFiles(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteAllFiles(child);
				}
			}
		}
		file.delete();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * MIME type from the file name, e.g. "video/mp4"; "application/octet-stream" if unknown.
	 */
	public static String getMimeType(File file) {
		String name = file.getName();
		String type = URLConnection.guessContentTypeFromName(name);
		if (type == null) {
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						name.substring(dot + 1).toLowerCase(Locale.US));
			}
		}
		return type != null ? type : "application/octet-stream";
	}

	/**
	 * content:// URI of an image file in the media store, added there if it is not yet.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		boolean byPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				byPath ? MediaStore.Images.Media.DATA + "=? "
						: MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.SIZE + "=? ",
				byPath ? new String[] { filePath }
						: new String[] { imageFile.getName(), String.valueOf(imageFile.length()) }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!imageFile.exists()) {
			return null;
		}
		ContentValues values = new ContentValues();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		// From Android 10 the media store takes no paths: add a copy of the file instead
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(imageFile));
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(imageFile);
			out = context.getContentResolver().openOutputStream(uri);
			copy(in, out);
			return uri;
		} catch (IOException e) {
			context.getContentResolver().delete(uri, null, null);
			return null;
		} finally {
			close("FileUtils", "getImageContentUri", in, out);
		}
	}

	/**
	 * Copies the rest of in to out; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Closes each stream that is not null; a failure is logged with tag and message.
	 */
	public static void close(String tag, String message, Closeable... streams) {
		for (Closeable c : streams) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					Log.e(tag, message, e);
				}
			}
		}
	}

	/**
	 * File path behind a file:// or content:// URI (documents of the external storage and media
	 * providers included); null if the provider gives none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			return getDocumentPath(context, uri);
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getDocumentPath(Context context, Uri uri) {
		String docId = DocumentsContract.getDocumentId(uri);
		String[] split = docId.split(":");
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
		} else if ("com.android.providers.downloads.documents".equals(authority)) {
			if (docId.startsWith("raw:")) {
				return docId.substring(4);
			}
			try {
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} catch (NumberFormatException e) {
				return null;
			}
		} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
			Uri contentUri = null;
			if ("image".equals(split[0])) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			if (contentUri != null) {
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
