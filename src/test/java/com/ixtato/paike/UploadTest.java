/*
 * Runs the video upload end to end against the local server. It fills the eight-row entry form and
 * submits it, then starts UpLoadFileService by hand from the intent the app asked to start,
 * because Robolectric only records service starts. Progress is watched through a local broadcast
 * receiver on UpLoadFileService.UPLOAD_ACTION, where -101 follows a finished upload. The pending
 * request is watched through the UpLoadEntiy rows LitePal stores per userId. Other tests change
 * the network type to check resume and hold, break the token, start two uploads on one service,
 * and read MyJoinActivity's five tabs.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtato.paike.activity.EntryFormActivity;
import com.ixtato.paike.activity.MyJoinActivity;
import com.ixtato.paike.activity.VedioEditActivity;
import com.ixtato.paike.entity.QiNiuTokenEntity;
import com.ixtato.paike.entity.UpLoadEntiy;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.service.UpLoadFileService;
import com.ixtato.paike.util.SystemUtils;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.wheel.WheelView2;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

/**
 * J22-J24 and J16: the entry form of a video, its upload by UpLoadFileService to the local server's
 * Qiniu stand-in, the upload without an activity, the resume on a network change, and "my participation".
 */
public class UploadTest extends AppTestBase {

	// ---------------------------------------------------------------- jobs

	/** J22 + J23: every field type filled, submitted, the video uploaded with progress, the state set, then my participation. */
	@Test
	public void formSubmittedThenVideoUploadedAndShownInMyParticipation() throws Exception {
		// Logging in as lily makes 10002 the userId under which this test's saved upload requests
		// are looked up.
		logIn("lily", "654321");
		QiNiuTokenEntity.TokenData token = uploadToken("晚风");
		// 1200 KB of random media data after the sample header; the progress assertions below
		// expect at least one value under 100 before 100 arrives.
		File video = videoFile(1200 * 1024);
		EntryFormActivity form = launch(formIntent("101", token, video));
		RecyclerView rv = form.findViewById(R.id.entry_form_rv);
		// The form's eight rows map in order to keys 1 to 8 in the server's record checked below.
		waitUntil(() -> rv.getAdapter().getItemCount() == 8);

		field(rv, 0).setText("王莉");
		field(rv, 1).setText("13800000002");
		field(rv, 2).setText("lily@example.com");
		field(rv, 3).performClick();
		ListView choices = popupView().findViewById(R.id.lv_select);
		// Idling lets the popup's list lay out its rows, so getChildAt returns a view rather than
		// null.
		idle();
		// Position 1 shows as 团队组 and is recorded by the server as 4=[2], so choices are stored
		// one-based.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		assertEquals("团队组", field(rv, 3).getText().toString());
		field(rv, 4).performClick();
		View more = popupView();
		ListView boxes = more.findViewById(R.id.lv_select);
		idle();
		// Positions 0 and 2, checked and then committed, become 5=[1, 3] in the server's record.
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		boxes.performItemClick(boxes.getChildAt(2), 2, 2);
		more.findViewById(R.id.btn_commit).performClick();
		field(rv, 5).setText("傍晚的湖边");
		long now = SystemClock.uptimeMillis();
		// The date row reacts to a touch-down event rather than a click; confirming the picker
		// unchanged records today's date as yyyy-MM-dd.
		field(rv, 6).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		popupView().findViewById(R.id.btn_datetime_sure).performClick();
		field(rv, 7).performClick();
		View area = popupView();
		((WheelView2) area.findViewById(R.id.id_province)).setCurrentItem(3);
		// Confirming with province item 3 and the city wheel left as it is records 8=[广东省,广州市].
		area.findViewById(R.id.btn_confirm).performClick();

		// The server's record of the entry reaches this process's standard output, so it is
		// captured here; the finally block restores System.out even if the wait fails, and then
		// replays the captured text.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			form.findViewById(R.id.entry_form_commit).performClick();
			// peekNextStartedService leaves the intent in place, so nextService below still
			// returns it.
			waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		} finally {
			System.setOut(out);
			out.print(log.toString("UTF-8"));
		}
		// the server's record of the entry (its log line): every answer, both checked boxes
		assertTrue(log.toString("UTF-8"), log.toString("UTF-8").contains(": " + token.getUuid()
				+ " {1=[王莉], 2=[13800000002], 3=[lily@example.com], 4=[2], 5=[1, 3], 6=[傍晚的湖边], 7=["
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "], 8=[广东省,广州市]}"));
		Intent upload = nextService();
		opened(form, MyJoinActivity.class);
		assertTrue(form.isFinishing());
		// The iid 101 given to the form comes back as eid in the upload parameters.
		assertEquals("101", ((Map<?, ?>) upload.getSerializableExtra("upload_param")).get("eid"));

