package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtato.paike.Permissions.PermissionsActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.PreferencesService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import localserver.Media;

/**
 * Base of the app's tests: the local server of stubs/ runs on the port of the app's server
 * setting (paike.server, set by surefire), from its seed data; the device is online on Wi-Fi;
 * the app's state in Common is that of a new start, with no one logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The app of the running test, and its preferences. */
	protected static Application app;
	protected static PreferencesService pre;

	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pre = new PreferencesService(app);
		// Each test starts with the server's seed data. The server of an earlier test may come from
		// another Robolectric sandbox (another class loader), hence the JVM-wide slot.
		synchronized (System.class) {
			Object earlier = System.getProperties().get("paike.localserver");
			if (earlier != null) {
				earlier.getClass().getMethod("stop").invoke(earlier);
			}
			System.getProperties().put("paike.localserver", LocalServer.start(URI.create(Common.SERVER).getPort()));
		}
		// FileProvider keeps the paths of the first test's files folders
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Common lives on between the tests of a JVM; the preferences and the database do not
		Common.isLogin = false;
		Common.USER_ID = null;
		Common.verifycode = null;
		Common.ACCESS_TOKEN = null;
		Common.LOGIN_COOKIE = null;
		Common.username = null;
		Common.userHead = null;
		Common.ISMOBILE = false;
		Common.IS_NO_WIFI_UPLOAD_ONCE = true;
		Common.IS_NO_WIFI_PLAY_VIDEO_ONCE = true;
		Common.ISNOTCOMMIT_UPLOAD = false;
		Common.IS_NO_FINISH_UPLOAD = false;
	}

	// ---------------------------------------------------------------- device

	/** Connects the device to Wi-Fi or mobile data (or nothing, with -1). */
	protected static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).clearAllNetworks();
		if (info != null) {
			// the app's receivers read the type's name, which newInstance leaves out
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(cm).addNetwork(ShadowNetwork.newInstance(type + 100), info);
		}
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setBackgroundDataSetting(true);
	}

	/** Moves the device to another network (as setNetwork) and tells the app's receivers. */
	protected static void networkChanged(int type) {
		setNetwork(type);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** Makes WeChat an installed app. */
	protected static void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
	}

	/** Writes the file, making its folder. */
	protected static File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** The bytes of a small blue picture in the format. */
	protected static byte[] picture(Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3f7fbf);
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- the device's media framework and pickers

	private static final Set<MediaPlayer> RENDERED = Collections.newSetFromMap(new WeakHashMap<MediaPlayer, Boolean>());

	/**
	 * Makes the source (a path or URL) known to the media framework as a video or sound of ms: its
	 * metadata (a 480x270 picture turned by 90 degrees, as a portrait recording is), its first and
	 * middle frames (VideoHelper, ThumbnailUtils), and its playback, which reports its first
	 * rendered frame once per player.
	 */
	protected static void registerMedia(String source, long ms) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "270");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
		Bitmap frame = Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(source, -1, frame);
		ShadowMediaMetadataRetriever.addFrame(source, ms * 500L, frame);
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) ms, 0);
		info.scheduleEventAtOffset(1, (mp, smp) -> {
			if (RENDERED.add(mp)) {
				smp.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
	}

	/**
	 * Answers a request to another app as the gallery, the file chooser or the system crop screen
	 * does: a crop is written where it is asked for, a video type gets a 10 s MP4 file, any other
	 * type a picture of the media store. Returns the result's data, or null for another request.
	 */
	protected static Intent pick(Intent request) throws IOException {
		if ("com.android.camera.action.CROP".equals(request.getAction())) {
			write(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
					picture(Bitmap.CompressFormat.PNG));
			return new Intent();
		}
		if (!Intent.ACTION_GET_CONTENT.equals(request.getAction()) && !Intent.ACTION_PICK.equals(request.getAction())) {
			return null;
		}
		if (request.getType() != null && request.getType().startsWith("video")) {
			return new Intent().setData(Uri.fromFile(write(new File(app.getExternalFilesDir(null), "picked.mp4"),
					Media.mp4(10))));
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
			out.write(picture(Bitmap.CompressFormat.PNG));
		}
		return new Intent().setData(uri);
	}

	// ---------------------------------------------------------------- time

	/** Runs the main looper (its clock moving on) until the condition holds; the server answers on other threads. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				idle(100);
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for ms of its clock. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until the app has shown the toast. */
	protected static void waitForToast(String text) {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	// ---------------------------------------------------------------- activities

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the activity to start one of the class and returns that intent. */
	protected static Intent opened(Activity from, Class<? extends Activity> cls) {
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Forgets the activities started so far. */
	protected static void clearStarted() {
		shadowOf(app).clearNextStartedActivities();
	}

	/** Starts the activity of the intent, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts MainActivity as the start screen does, with the storage permission it asks for granted. */
	protected static MainActivity startMain() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Answers the permission request of PermissionsActivity, started by the activity, as the user
	 * does, and hands the answer back; returns the permissions asked for.
	 */
	protected static String[] answerPermissions(Activity from, boolean allow) {
		Intent ask = opened(from, PermissionsActivity.class);
		PermissionsActivity perm = launch(ask);
		// the system dialog it opens is answered below
		shadowOf(perm).getNextStartedActivity();
		ShadowActivity.PermissionsRequest req = shadowOf(perm).getLastRequestedPermission();
		if (allow) {
			shadowOf(app).grantPermissions(req.requestedPermissions);
		}
		int[] results = new int[req.requestedPermissions.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		perm.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		assertTrue(perm.isFinishing());
		shadowOf(from).receiveResult(ask, shadowOf(perm).getResultCode(), null);
		return req.requestedPermissions;
	}

	/** Logs in through the login screen, as a user does. */
	protected static void logIn(String account, String password) {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
	}

	/** Logs in on the login screen; it closes once the login is stored (the MainActivity it opens is left out). */
	protected static void logIn(LoginActivity login, String account, String password) {
		type(login, R.id.login_et_user, account);
		type(login, R.id.login_et_pw, password);
		login.findViewById(R.id.login_bt_login).performClick();
		waitUntil(login::isFinishing);
		assertTrue(Common.isLogin);
		clearStarted();
	}

	// ---------------------------------------------------------------- the screen

	/** Types the text into the activity's field. */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A finger drag along the middle of the view. */
	protected static void drag(View v, float fromX, float toX) {
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** A finger tap on the middle of the row, a child of the list. */
	protected static void tapRow(ViewGroup list, View row) {
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
	protected static void tapDialog(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		(d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
				: ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
		idle();
	}

	/** The texts of the dialog on screen, or "". */
	protected static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** The content of the popup window shown last. */
	protected static View popupView() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** What the share stand-in sent last, or null. */
	protected static String lastShare() {
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareSDK");
		return shares.isEmpty() ? null : shares.get(shares.size() - 1).msg;
	}

	/** The text of the TextView of the id. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** All the texts a user sees in the view tree, for assertions. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	// ---------------------------------------------------------------- the server, for a test's own data and checks

	/**
	 * A plain HTTP call to the path (below Common.SERVER) or URL, with the cookie (or none), posting
	 * the form (or a GET with none); returns the body and the Set-Cookie ("" if none).
	 */
	protected static String[] call(String path, String form, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(Common.SERVER), path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		String setCookie = c.getHeaderField("Set-Cookie");
		return new String[] {body.toString("UTF-8"), setCookie == null ? "" : setCookie};
	}

	/** The body of a GET of the path or URL. */
	protected static String get(String path) throws IOException {
		return call(path, null, null)[0];
	}

	protected static JsonObject json(String path) throws IOException {
		return JsonParser.parseString(get(path)).getAsJsonObject();
	}

	/** The body of a GET of the path or URL, as bytes (a file). */
	protected static byte[] download(String path) throws IOException {
		try (InputStream in = new URL(new URL(Common.SERVER), path).openStream()) {
			return in.readAllBytes();
		}
	}
}
