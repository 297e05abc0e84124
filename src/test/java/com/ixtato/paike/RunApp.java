package com.ixtato.paike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.activity.LoadingActivity;
import com.ixtato.paike.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.Media;

/**
 * The start command (not a test of the suite): runs the app from LoadingActivity into MainActivity
 * and prints each screen (texts, tappable view ids) with a screenshot in target/screens/;
 * -Dtap=id1,id2 taps on ("back" presses back, id=text types into a field, id#n taps row n of a
 * list). The host's part only: it starts the activities the app starts and moves them through
 * their lifecycle, hands results back, answers permission requests with "allow" and the gallery,
 * file chooser and crop screen with a file, runs the services the app starts or binds, plays and
 * records media as a device would (durations as the files hold them) and runs the main looper.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RunApp.Recorder.class, RunApp.Retriever.class})
public class RunApp extends AppTestBase {

	/** Started activities, the current one on top. */
	private final Deque<ActivityController<?>> stack = new ArrayDeque<ActivityController<?>>();
	/** For an activity started for a result: {the activity that started it, its intent}. */
	private final Map<Activity, Object[]> forResult = new HashMap<Activity, Object[]>();
	/** The running services that the app started, one a class, and the starts so far. */
	private final Map<String, Service> services = new HashMap<String, Service>();
	private int starts;
	/** The app's media players. */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/** What played (a player's source) when the step began: the user acts on it, it is not watched to its end. */
	private final Map<MediaPlayer, String> playingBefore = new HashMap<MediaPlayer, String>();
	/** One video or sound a step is watched to its end; the next one plays on as the step ends. */
	private boolean ended;
	/** The display's picture of the screen. */
	private Bitmap screen;
	/** The last toast printed. */
	private Toast toast;
	/** Permission requests already answered. */
	private final List<Object> answered = new ArrayList<Object>();

	@Test
	public void run() throws Exception {
		// a phone in the user's hand: touch mode, as after a tap on the launcher; a bound service
		// runs, and media play as long as their files say
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowMediaPlayer.setMediaInfoProvider(RunApp::known);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		stack.push(Robolectric.buildActivity(LoadingActivity.class).setup());
		show("");
		while (!(top() instanceof MainActivity)) {
			if (!follow(true)) {
				throw new AssertionError(name(top()) + " started nothing");
			}
			show("");
		}
		for (String step : System.getProperty("tap", "").split(",")) {
			step = step.trim();
			Matcher m = Pattern.compile("([^=#]+)(?:=(.*)|#(\\d+))?").matcher(step);
			if (step.isEmpty() || !m.matches()) {
				continue;
			}
			String id = m.group(1);
			View v = find(id);
			playingBefore.clear();
			ended = false;
			for (MediaPlayer p : players) {
				if (p.isPlaying()) {
					playingBefore.put(p, source(p));
				}
			}
			View row = v != null && m.group(3) != null ? row(v, Integer.parseInt(m.group(3))) : null;
			if (id.equals("back")) {
				System.out.println("== back");
				top().onBackPressed();
			} else if (v instanceof EditText && m.group(2) != null) {
				System.out.println("== type " + step);
				v.requestFocus();
				((EditText) v).setText(m.group(2));
			} else if (row != null) {
				System.out.println("== tap row " + step);
				tapRow((ViewGroup) v, row);
				id += "_" + m.group(3);
			} else if (v != null && m.group(2) == null && m.group(3) == null) {
				System.out.println("== tap " + id);
				v.performClick();
			} else {
				System.out.println("== no view \"" + step + "\" on " + name(top()));
				continue;
			}
			settle(1000);
			follow(false);
			if (stack.isEmpty()) {
				System.out.println("== the app closed");
				return;
			}
			show("_" + id);
		}
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/**
	 * Starts what the app started (waiting for it if asked) and pauses and stops the screen it
	 * covers, grants what it asks, answers the gallery and the crop screen, and destroys a finished
	 * activity, handing its result back before the one below resumes; true if the top activity changed.
	 */
	private boolean follow(boolean wait) throws Exception {
		boolean moved = false;
		Intent next = wait ? nextStarted(top()) : shadowOf(app).getNextStartedActivity();
		for (; next != null; next = shadowOf(app).getNextStartedActivity()) {
			ActivityController<?> from = stack.peek();
			ShadowActivity.IntentForResult fr = shadowOf(from.get()).getNextStartedActivityForResult();
			boolean forResultCode = fr != null && fr.requestCode >= 0;
			if (next.getComponent() == null) {
				// another app's screen: the permission dialog is answered below, a pick answered
				// here; the installer, settings or browser are only named
				Intent data = forResultCode ? pick(fr.intent) : null;
				if (data != null) {
					System.out.println("== answer " + next.getAction() + " " + next.getType());
					pause(from).stop();
					from.restart();
					shadowOf(from.get()).receiveResult(fr.intent, Activity.RESULT_OK, data);
					from.resume();
				} else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
					System.out.println("== intent to another app: " + next);
				}
				continue;
			}
			pause(from);
			ActivityController<?> started = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			if (forResultCode) {
				forResult.put(started.get(), new Object[] {from.get(), fr.intent});
			}
			stack.push(started);
			from.stop();
			moved = true;
		}
		grantRequests(stack.peek());
		for (ActivityController<?> done : new ArrayList<ActivityController<?>>(stack)) {
			if (done.get().isFinishing()) {
				boolean wasTop = done == stack.peek();
				stack.remove(done);
				pause(done);
				if (wasTop && !stack.isEmpty()) {
					stack.peek().restart();
				}
				Object[] r = forResult.remove(done.get());
				if (r != null) {
					shadowOf((Activity) r[0]).receiveResult((Intent) r[1], shadowOf(done.get()).getResultCode(),
							shadowOf(done.get()).getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					stack.peek().resume();
				}
				done.stop().destroy();
				System.out.println("== " + name(done.get()) + " finished");
				idle();
				moved = true;
			}
		}
		if (!stack.isEmpty() && shadowOf(app).peekNextStartedActivity() != null) {
			follow(false);
			moved = true;
		}
		return moved;
	}

	/** Pauses the activity if it is resumed. */
	private static ActivityController<?> pause(ActivityController<?> c) {
		return c.get().isResumed() ? c.pause() : c;
	}

	/**
	 * Runs the services the app started as the system does: one instance a class (the one the app
	 * bound, if it did), each start another onStartCommand, destroyed by stopService or stopSelf.
	 */
	private void runServices() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			String cls = i.getComponent().getClassName();
			Service s = services.get(cls);
			if (s == null) {
				s = boundService(i.getComponent());
				try {
					s = s != null ? s
							: Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create().get();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				services.put(cls, s);
				System.out.println("== service " + s.getClass().getSimpleName() + " started");
			}
			s.onStartCommand(i, 0, ++starts);
		}
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
			stopped(services.remove(i.getComponent().getClassName()));
		}
		for (Map.Entry<String, Service> e : new ArrayList<>(services.entrySet())) {
			if (shadowOf(e.getValue()).isStoppedBySelf()) {
				stopped(services.remove(e.getKey()));
			}
		}
	}

	/** Destroys the stopped service, unless the app still has it bound. */
	private void stopped(Service s) {
		if (s != null && boundService(new ComponentName(app, s.getClass())) == null) {
			s.onDestroy();
			System.out.println("== service " + s.getClass().getSimpleName() + " stopped");
		}
	}

	/** The instance of the service that the app has bound (Robolectric's bindRealServices), or null. */
	private static Service boundService(ComponentName name) {
		Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
				"realBoundServices");
		Object record = ((Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(name);
		return record == null ? null : (Service) ReflectionHelpers.getField(record, "service");
	}

	/** Row n of the list, grid or RecyclerView, scrolled onto the screen; null if it has none. */
	private static View row(View list, int n) {
		View row = null;
		if (list instanceof RecyclerView) {
			((RecyclerView) list).scrollToPosition(n);
			idle(100);
			row = ((RecyclerView) list).getLayoutManager().findViewByPosition(n);
		} else if (list instanceof AbsListView) {
			((AbsListView) list).setSelection(n);
			idle(100);
			row = ((AbsListView) list).getChildAt(n - ((AbsListView) list).getFirstVisiblePosition());
		}
		if (row != null) {
			row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()));
			idle(100);
		}
		return row;
	}

	/** The path or URL the player plays. */
	private static String source(MediaPlayer p) {
		return ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource");
	}

	/** What the media framework knows of the source: as long as the file (or the server's file) says. */
	private static ShadowMediaPlayer.MediaInfo known(DataSource source) {
		String src = ReflectionHelpers.getField(source, "dataSource");
		try {
			byte[] data = src.startsWith("http") ? download(src)
					: Files.readAllBytes(new File(src.startsWith("file:") ? Uri.parse(src).getPath() : src).toPath());
			registerMedia(src, Media.millis(data));
		} catch (IOException e) {
			// not there: the player reports an error, as a device's does
			return null;
		}
		return ShadowMediaPlayer.getMediaInfo(source);
	}

	/** The device's metadata reader: it reads a source as its file holds it. */
	@Implements(MediaMetadataRetriever.class)
	public static class Retriever extends ShadowMediaMetadataRetriever {
		@Override
		public void setDataSource(DataSource source) {
			ShadowMediaPlayer.getMediaInfo(source);
			super.setDataSource(source);
		}
	}

	/**
	 * The device's camera recorder: a stopped recording leaves its MP4 file, as long as it was
	 * recorded. While it records, the user films: a step goes on to its 10 s.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/** When the recording under way began, or -1. */
		private static long began = -1;

		@Implementation
		@Override
		protected void start() {
			super.start();
			began = SystemClock.uptimeMillis();
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				write(new File(getOutputPath()), Media.mp4(Math.round((SystemClock.uptimeMillis() - began) / 1000f)));
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				began = -1;
			}
		}
	}

	/** Answers the activity's runtime permission request with "allow", as the user would. */
	private void grantRequests(ActivityController<?> c) {
		Activity a = c.get();
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		if (req == null || answered.contains(req)) {
			return;
		}
		answered.add(req);
		System.out.println("== allow " + Arrays.toString(req.requestedPermissions));
		shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
		int[] granted = new int[req.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// the system's dialog pauses the activity while it is shown
		c.pause();
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
		c.resume();
		settle(500);
	}

	/**
	 * Runs the main looper until the screen's texts stay the same for quiet ms and no camera
	 * recording runs (at most 10 s). A video or sound that plays (not in a loop, nor the one that
	 * played when the step began) is watched, the looper's clock running five times faster, until
	 * it ends (the next one may start) or stops, for at most 30 s; one a step.
	 */
	private void settle(long quiet) {
		long start = System.currentTimeMillis();
		long end = start + 10000;
		long since = start;
		String last = null;
		Set<MediaPlayer> watched = new HashSet<MediaPlayer>();
		while (System.currentTimeMillis() < end) {
			boolean playing = false;
			for (MediaPlayer p : players) {
				ShadowMediaPlayer.State state = shadowOf(p).getState();
				if (state == ShadowMediaPlayer.State.STARTED && !p.isLooping() && !source(p).equals(playingBefore.get(p))) {
					watched.add(p);
					playing = true;
				} else if (watched.contains(p) && state != ShadowMediaPlayer.State.PAUSED && !ended) {
					ended = true;
					System.out.println("== " + source(p) + " played to its end");
				}
			}
			players.removeIf(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END);
			boolean watching = playing && !ended;
			if (watching) {
				end = Math.max(end, Math.min(start + 30000, System.currentTimeMillis() + 1000));
			}
			idle(watching ? 500 : 100);
			runServices();
			frame();
			String now = shown(new StringBuilder(), false).toString();
			if (players.stream().anyMatch(MediaPlayer::isPlaying)) {
				now = now.replaceAll("\\d+:\\d\\d", ""); // a playing video's clock ticks aren't a change
			}
			if (!now.equals(last) || watching || Recorder.began >= 0) {
				last = now;
				since = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - since > quiet) {
				return;
			}
			sleep(50);
		}
	}

	/** Prints the screen and writes target/screens/<Activity><suffix>.png. */
	private void show(String suffix) throws Exception {
		settle(1000);
		Activity a = top();
		System.out.println("==== " + name(a));
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.print(shown(new StringBuilder(), false));
		for (MediaPlayer p : players) {
			if (p.isPlaying()) {
				System.out.println("---- playing " + source(p) + " at " + p.getCurrentPosition() / 1000 + " s of "
						+ p.getDuration() / 1000);
			}
		}
		System.out.println("---- taps: " + shown(new StringBuilder(), true));
		Bitmap bmp = frame();
		if (bmp != null) {
			File out = new File("target/screens/" + name(a) + suffix + ".png");
			out.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(out)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			System.out.println("---- screenshot " + out);
		}
	}

	/**
	 * Draws the screen (the top activity, its dialog and popup) as the display does each frame,
	 * which moves on its scrolls and animations; null if it has no size yet.
	 */
	private Bitmap frame() {
		View decor = top() == null ? null : top().getWindow().getDecorView();
		if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
			return null;
		}
		if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
			screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		screen.eraseColor(0);
		Canvas canvas = new Canvas(screen);
		for (View w : roots()) {
			// the frame's time, which view animations run by
			Object attached = ReflectionHelpers.getField(w, "mAttachInfo");
			if (attached != null) {
				ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
			}
			int[] at = new int[2];
			w.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			w.draw(canvas);
			canvas.restore();
		}
		return screen;
	}

	/** Views of the dialog and popup window showing over the top activity. */
	private static List<View> popups() {
		List<View> roots = new ArrayList<View>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			roots.add(d.getWindow().getDecorView());
		}
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			roots.add(p.getContentView().getRootView());
		}
		return roots;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		if (top() == null) {
			return roots;
		}
		roots.add(top().getWindow().getDecorView());
		roots.addAll(popups());
		return roots;
	}

	/** The texts shown on screen (one a line), or the entry names of the tappable views' ids. */
	private StringBuilder shown(StringBuilder sb, boolean taps) {
		for (View root : roots()) {
			walk(root, sb, taps);
		}
		return sb;
	}

	private static void walk(View v, StringBuilder sb, boolean taps) {
		if (v.getVisibility() != View.VISIBLE || v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (taps && v.isClickable() && v.getId() != View.NO_ID && v.getId() != android.R.id.content) {
			try {
				String id = v.getResources().getResourceEntryName(v.getId());
				if (sb.indexOf(" " + id + " ") < 0) {
					sb.append(' ').append(id).append(' ');
				}
			} catch (RuntimeException ignored) {
				// a generated id
			}
		}
		if (!taps && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				walk(((ViewGroup) v).getChildAt(i), sb, taps);
			}
		}
	}

	/**
	 * The view with that id name, preferring the one with the focus (a field the user tapped), then
	 * one on screen, in the dialog or popup before the screen below it.
	 */
	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		List<View> found = new ArrayList<View>();
		List<View> roots = roots();
		Collections.reverse(roots);
		for (View root : roots) {
			collect(root, id, found);
		}
		for (View v : found) {
			if (v.isFocused()) {
				return v;
			}
		}
		for (View v : found) {
			if (v.getGlobalVisibleRect(new Rect())) {
				return v;
			}
		}
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id && id != 0) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	private static String name(Activity a) {
		return a.getClass().getSimpleName();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