		// my participation: the entry waits in the uploading tab while the upload runs
		MyJoinActivity join = launch(new Intent(app, MyJoinActivity.class));
		Fragment uploading = tab(join, R.id.my_join_rb_upload, 1);
		waitUntil(() -> texts(uploading.getView()).contains("晚风"));
		assertTrue(texts(uploading.getView()).contains("上传中.."));

		final List<Integer> progress = progressBroadcasts();
		// The recorded start intent is fed to a real service instance, with startId 1 as its first
		// start.
		ServiceController<UpLoadFileService> service = Robolectric.buildService(UpLoadFileService.class, upload).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 stands for the running upload; it is gone once the upload ends.
		assertEquals("正在上传", shadowOf(nm).getNotification(1).extras.getString("android.title"));
		// While the upload runs, exactly one request for lily is saved and the upload flag is set.
		assertEquals(1, DataSupport.where("userId = ?", "10002").find(UpLoadEntiy.class).size());
		assertTrue(pre.isUpload());
		// -101 follows the last progress value of a finished upload; the first value must be below
		// 100, and 100 must come later.
		waitUntil(() -> progress.contains(-101));
		assertTrue(progress.toString(), progress.indexOf(100) > 0 && progress.get(0) < 100);
		assertEquals("上传成功，正在发布", ShadowToast.getTextOfLatestToast());
		assertFalse(pre.isUpload());
		assertTrue(DataSupport.where("userId = ?", "10002").find(UpLoadEntiy.class).isEmpty());
		assertNull(shadowOf(nm).getNotification(1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// at 100 % the uploading tab empties; the first row of "all" turns to publishing, and the server lists it in review
		assertEquals(View.GONE, uploading.getView().findViewById(R.id.recycler_view).getVisibility());
		Fragment all = tab(join, R.id.my_join_rb_all, 0);
		assertTrue(texts(all.getView()).startsWith("城市光影短片征集\n发布中"));
		// The server's participation log under filter 1 must list this upload's video first.
		JsonObject publishing = partLog("1");
		assertEquals(token.getUuid(), publishing.getAsJsonArray("data").get(0).getAsJsonObject()
				.getAsJsonObject("video").get("uuid").getAsString());
	}

	/** J23 without an activity: the service uploads with no form and no state call; the server publishes it. */
	@Test
	public void videoWithoutActivityIsUploadedAndPublished() throws Exception {
		// studio's userId is 10003, checked below and in the published-video query.
		logIn("studio", "studio123");
		QiNiuTokenEntity.TokenData token = uploadToken("随手一拍");
		File video = videoFile(300 * 1024);
		// the intent EditVideoActivity sends for "不参加任何活动"
		Map<String, String> param = new HashMap<String, String>();
		// These parameters carry no eid, unlike the activity uploads in the other tests.
		param.put("title", "随手一拍");
		param.put("pid", "YOUR_CLIENT_ID");
		param.put("client_id", "YOUR_CLIENT_ID");
		param.put("uploadTime", String.valueOf(System.currentTimeMillis()));
		Intent intent = new Intent(app, UpLoadFileService.class)
				.putExtra("upload_param", (Serializable) param).putExtra("videoPath", video.getPath())
				.putExtra("uploadToken", token.getToken()).putExtra("uuid", token.getUuid()).putExtra("type", "noJoinActivity");
		ServiceController<UpLoadFileService> service = Robolectric.buildService(UpLoadFileService.class, intent).create().startCommand(0, 1);
		// Success here is the plain 上传成功 toast, without the publishing part shown for an activity
		// entry.
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertFalse(pre.isUpload());
		assertTrue(DataSupport.where("userId = ?", "10003").find(UpLoadEntiy.class).isEmpty());
		// published after the server's review (reviewSeconds of the seed)
		long end = System.currentTimeMillis() + 15000;
		while (!reply(l -> AccessTokenRetrofit.getInstance().getUserVideo("YOUR_CLIENT_ID", "10003", "json", 1, l)).contains(token.getUuid())) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(1000);
		}
	}

