/*
 * Robolectric tests that drive the app's video flow from shooting or picking a clip, through
 * trimming and post-production effects or music, to publishing or making a GIF. Each test builds
 * or launches screens in order and hands each captured Intent to the next screen, asserting on
 * extras, toasts and views along the way. Media files are tiny byte stubs written by recorded,
 * which also gives each path a duration, and a file must be recorded before a screen reads it.
 * What the editing layer was asked to do is checked by reading back the messages logged under the
 * EpEditor tag.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.EditVideoActivity;
import com.ixtato.paike.activity.EntryFormActivity;
import com.ixtato.paike.activity.HeadPortraitActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MusicLibActivity;
import com.ixtato.paike.activity.PostProductionActivity;
import com.ixtato.paike.activity.ShootActivity;
import com.ixtato.paike.activity.SingleReflexEditActivity;
import com.ixtato.paike.entity.ShootAdapterEntity;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.service.UpLoadFileService;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J19-J21: shoot or pick a video, edit it, add effects and music, publish it. */
public class ShootEditTest extends AppTestBase {

	/**
	 * Two pairs of clicks on the record button are expected to leave exactly two stored clips,
	 * which are merged unchanged into one file for post-production.
	 */
	@Test
	public void tabShootTwoClipsTrimRotateCaptionAndMerge() throws Exception {
		// Camera and microphone are granted before any screen opens, so the shoot screen starts
		// with both already allowed.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		MainActivity main = startMain();
		((RadioButton) main.findViewById(R.id.main_rb_screen)).performClick();
		ShootActivity shoot = launch(nextStarted(main));
		// Each pass clicks record twice, and the test counts each pass as one take.
		for (int i = 0; i < 2; i++) {
			shoot.findViewById(R.id.shoot_bt_record).performClick();
			shoot.findViewById(R.id.shoot_bt_record).performClick();
		}
		List<String> clips = new ArrayList<>();
		// Only entities whose hasPic flag is set count as clips. Each one is given an 8000 ms stub
		// whose marker byte is the list size after the add, so the first clip gets marker 1 and
		// the second gets marker 2.
		for (ShootAdapterEntity e : DataSupport.findAll(ShootAdapterEntity.class)) {
			if (e.isHasPic()) {
				clips.add(e.getVideoPath());
				recorded(e.getVideoPath(), 8000, clip(clips.size()));
			}
		}
		assertEquals(2, clips.size());
		shoot.findViewById(R.id.shoot_next).performClick();
		SingleReflexEditActivity single = launch(nextStarted(shoot));
		idle(500);

		// Clip 1: trim the end to about 6 s, turn it, caption it
		View bar = single.findViewById(R.id.rangeSeekbar);
		// The drag moves the end handle from the right edge to three quarters of the bar. On an
		// 8000 ms clip that is 0.75 × 8 s = 6 s, so the end label may read 00:05 or 00:06
		// depending on how pixels round.
		drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.75f);
		String end = text(single, R.id.maxSb);
		assertTrue(end, end.startsWith("00:05") || end.startsWith("00:06"));
		// The picture is the first child of the texture view. The test expects it to start at 270
		// degrees and to read 0 after one tap on rotate.
		View picture = ((ViewGroup) single.findViewById(R.id.PLVideoTextureView)).getChildAt(0);
		assertEquals(270f, picture.getRotation(), 0);
		single.findViewById(R.id.single_text_rota).performClick();
		assertEquals(0f, picture.getRotation(), 0);
		single.findViewById(R.id.single_text_addtext).performClick();
		// The slash typed here is absent from the caption asserted below: "海边/日落" must show as
		// "海边日落".
		type(single, R.id.single_edit, "海边/日落");
		single.findViewById(R.id.single_bt_confirm).performClick();
		// The turn resizes the crop frame 500 ms later, from a thread
		Thread.sleep(600);
		idle(100);
		assertTrue(texts(single.findViewById(R.id.single_rl_move)).contains("海边日落"));

