/*
 * Shows all activities in a pull-to-refresh list that works in both directions. Pulling down
 * (isPush) reloads page 1, and pulling up (isPull) requests page currentPage. Each reply reaches
 * the handler, which refills the adapter from the shared Common.acEntityList. A full-screen
 * loading_view shows a spinner while loading and an error text on failure. onResume resets paging
 * and reloads each time the screen returns to the foreground. List images fade in only the first
 * time each URI is displayed.
 */
package com.ixtato.paike.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.AllAcAdapter;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.HttpUtils;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.ToastUtils;
import com.gridsum.tracker.GridsumWebDissector;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 所有活动:列表展示,加载更多,刷新数据
 * 
 */
public class MoreActivitiesActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView pull_refresh_list;
	private AllAcAdapter adapter;
	// 标题
	private LinearLayout bt_back;
	private TextView tv_temp;
	/**
	 * Set by pull-down refresh and cleared by the handler on success or error.
	 */
	private boolean isPush;
	/**
	 * Set by pull-up load more and cleared by the handler on success or error.
	 */
	private boolean isPull;
	private TextView load_error;
	private ProgressBar load_progress;
	private RelativeLayout loading_view;
	/**
	 * Records whether the adapter is attached to the list yet, so load more can just notify
	 * instead of attaching again.
	 */
	private boolean isSetVedioAdapter;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 实例化一个对象
	Random random = new Random();
	DisplayImageOptions options;
	HttpApi http = new HttpApi();
	/**
	 * Next page for load more. It starts at 2 because a refresh always loads page 1.
	 */
	private int currentPage = 2;
	private ListView list_ac;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpApi.GET_AC_FINISH:
				// 对于有更新过来了的数据处理
				pull_refresh_list.onRefreshComplete();
				loading_view.setVisibility(View.GONE);
				// In the load-more branch the adapter is cleared and refilled from
				// Common.acEntityList. That list therefore has to hold every loaded row, or
				// earlier rows would vanish.
				if (isPull) {
					isPull = false;
					// Advanced only on success, so a failed load more asks for the same page
					// again.
					currentPage++;
					adapter.removeAll();
					adapter.add(Common.acEntityList);
					adapter.notifyDataSetChanged();
					if (isSetVedioAdapter) {
						adapter.notifyDataSetChanged();
					} else {
						pull_refresh_list.setAdapter(adapter);
						isSetVedioAdapter = true;
					}
				} else {
					// A refresh and a first load do the same work. The adapter is attached only
					// when the result has rows.
					if (isPush) {// 刷新
						isPush = false;
						adapter.removeAll();
						if (Common.acEntityList.size() > 0) {
							adapter.add(Common.acEntityList);
							pull_refresh_list.setAdapter(adapter);
							isSetVedioAdapter = true;
						}
					} else {
						adapter.removeAll();
						if (Common.acEntityList.size() > 0) {
							adapter.add(Common.acEntityList);
							pull_refresh_list.setAdapter(adapter);
							isSetVedioAdapter = true;
						}

					}
				}
				break;

			case 2:
				break;
			case 3:
				break;
			// Failure resets both flags and turns the overlay into a clickable error view with the
			// spinner hidden.
			case HttpApi.GET_AC_ERROR:
				isPull = false;
				isPush = false;
				pull_refresh_list.onRefreshComplete();
				loading_view.setVisibility(View.VISIBLE);
				loading_view.setClickable(true);
				load_progress.setVisibility(View.INVISIBLE);
				load_error.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activities);
		this.initview();
		this.initOptions();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 无论用户在创建，还是恢复一个界面，GridsumWebDissector 各有一个方法来追踪您的Activity /Fragment 的重要操作。
		GridsumWebDissector.getInstance().trackHeartBeat();
	}

	@Override
	protected void onResume() {
		// 无论用户在创建，还是恢复一个界面，GridsumWebDissector 各有一个方法来追踪您的Activity /Fragment 的重要操作。
		GridsumWebDissector.getInstance().trackPageView(this);
		// Each return to the screen restarts paging and reloads page 1.
		currentPage = 2;
		super.onResume();
		if (Network.checkNetWork(context)) {
			RefreshData();
			// Shows the spinner overlay, not clickable, until the handler hides it or turns it
			// into an error view.
			loading_view.setVisibility(View.VISIBLE);
			loading_view.setClickable(false);
			load_progress.setVisibility(View.VISIBLE);
			load_error.setVisibility(View.INVISIBLE);
		} else {
			loading_view.setVisibility(View.GONE);
		}

	}

	// 刷新数据
	private void RefreshData() {
		currentPage = 2;
		if (!Network.checkNetWork(this)) {
			loading_view.setVisibility(View.GONE);
			// When offline, any running pull animation is stopped so the list does not stay in its
			// refreshing state.
			if (isPush || isPull) {
				pull_refresh_list.onRefreshComplete();
			}
		} else {
			loading_view.setVisibility(View.VISIBLE);
			loading_view.setClickable(false);
			load_progress.setVisibility(View.VISIBLE);
			load_error.setVisibility(View.INVISIBLE);
			// During a pull-down refresh the list header already shows progress, so the overlay is
			// hidden again.
			if (isPush) {
				loading_view.setVisibility(View.GONE);
			}
			http = new HttpApi();
			List<NameValuePair> param0 = new ArrayList<NameValuePair>();
			param0.add(new BasicNameValuePair("page", "1"));
			http.get_ActivityList(MoreActivitiesActivity.this, param0, handler);
		}
	}

	private void initview() {
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		loading_view.setClickable(false);
		loading_view.setOnClickListener(this);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_error = (TextView) findViewById(R.id.load_error);
		// 标题返回按钮
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		tv_temp = (TextView) findViewById(R.id.temp_tv);
		tv_temp.setText("所有活动");
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(this);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Mode.BOTH enables both the pull-down and pull-up callbacks below.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉上拉刷新状态
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MoreActivitiesActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + label);
				isPull = false;
				isPush = true;
				// When offline, the pull is ended with a toast and no request is sent.
				if (!Network.checkNetWork(MoreActivitiesActivity.this.context)) {
					if (isPush) {
						pull_refresh_list.onRefreshComplete();
						ToastUtils.show(context, "网络不给力，请检查后重试");
					}
				} else {
					RefreshData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				isPull = true;
				if (!Network.checkNetWork(MoreActivitiesActivity.this.context)) {
					if (isPull) {
						pull_refresh_list.onRefreshComplete();
						ToastUtils.show(context, "网络不给力，请检查后重试");
					}
				} else {
					// A row count that is not a multiple of 20 is taken to mean the last page was
					// partial. For example, 35 rows gives 35 % 20 = 15 and loading stops, while 40
					// rows gives 0 and requests page currentPage.
					if (Common.acEntityList.size() % 20 != 0 && isPull) {
						pull_refresh_list.onRefreshComplete();
						ToastUtils.show(context, "已经全部加载完毕");
					} else {
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("page", currentPage + ""));
						http.get_ActivityList(MoreActivitiesActivity.this, param, handler);

					}
				}
			}
		});
		// Built once here and reused by every reply. The handler only swaps its contents.
		adapter = new AllAcAdapter(MoreActivitiesActivity.this, options, imageLoader,
				animateFirstListener, height, width);
	}

	@Override
	protected void onDestroy() {
		// Also called from the back button before finishing.
		new HttpUtils().setContextNull();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			new HttpUtils().setContextNull();
			finish();
			break;
		}

	}

	private void initOptions() {

		// The same default drawable is shown while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.activity_default)
				.showImageForEmptyUri(R.drawable.activity_default)
				.showImageOnFail(R.drawable.activity_default).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading().build();

	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by all instances for the life of the process. It is synchronized
		 * because the loader may call back from different threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in for 500 ms only the first time a URI is shown. Later displays of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