	/** J24: a network change resumes the saved upload on Wi-Fi, asks first on mobile data (Wi-Fi only), holds it with no network. */
	@Test
	public void networkChangeResumesOrHoldsTheSavedUpload() {
		logIn("demo", "123456");
		// A saved request for demo (userId 10001); no real file is needed, since only the start
		// intents are checked and no service is run from them.
		UpLoadEntiy saved = new UpLoadEntiy();
		saved.setVideoPath("/sdcard/paike/video/saved.mp4");
		saved.setUploadToken("saved-token");
		saved.setUuid("saved-uuid");
		saved.setType("video");
		saved.setUserId("10001");
		saved.save();
		MyJoinActivity join = launch(new Intent(app, MyJoinActivity.class));
		// Starts recorded while the activity opens are cleared, so the next check sees only the
		// resume.
		shadowOf(app).clearStartedServices();

		// On Wi-Fi the saved request is restarted at once with its saved uuid and token.
		networkChanged(ConnectivityManager.TYPE_WIFI);
		Intent resumed = shadowOf(app).getNextStartedService();
		assertEquals("saved-uuid", resumed.getStringExtra("uuid"));
		assertEquals("saved-token", resumed.getStringExtra("uploadToken"));
		assertTrue(Common.ISWIFI);

		// With the Wi-Fi-only setting on, mobile data starts nothing until the user confirms the
		// dialog.
		networkChanged(ConnectivityManager.TYPE_MOBILE);
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(Common.ISMOBILE);
		assertEquals("有未上传完的视频，当前已切换至移动网络，是否继续上传",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("saved-uuid", shadowOf(app).getNextStartedService().getStringExtra("uuid"));

		// With no network the running upload service is stopped and a popup offers the network
		// settings.
		networkChanged(-1);
		idle(1000);
		assertEquals(UpLoadFileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(Common.ISNOTCOMMIT_UPLOAD);
		PopupWindow noNetwork = shadowOf(app).getLatestPopupWindow();
		assertTrue(noNetwork.isShowing());
		noNetwork.getContentView().findViewById(R.id.submit).performClick();
		// The popup's submit button opens the data roaming settings from MyJoinActivity.
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(join).getNextStartedActivity().getAction());

		// without the Wi-Fi-only setting mobile data resumes at once
		pre.save_onlyWifi_upload(false);
		networkChanged(ConnectivityManager.TYPE_MOBILE);
		assertEquals("saved-uuid", shadowOf(app).getNextStartedService().getStringExtra("uuid"));
	}

	/** J16: the five tabs with their entries, the play counts, and sharing a successful entry. */
	@Test
	public void myParticipationTabsShowEntriesByStateWithPlayCountsAndShare() {
		logIn("demo", "123456");
		MyJoinActivity join = launch(new Intent(app, MyJoinActivity.class));
		Fragment all = tab(join, R.id.my_join_rb_all, 0);
		waitUntil(() -> texts(all.getView()).contains("古城漫步"));
		String shown = texts(all.getView());
		assertTrue(shown, shown.contains("雨夜霓虹") && shown.contains("晨跑五公里"));
		// the play count (praise/batchGet) shows on the recommended successful entry
		waitUntil(() -> texts(all.getView()).contains("获赞：\n128\n"));

		// Tab pages are indexed all 0, uploading 1, publishing 2, success 3 and recommended 4;
		// each tab call also checks that the pager moved to that page.
		Fragment publishing = tab(join, R.id.my_join_rb_publishing, 2);
		waitUntil(() -> texts(publishing.getView()).contains("晨跑五公里"));
		assertFalse(texts(publishing.getView()).contains("古城漫步"));
		Fragment success = tab(join, R.id.my_join_rb_success, 3);
		waitUntil(() -> texts(success.getView()).contains("古城漫步"));
		assertTrue(texts(success.getView()).contains("参与成功"));
		assertFalse(texts(success.getView()).contains("晨跑五公里"));
		Fragment recommended = tab(join, R.id.my_join_rb_recommend, 4);
		waitUntil(() -> texts(recommended.getView()).contains("雨夜霓虹"));
		assertFalse(texts(recommended.getView()).contains("古城漫步"));

		// share the second successful entry, then the first, to WeChat
		installWeChat();
		RecyclerView rows = success.getView().findViewById(R.id.recycler_view);
		rows.getChildAt(1).findViewById(R.id.item_share).performClick();
		popupView().findViewById(R.id.details_share_wx).performClick();
		// The loop takes the first child that has a share button, which need not be child 0.
		View row = null;
		for (int i = 0; i < rows.getChildCount() && row == null; i++) {
			row = rows.getChildAt(i).findViewById(R.id.item_share);
		}
		row.performClick();
		popupView().findViewById(R.id.details_share_wx).performClick();
		// Only the last share is read; it must be the WeChat share of the entry with this uuid.
		String share = lastShare();
		assertTrue(share, share.startsWith("share to Wechat") && share.contains("share.html?uuid=a1c0000000000000000000000000111b"));
	}

	// ---------------------------------------------------------------- rules and error paths

	/** The form's checks: a required field left empty, a malformed required mobile, a malformed optional mail; the mobile-data question. */
	@Test
	public void formRefusesMissingOrMalformedAnswers() throws Exception {
		logIn("lily", "654321");
		// A 1 KB video is enough, because no upload runs in this test.
		EntryFormActivity form = launch(formIntent("101", uploadToken("草稿"), videoFile(1024)));
		RecyclerView rv = form.findViewById(R.id.entry_form_rv);
		waitUntil(() -> rv.getAdapter().getItemCount() == 8);
		View commit = form.findViewById(R.id.entry_form_commit);

		// Only the mobile is filled, so the empty required name is refused first.
		field(rv, 1).setText("13800000002");
		commit.performClick();
		assertEquals("有必填项没有填写", ShadowToast.getTextOfLatestToast());
		field(rv, 0).setText("王莉");
		field(rv, 1).setText("1234");
		field(rv, 3).performClick();
		ListView choices = popupView().findViewById(R.id.lv_select);
		// Row 3 is answered with its first choice (a null view suffices), which leaves the
		// four-digit mobile as the failing answer.
		choices.performItemClick(null, 0, 0);
		commit.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		field(rv, 1).setText("13800000002");
		// The mail row is optional, but a filled, malformed value is still refused.
		field(rv, 2).setText("lily-at-example");
		commit.performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		idle();
		// None of the three refused commits started the upload or closed the form.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(form.isFinishing());

		// on mobile data with Wi-Fi-only uploads the user confirms first
		field(rv, 2).setText("");
		// An empty optional mail is accepted; setting Common.ISMOBILE directly puts the form on
		// the mobile-data path, with Wi-Fi-only uploads on.
		Common.ISMOBILE = true;
		commit.performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedService());
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(UpLoadFileService.class.getName(), nextService().getComponent().getClassName());
	}

