/*
 * Exercises the Me tab and the screens it opens: nickname and face changes, the Wi-Fi-only
 * switches and cache clearing, logout, the followed-activities list and the play history, plus the
 * About and protocol pages. Most tests log in as the studio user and prepare server state with
 * direct HTTP calls built from credentials(). They then drive the screens and check both what is
 * shown and what the server returns afterwards. openMeTab starts MainActivity on the Me tab and
 * idles once, so views are looked up only after the tab has laid out.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtato.paike.activity.AboutActivity;
import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.HeadCropActivity;
import com.ixtato.paike.activity.HeadPortraitActivity;
import com.ixtato.paike.activity.LoadingActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MyAttentionActivity;
import com.ixtato.paike.activity.PlayRecordActvity;
import com.ixtato.paike.activity.UserProtocolActivity;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.service.Common;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J15 (Me tab), J17 (followed activities), J18 (play history), About and the user protocol. */
public class MeTest extends AppTestBase {

	/**
	 * Video ids for play-log entries. Tests clear the log and add them in a fixed order, so the
	 * one added last is the first row.
	 */
	private static final String RAIN = "a1c0000000000000000000000000101a";
	private static final String BRIDGE = "a1c0000000000000000000000000101b";
	private static final String CITY = "a1c0000000000000000000000000101c";

	// ---------------------------------------------------------------- J15

	@Test
	public void guestIsSentToLogin() {
		// Without a login the not-logged-in block shows, and tapping it must start LoginActivity.
		MainActivity main = openMeTab();
		View unlogged = main.findViewById(R.id.mine_unlogin_ll);
		assertEquals(View.VISIBLE, unlogged.getVisibility());
		unlogged.performClick();
		opened(main, LoginActivity.class);
	}

	@Test
	public void changesTheNicknameOrShowsTheServersRefusal() throws Exception {
		// The studio account is server user 10003, whose nickname is read back through the
		// server's api.
		logIn("studio", "studio123");
		MainActivity main = openMeTab();
		assertTrue(texts(main.findViewById(R.id.mine_login_ll)).contains("光影工作室"));
		// setNickname returns the toast each attempt produced: an accepted name, a duplicate and a
		// one-character name each give a different message.
		assertEquals("昵称修改成功,审核后重新登录即可显示", setNickname(main, "光影小站"));
		assertTrue(get("myinfo/intf/napi/api.php?client=paike&method=user.getNickNameAndFace&userid=10003")
				.contains("光影小站"));
		assertEquals("昵称重复，请重新尝试", setNickname(main, "莉莉"));
		assertEquals("昵称不符合要求，请重新尝试", setNickname(main, "光"));
	}

	@Test
	public void changesTheFaceWithAPictureFromTheGallery() throws Exception {
		logIn("studio", "studio123");
		MainActivity main = openMeTab();
		main.findViewById(R.id.mine_login_img).performClick();
		// The face flow is a chain of activities started for a result. Robolectric runs none of
		// them, so each result is handed back by hand, innermost first: the gallery's to
		// HeadPortraitActivity, the crop screen's to HeadCropActivity, then each activity's own
		// result to the one that started it.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(HeadPortraitActivity.class.getName(), pick.intent.getComponent().getClassName());
		HeadPortraitActivity portrait = Robolectric.buildActivity(HeadPortraitActivity.class, pick.intent).setup().get();
		ShadowActivity.IntentForResult gallery = shadowOf(portrait).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery answers with a picture of the media store
		shadowOf(portrait).receiveResult(gallery.intent, Activity.RESULT_OK, pick(gallery.intent));

		ShadowActivity.IntentForResult crop = shadowOf(portrait).getNextStartedActivityForResult();
		HeadCropActivity cropper = Robolectric.buildActivity(HeadCropActivity.class, crop.intent).setup().get();
		ShadowActivity.IntentForResult system = shadowOf(cropper).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", system.intent.getAction());
		// The system crop screen writes the cropped picture where it is asked to
		shadowOf(cropper).receiveResult(system.intent, Activity.RESULT_OK, pick(system.intent));
		// HeadCropActivity's recorded result code and data go to HeadPortraitActivity, whose
		// result in turn goes to MainActivity; only after that is the success toast awaited.
		shadowOf(portrait).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		shadowOf(main).receiveResult(pick.intent, shadowOf(portrait).getResultCode(), shadowOf(portrait).getResultIntent());

		waitForToast("头像修改成功,审核后重新登录即可显示");
		// The server's face for user 10003 must now name a file of that user.
		assertTrue(get("myinfo/intf/napi/api.php?client=paike&method=user.getNickNameAndFace&userid=10003")
				.contains("face-10003-"));
	}

