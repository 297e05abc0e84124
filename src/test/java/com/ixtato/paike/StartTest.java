/*
 * Drives the app's start through LoadingActivity under Robolectric and checks where it leads. With
 * no cached splash picture it goes straight to MainActivity and then writes the picture file; with
 * a file present it shows StretchPictureActivity first. Two more starts check what LoadingActivity
 * keeps from storage: a saved login is restored only while its loginTime is recent enough, and
 * upload errors are kept only while recent.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixtato.paike.activity.LoadingActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.StretchPictureActivity;
import com.ixtato.paike.entity.UploadErrorInfo;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/** J1: the start from LoadingActivity, with and without the cached splash picture and a stored login. */
public class StartTest extends AppTestBase {

	private static final File SPLASH = new File("/sdcard/hypers/activityGraph.png");

	@Test
	public void withoutSplashPictureOpensMainAndFetchesThePicture() {
		// Deleting the file first makes the start take the no-picture path; the wait below passes
		// only once something non-empty has been written there.
		SPLASH.delete();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = opened(loading, MainActivity.class);
		waitUntil(() -> SPLASH.length() > 0);
		MainActivity main = launch(next);
		assertTrue(texts(main.getWindow().getDecorView()).contains("推荐"));
	}

	@Test
	public void withSplashPictureShowsItThenMain() throws Exception {
		// A three-byte file at the splash path is enough for the start to show
		// StretchPictureActivity first.
		write(SPLASH, new byte[] {1, 2, 3});
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		StretchPictureActivity splash = launch(opened(loading, StretchPictureActivity.class));
		opened(splash, MainActivity.class);
		// not a picture: the next start fetches a real one
		SPLASH.delete();
	}

	@Test
	public void restoresOnlyALoginOfAtMostSevenDays() {
		for (String key : new String[] {"userName", "userHead", "userId", "verifycode", "accessToken"}) {
			pre.save_user_info(key, key + "-1");
		}
		// Eight days back is 8 × 24 × 3600 × 1000 = 691,200,000 ms, past the seven-day limit, so
		// none of the five saved fields may be restored.
		pre.save_user_info("loginTime", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		// offline: no request of this start is left running into the next test
		setNetwork(-1);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertFalse(Common.isLogin);

		// Two days back is inside the limit; the cookie is then built from the saved userId and
		// verifycode in the form userSeqId=…;verifycode=….
		pre.save_user_info("loginTime", System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(Common.isLogin);
		assertEquals("userId-1", Common.USER_ID);
		assertEquals("userSeqId=userId-1;verifycode=verifycode-1", Common.LOGIN_COOKIE);
	}

	@Test
	public void purgesUploadErrorsOlderThanFiveDays() {
		FileService service = new FileService(app);
		long day = 24L * 3600 * 1000;
		// Times are saved as strings of epoch milliseconds: seven days old is past the five-day
		// limit, one day old is not, so only new-error survives the start.
		service.saveError(new UploadErrorInfo("old-error", "" + (System.currentTimeMillis() - 7 * day)));
		service.saveError(new UploadErrorInfo("new-error", "" + (System.currentTimeMillis() - day)));
		setNetwork(-1);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		List<UploadErrorInfo> left = service.findAllError();
		assertEquals(1, left.size());
		assertEquals("new-error", left.get(0).getUuid());
	}
}