	/** An upload the server refuses: failure reported, the saved request kept for a resume, the upload flag kept. */
	@Test
	public void refusedUploadKeepsTheSavedRequest() throws Exception {
		logIn("lily", "654321");
		QiNiuTokenEntity.TokenData token = uploadToken("被拒");
		// The token has three colon-separated parts; replacing the first four characters of the
		// middle one with AAAA (a:bcdefg:h becomes a:AAAAefg:h) makes the server refuse the
		// upload.
		String[] parts = token.getToken().split(":");
		Map<String, String> param = new HashMap<String, String>();
		param.put("eid", "101");
		Intent intent = new Intent(app, UpLoadFileService.class)
				.putExtra("upload_param", (Serializable) param).putExtra("videoPath", videoFile(2048).getPath())
				.putExtra("uploadToken", parts[0] + ":AAAA" + parts[1].substring(4) + ":" + parts[2])
				.putExtra("uuid", token.getUuid()).putExtra("type", "video");
		final List<Integer> progress = progressBroadcasts();
		ServiceController<UpLoadFileService> service = Robolectric.buildService(UpLoadFileService.class, intent).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// The failure shows as a toast with no -101 finish broadcast, while the upload flag and
		// the saved request stay for a later resume.
		assertEquals("刷新上传状态失败", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.contains(-101));
		assertTrue(pre.isUpload());
		assertEquals(token.getUuid(), DataSupport.where("userId = ?", "10002").find(UpLoadEntiy.class).get(0).getUuid());
	}

