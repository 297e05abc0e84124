/*
 * Robolectric tests that play videos from the home grid, the player's playlist and the My Works
 * screen through the real views, then check the result on screen, in LitePal and against the
 * server's JSON read through json(). homeWithGrid builds MainActivity, waits for
 * Common.vedioEntityList to fill and registers media for the first three entries so the shadowed
 * player can start. tapGrid clicks a cell, pauses the home activity and launches the intent it
 * started. The static home controller links those two, so tapGrid needs homeWithGrid called
 * earlier in the same test. Server counters are read before an action and compared after, so the
 * checks hold whatever counts the server held before.
 */
package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MyWorkActivity;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.GiveUpRecord;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/** J6 watch a video (VideoPlayActivity, view.MediaController) and J9 my works (MyWorkActivity, MyWorkAdapter). */
public class WatchTest extends AppTestBase {

	/**
	 * Server user id used by myVideos to fetch the works of the account logged in as demo, so it
	 * has to belong to that account.
	 */
	private static final String DEMO_ID = "10001";

	/**
	 * Controller of the MainActivity built by the latest homeWithGrid; tapGrid pauses the home
	 * screen through it. Being static, it keeps the previous test's controller until homeWithGrid
	 * sets a new one.
	 */
	private static ActivityController<MainActivity> home;

	@Before
	public void playersMayStart() {
		// Runs before each test so the inline JCVideoPlayer tests start from setStartAble(true),
		// whatever an earlier test left.
		JCVideoPlayer.setStartAble(true);
	}

