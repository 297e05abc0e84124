package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MyWorkActivity;
import com.ixtato.paike.activity.QualityAgencyActivity;
import com.ixtato.paike.activity.RecordActivity;
import com.ixtato.paike.activity.ShootActivity;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.fragment.ActivityJoinFragment;
import com.ixtato.paike.fragment.ExpositionsFragment;
import com.ixtato.paike.fragment.HomeFragment;
import com.ixtato.paike.fragment.JoinCollectingFragment;
import com.ixtato.paike.fragment.JoinComingFragment;
import com.ixtato.paike.fragment.JoinEndFragment;
import com.ixtato.paike.service.Common;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

/** J3-J5, J7, J8: browsing activities and entries from MainActivity, with the local server. */
public class BrowseTest extends AppTestBase {

	/** J3: the home tab shows the banner, cards, counts, feed and video grid, and reloads them on a pull. */
	@Test
	public void homeShowsActivitiesAndVideosAndRefreshes() {
		MainActivity main = home();
		HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
		View v = home.getView();
		// collecting activities by closing time: the first six fill the banner, entries 6 and 7 the cards
		assertEquals(6, ((ViewGroup) v.findViewById(R.id.home_banner_dot)).getChildCount());
		assertEquals("家乡的声音", text(v, R.id.home_content1_title1));
		assertEquals("美味家常菜", text(v, R.id.home_content2_title1));
		assertEquals("2", text(v, R.id.home_text_nostart));
		assertEquals("2", text(v, R.id.home_text_over));
		assertTrue(((ViewFlipper) v.findViewById(R.id.home_fragmet_vf)).getChildCount() > 0);
		RecyclerView grid = v.findViewById(R.id.main_recyclerview_work);
		assertTrue(grid.getAdapter().getItemCount() >= 8);
		assertTrue(texts(grid).contains("雨夜霓虹"));
		assertEquals(grid.getAdapter().getItemCount(), Common.vedioEntityList.size());

		// a pull: the layout shows its spinner and calls the fragment
		final SwipeRefreshLayout swipe = v.findViewById(R.id.home_swipe_layout);
		swipe.setRefreshing(true);
		home.onRefresh();
		waitUntil(() -> !swipe.isRefreshing());
		waitUntil(() -> ((ViewGroup) v.findViewById(R.id.home_banner_dot)).getChildCount() == 6);
		assertEquals("美味家常菜", text(v, R.id.home_content2_title1));

		// a pull while the server is down: the spinner stops all the same
		((LocalServer) System.getProperties().get("paike.localserver")).stop();
		swipe.setRefreshing(true);
		home.onRefresh();
		waitUntil(() -> !swipe.isRefreshing());
	}