		// Clip 2 has to be shown once to get its crop frame
		RecyclerView strip = single.findViewById(R.id.single_recycler);
		tapRow(strip, strip.getLayoutManager().findViewByPosition(1));
		idle(500);
		// Opening clip 2 first, as above, lets the next button build the merged file.
		single.findViewById(R.id.single_img_next).performClick();
		Intent post = opened(single, PostProductionActivity.class);
		// No activity id travels in this flow, so iid stays null.
		assertNull(post.getStringExtra("iid"));
		File merged = new File(post.getStringExtra("url"));
		// The merged file must be as long as both clip files together: 9 + 9 = 18 bytes, since
		// each stub is 9 bytes.
		assertEquals(new File(clips.get(0)).length() + new File(clips.get(1)).length(), merged.length());
	}

	/**
	 * The home join button, then the dialog's negative button, leads to picking a local file
	 * instead of shooting one. That file is cut, then gets a frame, a sticker and a time stamp.
	 */
	@Test
	public void homeJoinLocalFileThenFrameStickerAndTimeStamp() throws Exception {
		MainActivity main = startMain();
		waitUntil(() -> main.findViewById(R.id.home_bt_join) != null);
		main.findViewById(R.id.home_bt_join).performClick();
		// The negative button is the choice that opens the picker, and the picker Intent carries
		// flag "bt_join".
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		Intent pick = nextStarted(main);
		assertEquals("bt_join", pick.getStringExtra("flag"));
		// With that flag, the shoot screen asks for ACTION_GET_CONTENT as soon as it is set up.
		ShootActivity shoot = Robolectric.buildActivity(ShootActivity.class, pick).setup().get();
		Intent chooser = shadowOf(shoot).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		// Started Intents are cleared here, so nextStarted below returns the one caused by the
		// chooser result.
		clearStarted();
		File file = new File(app.getExternalFilesDir(null), "beach.mp4");
		// A 12000 ms stub with marker 7 stands as the picked file.
		recorded(file.getPath(), 12000, clip(7));
		shadowOf(shoot).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent edit = nextStarted(shoot);
		assertEquals(Collections.singletonList(file.getPath()), edit.getStringArrayListExtra("datas"));
		SingleReflexEditActivity single = launch(edit);
		idle(500);
		single.findViewById(R.id.single_img_next).performClick();
		Intent postIntent = nextStarted(single);
		String cut = postIntent.getStringExtra("url");
		// With no trim, the cut must keep the input bytes exactly, and the log must show a clip
		// from 0.0 lasting the full 12.0 s.
		assertTrue(Arrays.equals(clip(7), Files.readAllBytes(new File(cut).toPath())));
		assertTrue(editorLog().contains("clip 0.0+12.0s"));

		// The cut output path gets its own 12 s registration before post-production opens it.
		recorded(cut, 12000, clip(7));
		PostProductionActivity post = launch(postIntent);
		idle(500);
		RecyclerView frames = post.findViewById(R.id.post_recycler_photo);
		RecyclerView stickers = post.findViewById(R.id.post_recycler_chartlet);
		// Both lists are tapped at position 1, so the test waits for three frames and at least two
		// stickers before clicking.
		waitUntil(() -> frames.getAdapter().getItemCount() == 3 && stickers.getAdapter().getItemCount() > 1);
		idle(100);
		frames.getLayoutManager().findViewByPosition(1).performClick();
		stickers.getLayoutManager().findViewByPosition(1).performClick();
		((RecyclerView) post.findViewById(R.id.post_recycler_sign)).getLayoutManager().findViewByPosition(0).performClick();
		// Choosing frame 1 is expected to produce frame-1.png under ZIP_PATH, and export waits
		// until that file has content.
		File frame = new File(MyApplication.ZIP_PATH + "frame-1.png");
		waitUntil(() -> frame.length() > 0);
		// The time stamp view must hold exactly one line shaped like dd:dd:dd followed by a
		// newline.
		assertTrue(texts(post.findViewById(R.id.spec_move_rl)).matches("(?s)\\d\\d:\\d\\d:\\d\\d\\n"));
		post.findViewById(R.id.single_img_next).performClick();
		// Export must open the publish screen with an "/edit-" output. The log must also show the
		// frame, the sticker and time stamp type 1 being drawn.
		Intent publish = opened(post, EditVideoActivity.class);
		assertTrue(publish.getStringExtra("videoPath").contains("/edit-"));
		String edits = editorLog();
		assertTrue(edits, edits.contains("EpDraw{" + frame.getPath()));
		assertTrue(edits, edits.contains("EpDraw{" + MyApplication.ZIP_PIC_PATH));
		assertTrue(edits, edits.contains("time type 1"));
	}

	/**
	 * Frame 0 and then frame 1 are tapped with no wait between them, so export may start before
	 * frame 1 exists as a file.
	 */
	@Test
	public void aFrameStillDownloadingIsNotExportedAsTheOneChosenBefore() throws Exception {
		File video = new File(MyApplication.VIDEO_PATH, "merge-3.mp4");
		recorded(video.getPath(), 10000, clip(5));
		PostProductionActivity post = Robolectric.buildActivity(PostProductionActivity.class,
				new Intent().putExtra("url", video.getPath())).setup().get();
		idle(500);
		RecyclerView frames = post.findViewById(R.id.post_recycler_photo);
		waitUntil(() -> frames.getAdapter().getItemCount() == 3);
		idle(100);
		frames.getLayoutManager().findViewByPosition(0).performClick();
		frames.getLayoutManager().findViewByPosition(1).performClick();
		post.findViewById(R.id.single_img_next).performClick();
		opened(post, EditVideoActivity.class);
		// Even so, the log must hold no EpDraw for daxiang.png under APP_PATH.
		assertFalse(editorLog(), editorLog().contains("EpDraw{" + MyApplication.APP_PATH + "daxiang.png"));
	}

	/**
	 * Music chosen from the library is downloaded, previewed, returned as a result, and mixed into
	 * the video on export.
	 */
	@Test
	public void musicLibDownloadsPreviewsAndReturnsTheTrack() throws Exception {
		// The download service is bound first, because the library's download runs through it.
		runDownloadService();
		File video = new File(MyApplication.VIDEO_PATH, "merge-1.mp4");
		recorded(video.getPath(), 10000, clip(3));
		PostProductionActivity post = Robolectric.buildActivity(PostProductionActivity.class,
				new Intent().putExtra("url", video.getPath()).putExtra("iid", "101")).setup().get();
		post.findViewById(R.id.post_radio_music).performClick();
		post.findViewById(R.id.choose_music).performClick();
		// Started Intents are cleared after the pick request is captured, so later nextStarted
		// calls are not answered by it.
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		clearStarted();
		MusicLibActivity lib = launch(pick.intent);
		RecyclerView list = lib.findViewById(R.id.musiclib_list);
		// The first list shows a single row, "轻快小调". Tapping musiclib_tv_03 swaps the list to one
		// holding "动感小调".
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertTrue(texts(list).contains("轻快小调"));
		lib.findViewById(R.id.musiclib_tv_03).performClick();
		waitUntil(() -> texts(list).contains("动感小调"));
		// The track file is deleted so that tapping the row must download it, and its path is
		// registered as 30 s of media.
		File track = new File(MyApplication.MUSIC_PATH + "music-13.wav");
		track.delete();
		registerMedia(track.getPath(), 30000);
		tapRow(list, list.getLayoutManager().findViewByPosition(0));
		waitUntil(() -> "下载音乐完成".equals(ShadowToast.getTextOfLatestToast()));
		// The downloaded file must begin with the ASCII tag RIFF.
		assertEquals("RIFF", new String(Files.readAllBytes(track.toPath()), 0, 4, "US-ASCII"));
		idle(100);
		// Once the download is done, the preview must play and the row's play marker must show.
		assertTrue(((PLVideoView) lib.findViewById(R.id.musiclib_plvideo)).isPlaying());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ad_musiclib_play).getVisibility());
		lib.findViewById(R.id.editvideo_img_next).performClick();
		// Confirming returns RESULT_OK with the track's name and local path.
		assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());
		Intent chosen = shadowOf(lib).getResultIntent();
		assertEquals("动感小调", chosen.getStringExtra("name"));
		assertEquals(track.getPath(), chosen.getStringExtra("path"));

		// The chosen Intent is fed back to post-production as the result of the original pick.
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		assertEquals("动感小调", text(post, R.id.music_name));
		post.findViewById(R.id.single_img_next).performClick();
		Intent publish = nextStarted(post);
		assertEquals("101", publish.getStringExtra("iid"));
		assertTrue(publish.getStringExtra("videoPath").contains("/addmusic-"));
		// The log must show the video and the track joined as "music <video> + <track>", giving an
		// "/addmusic-" output.
		assertTrue(editorLog().contains("music " + video.getPath() + " + " + track.getPath()));
	}

	/**
	 * A logged-in user who opts out of all activities and accepts the terms gets an upload service
	 * started and lands back on the home screen.
	 */
	@Test
	public void publishWithoutActivityStartsTheUploadAndGoesHome() throws Exception {
		logIn("demo", "123456");
		File video = new File(MyApplication.VIDEO_PATH, "edit-1.mp4");
		recorded(video.getPath(), 10000, clip(5));
		EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class,
				new Intent().putExtra("videoPath", video.getPath())).setup().get();
		// the popup lists what the activity request has brought when it opens
		waitUntil(() -> !((List<?>) ReflectionHelpers.getField(edit, "activityEntityList")).isEmpty());
		View join = edit.findViewById(R.id.join_activity_ll);
		join.performClick();
		RecyclerView activities = popupView().findViewById(R.id.pop_rv);
		// The popup must list "城市光影短片征集" and "运动一分钟" and must leave out "家乡的声音" and "夏日旅拍".
		waitUntil(() -> texts(activities).contains("城市光影短片征集"));
		assertTrue(texts(activities).contains("运动一分钟"));
		assertTrue(!texts(activities).contains("家乡的声音") && !texts(activities).contains("夏日旅拍"));
		// Rows are matched by leading text because their order in the list is not asserted.
		for (int r = 0; r < activities.getChildCount(); r++) {
			if (texts(activities.getChildAt(r)).startsWith("运动一分钟")) {
				activities.getChildAt(r).performClick();
			}
		}
		assertEquals("运动一分钟", text(edit, R.id.activity_name_text));
		// Reopening the popup and choosing not to join replaces the earlier pick in the label.
		join.performClick();
		popupView().findViewById(R.id.nojoin_activity_text).performClick();
		assertEquals("不参加任何活动", text(edit, R.id.activity_name_text));
		type(edit, R.id.edit_video_name, "海边日落");
		((CheckBox) edit.findViewById(R.id.edit_video_cb)).setChecked(true);
		// Clearing started Intents first makes opened and getNextStartedService see only what
		// publishing starts.
		clearStarted();
		edit.findViewById(R.id.editvideo_img_next).performClick();
		opened(edit, MainActivity.class);
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UpLoadFileService.class.getName(), upload.getComponent().getClassName());
		// The upload Intent must carry type noJoinActivity, the video path, a three-part
		// colon-separated token, a 32-character uuid and the typed title in upload_param.
		assertEquals("noJoinActivity", upload.getStringExtra("type"));
		assertEquals(video.getPath(), upload.getStringExtra("videoPath"));
		assertEquals(3, upload.getStringExtra("uploadToken").split(":").length);
		assertEquals(32, upload.getStringExtra("uuid").length());
		assertEquals("海边日落", ((Map<?, ?>) upload.getSerializableExtra("upload_param")).get("title"));
		assertTrue(edit.isFinishing());
	}

	/**
	 * This is the reverse order of the test above: opting out first and then picking an activity
	 * keeps the activity. Publishing then opens that activity's entry form instead of uploading.
	 */
	@Test
	public void anActivityPickedAfterNotJoiningGoesToItsEntryForm() throws Exception {
		logIn("demo", "123456");
		File video = new File(MyApplication.VIDEO_PATH, "edit-3.mp4");
		recorded(video.getPath(), 10000, clip(7));
		EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class,
				new Intent().putExtra("videoPath", video.getPath())).setup().get();
		waitUntil(() -> !((List<?>) ReflectionHelpers.getField(edit, "activityEntityList")).isEmpty());
		View join = edit.findViewById(R.id.join_activity_ll);
		join.performClick();
		popupView().findViewById(R.id.nojoin_activity_text).performClick();
		join.performClick();
		RecyclerView activities = popupView().findViewById(R.id.pop_rv);
		waitUntil(() -> texts(activities).contains("运动一分钟"));
		for (int r = 0; r < activities.getChildCount(); r++) {
			if (texts(activities.getChildAt(r)).startsWith("运动一分钟")) {
				activities.getChildAt(r).performClick();
			}
		}
		assertEquals("运动一分钟", text(edit, R.id.activity_name_text));
		type(edit, R.id.edit_video_name, "海边日落");
		((CheckBox) edit.findViewById(R.id.edit_video_cb)).setChecked(true);
		clearStarted();
		edit.findViewById(R.id.editvideo_img_next).performClick();
		// "104" is the id the picked row is expected to carry. No upload service may start on this
		// path.
		assertEquals("104", opened(edit, EntryFormActivity.class).getStringExtra("iid"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * An upload started from an activity's details page keeps the activity id through shooting,
	 * editing, a cover pick and a login detour, and ends at its entry form.
	 */
	@Test
	public void detailsUploadCarriesTheActivityToTheEntryFormAfterLogin() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class,
				new Intent().putExtra("activityId", "104")).setup().get();
		// The upload row is tapped only once it reports clickable.
		waitUntil(() -> details.findViewById(R.id.details_ll_upload).isClickable());
		clearStarted();
		details.findViewById(R.id.details_ll_upload).performClick();
		Intent shootIntent = nextStarted(details);
		// The shoot Intent from the details page carries flag "activityDetails".
		assertEquals("activityDetails", shootIntent.getStringExtra("flag"));
		ShootActivity shoot = launch(shootIntent);
		shoot.findViewById(R.id.shoot_bt_record).performClick();
		shoot.findViewById(R.id.shoot_bt_record).performClick();
		for (ShootAdapterEntity e : DataSupport.findAll(ShootAdapterEntity.class)) {
			if (e.isHasPic()) {
				recorded(e.getVideoPath(), 9000, clip(9));
			}
		}
		shoot.findViewById(R.id.shoot_next).performClick();
		SingleReflexEditActivity single = launch(nextStarted(shoot));
		idle(500);
		single.findViewById(R.id.single_img_next).performClick();
		Intent postIntent = nextStarted(single);
		// Post-production reads its url, so that path is registered as 9 s before launch.
		recorded(postIntent.getStringExtra("url"), 9000, clip(9));
		PostProductionActivity post = launch(postIntent);
		post.findViewById(R.id.single_img_next).performClick();
		Intent editIntent = nextStarted(post);
		assertEquals(postIntent.getStringExtra("url"), editIntent.getStringExtra("videoPath"));
		ActivityController<EditVideoActivity> editing = Robolectric.buildActivity(EditVideoActivity.class, editIntent).setup();
		EditVideoActivity edit = editing.get();
		// The activity is already fixed on this path, so the join row is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.join_activity_ll).getVisibility());
		edit.findViewById(R.id.video_img_ll).performClick();
		ShadowActivity.IntentForResult cover = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(HeadPortraitActivity.class.getName(), cover.intent.getComponent().getClassName());
		clearStarted();
		byte[] jpeg = picture(Bitmap.CompressFormat.JPEG);
		// The cover picker's result names only "fm1.jpg", so the JPEG is written under
		// ZIP_PIC_PATH with that name beforehand.
		write(new File(MyApplication.ZIP_PIC_PATH + "fm1.jpg"), jpeg);
		shadowOf(edit).receiveResult(cover.intent, Activity.RESULT_OK, new Intent().putExtra("url", "fm1.jpg"));
		type(edit, R.id.edit_video_name, "晨跑");
		((CheckBox) edit.findViewById(R.id.edit_video_cb)).setChecked(true);
		edit.findViewById(R.id.editvideo_img_next).performClick();
		// With no user logged in, publishing opens login with flag "isEditVideo" instead of the
		// form.
		Intent loginIntent = nextStarted(edit);
		assertEquals("isEditVideo", loginIntent.getStringExtra("flag"));
		// The edit screen is paused and stopped while login runs, then restarted and resumed. That
		// return is when it must open the entry form.
		editing.pause().stop();
		logIn(launch(loginIntent), "demo", "123456");
		editing.restart().resume();
		Intent form = opened(edit, EntryFormActivity.class);
		assertEquals("104", form.getStringExtra("iid"));
		assertEquals("晨跑", form.getStringExtra("title"));
		assertEquals("video", form.getStringExtra("type"));
		assertEquals(editIntent.getStringExtra("videoPath"), form.getStringExtra("videoPath"));
		// The form's pic_url must serve back the exact cover bytes written above.
		assertTrue(Arrays.equals(jpeg, download(form.getStringExtra("pic_url"))));
		assertEquals(3, form.getStringExtra("uploadToken").split(":").length);
		assertEquals(32, form.getStringExtra("uuid").length());
	}

	/**
	 * A GIF longer than 3 s is refused with a toast. A range of 2.x s is exported at 7 fps, with
	 * the sticker drawn, and shared to WeChat.
	 */
	@Test
	public void gifOfAtMostThreeSecondsIsSharedToWeChat() throws Exception {
		installWeChat();
		File video = new File(MyApplication.VIDEO_PATH, "merge-2.mp4");
		recorded(video.getPath(), 10000, clip(4));
		PostProductionActivity post = Robolectric.buildActivity(PostProductionActivity.class,
				new Intent().putExtra("url", video.getPath())).setup().get();
		idle(500);
		((RecyclerView) post.findViewById(R.id.post_recycler_chartlet)).getLayoutManager().findViewByPosition(0).performClick();
		post.findViewById(R.id.bt_commit).performClick();
		idle(600);
		post.findViewById(R.id.bt_getgif).performClick();
		// The GIF is first requested over the full 10 s, which is over the 3 s limit, so the toast
		// must appear.
		assertEquals("GIF图片不能大于3秒，请重新选择", ShadowToast.getTextOfLatestToast());
		View bar = post.findViewById(R.id.postp_rs);
		// Dragging the end to a quarter of the bar on 10 s leaves 0.25 × 10 = 2.5 s, so the log
		// clip must read 0.0+2.x s.
		drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.25f);
		post.findViewById(R.id.bt_getgif).performClick();
		waitUntil(() -> lastShare() != null);
		String share = lastShare();
		assertTrue(share, share.matches("share to Wechat: .*imagePath=" + MyApplication.VIDEO_PATH + "gif-\\d+\\.gif.*"));
		// The log must end with the line "fps 7 bitrate 3 gif". The share must point at a
		// gif-<digits>.gif file under VIDEO_PATH.
		assertTrue(editorLog(), editorLog().matches("(?s).*clip 0\\.0\\+2\\.\\d+s.*fps 7 bitrate 3 gif\\n"));
		File cup = new File(MyApplication.APP_PATH, "jiangbei.png");
		assertTrue(editorLog().contains("EpDraw{" + cup.getPath()));
		// The sticker is drawn from jiangbei.png under APP_PATH, which must decode as a real
		// bitmap.
		assertTrue(BitmapFactory.decodeFile(cup.getPath()).getWidth() > 0);
	}

	/**
	 * Each limit is checked by its toast and by nothing being started: 1 to 3 takes, a clip length
	 * of 5 to 20 s, and a title, an activity choice and the terms before publishing.
	 */
	@Test
	public void rulesForClipsTrimAndPublishing() throws Exception {
		// At least one clip, at most three
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		ShootActivity shoot = Robolectric.buildActivity(ShootActivity.class).setup().get();
		shoot.findViewById(R.id.shoot_next).performClick();
		assertEquals("请先拍摄视频", ShadowToast.getTextOfLatestToast());
		// Four takes are tried. The fourth must be refused, leaving three clips with hasPic set.
		for (int n = 0; n < 4; n++) {
			shoot.findViewById(R.id.shoot_bt_record).performClick();
			shoot.findViewById(R.id.shoot_bt_record).performClick();
		}
		assertEquals("最多只能拍摄3段视频", ShadowToast.getTextOfLatestToast());
		int kept = 0;
		for (ShootAdapterEntity e : DataSupport.findAll(ShootAdapterEntity.class)) {
			kept += e.isHasPic() ? 1 : 0;
		}
		assertEquals(3, kept);

		// A clip of under 5 s is refused
		File shortClip = new File(MyApplication.VIDEO_PATH, "short.mp4");
		// A 3000 ms clip is below the 5 s minimum, so moving on must be refused.
		recorded(shortClip.getPath(), 3000, clip(2));
		ArrayList<String> datas = new ArrayList<>(Collections.singletonList(shortClip.getPath()));
		SingleReflexEditActivity single = Robolectric.buildActivity(SingleReflexEditActivity.class,
				new Intent().putStringArrayListExtra("datas", datas)).setup().get();
		idle(500);
		clearStarted();
		single.findViewById(R.id.single_img_next).performClick();
		idle(500);
		assertEquals("视频长度不能大于20秒或小于5秒,请重新剪辑", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(single).getNextStartedActivity());

		// Publishing needs a title, an activity choice and the accepted terms
		logIn("demo", "123456");
		File video = new File(MyApplication.VIDEO_PATH, "edit-2.mp4");
		recorded(video.getPath(), 10000, clip(6));
		EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class,
				new Intent().putExtra("videoPath", video.getPath())).setup().get();
		EditText title = edit.findViewById(R.id.edit_video_name);
		View publish = edit.findViewById(R.id.editvideo_img_next);
		// A title made only of spaces is refused, and the field must be left empty afterwards.
		title.setText("   ");
		publish.performClick();
		assertEquals("请填写视频名称", ShadowToast.getTextOfLatestToast());
		assertEquals("", title.getText().toString());
		title.setText("雨后");
		publish.performClick();
		assertEquals("请选择参与的活动", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.join_activity_ll).performClick();
		popupView().findViewById(R.id.nojoin_activity_text).performClick();
		publish.performClick();
		assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		// Even after a second of idling, nothing may have started an upload.
		idle(1000);
		assertNull(shadowOf(app).getNextStartedService());
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Runs FileDownloader's download service and lets the app bind to it, as the system would.
	 */
	private static void runDownloadService() {
		// The same Intent is used to create the service and to bind to it.
		Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
		FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
				.create().get();
		// Pairing the component name with the service's binder means an app-side bindService for
		// that class receives this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
	}

	/**
	 * All messages logged under EpEditor, joined in order, each followed by a newline that the
	 * tests' regexes and contains checks rely on.
	 */
	private static String editorLog() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EpEditor")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Nine bytes: a big-endian 24, the ASCII tag ftyp, then n as a marker so files can be compared
	 * by content. n is cast to a byte, and the tests pass 2 to 9.
	 */
	private static byte[] clip(int n) {
		return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', (byte) n};
	}

	/** A video file as the device's media framework would see it (its file, metadata, frames and playback). */
	private static void recorded(String path, int ms, byte[] data) throws IOException {
		// The bytes are written first, then the path is registered with ms as its duration.
		write(new File(path), data);
		registerMedia(path, ms);
	}
}
