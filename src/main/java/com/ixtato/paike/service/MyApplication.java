package com.ixtato.paike.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.ixtato.paike.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * The application: app folders on external storage, the libraries' start-up, the shared Gson and
 * preferences, and the activity lists.
 */
public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	/** App root folder; every path below ends with "/". */
	public static String APP_PATH;
	/** Recorded, cut and edited videos and audio. */
	public static String VIDEO_PATH;
	/** Downloaded background music. */
	public static String MUSIC_PATH;
	/** Downloaded material zips. */
	public static String ZIP_PATH;
	/** Unzipped material pictures, covers and cropped heads. */
	public static String ZIP_PIC_PATH;

	static {
		setPaths();
	}

	private static MyApplication instance;
	private static Gson gson = new Gson();

	/** Activities registered by addActivity. */
	private List<Activity> activityList = new ArrayList<Activity>();
	/** Screens of one shoot-and-edit pass, closed together by finishActivityList. */
	private List<Activity> editActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		setPaths();
		for (String path : new String[] { APP_PATH, VIDEO_PATH, MUSIC_PATH, ZIP_PATH, ZIP_PIC_PATH }) {
			new File(path).mkdirs();
		}
		copyAsset("msyh.ttf");
		// The bundled frame and sticker that post-production offers first
		copyResource(R.drawable.daxiang, "daxiang.png");
		copyResource(R.drawable.jiangbei, "jiangbei.png");

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Without a native library folder (the JVM, not a device) SoLoader cannot list its
		// sources; its no-op test sources let Fresco start with the Java decoders.
		if (getApplicationInfo().nativeLibraryDir == null) {
			SoLoader.setInTestMode();
		}
		Fresco.initialize(this);
		FileDownloader.setup(this);
		LitePal.initialize(this);
	}

	private static void setPaths() {
		APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/paike/";
		VIDEO_PATH = APP_PATH + "video/";
		MUSIC_PATH = APP_PATH + "music/";
		ZIP_PATH = APP_PATH + "zip/";
		ZIP_PIC_PATH = APP_PATH + "zippic/";
	}

	/**
	 * Copies an asset into APP_PATH unless it is already there.
	 */
	private void copyAsset(String name) {
		copyResource(0, name);
	}

	/**
	 * Copies the bytes of a resource (an asset when resId is 0) into APP_PATH unless it is already there.
	 */
	private void copyResource(int resId, String name) {
		File file = new File(APP_PATH, name);
		if (file.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resId == 0 ? getAssets().open(name) : getResources().openRawResource(resId);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e(TAG, "copy " + name, e);
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "copy " + name, e);
			}
		}
	}

	public static Gson getGson() {
		return gson;
	}

	/**
	 * The app's preferences (the same file as PreferencesService).
	 */
	public static SharedPreferences getSharedPreferences() {
		return instance.getSharedPreferences("Paike", Context.MODE_PRIVATE);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void addActivityList(Activity activity) {
		editActivityList.add(activity);
	}

	public void finishActivityList() {
		for (Activity activity : editActivityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		editActivityList.clear();
	}
}
