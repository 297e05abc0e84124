/*
 * Runs a single APK download on a new thread. Progress is shown in one ongoing notification, and
 * when the download ends the result is handed to the installer. Builder.start claims a static flag
 * under the class lock, and the worker thread releases it when the fetch ends. fetch streams into
 * a .tmp file, reports each chunk through onProgressChange, and renames the file when it is
 * complete. The final notification and the install launch are posted to the main thread.
 */
package com.ixtato.paike.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK in the background with a progress notification, then hands it to the package
 * installer. Only one download runs at a time.
 */
public class Updater implements ProgressListener {

	private static final String TAG = "Updater";
	private static final String CHANNEL_ID = "download";
	/**
	 * A single id, so each notify call replaces the same notification instead of adding a new one.
	 */
	private static final int NOTIFICATION_ID = 0x7e01;
	private static final String APK_MIME = "application/vnd.android.package-archive";
	/** Authority of the FileProvider the manifest declares for the APK (Android N and later). */
	private static final String PROVIDER_SUFFIX = ".fileprovider";

	/**
	 * Static and volatile, so the flag is shared by every Updater and seen across threads: it is
	 * set in start and cleared by the worker thread.
	 */
	private static volatile boolean downloading = false;

	private final Context context;
	private final String downloadUrl;
	private final String apkFileName;
	private final String notificationTitle;
	private final NotificationManager notificationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts at -1 so the first computed percentage, even 0, triggers an update.
	 */
	private int lastPercent = -1;

	public static class Builder {
		private Context context;
		private String downloadUrl;
		private String apkFileName = "update.apk";
		private String notificationTitle = "";

		public Builder(Context context) {
			// Keeps the application context, because the worker thread keeps using it after the
			// caller returns.
			this.context = context.getApplicationContext();
		}

		public Builder setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
			return this;
		}

		public Builder setApkFileName(String apkFileName) {
			this.apkFileName = apkFileName;
			return this;
		}

		public Builder setNotificationTitle(String notificationTitle) {
			this.notificationTitle = notificationTitle;
			return this;
		}

		/**
		 * Starts the download; returns null if another download is still running.
		 */
		public Updater start() {
			// Checking and setting the flag together under the lock stops two concurrent start
			// calls from both starting downloads.
			synchronized (Updater.class) {
				if (downloading) {
					return null;
				}
				downloading = true;
			}
			Updater updater = new Updater(this);
			updater.download();
			return updater;
		}
	}

	private Updater(Builder builder) {
		context = builder.context;
		downloadUrl = builder.downloadUrl;
		apkFileName = builder.apkFileName;
		notificationTitle = builder.notificationTitle;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from API 26 on; IMPORTANCE_LOW shows the progress without
		// sound.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	private void download() {
		// The bar is indeterminate until a chunk arrives with a known length.
		notify("正在下载...", 0, true);
		new Thread() {
			@Override
			public void run() {
				File apk = null;
				try {
					apk = fetch();
				} catch (Exception e) {
					Log.e(TAG, "download " + downloadUrl, e);
				}
				// The flag is cleared before the result is posted, so another start can begin
				// while the final notification is still on its way.
				downloading = false;
				final File result = apk;
				// The notification update and startActivity run on the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							notifyDone("下载失败", null);
						} else {
							Intent install = installIntent(result);
							notifyDone("下载完成，点击安装", install);
							try {
								context.startActivity(install);
							} catch (RuntimeException e) {
								// No installer, or a file uri refused; the notification still opens it.
								Log.e(TAG, "install", e);
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Copies the URL into the download directory under a temporary name and renames it at the end.
	 */
	private File fetch() throws Exception {
		// getExternalFilesDir returns null when shared storage is not available; the download then
		// goes into internal storage.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IllegalStateException("cannot create " + dir);
		}
		File apk = new File(dir, apkFileName);
		// Writing under a temporary name means a file with the APK name only appears once the
		// download is complete.
		File tmp = new File(dir, apkFileName + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setInstanceFollowRedirects(true);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			// The length is -1 when the server sends none; onProgressChange then returns without
			// updating, and the bar stays indeterminate.
			long contentLength = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			long downloaded = 0;
			long start = System.currentTimeMillis();
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloaded += n;
				// elapsed is kept at least 1 ms so the division below cannot divide by zero. For
				// example, 500000 bytes after 2000 ms gives a speed of 250000 bytes per second.
				long elapsed = Math.max(1, System.currentTimeMillis() - start);
				onProgressChange(contentLength, downloaded, (int) (downloaded * 1000 / elapsed));
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		// An earlier file with the target name is deleted first, because renameTo can fail when
		// the target exists.
		if (apk.exists()) {
			apk.delete();
		}
		if (!tmp.renameTo(apk)) {
			throw new IllegalStateException("cannot rename " + tmp);
		}
		return apk;
	}

	/**
	 * Updates the notification when the whole percentage changes; speed is in bytes per second.
	 */
	@Override
	public void onProgressChange(long contentLength, long downloadLength, int speed) {
		// With no known total, no percentage can be computed.
		if (contentLength <= 0) {
			return;
		}
		// For example, 3500000 of 10000000 bytes gives 35; long arithmetic keeps downloadLength *
		// 100 from overflowing.
		int percent = (int) (downloadLength * 100 / contentLength);
		// Each read of up to 8 KB calls this method, but the notification is rebuilt only when the
		// whole percentage changes, which is at most about 101 times.
		if (percent != lastPercent) {
			lastPercent = percent;
			notify("正在下载 " + percent + "%", percent, false);
		}
	}

	private void notify(String text, int percent, boolean indeterminate) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(notificationTitle)
				.setContentText(text)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setProgress(100, percent, indeterminate);
		// Posting the same id replaces the progress notification in place; setOngoing keeps the
		// user from swiping it away during the download.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void notifyDone(String text, Intent install) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(notificationTitle)
				.setContentText(text)
				.setAutoCancel(true);
		if (install != null) {
			// FLAG_UPDATE_CURRENT puts the newest install intent into an existing PendingIntent,
			// and FLAG_IMMUTABLE, available from API 23, stops others from changing it.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= 23) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(context, 0, install, flags));
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * On Android N and later the file goes through the app's FileProvider when the manifest
	 * declares one whose paths hold the file, otherwise as a file uri.
	 */
	private Intent installIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(apk);
		String authority = context.getPackageName() + PROVIDER_SUFFIX;
		// resolveContentProvider returns null when no provider is declared for the authority, and
		// the file uri is kept.
		if (Build.VERSION.SDK_INT >= 24
				&& context.getPackageManager().resolveContentProvider(authority, 0) != null) {
			try {
				uri = FileProvider.getUriForFile(context, authority, apk);
				// The installer needs this read grant to open a content uri that belongs to this
				// app.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (IllegalArgumentException e) {
				// the download folder lies outside res/xml/file_paths
				Log.e(TAG, "provider", e);
			}
		}
		intent.setDataAndType(uri, APK_MIME);
		return intent;
	}
}