	@Test
	public void wifiOnlySwitchesAndClearingTheCache() throws Exception {
		MainActivity main = openMeTab();
		// Both switches start on.
		assertTrue(pre.getIsOnlyWifiUpload() && pre.getIsOnlyWifiPlay());
		// Turning one off asks first; turning it on again does not
		main.findViewById(R.id.only_wifi_upload).performClick();
		assertTrue(dialogTexts().contains("数据量大，请三思"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(pre.getIsOnlyWifiUpload());
		main.findViewById(R.id.only_wifi_upload).performClick();
		assertTrue(pre.getIsOnlyWifiUpload());
		main.findViewById(R.id.only_wifi_play).performClick();
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(pre.getIsOnlyWifiPlay());

		// A 4096-byte file in the cache directory makes the cache non-empty; after clearing it
		// must be gone and the size must read 0MB.
		File cached = write(new File(main.getCacheDir(), "some-cache"), new byte[4096]);
		main.findViewById(R.id.clear_cache).performClick();
		waitForToast("清除成功");
		assertFalse(cached.exists());
		assertEquals("0MB", text(main, R.id.cache));

		// leaving the screen within the second that clearing takes does not crash the app
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		again.get().findViewById(R.id.main_rb_mine).performClick();
		idle();
		again.get().findViewById(R.id.clear_cache).performClick();
		again.pause().stop().destroy();
		// Idling after destroy runs the clear work still pending; the test passes if nothing
		// throws.
		idle(1000);
	}

	@Test
	public void logOutClearsTheStoredLogin() {
		logIn("studio", "studio123");
		MainActivity main = openMeTab();
		// Logout asks first. Confirming must clear Common, the preference flag and every stored
		// LoginResponse row, and switch the tab back to the guest block.
		main.findViewById(R.id.login_out).performClick();
		assertTrue(dialogTexts().contains("是否要注销登录"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Common.isLogin);
		assertNull(Common.USER_ID);
		assertFalse(pre.get_isLogin());
		assertEquals(0, DataSupport.findAll(LoginResponse.class).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_unlogin_ll).getVisibility());
		// The next start does not bring the session back
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertFalse(Common.isLogin);
	}

	// ---------------------------------------------------------------- J17

	@Test
	public void followedActivitiesFromTheServer() throws Exception {
		// 104 is followed before 103, and row 0 must show 103, the later one.
		logIn("studio", "studio123");
		get("activity-play/follow/add?iid=104&type=form&column=2815" + credentials());
		get("activity-play/follow/add?iid=103&type=form&column=2815" + credentials());
		MainActivity main = openMeTab();
		main.findViewById(R.id.mine_play_attention_ll).performClick();
		MyAttentionActivity attention = launch(nextStarted(main));
		RecyclerView list = (RecyclerView) attention.findViewById(R.id.attention_rv);
		waitUntil(() -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertTrue(texts(row).contains("春日随手拍"));

		row.performClick();
		// Tapping a row opens ActivityDetailsActivity with the row's id as the string extra
		// activityId.
		Intent details = nextStarted(attention);
		assertEquals(ActivityDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("103", details.getStringExtra("activityId"));

		row.findViewById(R.id.item_bt_cancel_join).performClick();
		waitForToast("取消关注成功");
		// After the cancel toast, the server's state for 103 must read msg 0.
		assertTrue(get("activity-play/follow/state?iid=103&type=form&column=2815" + credentials()).contains("\"msg\":\"0\""));
		// the row that moved up opens its own activity (after the app's one-second double-tap guard)
		Thread.sleep(1100);
		list.getChildAt(0).performClick();
		assertEquals("104", nextStarted(attention).getStringExtra("activityId"));
	}

	@Test
	public void aGuestsFollowsAreLocal() {
		// A guest's follow lives only in LitePal. The list shows it, and cancelling must delete
		// the row locally and show the empty view, with no login.
		ActivityEntity followed = new ActivityEntity();
		followed.setIid(105);
		followed.setTitle("我的宠物朋友");
		followed.setImg("");
		followed.save();
		MyAttentionActivity attention = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		RecyclerView list = (RecyclerView) attention.findViewById(R.id.attention_rv);
		waitUntil(() -> list.getChildCount() > 0);
		assertTrue(texts(list.getChildAt(0)).contains("我的宠物朋友"));
		list.getChildAt(0).findViewById(R.id.item_bt_cancel_join).performClick();
		idle();
		assertEquals(0, DataSupport.findAll(ActivityEntity.class).size());
		assertEquals(View.VISIBLE, attention.findViewById(R.id.no_date_view).getVisibility());
	}

	// ---------------------------------------------------------------- J18

	@Test
	public void playHistoryReplayDeleteSelectedAndClearAll() throws Exception {
		logIn("studio", "studio123");
		get("activity-play/playlog/clear?type=paike" + credentials());
		for (String uuid : new String[] {RAIN, BRIDGE, CITY}) {
			get("activity-play/playlog/add?type=paike&uuid=" + uuid + credentials());
		}
		MainActivity main = openMeTab();
		main.findViewById(R.id.mine_play_record_ll).performClick();
		PlayRecordActvity record = launch(nextStarted(main));
		RecyclerView list = (RecyclerView) record.findViewById(R.id.play_record_rv);
		// Rows load from the server in the background, so the test waits for all three.
		waitUntil(() -> list.getChildCount() == 3);
		// Newest first
		assertTrue(texts(list.getChildAt(0)).contains("城市延时"));

		// Select the first row twice (the city, then the bridge) and delete them; titles stay readable in edit mode
		record.findViewById(R.id.play_record_edit).performClick();
		for (int i = 0; i < 2; i++) {
			// Idling before each tap lets the list rebind after the previous selection.
			idle();
			list.getChildAt(0).findViewById(R.id.delete_img).performClick();
		}
		// With two rows selected in edit mode, the remaining row's title must still take more than
		// a third of the list's width.
		assertTrue(list.getChildAt(0).findViewById(R.id.record_item_video_title).getWidth() > list.getWidth() / 3);
		record.findViewById(R.id.play_record_edit2).performClick();
		waitForToast("删除成功");
		// After the delete, the app's in-memory list starts with RAIN, and the server log keeps
		// RAIN only.
		assertEquals(RAIN, Common.playLog_VedioEntityList.get(0).getUuid());
		String log = get("activity-play/playlog/get?type=paike&page=1" + credentials());
		assertTrue(log, log.contains(RAIN) && !log.contains(BRIDGE) && !log.contains(CITY));

		// Play again what is left
		idle();
		list.getChildAt(0).performClick();
		// The remaining row must start VideoPlayActivity with RAIN as its uuid extra.
		Intent play = nextStarted(record);
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(RAIN, play.getStringExtra("uuid"));

		// Select-all then delete must empty both the screen, which shows the empty view, and the
		// server log.
		record.findViewById(R.id.play_record_edit).performClick();
		record.findViewById(R.id.del_all_text).performClick();
		record.findViewById(R.id.play_record_edit2).performClick();
		waitUntil(() -> record.findViewById(R.id.no_date_view).getVisibility() == View.VISIBLE);
		assertFalse(get("activity-play/playlog/get?type=paike&page=1" + credentials()).contains(RAIN));
	}

	@Test
	public void playHistoryDeleteAfterAClearAllDeletesOnlyTheSelected() throws Exception {
		// A clear-all must leave no stale selection behind: a later single delete must remove only
		// the row that was selected.
		logIn("studio", "studio123");
		get("activity-play/playlog/clear?type=paike" + credentials());
		get("activity-play/playlog/add?type=paike&uuid=" + RAIN + credentials());
		ActivityController<PlayRecordActvity> screen = Robolectric.buildActivity(PlayRecordActvity.class).setup();
		PlayRecordActvity record = screen.get();
		RecyclerView list = (RecyclerView) record.findViewById(R.id.play_record_rv);
		waitUntil(() -> list.getChildCount() == 1);
		record.findViewById(R.id.play_record_edit).performClick();
		record.findViewById(R.id.del_all_text).performClick();
		record.findViewById(R.id.play_record_edit2).performClick();
		waitUntil(() -> record.findViewById(R.id.no_date_view).getVisibility() == View.VISIBLE);

		// Two new plays, loaded when the screen comes back; the newest (the city) is deleted alone
		get("activity-play/playlog/add?type=paike&uuid=" + BRIDGE + credentials());
		get("activity-play/playlog/add?type=paike&uuid=" + CITY + credentials());
		// Pausing and resuming reloads the list, so the two new plays show; CITY, added last, is
		// row 0.
		screen.pause().resume();
		waitUntil(() -> list.getChildCount() == 2);
		record.findViewById(R.id.play_record_edit).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.delete_img).performClick();
		record.findViewById(R.id.play_record_edit2).performClick();
		// A one-element array lets the polling lambda keep the last answer for the final check;
		// the loop ends once CITY is gone, and BRIDGE must still be there.
		String[] log = new String[1];
		waitUntil(() -> !(log[0] = get("activity-play/playlog/get?type=paike&page=1" + credentials())).contains(CITY));
		assertTrue(log[0], log[0].contains(BRIDGE));
	}

	// ---------------------------------------------------------------- About, user protocol

	@Test
	public void aboutAndUserProtocolOpen() {
		MainActivity main = openMeTab();
		main.findViewById(R.id.about_ll).performClick();
		AboutActivity about = launch(nextStarted(main));
		// The About screen's texts must show the version string, and the protocol screen its first
		// heading.
		assertTrue(texts(about.getWindow().getDecorView()).contains("Ver 1.0.1"));
		main.findViewById(R.id.user_protocol_ll).performClick();
		UserProtocolActivity protocol = launch(nextStarted(main));
		assertTrue(texts(protocol.getWindow().getDecorView()).contains("一、账号"));
	}

	// ---------------------------------------------------------------- helpers

	private static MainActivity openMeTab() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_rb_mine).performClick();
		// Idling lets the tab switch finish before callers look up the tab's views.
		idle();
		return main;
	}

	private static String setNickname(MainActivity main, String name) {
		// Resetting the toast record first means a non-null latest toast is the one this attempt
		// produced.
		ShadowToast.reset();
		main.findViewById(R.id.mine_nickname_edit_img).performClick();
		type(main, R.id.mine_nickname_edittext, name);
		main.findViewById(R.id.mine_nickname_confrim_bt).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String credentials() {
		// Query suffix with the logged-in id and code from Common, appended to server calls that
		// act for a user.
		return "&userSeqId=" + Common.USER_ID + "&verifycode=" + Common.verifycode;
	}
}
