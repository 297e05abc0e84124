package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.EditVideoActivity;
import com.ixtato.paike.activity.EntryFormActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MusicLibActivity;
import com.ixtato.paike.activity.PostProductionActivity;
import com.ixtato.paike.activity.ShootActivity;
import com.ixtato.paike.activity.SingleReflexEditActivity;
import com.ixtato.paike.entity.ShootAdapterEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.service.UpLoadFileService;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** J19-J21: shoot or pick a video, edit it, add effects and music, publish it. */
public class ShootEditTest extends AppTestBase {

	@Test
	public void tabShootTwoClipsTrimRotateCaptionAndMerge() throws Exception {
		ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clearStarted(main);
		((RadioButton) main.findViewById(R.id.main_rb_screen)).performClick();
		ShootActivity shoot = launch(nextStarted(main));
		for (int i = 0; i < 2; i++) {
			shoot.findViewById(R.id.shoot_bt_record).performClick();
			shoot.findViewById(R.id.shoot_bt_record).performClick();
		}
		List<String> clips = new ArrayList<>();
		for (ShootAdapterEntity e : DataSupport.findAll(ShootAdapterEntity.class)) {
			if (e.isHasPic()) {
				clips.add(e.getVideoPath());
				recorded(e.getVideoPath(), 8000, i(clips.size()));
			}
		}
		assertEquals(2, clips.size());
		shoot.findViewById(R.id.shoot_next).performClick();
		SingleReflexEditActivity single = launch(nextStarted(shoot));
		idle(500);

		// Clip 1: trim the end to about 6 s, turn it, caption it
		View bar = single.findViewById(R.id.rangeSeekbar);
		drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.75f);
		String end = ((TextView) single.findViewById(R.id.maxSb)).getText().toString();
		assertTrue(end, end.startsWith("00:05") || end.startsWith("00:06"));
		View picture = ((ViewGroup) single.findViewById(R.id.PLVideoTextureView)).getChildAt(0);
		assertEquals(270f, picture.getRotation(), 0);
		single.findViewById(R.id.single_text_rota).performClick();
		assertEquals(0f, picture.getRotation(), 0);
		single.findViewById(R.id.single_text_addtext).performClick();
		((EditText) single.findViewById(R.id.single_edit)).setText("海边/日落");
		single.findViewById(R.id.single_bt_confirm).performClick();
		Thread.sleep(600);
		idle(100);
		assertTrue(texts(single.findViewById(R.id.single_rl_move)).contains("海边日落"));

