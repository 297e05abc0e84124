package com.ixtato.paike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.PopupWindow;

import com.ixtato.paike.Permissions.PermissionsActivity;
import com.ixtato.paike.activity.AboutActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.PreferencesService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** J2: the update check of MainActivity and AboutActivity, and the APK download (the server has 1.0.1). */
public class UpdateTest extends AppTestBase {

	private Application app;

	@Before
	public void app() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void mainAsksForStorageThenOffersAnOddPatchUpdate() {
		setAppVersion("1.0.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());

		PermissionsActivity perm = launch(ask.intent);
		ShadowActivity.PermissionsRequest req = shadowOf(perm).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, req.requestedPermissions);
		shadowOf(app).grantPermissions(req.requestedPermissions);
		perm.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(perm.isFinishing());
		shadowOf(main).receiveResult(ask.intent, shadowOf(perm).getResultCode(), null);

		PopupWindow popup = waitForPopup();
		String shown = texts(popup.getContentView());
		assertTrue(shown, shown.contains("发现新版本1.0.1") && shown.contains("以后再说") && shown.contains("不再提示"));
	}

	@Test
	public void mainClosesWhenStorageIsRefused() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		PermissionsActivity perm = launch(ask.intent);
		ShadowActivity.PermissionsRequest req = shadowOf(perm).getLastRequestedPermission();
		perm.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		shadowOf(main).receiveResult(ask.intent, shadowOf(perm).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainForcesAMinorUpdateAndOffersNoneForTheSameVersion() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		setAppVersion("1.0.1");
		Robolectric.buildActivity(MainActivity.class).setup();
		// the answer is in when MainActivity keeps the server's version
		waitUntil(() -> "1.0.1".equals(new PreferencesService(app).getVerson()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getLatestPopupWindow());

		setAppVersion("0.9.0");
		Robolectric.buildActivity(MainActivity.class).setup();
		String shown = texts(waitForPopup().getContentView());
		assertTrue(shown, shown.contains("发现新版本1.0.1") && shown.contains("立即更新"));
		assertFalse(shown, shown.contains("以后再说"));
	}

	@Test
	public void updateDownloadsTheServedApkAndOpensTheInstaller() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		setAppVersion("1.0.0");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitForPopup().getContentView().findViewById(R.id.confirm).performClick();

		Intent install = waitForInstaller();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "aixiu.apk");
		assertArrayEquals(fetch(Common.checkUpdate.getBody().getUrl()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aboutDownloadsOnlyANewerPatch() {
		setAppVersion("1.0.1");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(texts(about.getWindow().getDecorView()).contains("Ver 1.0.1"));
		about.findViewById(R.id.bt_check_version).performClick();
		waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		setAppVersion("1.0.0");
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.bt_check_version).performClick();
		assertTrue(waitForInstaller().getData().toString().endsWith("aixiu.apk"));
	}

	/** The app's own version, as the package manager reports it. */
	private void setAppVersion(String version) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	private PopupWindow waitForPopup() {
		waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Waits for the Updater to hand the downloaded file to the package installer. */
	private Intent waitForInstaller() {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