	/** A second video started while the first uploads: the first's saved request goes with its upload, the second's stays for a resume. */
	@Test
	public void secondUploadStartedDuringTheFirstKeepsItsSavedRequest() throws Exception {
		logIn("lily", "654321");
		QiNiuTokenEntity.TokenData first = uploadToken("第一段");
		QiNiuTokenEntity.TokenData second = uploadToken("第二段");
		Map<String, String> param = new HashMap<String, String>();
		param.put("eid", "101");
		Intent intent = new Intent(app, UpLoadFileService.class)
				.putExtra("upload_param", (Serializable) param).putExtra("videoPath", videoFile(300 * 1024).getPath())
				.putExtra("uploadToken", first.getToken()).putExtra("uuid", first.getUuid()).putExtra("type", "video");
		ServiceController<UpLoadFileService> service = Robolectric.buildService(UpLoadFileService.class, intent).create().startCommand(0, 1);
		String secondPath = videoFile(2048).getPath();
		// A copy of the first intent, with the second video's path, token and uuid, is delivered
		// to the same running service as startId 2.
		service.withIntent(new Intent(intent).putExtra("videoPath", secondPath)
				.putExtra("uploadToken", second.getToken()).putExtra("uuid", second.getUuid())).startCommand(0, 2);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals("上传成功，正在发布", ShadowToast.getTextOfLatestToast());
		List<UpLoadEntiy> left = DataSupport.where("userId = ?", "10002").find(UpLoadEntiy.class);
		// Once the service stops, only the second request remains saved; the first is removed with
		// its finished upload.
		assertEquals(1, left.size());
		assertEquals(secondPath, left.get(0).getVideoPath());
		assertEquals(second.getUuid(), left.get(0).getUuid());
	}