	@Test
	public void guestWatchesFromHomeGridThenTheNextEntry() throws Exception {
		MainActivity main = homeWithGrid();
		VedioEntity first = Common.vedioEntityList.get(0);
		VedioEntity second = Common.vedioEntityList.get(1);
		// Baselines taken before the tap, so the waits below check a change of exactly +1 rather
		// than an absolute count.
		int firstPlays = plays(first.getUuid());
		int secondPlays = plays(second.getUuid());
		VideoPlayActivity play = tapGrid(main, 0);
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		TextView title = (TextView) play.findViewById(R.id.mc_title);

		// Waits for the loading overlay to be gone as well as for playback, so the title check
		// runs against the settled player.
		waitUntil(() -> video.isPlaying() && play.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
		assertEquals(first.getTitle(), title.getText().toString());
		waitUntil(() -> plays(first.getUuid()) == firstPlays + 1);
		// a guest's history is kept on the device
		assertEquals(1, DataSupport.where("uuid = ?", first.getUuid()).find(VedioEntity.class).size());

		// at the end the next entry of the home list plays
		waitUntil(() -> second.getTitle().equals(title.getText().toString()) && video.isPlaying());
		// Auto-advance counts a play on the server for the second entry too, and stores that entry
		// in the local history.
		waitUntil(() -> plays(second.getUuid()) == secondPlays + 1);
		assertEquals(second.getActive_title(), text(play, R.id.mc_active_title));
		assertEquals(second.getTitle(), DataSupport.where("uuid = ?", second.getUuid()).find(VedioEntity.class).get(0).getTitle());

		// a replay keeps the video in the history
		tapGrid(main, 0);
		// At least two plays over the baseline: the first one and the replay.
		waitUntil(() -> plays(first.getUuid()) >= firstPlays + 2);
		// Still one local row: the replay must not add a duplicate history entry.
		assertEquals(1, DataSupport.where("uuid = ?", first.getUuid()).find(VedioEntity.class).size());
	}

	@Test
	public void loggedInPlayIsLoggedAndPlaylistPicksAnother() throws Exception {
		logIn("demo", "123456");
		VideoPlayActivity play = openFromHomeGrid(0);
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		waitUntil(() -> video.isPlaying());
		VedioEntity first = Common.vedioEntityList.get(0);
		// lastLogged reads the top of the server play log, so this waits until the play has
		// reached the server.
		waitUntil(() -> first.getUuid().equals(lastLogged()));

		// the playlist shows the home list; a pick plays that entry
		View button = play.findViewById(R.id.mc_playlist);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.mc_playlist_panel).getVisibility());
		ListView list = (ListView) play.findViewById(R.id.mc_playlist_list);
		// One row per home entry; row 2 is built with getView only to compare its rendered title.
		assertEquals(Common.vedioEntityList.size(), list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title);
		assertEquals(Common.vedioEntityList.get(2).getTitle(), row.getText().toString());
		// Position 2 with id 2 picks the third entry, the same row whose title was checked above.
		list.performItemClick(null, 2, 2);
		VedioEntity third = Common.vedioEntityList.get(2);
		TextView title = (TextView) play.findViewById(R.id.mc_title);
		waitUntil(() -> third.getTitle().equals(title.getText().toString()) && video.isPlaying());
		assertEquals(third.getActive_title(), text(play, R.id.mc_active_title));
		waitUntil(() -> third.getUuid().equals(lastLogged()));
	}

	@Test
	public void onMobileDataWithOnlyWifiPlayAsksFirst() throws Exception {
		VideoPlayActivity play = openOnMobileData();
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		// The prompt's title is compared word for word, and nothing may play until it is answered.
		assertEquals("目前是3G/4G网络，确定进行播放？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(video.isPlaying());
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> video.isPlaying());
		// asked once per run
		assertFalse(Common.IS_NO_WIFI_PLAY_VIDEO_ONCE);
	}

	@Test
	public void declinedMobilePlayOrAMissingVideoClosesThePlayer() throws Exception {
		VideoPlayActivity play = openOnMobileData();
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> play.isFinishing());
		// Common.ISMOBILE is static; reset so the second case does not start with the mobile-data
		// state the first case left.
		Common.ISMOBILE = false;

		// a video the server does not know
		Intent intent = new Intent(app, VideoPlayActivity.class);
		intent.putExtra("uuid", "no-such-video");
		intent.putExtra("flag", "home_vf");
		// An unknown uuid with flag home_vf: the player has to finish itself and show the network
		// toast checked below.
		VideoPlayActivity missing = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		waitUntil(() -> missing.isFinishing());
		assertEquals("网络不给力，请检查网络设置！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myWorksListAndInlinePlayIsLogged() throws Exception {
		logIn("demo", "123456");
		MyWorkActivity works = openMyWorks();
		JsonObject own = myVideos();
		JsonArray data = own.getAsJsonArray("data");
		// findViewById below returns the first work_video in the view tree, taken to be this first
		// server entry.
		String uuid = data.get(0).getAsJsonObject().get("uuid").getAsString();
		String text = texts(works.getWindow().getDecorView());
		// The screen text is passed as the assertion message so a failure shows what was on
		// screen; the expected count comes from the server's total.
		assertTrue(text, text.contains("共" + own.get("total").getAsInt() + "个作品"));
		assertTrue(text, text.contains(data.get(0).getAsJsonObject().get("title").getAsString()));

		// Registered before the click so the shadowed MediaPlayer knows this play URL when
		// playback starts.
		registerMedia(uuid);
		JCVideoPlayerStandard player = (JCVideoPlayerStandard) works.findViewById(R.id.work_video);
		// the cover's URL goes to the thumb's image loader
		assertTrue(player.thumbImageView.hasController());
		player.performClick();
		waitUntil(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
		// the play goes into the user's history on the server
		waitUntil(() -> uuid.equals(lastLogged()));
		// Stops the inline player before the test ends.
		JCVideoPlayer.releaseAllVideos();
	}

	@Test
	public void myWorkLikeShareAndFullScreen() throws Exception {
		logIn("demo", "123456");
		MyWorkActivity works = openMyWorks();
		JsonObject work = myVideos().getAsJsonArray("data").get(0).getAsJsonObject();
		String uuid = work.get("uuid").getAsString();
		// Like count read before the tap; the server must show exactly one more afterwards.
		int likes = work.get("upcount").getAsInt();

		TextView like = (TextView) works.findViewById(R.id.item_bt_up);
		like.performClick();
		// The button text changes once the like has gone through; then exactly one GiveUpRecord
		// row for the uuid must be stored locally.
		waitUntil(() -> "已赞".equals(like.getText().toString()));
		assertEquals(1, DataSupport.where("uuid = ?", uuid).find(GiveUpRecord.class).size());
		assertEquals(likes + 1, myVideos().getAsJsonArray("data").get(0).getAsJsonObject().get("upcount").getAsInt());

		// share to WeChat through the share popup
		installWeChat();
		works.findViewById(R.id.item_bt_share).performClick();
		popupView().findViewById(R.id.details_share_wx).performClick();
		// The logged share must name the Wechat platform and carry the work's uuid as a uuid=
		// parameter.
		String shared = lastShare();
		assertTrue(shared, shared.contains("Wechat") && shared.contains("uuid=" + uuid));

		// full screen from the inline player
		registerMedia(uuid);
		JCVideoPlayerStandard player = (JCVideoPlayerStandard) works.findViewById(R.id.work_video);
		player.performClick();
		waitUntil(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
		// The first click starts playback; the second one, while playing, brings the controls back
		// so findFullScreenButton can find a visible button.
		player.performClick();
		findFullScreenButton(player).performClick();
		// The full screen intent is taken from what MyWorkActivity started and launched by hand;
		// it must carry flag myWork.
		Intent full = nextStarted(works);
		assertEquals("myWork", full.getStringExtra("flag"));
		// The inline player is released before the full screen player starts.
		JCVideoPlayer.releaseAllVideos();
		VideoPlayActivity play = launch(full);
		PLVideoTextureView video = (PLVideoTextureView) play.findViewById(R.id.videoview);
		waitUntil(() -> video.isPlaying());
		assertEquals(work.get("title").getAsString(), text(play, R.id.mc_active_title));
	}

	@Test
	public void myWorkThatNeverLoadsTimesOutWithoutACrash() {
		String url = Common.SERVER + "files/never-ready.mp4";
		// A 10 s clip with a preparation delay of -1, which ShadowMediaPlayer treats as a prepare
		// that never completes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, -1));
		VideoPlayActivity play = launch(new Intent(app, VideoPlayActivity.class).putExtra("flag", "myWork")
				.putExtra("isMywork", true).putExtra("uuid", "work-1").putExtra("videoUrl", url));
		// the player's time-out (10 s) reports -110
		idle(11000);
		// After 11 s, one past the time-out, the player must still be open and not playing.
		assertFalse(play.isFinishing());
		assertFalse(((PLVideoTextureView) play.findViewById(R.id.videoview)).isPlaying());
	}

	// ---- helpers ----

	private static View findFullScreenButton(JCVideoPlayerStandard player) {
		// the player's bottom-right button, the one shown with the controls
		for (int i = player.getChildCount() - 1; i >= 0; i--) {
			View child = player.getChildAt(i);
			// Scanned from the last child back; the first visible ImageView that is not the start,
			// tiny-back or thumb view is taken.
			if (child.getVisibility() == View.VISIBLE && child != player.startButton && child != player.tinyBackImageView
					&& child instanceof ImageView && child != player.thumbImageView) {
				return child;
			}
		}
		// Fails the test when no such view is visible, for example when the controls are hidden.
		throw new AssertionError("no full screen button");
	}

	/** Home tab with its video grid loaded; the grid's first entries' play URLs are registered. */
	private static MainActivity homeWithGrid() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.main_recyclerview_work);
		// More than two entries and laid-out cells are needed because the tests tap position 0 and
		// use entries 1 and 2.
		waitUntil(() -> Common.vedioEntityList.size() > 2 && grid.getChildCount() > 2);
		// Only entries 0 to 2 get media, so only those grid positions can play.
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
		if (main.isResumed()) {
			home.pause();
		}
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
		pre.save_onlyWifi_play(true);
		MainActivity main = homeWithGrid();
		// Mobile data is reported before the tap so the player opens while the device is on it.
		networkChanged(ConnectivityManager.TYPE_MOBILE);
		VideoPlayActivity play = tapGrid(main, 0);
		// ISMOBILE must already be set by the network change before the player's receiver is told.
		assertTrue(Common.ISMOBILE);
		// the system tells the player's new receiver the network state
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return play;
	}

	/** Me tab, 作品 entry, then the list of works loaded. */
	private static MyWorkActivity openMyWorks() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_rb_mine).performClick();
		// The null check keeps the wait from throwing before the Me tab's entry exists.
		waitUntil(() -> main.findViewById(R.id.mine_work_text) != null && main.findViewById(R.id.mine_work_text).isShown());
		main.findViewById(R.id.mine_work_text).performClick();
		MyWorkActivity works = launch(nextStarted(main));
		waitUntil(() -> works.findViewById(R.id.work_video) != null);
		return works;
	}

	/** The logged-in user's videos on the server. */
	private static JsonObject myVideos() throws Exception {
		// Only page 1 is read, which is enough for data[0] and total.
		return json(Common.VIDEO_API_URL + "my/video?client_id=x&format=json&pagenum=1&userid=" + DEMO_ID);
	}

	/** The uuid at the top of the logged-in user's play history on the server. */
	private static String lastLogged() throws Exception {
		JsonArray data = json(Common.ACTIVITY_PALY_URL + "playlog/get?page=1&type=paike&userSeqId="
				+ Common.USER_ID + "&verifycode=" + Common.verifycode).getAsJsonArray("data");
		// Null when the history is empty, so waits on uuid.equals(lastLogged()) keep waiting
		// instead of throwing.
		return data.size() == 0 ? null : data.get(0).getAsJsonObject().get("uuid").getAsString();
	}

	/** Registers with the shadowed MediaPlayer the play URL the server gives for the video (3 s long). */
	private static void registerMedia(String uuid) throws Exception {
		// Two server calls: the video info gives the playid, and the first chapter URL of the play
		// API is the address the player loads; it is registered as 3000 ms of media.
		String playId = json(Common.VIDEO_API_URL + "video/getvideoinfo?format=json&videoid=" + uuid)
				.getAsJsonObject("data").get("playid").getAsString();
		String url = json(Common.VIDEO_PALY_URL + "api/getHttpVideoInfo.do?pid=" + playId)
				.getAsJsonObject("video").getAsJsonArray("chapters").get(0).getAsJsonObject().get("url").getAsString();
		registerMedia(url, 3000);
	}

	private static int plays(String uuid) throws Exception {
		// The server's play count for the uuid, read from data.<uuid>; used for before and after
		// comparisons.
		return json(Common.ACTIVITY_PALY_URL + "praise/batchGet?type=aixiu&id[]=" + uuid)
				.getAsJsonObject("data").get(uuid).getAsInt();
	}
}
