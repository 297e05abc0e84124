package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MyWorkActivity;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.GiveUpRecord;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.PreferencesService;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/** J6 watch a video (VideoPlayActivity, view.MediaController) and J9 my works (MyWorkActivity, MyWorkAdapter). */
public class WatchTest extends AppTestBase {

	private static final String DEMO_ID = "10001";

	private static ActivityController<MainActivity> home;

	@Before
	@After
	public void guestOnWifi() {
		Common.isLogin = false;
		Common.ISMOBILE = false;
		Common.IS_NO_WIFI_PLAY_VIDEO_ONCE = true;
		JCVideoPlayer.setStartAble(true);
	}

	@Test
	public void guestWatchesFromHomeGridThenTheNextEntry() throws Exception {
		MainActivity main = homeWithGrid();
		VedioEntity first = Common.vedioEntityList.get(0);
		VedioEntity second = Common.vedioEntityList.get(1);
		int firstPlays = plays(first.getUuid());
		int secondPlays = plays(second.getUuid());
		VideoPlayActivity play = tapGrid(main, 0);
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		TextView title = (TextView) play.findViewById(R.id.mc_title);

		waitUntil(() -> video.isPlaying() && play.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
		assertEquals(first.getTitle(), title.getText().toString());
		waitUntil(() -> plays(first.getUuid()) == firstPlays + 1);
		// a guest's history is kept on the device
		assertEquals(1, DataSupport.where("uuid = ?", first.getUuid()).find(VedioEntity.class).size());

		// at the end the next entry of the home list plays
		waitUntil(() -> second.getTitle().equals(title.getText().toString()) && video.isPlaying());
		waitUntil(() -> plays(second.getUuid()) == secondPlays + 1);
	}

	@Test
	public void loggedInPlayIsLoggedAndPlaylistPicksAnother() throws Exception {
		logIn();
		VideoPlayActivity play = openFromHomeGrid(0);
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		waitUntil(() -> video.isPlaying());
		VedioEntity first = Common.vedioEntityList.get(0);
		waitUntil(() -> first.getUuid().equals(lastLogged()));

		// the playlist shows the home list; a pick plays that entry
		View button = play.findViewById(R.id.mc_playlist);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.mc_playlist_panel).getVisibility());
		ListView list = (ListView) play.findViewById(R.id.mc_playlist_list);
		assertEquals(Common.vedioEntityList.size(), list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title);
		assertEquals(Common.vedioEntityList.get(2).getTitle(), row.getText().toString());
		list.performItemClick(null, 2, 2);
		VedioEntity third = Common.vedioEntityList.get(2);
		TextView title = (TextView) play.findViewById(R.id.mc_title);
		waitUntil(() -> third.getTitle().equals(title.getText().toString()) && video.isPlaying());
		waitUntil(() -> third.getUuid().equals(lastLogged()));
	}

	@Test
	public void onMobileDataWithOnlyWifiPlayAsksFirst() throws Exception {
		VideoPlayActivity play = openOnMobileData();
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("目前是3G/4G网络，确定进行播放？", shadowOf(dialog).getTitle().toString());
		assertFalse(video.isPlaying());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> video.isPlaying());
		// asked once per run
		assertFalse(Common.IS_NO_WIFI_PLAY_VIDEO_ONCE);
	}

	@Test
	public void declinedMobilePlayOrAMissingVideoClosesThePlayer() throws Exception {
		VideoPlayActivity play = openOnMobileData();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> play.isFinishing());
		Common.ISMOBILE = false;

		// a video the server does not know
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
		intent.putExtra("uuid", "no-such-video");
		intent.putExtra("flag", "home_vf");
		VideoPlayActivity missing = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		waitUntil(() -> missing.isFinishing());
		assertEquals("网络不给力，请检查网络设置！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myWorksListAndInlinePlayIsLogged() throws Exception {
		logIn();
		MyWorkActivity works = openMyWorks();
		JsonObject own = obj(http("GET", Common.VIDEO_API_URL + "my/video?client_id=x&format=json&pagenum=1&userid=" + DEMO_ID));
		JsonArray data = own.getAsJsonArray("data");
		String uuid = data.get(0).getAsJsonObject().get("uuid").getAsString();
		String text = texts(works.getWindow().getDecorView());
		assertTrue(text, text.contains("共" + own.get("total").getAsInt() + "个作品"));
		assertTrue(text, text.contains(data.get(0).getAsJsonObject().get("title").getAsString()));

		registerMedia(uuid);
		JCVideoPlayerStandard player = (JCVideoPlayerStandard) works.findViewById(R.id.work_video);
		player.performClick();
		waitUntil(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
		// the play goes into the user's history on the server
		waitUntil(() -> uuid.equals(lastLogged()));
		JCVideoPlayer.releaseAllVideos();
	}

	@Test
	public void myWorkLikeShareAndFullScreen() throws Exception {
		logIn();
		MyWorkActivity works = openMyWorks();
		JsonObject work = obj(http("GET", Common.VIDEO_API_URL + "my/video?client_id=x&format=json&pagenum=1&userid=" + DEMO_ID))
				.getAsJsonArray("data").get(0).getAsJsonObject();
		String uuid = work.get("uuid").getAsString();
		int likes = work.get("upcount").getAsInt();

		TextView like = (TextView) works.findViewById(R.id.item_bt_up);
		like.performClick();
		waitUntil(() -> "已赞".equals(like.getText().toString()));
		assertEquals(1, DataSupport.where("uuid = ?", uuid).find(GiveUpRecord.class).size());
		assertEquals(likes + 1, obj(http("GET", Common.VIDEO_API_URL + "my/video?client_id=x&format=json&pagenum=1&userid="
				+ DEMO_ID)).getAsJsonArray("data").get(0).getAsJsonObject().get("upcount").getAsInt());

		// share to WeChat through the share popup
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		works.findViewById(R.id.item_bt_share).performClick();
		ShadowLog.clear();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.details_share_wx).performClick();
		String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		assertTrue(shared, shared.contains("Wechat") && shared.contains("uuid=" + uuid));

		// full screen from the inline player
		registerMedia(uuid);
		JCVideoPlayerStandard player = (JCVideoPlayerStandard) works.findViewById(R.id.work_video);
		player.performClick();
		waitUntil(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
		player.performClick();
		findFullScreenButton(player).performClick();
		Intent full = nextStarted(works);
		assertEquals("myWork", full.getStringExtra("flag"));
		JCVideoPlayer.releaseAllVideos();
		VideoPlayActivity play = launch(full);
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		waitUntil(() -> video.isPlaying());
		assertEquals(work.get("title").getAsString(), ((TextView) play.findViewById(R.id.mc_active_title)).getText().toString());
	}

	// ---- helpers ----

	private static View findFullScreenButton(JCVideoPlayerStandard player) {
		// the player's bottom-right button, the one shown with the controls
		for (int i = player.getChildCount() - 1; i >= 0; i--) {
			View child = player.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child != player.startButton && child != player.tinyBackImageView
					&& child instanceof ImageView && child != player.thumbImageView) {
				return child;
			}
		}
		throw new AssertionError("no full screen button");
	}

	/** Home tab with its video grid loaded; the grid's first entries' play URLs are registered. */
	private static MainActivity homeWithGrid() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.main_recyclerview_work);
		waitUntil(() -> Common.vedioEntityList.size() > 2 && grid.getChildCount() > 2);
		for (int i = 0; i < 3; i++) {
			registerMedia(Common.vedioEntityList.get(i).getUuid());
		}
		return main;
	}

	private static VideoPlayActivity tapGrid(MainActivity main, int position) {
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.main_recyclerview_work);
		grid.getChildAt(position).performClick();
		Intent intent = nextStarted(main);
		// the system pauses the home screen under the player
		home.pause();
		return launch(intent);
	}

	private static VideoPlayActivity openFromHomeGrid(int position) throws Exception {
		return tapGrid(homeWithGrid(), position);
	}

	/**
	 * Only-Wi-Fi play set (as the Me tab sets it), the device on mobile data: the grid's first entry
	 * opens, the system tells the receiver the network state and the prompt comes up.
	 */
	private static VideoPlayActivity openOnMobileData() throws Exception {
		new PreferencesService(RuntimeEnvironment.getApplication()).save_onlyWifi_play(true);
		MainActivity main = homeWithGrid();
		useMobileData();
		VideoPlayActivity play = tapGrid(main, 0);
		assertTrue(Common.ISMOBILE);
		// the system tells the player's new receiver the network state
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return play;
	}

	/** Me tab, 作品 entry, then the list of works loaded. */
	private static MyWorkActivity openMyWorks() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_rb_mine).performClick();
		waitUntil(() -> main.findViewById(R.id.mine_work_text) != null && main.findViewById(R.id.mine_work_text).isShown());
		main.findViewById(R.id.mine_work_text).performClick();
		MyWorkActivity works = launch(nextStarted(main));
		waitUntil(() -> works.findViewById(R.id.work_video) != null);
		return works;
	}

	/** Puts the device on mobile data only and tells the app's connectivity receivers. */
	private static void useMobileData() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// the receiver reads the type's name, which newInstance leaves out
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> Common.ISMOBILE);
	}

	/** Logs demo in on the server and sets what the app's login stores. */
	private static void logIn() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Common.LOGIN_URL
				+ "login/login.action?username=demo&password=123456").openConnection();
		c.setRequestMethod("POST");
		String vc = null;
		for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
			for (String cookie : header.getValue()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && cookie.startsWith("verifycode=")) {
					vc = cookie.substring("verifycode=".length()).split(";")[0];
				}
			}
		}
		c.getInputStream().close();
		Common.USER_ID = DEMO_ID;
		Common.verifycode = vc;
		Common.LOGIN_COOKIE = "userSeqId=" + DEMO_ID + ";verifycode=" + vc;
		Common.isLogin = true;
		new PreferencesService(RuntimeEnvironment.getApplication()).save_isLogin(true);
	}

	/** The uuid at the top of the logged-in user's play history on the server. */
	private static String lastLogged() throws Exception {
		JsonArray data = obj(http("POST", Common.ACTIVITY_PALY_URL + "playlog/get?page=1&type=paike&userSeqId="
				+ Common.USER_ID + "&verifycode=" + Common.verifycode)).getAsJsonArray("data");
		return data.size() == 0 ? null : data.get(0).getAsJsonObject().get("uuid").getAsString();
	}

	/** Registers with the shadowed MediaPlayer the play URL the server gives for the video (3 s long). */
	private static void registerMedia(String uuid) throws Exception {
		String playId = obj(http("POST", Common.VIDEO_API_URL + "video/getvideoinfo?format=json&videoid=" + uuid))
				.getAsJsonObject("data").get("playid").getAsString();
		String url = obj(http("GET", Common.VIDEO_PALY_URL + "api/getHttpVideoInfo.do?pid=" + playId))
				.getAsJsonObject("video").getAsJsonArray("chapters").get(0).getAsJsonObject().get("url").getAsString();
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
		// the first frame is shown
		info.scheduleInfoAtOffset(1, 3, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
	}

	private static int plays(String uuid) throws Exception {
		return obj(http("GET", Common.ACTIVITY_PALY_URL + "praise/batchGet?type=aixiu&id[]=" + uuid))
				.getAsJsonObject("data").get(uuid).getAsInt();
	}

	private static JsonObject obj(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	private static String http(String method, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