	/** My participation after a failed load (not logged in): the upload-finished broadcast leaves the empty list and its error view alone. */
	@Test
	public void uploadFinishedBroadcastAfterAFailedLoadIsIgnored() {
		// No login comes before this launch, so the all tab's load fails and shows its error view.
		MyJoinActivity join = launch(new Intent(app, MyJoinActivity.class));
		View error = tab(join, R.id.my_join_rb_all, 0).getView().findViewById(R.id.loading_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		// A finish broadcast (-101) sent by hand must not hide the error view.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(UpLoadFileService.UPLOAD_ACTION).putExtra("progress", -101));
		idle();
		assertEquals(View.VISIBLE, error.getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** The Qiniu upload token of a new video, as EditVideoActivity asks for it. */
	private static QiNiuTokenEntity.TokenData uploadToken(String title) {
		// The reply text is parsed with Gson; a status other than success fails the test here
		// rather than at a later use of the token.
		QiNiuTokenEntity entity = new Gson().fromJson(reply(l -> AccessTokenRetrofit.getInstance()
				.getQiNiuToken("YOUR_CLIENT_ID", Common.ACCESS_TOKEN, SystemUtils.getIpAddress(), title, l)), QiNiuTokenEntity.class);
		assertEquals("success", entity.getStatus());
		return entity.getData();
	}

	/** The intent EditVideoActivity sends to the entry form once it has the token. */
	private Intent formIntent(String iid, QiNiuTokenEntity.TokenData token, File video) {
		// Carries the extras the form reads: the activity id as iid, the video uuid and token, a
		// thumbnail on the server, the upload time and the local path.
		return new Intent(app, EntryFormActivity.class).putExtra("iid", iid).putExtra("title", "晚风")
				.putExtra("uuid", token.getUuid()).putExtra("pic_url", Common.SERVER + "files/thumb-1.png")
				.putExtra("uploadTime", String.valueOf(System.currentTimeMillis())).putExtra("uploadToken", token.getToken())
				.putExtra("videoPath", video.getPath()).putExtra("type", "video");
	}

	/** An MP4 of the server's sample header followed by random media data, in the app's video folder. */
	private static File videoFile(int size) throws Exception {
		byte[] head = download("files/sample-15.mp4");
		byte[] data = new byte[size];
		new Random().nextBytes(data);
		// System.nanoTime keeps the names apart when one test makes two files.
		File f = new File(MyApplication.VIDEO_PATH, "upload-" + System.nanoTime() + ".mp4");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(head);
			// The four bytes are the big-endian size of the mdat box, counting its own 8 bytes of
			// size and type: for 2048 bytes of data, 2056 gives 0, 0, 8, 8.
			out.write(new byte[] {(byte) (size + 8 >>> 24), (byte) (size + 8 >>> 16), (byte) (size + 8 >>> 8), (byte) (size + 8)});
			out.write("mdat".getBytes(StandardCharsets.US_ASCII));
			out.write(data);
		}
		return f;
	}

	/** The reply of a call of the app's Retrofit clients. */
	private static String reply(Consumer<NetInterface.NetStringListener> request) {
		// A one-element array carries the reply out of the callback; an error is turned into the
		// text "error", so the wait ends on failure too.
		final String[] reply = new String[1];
		request.accept(new NetInterface.NetStringListener() {
			@Override
			public void onResponse(String response) {
				reply[0] = response;
			}

			@Override
			public void onErrorResponse() {
				reply[0] = "error";
			}
		});
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** The server's participation log of the logged-in user, for a filter. */
	private static JsonObject partLog(String filter) throws Exception {
		// The user is taken from Common's login fields, so this call is valid only after logIn.
		return json(Common.ACTIVITY_PALY_URL + "partLog/paike?page=1&column=2815&limit=40&filter=" + filter
				+ "&userSeqId=" + Common.USER_ID + "&verifycode=" + Common.verifycode);
	}

	/** The progress values of the upload broadcasts, as they arrive. */
	private List<Integer> progressBroadcasts() {
		// The receiver fills the list as broadcasts arrive, so it has to be registered before the
		// service starts; a broadcast without a progress extra adds 0.
		final List<Integer> progress = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getIntExtra("progress", 0));
			}
		}, new IntentFilter(UpLoadFileService.UPLOAD_ACTION));
		return progress;
	}

	private Intent nextService() {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait, since
		// getNextStartedService removes it.
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedService()) != null);
		return next[0];
	}

	/** The input of form row i. */
	private static EditText field(RecyclerView rv, int i) {
		idle();
		// A row not yet bound has no holder; scrolling to it and idling binds it before the second
		// lookup.
		RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
		if (holder == null) {
			rv.scrollToPosition(i);
			idle();
			holder = rv.findViewHolderForAdapterPosition(i);
		}
		assertNotNull("row " + i, holder);
		return holder.itemView.findViewById(R.id.item_et);
	}

	/** Taps a tab of my participation and returns its page. */
	private static Fragment tab(MyJoinActivity join, int button, int page) {
		// Clicking the tab's button must move the pager to the given page; the fragment returned
		// is the adapter's item for that page.
		join.findViewById(button).performClick();
		idle();
		ViewPager vp = join.findViewById(R.id.my_join_vp);
		assertEquals(page, vp.getCurrentItem());
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(page);
	}

	@Test
	public void thePickAndUploadScreenLetsGoOfItsReceiverWhenClosed() {
		ActivityController<VedioEditActivity> edit = Robolectric.buildActivity(VedioEditActivity.class).setup();
		// The full lifecycle, with one extra pause and resume, runs before the check of the
		// receivers that are still registered.
		edit.pause().resume().pause().stop().destroy();
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// No receiver left registered on the application may still listen for DISMISS_BT.
			assertFalse(receiver.getIntentFilter().hasAction("DISMISS_BT"));
		}
	}
}
