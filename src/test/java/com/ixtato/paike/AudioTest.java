/*
 * Tests of the audio entry flow, driven through real activities under Robolectric: the details
 * page opens the recorder, which records, goes to the cut screen and comes back, then goes on to
 * the info screen, the entry form and the upload. No real microphone or decoder is used; each test
 * writes or receives WAV files and registers their durations with registerAudio, so the screens
 * read believable lengths. Each started intent is taken from the launching activity's shadow and
 * launched in turn, so the steps of a test run in the order the app opens its screens.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.AudioCutActivity;
import com.ixtato.paike.activity.EditAudioInfoActivity;
import com.ixtato.paike.activity.EntryFormActivity;
import com.ixtato.paike.activity.HeadPortraitActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MyJoinActivity;
import com.ixtato.paike.activity.RecordActivity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.shuyu.waveview.AudioWaveView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** J25: record an audio entry (record, pause, cut, merge, title and cover, form) from an audio activity. */
public class AudioTest extends AppTestBase {

	@Test
	public void recordsCutsAndMergesIntoTheInfoScreen() {
		ActivityDetailsActivity details = launch(new Intent(app, ActivityDetailsActivity.class).putExtra("activityId", "102"));
		// Waits for the page to show its upload label before the tap below, so the tap reaches a
		// loaded page.
		waitUntil(() -> texts(details.getWindow().getDecorView()).contains("上传音频作品"));
		details.findViewById(R.id.details_ll_upload).performClick();
		RecordActivity record = launch(nextStarted(details));

		// The microphone permission, asked for through PermissionsActivity
		assertEquals(Manifest.permission.RECORD_AUDIO, answerPermissions(record, true)[0]);
		// A granted microphone keeps the recorder open; the denial test below shows the opposite.
		assertFalse(record.isFinishing());

		// Record 5 s (the clock is a real-time Timer), pause, then cut away the first second
		record.findViewById(R.id.btn_start_record).performClick();
		TextView clock = record.findViewById(R.id.tv_record_time);
		// The clock follows real time, so this wait takes about five seconds.
		waitUntil(() -> clock.getText().toString().equals("00:05"));
		record.findViewById(R.id.btn_recording).performClick();
		assertTrue(((AudioWaveView) record.findViewById(R.id.audioWave)).getRecList().size() > 0);
		record.findViewById(R.id.btn_cut).performClick();
		Intent cutIntent = nextStartedForResult(record);
		// The duration comes from the file size, not from the clock.
		long recordedMs = registerAudio(cutIntent.getStringExtra("filepath"));
		// The file may hold a little less than the clock shows, so the bound is 4500 ms rather
		// than 5000.
		assertTrue("" + recordedMs, recordedMs >= 4500);
		AudioCutActivity cut = launch(cutIntent);
		idle(1100);
		assertEquals("00:00.100", text(cut, R.id.tv_playtime));
		View bar = cut.findViewById(R.id.doubleseekbar);
		// Drags the left handle across the part of the bar that stands for one second; for
		// example, a 5000 ms recording on a 500 px bar moves it 100 px.
		drag(bar, 0, bar.getWidth() * 1000f / recordedMs);
		cut.findViewById(R.id.iv_cut).performClick();
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> cut.isFinishing());
		assertEquals(101, shadowOf(cut).getResultCode());
		long clipMs = registerAudio(shadowOf(cut).getResultIntent().getStringExtra("musicPath"));
		// Cutting one second should leave recordedMs - 1000, give or take 500 ms; for example,
		// 5000 ms recorded allows a clip of 3501 to 4499 ms.
		assertTrue(clipMs + " of " + recordedMs, clipMs < recordedMs - 500 && clipMs > recordedMs - 1500);

