package com.ixtato.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.ixtato.paike.service.Common;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** J3-J5, J7, J8: browsing activities and entries from MainActivity, with the local server. */
public class BrowseTest extends AppTestBase {

	@Before
	public void guest() {
		Common.isLogin = false;
		Common.USER_ID = null;
		Common.verifycode = null;
	}

	/** J3: the home tab shows the banner, cards, counts, feed and video grid, and reloads them on a pull. */
	@Test
	public void homeShowsActivitiesAndVideosAndRefreshes() {
		MainActivity main = startMain();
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

		home.onRefresh();
		final SwipeRefreshLayout swipe = v.findViewById(R.id.home_swipe_layout);
		waitUntil(() -> !swipe.isRefreshing());
		waitUntil(() -> ((ViewGroup) v.findViewById(R.id.home_banner_dot)).getChildCount() == 6);
		assertEquals("美味家常菜", text(v, R.id.home_content2_title1));
	}

	/** J3: the taps of the home tab open details, the player, the creators or a page of the Join tab. */
	@Test
	public void homeTapsOpenDetailsPlayerCreatorsAndJoinPages() {
		MainActivity main = startMain();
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

		tap(v.findViewById(R.id.rl_aixiu_master));
		assertEquals("131", opened(main, QualityAgencyActivity.class).getStringExtra("media"));

		tap(v.findViewById(R.id.main_ll_review));
		ViewPager joinPager = fragment(main.getSupportFragmentManager(), ActivityJoinFragment.class).getView()
				.findViewById(R.id.join_viewpager);
		waitUntil(() -> joinPager.getCurrentItem() == 2);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_noscroll_vp)).getCurrentItem());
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

	private MainActivity startMain() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		waitUntil(() -> texts(root).contains("美味家常菜") && texts(root).contains("雨夜霓虹"));
		return main;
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

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A user's tap: later than the app's one-second double-tap guard (on the wall clock). */
	private static void tap(View view) {
		try {
			Thread.sleep(1001);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent opened(Activity from, Class<? extends Activity> cls) {
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}
}
