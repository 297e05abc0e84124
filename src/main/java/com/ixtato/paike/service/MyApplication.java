package com.ixtato.paike.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.ixtato.paike.R;
import com.ixtato.paike.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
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
		copy("msyh.ttf", 0);
		// the bundled frame and sticker that PostProductionActivity hands to the editor as files
		copy("daxiang.png", R.drawable.daxiang);
		copy("jiangbei.png", R.drawable.jiangbei);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Without a native library folder (the JVM, not a device) SoLoader cannot list its
		// sources; its no-op test sources let Fresco start with the Java decoders, and its
		// encoded bytes then go to Java buffers instead of native memory.
		if (getApplicationInfo().nativeLibraryDir == null) {
			SoLoader.setInTestMode();
			Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
					.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
					.experiment().setNativeCodeDisabled(true)
					.build());
		} else {
			Fresco.initialize(this);
		}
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
	 * Copies an asset (resId 0) or a resource into APP_PATH unless it is already there.
	 */
	private void copy(String name, int resId) {
		File file = new File(APP_PATH, name);
		if (file.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resId == 0 ? getAssets().open(name) : getResources().openRawResource(resId);
			out = new FileOutputStream(file);
			FileUtils.copy(in, out);
		} catch (IOException e) {
			Log.e(TAG, "copy " + name, e);
			file.delete();
		} finally {
			FileUtils.close(TAG, "copy " + name, in, out);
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
