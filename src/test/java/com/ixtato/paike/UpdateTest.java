/*
 * Checks the update prompt against a server whose current version is 1.0.1, by changing the
 * versionName the shadow package manager reports before each activity starts. MainActivity first
 * asks for storage read permission and finishes when it is refused. It then shows an optional
 * popup for an older patch version, a forced one for an older minor version, and nothing for 1.0.1
 * or newer. Confirming downloads the APK and opens the installer with an ACTION_VIEW intent;
 * AboutActivity checks only when its button is clicked.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.PopupWindow;

import com.ixtato.paike.activity.AboutActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.service.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** J2: the update check of MainActivity and AboutActivity, and the APK download (the server has 1.0.1). */
public class UpdateTest extends AppTestBase {

	@Test
	public void mainAsksForStorageThenOffersAnOddPatchUpdate() {
		setAppVersion("1.0.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The returned array holds the permissions the activity requested; granting lets the
		// update check go on.
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, answerPermissions(main, true));

		PopupWindow popup = waitForPopup();
		String shown = texts(popup.getContentView());
		assertTrue(shown, shown.contains("发现新版本1.0.1") && shown.contains("以后再说") && shown.contains("不再提示"));
	}

	@Test
	public void mainClosesWhenStorageIsRefused() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		answerPermissions(main, false);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainForcesAMinorUpdateAndOffersNoneForTheSameOrANewerVersion() {
		for (String installed : new String[] {"1.0.1", "1.1.0"}) {
			setAppVersion(installed);
			// Clearing the stored version gives the following wait a meaning: it passes only once
			// this start has stored the server's 1.0.1 again.
			pre.saveVerson("");
			startMain();
			// the answer is in when MainActivity keeps the server's version
			waitUntil(() -> "1.0.1".equals(pre.getVerson()));
			// The extra idle time gives a late popup the chance to appear before the null check;
			// if one did, the assertion message carries its text.
			idle(1000);
			PopupWindow shown = shadowOf(app).getLatestPopupWindow();
			assertNull(installed + (shown == null ? "" : ": " + texts(shown.getContentView())), shown);
		}

		setAppVersion("0.9.0");
		startMain();
		String shown = texts(waitForPopup().getContentView());
		assertTrue(shown, shown.contains("发现新版本1.0.1") && shown.contains("立即更新"));
		// A forced update offers no way to postpone, so 以后再说 must be absent.
		assertFalse(shown, shown.contains("以后再说"));
	}

	@Test
	public void updateDownloadsTheServedApkAndOpensTheInstaller() throws Exception {
		setAppVersion("1.0.0");
		startMain();
		waitForPopup().getContentView().findViewById(R.id.confirm).performClick();

		Intent install = waitForInstaller();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "aixiu.apk");
		// The saved file must match, byte for byte, what the server serves at the URL held in
		// Common.checkUpdate.
		assertArrayEquals(download(Common.checkUpdate.getBody().getUrl()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aboutDownloadsOnlyANewerPatch() {
		setAppVersion("1.0.1");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(texts(about.getWindow().getDecorView()).contains("Ver 1.0.1"));
		about.findViewById(R.id.bt_check_version).performClick();
		// Installed 1.0.1 equals the server's version, so the check reports that it is up to date.
		waitForToast("当前已是最新版本");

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
		// Both non-null and showing are required, so a popup that was already dismissed does not
		// end the wait.
		waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Waits for the Updater to hand the downloaded file to the package installer. */
	private Intent waitForInstaller() {
		// A one-element array lets the lambda keep the match; getNextStartedActivity removes each
		// intent it returns, so intents other than ACTION_VIEW are dropped while waiting.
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
}