		// Back in a new recorder with the clip: its clock goes on from the clip; record more, then merge
		shadowOf(record).receiveResult(cutIntent, 101, shadowOf(cut).getResultIntent());
		RecordActivity again = launch(nextStarted(record));
		TextView clock2 = again.findViewById(R.id.tv_record_time);
		// Assumes a clip under ten seconds; for example, 4200 ms becomes "00:04".
		assertEquals("00:0" + clipMs / 1000, clock2.getText().toString());
		again.findViewById(R.id.btn_start_record).performClick();
		// One more second on the clock means some new audio was recorded after the clip.
		waitUntil(() -> clock2.getText().toString().equals("00:0" + (clipMs / 1000 + 1)));
		again.findViewById(R.id.btn_recording).performClick();
		again.findViewById(R.id.iv_record_ok).performClick();
		Intent infoIntent = opened(again, EditAudioInfoActivity.class);
		assertEquals("102", infoIntent.getStringExtra("iid"));
		// The merged file must be more than half a second longer than the clip, which shows the
		// new recording was appended.
		assertTrue(registerAudio(infoIntent.getStringExtra("filepath")) > clipMs + 500);
	}

	@Test
	public void titleAndCoverThenFormUploadsTheAudioAndPublishesTheEntry() throws Exception {
		logIn("demo", "123456");
		String audio = MyApplication.VIDEO_PATH + "Audio_test.mp3";
		// A 6000 ms WAV under an .mp3 name; the screens only see the duration registered for that
		// path.
		registerAudio(writeWav(audio, 6000));
		// The time suffix gives each run a new title, which the lists at the end search for.
		String title = "乡音" + System.currentTimeMillis() % 100000;

		// The info screen, as RecordActivity opens it: preview, title, cover, the agreement
		EditAudioInfoActivity info = launch(new Intent(app, EditAudioInfoActivity.class)
				.putExtra("filepath", audio).putExtra("uri", Common.SERVER + "files/act-102.png").putExtra("iid", "102"));
		idle(1500);
		assertEquals("00:00.500", text(info, R.id.record_time));
		assertTrue(((AudioWaveView) info.findViewById(R.id.audioWaveEdit)).getRecList().size() > 0);
		type(info, R.id.edit_audio_name, title);
		((CheckBox) info.findViewById(R.id.cb_edit)).setChecked(true);
		info.findViewById(R.id.set_coverpage).performClick();
		Intent coverIntent = nextStartedForResult(info);
		assertEquals(HeadPortraitActivity.class.getName(), coverIntent.getComponent().getClassName());
		// The picture is written under the same file name the cover result returns below, so the
		// info screen can find it by that name.
		write(new File(MyApplication.ZIP_PIC_PATH + "fm-audio-test.png"), picture(Bitmap.CompressFormat.PNG));
		shadowOf(info).receiveResult(coverIntent, Activity.RESULT_OK, new Intent().putExtra("url", "fm-audio-test.png"));
		idle(100);
		info.findViewById(R.id.iv_edit_next).performClick();
		Intent formIntent = opened(info, EntryFormActivity.class);
		assertEquals("audio", formIntent.getStringExtra("type"));
		String cover = formIntent.getStringExtra("pic_url");
		// The cover has been uploaded, and the form gets the server's address for it.
		assertTrue(cover, cover.startsWith(Common.SERVER + "files/pic-"));

		// The form: name and age group, then submit; the app returns to MainActivity and uploads
		EntryFormActivity form = launch(formIntent);
		RecyclerView rows = form.findViewById(R.id.entry_form_rv);
		// Waits for both the adapter count and the laid-out children, because getChildAt below
		// needs the row views.
		waitUntil(() -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3);
		((EditText) rows.getChildAt(0).findViewById(R.id.item_et)).setText("小明");
		rows.getChildAt(1).findViewById(R.id.item_et).performClick();
		ListView options = popupView().findViewById(R.id.lv_select);
		// Picks the second option of the age group popup.
		options.performItemClick(null, 1, 1);
		form.findViewById(R.id.entry_form_commit).performClick();
		opened(form, MainActivity.class);
		// The upload flag is set while the upload runs and is cleared once the success toast
		// appears.
		assertTrue(pre.isUpload());
		waitForToast("上传成功");
		assertFalse(pre.isUpload());

		// My participation shows the entry at once, the activity's entries once it is published
		MyJoinActivity join = launch(new Intent(app, MyJoinActivity.class));
		waitUntil(() -> texts(join.getWindow().getDecorView()).contains(title));
		ActivityDetailsActivity details = launch(new Intent(app, ActivityDetailsActivity.class).putExtra("activityId", "102"));
		// After the first second, each poll refreshes the details page, because the entry shows
		// there only once it is published.
		long refreshed = System.currentTimeMillis();
		waitUntil(() -> {
			if (System.currentTimeMillis() - refreshed > 1000) {
				details.onRefresh();
			}
			return texts(details.getWindow().getDecorView()).contains(title);
		});
	}

	@Test
	public void deniedMicrophoneClosesTheRecorderAndATooShortRecordingGoesNoFurther() {
		Intent intent = new Intent(app, RecordActivity.class)
				.putExtra("uri", Common.SERVER + "files/act-102.png").putExtra("iid", "102");
		RecordActivity denied = launch(intent);
		// Refusing the permission finishes the recorder at once.
		answerPermissions(denied, false);
		assertTrue(denied.isFinishing());

		// With the permission granted beforehand, the second launch does not ask for it.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		RecordActivity record = launch(intent);
		record.findViewById(R.id.btn_start_record).performClick();
		AudioWaveView wave = record.findViewById(R.id.audioWave);
		// More than five wave samples shows recording has started, well short of the five seconds
		// the edit and cut steps need.
		waitUntil(() -> wave.getRecList().size() > 5);
		record.findViewById(R.id.btn_recording).performClick();
		// the permission requests of the first screen
		clearStarted();
		record.findViewById(R.id.iv_record_ok).performClick();
		assertEquals("录制时间不足，无法编辑", ShadowToast.getTextOfLatestToast());
		record.findViewById(R.id.btn_cut).performClick();
		assertEquals("录制时间不足5秒，无法剪切", ShadowToast.getTextOfLatestToast());
		idle(100);
		// Neither refused tap started another screen.
		assertEquals(null, shadowOf(record).getNextStartedActivity());
	}

	@Test
	public void aClipOfFiveSecondsGoesOnUnchangedWhenNothingMoreIsRecorded() throws Exception {
		String clip = writeWav(MyApplication.VIDEO_PATH + "Audio_clip.mp3", 6000);
		registerAudio(clip);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// the recorder in edit state, as AudioCutActivity's result opens it
		RecordActivity record = launch(new Intent(app, RecordActivity.class).putExtra("cutMusicPath", clip)
				.putExtra("uri", Common.SERVER + "files/act-102.png").putExtra("iid", "102"));
		// The clock starts from the clip's length: 6000 ms shows as "00:06".
		assertEquals("00:06", text(record, R.id.tv_record_time));
		record.findViewById(R.id.iv_record_ok).performClick();
		// Waits for either outcome, so a processing failure shows up as the assertion below and
		// not as a timeout.
		waitUntil(() -> shadowOf(record).peekNextStartedActivity() != null || ShadowToast.showedToast("处理失败"));
		assertFalse("toast 处理失败", ShadowToast.showedToast("处理失败"));
		Intent infoIntent = opened(record, EditAudioInfoActivity.class);
		// With nothing more recorded, the clip's own path goes on unchanged.
		assertEquals(clip, infoIntent.getStringExtra("filepath"));
		assertEquals("102", infoIntent.getStringExtra("iid"));
	}

	/** Writes a 16-bit mono 44.1 kHz WAV of a tone (what the recorder stand-in writes); returns its path. */
	private static String writeWav(String path, long ms) throws IOException {
		// For example, 6000 ms gives 264600 samples, or 529200 bytes of data.
		int samples = (int) (44100 * ms / 1000);
		// The 44-byte header comes before the 16-bit samples.
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size is 36 + data bytes; format 1 is PCM with one channel; byte rate 88200 = 44100
		// × 2; block align 2; 16 bits per sample.
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			// A 440 Hz sine at amplitude 8000, well inside the 16-bit range.
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
		}
		return write(new File(path), b.array()).getPath();
	}

	/** The next activity started for a result (taken from both lists of started activities). */
	private static Intent nextStartedForResult(Activity from) {
		Intent intent = nextStarted(from);
		// Also drops the intent from the for-result list, so later lookups do not return it again.
		shadowOf(from).getNextStartedActivityForResult();
		return intent;
	}

	/** Registers a WAV file's duration with the shadowed metadata reader and player; returns it in ms. */
	private static long registerAudio(String path) {
		File f = new File(path);
		// The file must hold more than the 44-byte header.
		assertTrue(path, f.length() > 44);
		// Data bytes over 88200 bytes per second; for example, 529244 bytes gives 529200 × 1000 /
		// 88200 = 6000 ms.
		long ms = (f.length() - 44) * 1000 / (44100 * 2);
		registerMedia(path, ms);
		return ms;
	}
}