	/** J3: the taps of the home tab open details, the player, the creators or a page of the Join tab. */
	@Test
	public void homeTapsOpenDetailsPlayerCreatorsAndJoinPages() {
		MainActivity main = home();
		View v = fragment(main.getSupportFragmentManager(), HomeFragment.class).getView();

		tap(v.findViewById(R.id.main_ll_activity2));
		assertEquals("102", opened(main, ActivityDetailsActivity.class).getStringExtra("activityId"));

		ViewPager banner = (ViewPager) ((ViewGroup) v.findViewById(R.id.home_fragment_banner)).getChildAt(0);
		tap(currentPage(banner));
		assertEquals("106", opened(main, ActivityDetailsActivity.class).getStringExtra("activityId"));

		RecyclerView grid = v.findViewById(R.id.main_recyclerview_work);
		tap(grid.findViewHolderForAdapterPosition(0).itemView);
		Intent play = opened(main, VideoPlayActivity.class);
		assertEquals(Common.vedioEntityList.get(0).getUuid(), play.getStringExtra("uuid"));

		// the feed shows one line at a time; on a recommended video's line a tap plays it
		ViewFlipper feed = v.findViewById(R.id.home_fragmet_vf);
		int line = 0;
		while (!text(feed.getChildAt(line), R.id.first_paragraph).endsWith("被推荐了！")) {
			line++;
		}
		feed.setDisplayedChild(line);
		String said = text(feed.getChildAt(line), R.id.first_paragraph);
		tap(feed);
		Intent recommended = opened(main, VideoPlayActivity.class);
		assertTrue(said.contains(" 的视频：" + recommended.getStringExtra("title") + " 被推荐了！"));
		assertEquals("home_vf", recommended.getStringExtra("flag"));

		tap(v.findViewById(R.id.rl_aixiu_master));
		assertEquals("131", opened(main, QualityAgencyActivity.class).getStringExtra("media"));

		tap(v.findViewById(R.id.main_ll_review));
		ViewPager joinPager = fragment(main.getSupportFragmentManager(), ActivityJoinFragment.class).getView()
				.findViewById(R.id.join_viewpager);
		waitUntil(() -> joinPager.getCurrentItem() == 2);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_noscroll_vp)).getCurrentItem());
		assertEquals(2, list(fragment(fragment(main.getSupportFragmentManager(), ActivityJoinFragment.class).getChildFragmentManager(), JoinEndFragment.class)).getAdapter().getItemCount());
	}

	/** J4: the Join tab lists activities by state; a logged-in user follows a coming one and the follow holds on every screen. */
	@Test
	public void joinTabListsByStateAndFollowsAComingActivity() {
		logIn("lily", "654321");
		MainActivity main = home();
		tap(main.findViewById(R.id.main_rb_join));
		ActivityJoinFragment join = fragment(main.getSupportFragmentManager(), ActivityJoinFragment.class);
		RecyclerView collecting = list(fragment(join.getChildFragmentManager(), JoinCollectingFragment.class));
		tap(row(collecting, 0).findViewById(R.id.item_bt_join));
		assertEquals("106", opened(main, ActivityDetailsActivity.class).getStringExtra("activityId"));

		tap(join.getView().findViewById(R.id.join_rb_coming));
		RecyclerView coming = list(fragment(join.getChildFragmentManager(), JoinComingFragment.class));
		View graduation = row(coming, 0);
		assertTrue(texts(graduation).contains("毕业季微电影"));
		// a coming activity's expectation is its number of followers
		String expected = text(graduation, R.id.item_text_follownum);
		int followers = Integer.parseInt(expected.replaceAll("\\D", ""));
		assertEquals("期待值" + followers + "人", expected);
		tap(graduation.findViewById(R.id.item_bt_join));
		waitForToast("关注成功");
		assertEquals(View.VISIBLE, graduation.findViewById(R.id.item_bt_cancel_join).getVisibility());

		// the details page asks with another column: the follow is the same
		tap(graduation);
		Intent details = opened(main, ActivityDetailsActivity.class);
		assertEquals("isComing", details.getStringExtra("isComing"));
		ActivityDetailsActivity page = launch(details);
		waitUntil(() -> followShown(page) && text(page, R.id.details_text_follownum).equals("" + (followers + 1)));

		tap(graduation.findViewById(R.id.item_bt_cancel_join));
		waitForToast("取消关注成功");
		assertEquals(View.VISIBLE, graduation.findViewById(R.id.item_bt_join).getVisibility());

		tap(join.getView().findViewById(R.id.join_rb_end));
		RecyclerView ended = list(fragment(join.getChildFragmentManager(), JoinEndFragment.class));
		assertTrue(texts(row(ended, 0)).contains("方言朗读会"));
		tap(row(ended, 0));
		assertEquals("isEnd", opened(main, ActivityDetailsActivity.class).getStringExtra("isEnd"));
	}

	/** J5: the details of an activity, its entries, sharing, and the entry started by the activity's type. */
	@Test
	public void detailsShowEntriesShareAndStartAnEntryByType() {
		installWeChat();
		MainActivity main = home();
		View home = fragment(main.getSupportFragmentManager(), HomeFragment.class).getView();
		tap(home.findViewById(R.id.main_ll_activity2));
		ActivityDetailsActivity audio = launch(opened(main, ActivityDetailsActivity.class));
		View v = audio.getWindow().getDecorView();
		waitUntil(() -> texts(v).contains("外婆的童谣"));
		assertEquals("家乡的声音", text(v, R.id.details_text_title2));
		assertEquals("乡音电台", text(v, R.id.details_text_hostname));
		assertTrue(text(v, R.id.details_activity_endnum).matches("距离结束还有\\d+天"));
		assertEquals("上传音频作品", text(v, R.id.details_video_text));

		tap(v.findViewById(R.id.details_ll_upload));
		Intent record = opened(audio, RecordActivity.class);
		assertEquals("102", record.getStringExtra("iid"));

		RecyclerView entries = v.findViewById(R.id.details_activity_recyclerView);
		tap(row(entries, 0));
		assertEquals("a1c0000000000000000000000000102a", opened(audio, VideoPlayActivity.class).getStringExtra("uuid"));

		tap(v.findViewById(R.id.details_img_share1));
		tap(popupView().findViewById(R.id.details_share_pyq));
		String shared = lastShare();
		assertTrue(shared, shared.startsWith("share to WechatMoments") && shared.contains("#家乡的声音#  来自【爱秀】")
				&& shared.contains("sharedown.html?iid=102"));

		// a video activity (the first of the banner) starts a shooting
		tap(currentPage((ViewPager) ((ViewGroup) home.findViewById(R.id.home_fragment_banner)).getChildAt(0)));
		ActivityDetailsActivity video = launch(opened(main, ActivityDetailsActivity.class));
		waitUntil(() -> video.findViewById(R.id.details_ll_upload).isClickable());
		assertEquals(View.GONE, video.findViewById(R.id.details_audio_ll).getVisibility());
		tap(video.findViewById(R.id.details_ll_upload));
		Intent shoot = opened(video, ShootActivity.class);
		assertEquals("activityDetails", shoot.getStringExtra("flag"));
		assertEquals("106", shoot.getStringExtra("iid"));
	}

	/** J4, J5: a guest's follow stays on the device (and offline) and reaches the server with the login. */
	@Test
	public void guestFollowIsKeptAndSentAfterLogin() {
		MainActivity main = home();
		tap(main.findViewById(R.id.main_rb_join));
		ActivityJoinFragment join = fragment(main.getSupportFragmentManager(), ActivityJoinFragment.class);
		tap(join.getView().findViewById(R.id.join_rb_coming));
		View summer = row(list(fragment(join.getChildFragmentManager(), JoinComingFragment.class)), 1);
		assertTrue(texts(summer).contains("夏日旅拍"));
		tap(summer.findViewById(R.id.item_bt_join));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = opened(main, LoginActivity.class);

		tap(summer);
		Intent details = opened(main, ActivityDetailsActivity.class);
		ActivityDetailsActivity page = launch(details);
		waitUntil(() -> text(page, R.id.details_text_title2).length() > 0);
		int followers = Integer.parseInt(text(page, R.id.details_text_follownum));
		tap(page.findViewById(R.id.details_img_follow1));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("" + (followers + 1), text(page, R.id.details_text_follownum));
		assertEquals(1, DataSupport.where("iid = ?", "110").find(ActivityEntity.class).size());

		setNetwork(-1);
		ActivityDetailsActivity offline = launch(details);
		assertEquals("夏日旅拍", text(offline, R.id.details_text_title2));
		// offline, an activity the device does not hold has no details to follow: refused, no crash
		ActivityDetailsActivity unknown = launch(new Intent(app, ActivityDetailsActivity.class).putExtra("activityId", "102"));
		tap(unknown.findViewById(R.id.details_img_follow1));
		assertEquals("网络不给力，请检查网络设置！", ShadowToast.getTextOfLatestToast());
		assertFalse(unknown.isFinishing());
		setNetwork(android.net.ConnectivityManager.TYPE_WIFI);

		logIn(launch(login), "studio", "studio123");

		// logged in, the details page reads the follow from the server and cancels it there
		ActivityDetailsActivity again = launch(details);
		waitUntil(() -> followShown(again) && text(again, R.id.details_text_follownum).equals("" + (followers + 1)));
		tap(again.findViewById(R.id.details_img_follow1));
		waitForToast("取消关注成功");
		ActivityDetailsActivity after = launch(details);
		waitUntil(() -> text(after, R.id.details_text_follownum).equals("" + followers));
		assertFalse(followShown(after));
	}

	/** J5: an entry can be started only between the activity's start and finish times, whatever screen opened it. */
	@Test
	public void uploadOnlyBetweenStartAndFinish() {
		for (String iid : new String[] {"109", "111"}) {
			Intent intent = new Intent(app, ActivityDetailsActivity.class).putExtra("activityId", iid);
			ActivityDetailsActivity page = launch(intent);
			waitUntil(() -> text(page, R.id.details_text_hostname).length() > 0);
			assertFalse(page.findViewById(R.id.details_ll_upload).isClickable());
			assertEquals(0xFF767676, ((GradientDrawable) page.findViewById(R.id.details_ll_upload).getBackground()).getColor().getDefaultColor());
			tap(page.findViewById(R.id.details_ll_upload));
			assertNull(shadowOf(page).getNextStartedActivity());
			assertEquals(iid.equals("109") ? View.VISIBLE : View.GONE, page.findViewById(R.id.details_activity_endnum).getVisibility());
		}
	}

	/** J7: the Videos tab lists all entries; a tap plays one. */
	@Test
	public void videosTabListsAllEntriesAndPlays() {
		MainActivity main = home();
		tap(main.findViewById(R.id.main_rb_job));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_noscroll_vp)).getCurrentItem());
		RecyclerView grid = fragment(main.getSupportFragmentManager(), ExpositionsFragment.class).getView()
				.findViewById(R.id.expositions_fragment_rv);
		waitUntil(() -> grid.getAdapter().getItemCount() >= 8);
		View second = row(grid, 1);
		assertTrue(texts(second).contains("作者："));
		tap(second);
		Intent play = opened(main, VideoPlayActivity.class);
		assertEquals(Common.vedioEntityList.get(1).getUuid(), play.getStringExtra("uuid"));
		assertTrue(texts(second).contains(play.getStringExtra("title")));
		assertEquals(1, play.getIntExtra("currentPosition", -1));
	}

	/** J8: the featured creators of a rank channel, and a creator's videos. */
	@Test
	public void featuredCreatorsShowACreatorsVideos() {
		MainActivity main = home();
		tap(fragment(main.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.rl_outstanding_media));
		QualityAgencyActivity creators = launch(opened(main, QualityAgencyActivity.class));
		RecyclerView grid = creators.findViewById(R.id.rv_quality_agency);
		waitUntil(() -> grid.getAdapter().getItemCount() == 2);
		// ranked by the plays of their published videos
		assertTrue(texts(row(grid, 0)).contains("光影工作室"));
		assertTrue(texts(row(grid, 1)).contains("拍客小明"));
		tap(row(grid, 0));
		Intent works = opened(creators, MyWorkActivity.class);
		assertEquals("qualityAgency", works.getStringExtra("flag"));
		assertEquals("10003", works.getStringExtra("userid"));
		MyWorkActivity page = launch(works);
		View v = page.getWindow().getDecorView();
		waitUntil(() -> texts(v).contains("共3个作品"));
		assertEquals("光影工作室", text(v, R.id.activity_title));
		assertTrue(texts(v).contains("城市延时"));
		assertFalse(texts(v).contains("雨夜霓虹"));

		// a report is kept on the device
		RecyclerView videos = v.findViewById(R.id.activity_work_rv);
		tap(row(videos, 0).findViewById(R.id.item_bt_report));
		assertEquals("已提交成功！马上进行相应处理", ShadowToast.getTextOfLatestToast());
		MyWorkActivity again = launch(works);
		RecyclerView reopened = again.findViewById(R.id.activity_work_rv);
		waitUntil(() -> reopened.getAdapter().getItemCount() == 3);
		assertEquals("已举报", text(row(reopened, 0), R.id.item_bt_report));
		assertEquals("举报", text(row(reopened, 1), R.id.item_bt_report));
	}

	/** The page a pager shows: the child laid out where it has scrolled to. */
	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	// ---------------------------------------------------------------- helpers

	/** MainActivity with its home tab loaded. */
	private static MainActivity home() {
		MainActivity main = startMain();
		View root = main.getWindow().getDecorView();
		waitUntil(() -> texts(root).contains("美味家常菜") && texts(root).contains("雨夜霓虹"));
		return main;
	}

	/** The list of a Join page, once its rows have come. */
	private static RecyclerView list(Fragment page) {
		final RecyclerView rv = page.getView().findViewById(R.id.join_collecting_recycler);
		waitUntil(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
		return rv;
	}

	private static View row(final RecyclerView rv, final int position) {
		waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Whether the details page shows the activity as followed. */
	private static boolean followShown(Activity details) {
		return shadowOf(details.findViewById(R.id.details_img_follow1).getBackground()).getCreatedFromResId()
				== R.drawable.icon_follow4;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static long lastTap;

	/** A user's finger on the view (a view that is not clickable takes no tap), after the app's one-second double-tap guard. */
	private static void tap(View view) {
		try {
			Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		lastTap = System.currentTimeMillis();
	}
}
