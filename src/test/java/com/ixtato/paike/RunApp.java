package com.ixtato.paike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.activity.LoadingActivity;
import com.ixtato.paike.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The start command (not a test of the suite): runs the app from LoadingActivity into MainActivity
 * and prints each screen (texts, tappable view ids) with a screenshot in target/screens/;
 * -Dtap=id1,id2 taps on ("back" presses back). The host's part only: it starts the activities the app starts, hands
 * results back, answers permission requests with "allow" and runs the main looper.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RunApp extends AppTestBase {

	/** Started activities, the current one on top. */
	private final Deque<Activity> stack = new ArrayDeque<Activity>();
	/** {activity started for a result, the activity that started it, its intent} */
	private final List<Object[]> forResult = new ArrayList<Object[]>();
	/** The last toast printed. */
	private Toast toast;
	/** Permission requests already answered. */
	private final List<Object> answered = new ArrayList<Object>();

	@Test
	public void run() throws Exception {
		// a phone in the user's hand: touch mode, as after a tap on the launcher
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		stack.push(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		show("");
		while (!(top() instanceof MainActivity)) {
			if (!follow(true)) {
				throw new AssertionError(name(top()) + " started nothing");
			}
			show("");
		}
		for (String id : System.getProperty("tap", "").split(",")) {
			id = id.trim();
			if (id.equals("back")) {
				System.out.println("== back");
				top().onBackPressed();
			} else if (find(id) != null) {
				System.out.println("== tap " + id);
				find(id).performClick();
			} else {
				System.out.println("== no view \"" + id + "\" on " + name(top()));
				continue;
			}
			settle(1000);
			follow(false);
			show("_" + id);
		}
	}

	private Activity top() {
		return stack.peek();
	}

	/**
	 * Starts what the top activity started (waiting for it if asked), grants what it asks and
	 * hands a finished activity's result back; true if the top activity changed.
	 */
	private boolean follow(boolean wait) {
		Activity from = top();
		Intent next = wait ? nextStarted(from) : shadowOf(from).getNextStartedActivity();
		ShadowActivity.IntentForResult fr = shadowOf(from).getNextStartedActivityForResult();
		if (next != null && next.getComponent() == null) {
			// another app's screen (installer, settings, browser): only named; the permission
			// dialog is answered below
			if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				System.out.println("== intent to another app: " + next);
			}
			next = null;
		}
		boolean moved = next != null;
		if (next != null) {
			Activity started = launch(next);
			if (fr != null && fr.requestCode >= 0) {
				forResult.add(new Object[] {started, from, fr.intent});
			}
			if (from.isFinishing()) {
				stack.remove(from);
			}
			stack.push(started);
		}
		grantRequests(top());
		while (top().isFinishing() && stack.size() > 1) {
			Activity done = stack.pop();
			for (Object[] r : forResult) {
				if (r[0] == done) {
					shadowOf((Activity) r[1]).receiveResult((Intent) r[2], shadowOf(done).getResultCode(),
							shadowOf(done).getResultIntent());
				}
			}
			System.out.println("== " + name(done) + " finished");
			settle(500);
			moved = true;
		}
		if (shadowOf(top()).peekNextStartedActivity() != null) {
			follow(false);
			moved = true;
		}
		return moved;
	}

	/** Answers the activity's runtime permission request with "allow", as the user would. */
	private void grantRequests(Activity a) {
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		if (req == null || answered.contains(req)) {
			return;
		}
		answered.add(req);
		System.out.println("== allow " + Arrays.toString(req.requestedPermissions));
		shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
		int[] granted = new int[req.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
		settle(500);
	}

	/** Runs the main looper until the screen's texts stay the same for quiet ms (at most 10 s). */
	private void settle(long quiet) {
		long end = System.currentTimeMillis() + 10000;
		long since = System.currentTimeMillis();
		String last = null;
		while (System.currentTimeMillis() < end) {
			idle(100);
			String now = shown(new StringBuilder(), false).toString();
			if (!now.equals(last)) {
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
		System.out.println("---- taps: " + shown(new StringBuilder(), true));
		View decor = a.getWindow().getDecorView();
		File out = new File("target/screens/" + name(a) + suffix + ".png");
		out.getParentFile().mkdirs();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			// nothing draws the window here, so the first frame starts the images' fade-in and
			// the one half a second later shows them
			for (int frame = 0; frame < 2; frame++) {
				bmp.eraseColor(0);
				Canvas canvas = new Canvas(bmp);
				decor.draw(canvas);
				for (View w : popups()) {
					int[] at = new int[2];
					w.getLocationOnScreen(at);
					canvas.save();
					canvas.translate(at[0], at[1]);
					w.draw(canvas);
					canvas.restore();
				}
				idle(500);
			}
			try (FileOutputStream o = new FileOutputStream(out)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			System.out.println("---- screenshot " + out);
		}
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

	/** The view with that id name, preferring one that is on screen. */
	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		View any = null;
		for (View root : roots()) {
			List<View> found = new ArrayList<View>();
			collect(root, id, found);
			for (View v : found) {
				if (v.getGlobalVisibleRect(new Rect())) {
					return v;
				}
				any = any == null ? v : any;
			}
		}
		return any;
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