		// Clip 2 has to be shown once to get its crop frame
		tapItem((RecyclerView) single.findViewById(R.id.single_recycler), 1);
		idle(500);
		single.findViewById(R.id.single_img_next).performClick();
		Intent post = nextStarted(single);
		assertEquals(PostProductionActivity.class.getName(), post.getComponent().getClassName());
		assertNull(post.getStringExtra("iid"));
		File merged = new File(post.getStringExtra("url"));
		assertEquals(new File(clips.get(0)).length() + new File(clips.get(1)).length(), merged.length());
	}

	@Test
	public void homeJoinLocalFileThenFrameStickerAndTimeStamp() throws Exception {
		ShadowLog.stream = System.out;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clearStarted(main);
		waitUntil(() -> main.findViewById(R.id.home_bt_join) != null);
		main.findViewById(R.id.home_bt_join).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent pick = nextStarted(main);
		assertEquals("bt_join", pick.getStringExtra("flag"));
		ShootActivity shoot = Robolectric.buildActivity(ShootActivity.class, pick).setup().get();
		Intent chooser = shadowOf(shoot).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		clearStarted(shoot);
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.mp4");
		recorded(file.getPath(), 12000, i(7));
		shadowOf(shoot).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent edit = nextStarted(shoot);
		assertEquals(Collections.singletonList(file.getPath()), edit.getStringArrayListExtra("datas"));
		SingleReflexEditActivity single = launch(edit);
		idle(500);
		single.findViewById(R.id.single_img_next).performClick();
		Intent postIntent = nextStarted(single);
		String cut = postIntent.getStringExtra("url");
		assertTrue(Arrays.equals(i(7), Files.readAllBytes(new File(cut).toPath())));
		assertTrue(editorLog().contains("clip 0.0+12.0s"));

		recorded(cut, 12000, i(7));
		PostProductionActivity post = launch(postIntent);
		idle(500);
		RecyclerView frames = post.findViewById(R.id.post_recycler_photo);
		RecyclerView stickers = post.findViewById(R.id.post_recycler_chartlet);
		waitUntil(() -> frames.getAdapter().getItemCount() == 3 && stickers.getAdapter().getItemCount() > 1);
		idle(100);
		frames.getLayoutManager().findViewByPosition(1).performClick();
		stickers.getLayoutManager().findViewByPosition(1).performClick();
		((RecyclerView) post.findViewById(R.id.post_recycler_sign)).getLayoutManager().findViewByPosition(0).performClick();
		File frame = new File(MyApplication.ZIP_PATH + "frame-1.png");
		waitUntil(() -> frame.length() > 0);
		assertTrue(texts(post.findViewById(R.id.spec_move_rl)).matches("(?s)\\d\\d:\\d\\d:\\d\\d\\n"));
		post.findViewById(R.id.single_img_next).performClick();
		Intent publish = nextStarted(post);
		assertEquals(EditVideoActivity.class.getName(), publish.getComponent().getClassName());
		assertTrue(publish.getStringExtra("videoPath").contains("/edit-"));
		String edits = editorLog();
		assertTrue(edits, edits.contains("EpDraw{" + frame.getPath()));
		assertTrue(edits, edits.contains("EpDraw{" + MyApplication.ZIP_PIC_PATH));
		assertTrue(edits, edits.contains("time type 1"));
	}

	@Test
	public void musicLibDownloadsPreviewsAndReturnsTheTrack() throws Exception {
		ShadowLog.stream = System.out;
		runDownloadService();
		File video = new File(MyApplication.VIDEO_PATH, "merge-1.mp4");
		recorded(video.getPath(), 10000, i(3));
		PostProductionActivity post = Robolectric.buildActivity(PostProductionActivity.class,
				new Intent().putExtra("url", video.getPath()).putExtra("iid", "101")).setup().get();
		post.findViewById(R.id.post_radio_music).performClick();
		post.findViewById(R.id.choose_music).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		clearStarted(post);
		MusicLibActivity lib = launch(pick.intent);
		RecyclerView list = lib.findViewById(R.id.musiclib_list);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertTrue(texts(list).contains("轻快小调"));
		lib.findViewById(R.id.musiclib_tv_03).performClick();
		waitUntil(() -> texts(list).contains("动感小调"));
		File track = new File(MyApplication.MUSIC_PATH + "music-13.wav");
		track.delete();
		tapItem(list, 0);
		waitUntil(() -> "下载音乐完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(track.length() > 44);
		lib.findViewById(R.id.editvideo_img_next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());
		Intent chosen = shadowOf(lib).getResultIntent();
		assertEquals("动感小调", chosen.getStringExtra("name"));
		assertEquals(track.getPath(), chosen.getStringExtra("path"));

		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		assertEquals("动感小调", ((TextView) post.findViewById(R.id.music_name)).getText().toString());
		post.findViewById(R.id.single_img_next).performClick();
		Intent publish = nextStarted(post);
		assertEquals("101", publish.getStringExtra("iid"));
		assertTrue(publish.getStringExtra("videoPath").contains("/addmusic-"));
		assertTrue(editorLog().contains("music " + video.getPath() + " + " + track.getPath()));
	}

	@Test
	public void publishWithoutActivityStartsTheUploadAndGoesHome() throws Exception {
		ShadowLog.stream = System.out;
		login();
		File video = new File(MyApplication.VIDEO_PATH, "edit-1.mp4");
		recorded(video.getPath(), 10000, i(5));
		EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class,
				new Intent().putExtra("videoPath", video.getPath())).setup().get();
		idle(500);
		edit.findViewById(R.id.join_activity_ll).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.nojoin_activity_text).performClick();
		assertEquals("不参加任何活动", ((TextView) edit.findViewById(R.id.activity_name_text)).getText().toString());
		((EditText) edit.findViewById(R.id.edit_video_name)).setText("海边日落");
		((CheckBox) edit.findViewById(R.id.edit_video_cb)).setChecked(true);
		clearStarted(edit);
		edit.findViewById(R.id.editvideo_img_next).performClick();
		Intent home = nextStarted(edit);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpLoadFileService.class.getName(), upload.getComponent().getClassName());
		assertEquals("noJoinActivity", upload.getStringExtra("type"));
		assertEquals(video.getPath(), upload.getStringExtra("videoPath"));
		assertEquals(3, upload.getStringExtra("uploadToken").split(":").length);
		assertEquals(32, upload.getStringExtra("uuid").length());
		assertEquals("海边日落", ((Map<?, ?>) upload.getSerializableExtra("upload_param")).get("title"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void detailsUploadCarriesTheActivityToTheEntryFormAfterLogin() throws Exception {
		ShadowLog.stream = System.out;
		Common.isLogin = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class,
				new Intent().putExtra("activityId", "104")).setup().get();
		waitUntil(() -> details.findViewById(R.id.details_ll_upload).isClickable());
		clearStarted(details);
		details.findViewById(R.id.details_ll_upload).performClick();
		Intent shootIntent = nextStarted(details);
		assertEquals("activityDetails", shootIntent.getStringExtra("flag"));
		ShootActivity shoot = launch(shootIntent);
		shoot.findViewById(R.id.shoot_bt_record).performClick();
		shoot.findViewById(R.id.shoot_bt_record).performClick();
		for (ShootAdapterEntity e : DataSupport.findAll(ShootAdapterEntity.class)) {
			if (e.isHasPic()) {
				recorded(e.getVideoPath(), 9000, i(9));
			}
		}
		shoot.findViewById(R.id.shoot_next).performClick();
		SingleReflexEditActivity single = launch(nextStarted(shoot));
		idle(500);
		single.findViewById(R.id.single_img_next).performClick();
		Intent postIntent = nextStarted(single);
		recorded(postIntent.getStringExtra("url"), 9000, i(9));
		PostProductionActivity post = launch(postIntent);
		post.findViewById(R.id.single_img_next).performClick();
		Intent editIntent = nextStarted(post);
		assertEquals(postIntent.getStringExtra("url"), editIntent.getStringExtra("videoPath"));
		ActivityController<EditVideoActivity> editing = Robolectric.buildActivity(EditVideoActivity.class, editIntent).setup();
		EditVideoActivity edit = editing.get();
		assertEquals(View.GONE, edit.findViewById(R.id.join_activity_ll).getVisibility());
		((EditText) edit.findViewById(R.id.edit_video_name)).setText("晨跑");
		((CheckBox) edit.findViewById(R.id.edit_video_cb)).setChecked(true);
		edit.findViewById(R.id.editvideo_img_next).performClick();
		Intent loginIntent = nextStarted(edit);
		assertEquals("isEditVideo", loginIntent.getStringExtra("flag"));
		editing.pause().stop();
		logIn(launch(loginIntent));
		editing.restart().resume();
		Intent form = nextStarted(edit);
		assertEquals(EntryFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("104", form.getStringExtra("iid"));
		assertEquals("晨跑", form.getStringExtra("title"));
		assertEquals("video", form.getStringExtra("type"));
		assertEquals(editIntent.getStringExtra("videoPath"), form.getStringExtra("videoPath"));
		assertTrue(form.getStringExtra("pic_url").startsWith(Common.SERVER));
		assertEquals(3, form.getStringExtra("uploadToken").split(":").length);
		assertEquals(32, form.getStringExtra("uuid").length());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as demo through the app's login screen. */
	private static void login() {
		Common.isLogin = false;
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
	}

	private static void logIn(LoginActivity login) {
		((EditText) login.findViewById(R.id.login_et_user)).setText("demo");
		((EditText) login.findViewById(R.id.login_et_pw)).setText("123456");
		login.findViewById(R.id.login_bt_login).performClick();
		waitUntil(login::isFinishing);
		assertTrue(Common.isLogin);
	}

	/**
	 * Runs FileDownloader's download service and lets the app bind to it, as the system would.
	 */
	private static void runDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
		FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
				.create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
	}

	private static String editorLog() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EpEditor")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	private static byte[] i(int n) {
		return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', (byte) n};
	}

	private static void clearStarted(android.app.Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static final Set<MediaPlayer> RENDERED = Collections.newSetFromMap(new WeakHashMap<MediaPlayer, Boolean>());

	/**
	 * What the device's camera recorder leaves at the path: the file, its metadata (rotated by 90
	 * degrees, as a portrait recording is) and its playback, which reports its first frame once.
	 */
	private static void recorded(String path, int ms, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "270");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
		// The first frame (VideoHelper) and the middle one (ThumbnailUtils)
		Bitmap frame = Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(path, -1, frame);
		ShadowMediaMetadataRetriever.addFrame(path, ms * 500L, frame);
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
		info.scheduleEventAtOffset(1, (mp, smp) -> {
			if (RENDERED.add(mp)) {
				smp.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
	}

	/** A finger tap on the row at the position. */
	private static void tapItem(RecyclerView rv, int position) {
		View row = rv.getLayoutManager().findViewByPosition(position);
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drag along the middle of the view. */
	private static void drag(View v, float fromX, float toX) {
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
