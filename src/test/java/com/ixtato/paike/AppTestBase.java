package com.ixtato.paike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.ixtato.paike.service.Common;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * Base of the app's tests: the local server of stubs/ runs on the port of the app's server
 * setting (paike.server, set by surefire), from its seed data; the device is online on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServerAndNetwork() throws Exception {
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
	}

	/** Connects the device to Wi-Fi or mobile data (or nothing, with -1). */
	protected static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		if (info != null) {
			// the app's receivers read the type's name, which newInstance leaves out
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setBackgroundDataSetting(true);
	}

	/** Runs the main looper (its clock moving on) until the condition holds; the server answers on other threads. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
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
}
