/*
 * Shows the user's followed activities as a paged, pull-to-refresh list. Each load goes through
 * getdata: when logged in it asks HttpApi for a page of 20, and when logged out it copies
 * Common.unlogin_attention_ac into Common.attention_acEntityList and posts GET_ATTENTION_FINISH
 * itself. Results reach the handler, which reads the shared Common.attention_acEntityList, refills
 * the adapter and switches between the loading, empty and list views. The isPull and isPush flags
 * mark whether a load came from pulling up or pulling down. The handler uses them to choose how to
 * refresh, and the error path uses them to decide whether to roll back the page number.
 */
package com.ixtato.paike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.MyAttentionAcAdapter;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.HttpUtils;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.ToastUtils;
import com.gridsum.tracker.GridsumWebDissector;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAttentionActivty extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView listview;
	private RelativeLayout loading_view;
	private RelativeLayout no_date_view, no_date_view_else;
	private Button bt_nodata;
	private Button bt_nodata_login;
	private PreferencesService pre;
	private HttpApi http;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private MyAttentionAcAdapter adapter;
	/**
	 * The 1-based page sent as "page". It is reset to 1 on resume and on pull-down, raised by one
	 * on pull-up, and lowered again when a pull-up load fails.
	 */
	private int currentPage = 1;
	/**
	 * Set by pull-up (load more). It stops getdata from covering the screen with loading_view and
	 * tells the handler the result refreshes an adapter that is already attached. It is cleared in
	 * the handler or when no more data remains.
	 */
	private boolean isPull;
	/**
	 * Set by pull-down refresh. getdata tests only isPull, so a pull-down still shows the full
	 * loading overlay.
	 */
	private boolean isPush;
	private LinearLayout bt_back;
	private TextView tv_nodata1;
	private ProgressBar load_progress;
	private TextView load_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		pre = new PreferencesService(context);
		initOptions();
		initview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GridsumWebDissector.getInstance().trackHeartBeat();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from page 1, so the list reflects follows changed
		// elsewhere or a new login state. When offline, the overlay is hidden and the current list
		// stays.
		if (Network.checkNetWork(context)) {
			currentPage = 1;
			getdata();
		} else {
			loading_view.setVisibility(View.GONE);
		}

		GridsumWebDissector.getInstance().trackPageView(this);
	}

	private void getdata() {
		if (Network.checkNetWork(context)) {
			// The overlay starts unclickable here. Only the initial-load error path makes it
			// clickable, which turns it into a retry target.
			if (!isPull) {
				loading_view.setVisibility(View.VISIBLE);
				loading_view.setClickable(false);
				load_progress.setVisibility(View.VISIBLE);
				load_error.setVisibility(View.INVISIBLE);
			}
			Common.init();
			if (Common.isLogin) {
				http = new HttpApi();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String pageStr = currentPage + "";
				params.add(new BasicNameValuePair("page", pageStr));
				// The page size of 20 must match the modulus test in onPullUpToRefresh, which
				// decides whether another page may exist.
				params.add(new BasicNameValuePair("limit", "20"));
				params.add(new BasicNameValuePair("column", "2815"));
				params.add(new BasicNameValuePair("type", "form"));
				Common.init();
				String userSeqId = Common.USER_ID;
				params.add(new BasicNameValuePair("userSeqId", userSeqId));
				Common.init();
				String verifycode = Common.verifycode;
				params.add(new BasicNameValuePair("verifycode", verifycode));
				http.get_attention_ac(context, params, handler);
			}else
			{
				Common.init();
				if (Common.unlogin_attention_ac.size() >= 0) {
					Common.init();
					Common.init();
					// When logged out, no request is sent. The locally held list becomes the
					// current list and is rendered through GET_ATTENTION_FINISH as if it had been loaded.
					Common.attention_acEntityList= Common.unlogin_attention_ac;
					handler.sendEmptyMessage(HttpApi.GET_ATTENTION_FINISH);
				}
				
			}
		}
	}

	private void initview() {
		tv_nodata1 = (TextView) findViewById(R.id.tv_nodata1);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_error = (TextView) findViewById(R.id.load_error);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		loading_view.setClickable(false);
		loading_view.setOnClickListener(this);
		bt_nodata = (Button) findViewById(R.id.bt_nodata);
		bt_nodata_login = (Button) findViewById(R.id.bt_nodata_login);
		bt_nodata.setOnClickListener(this);
		bt_nodata_login.setOnClickListener(this);
		no_date_view = (RelativeLayout) findViewById(R.id.no_date_view);
		no_date_view_else = (RelativeLayout) findViewById(R.id.no_date_view_else);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// OnRefreshListener2 gives separate callbacks: pulling down reloads page 1, and pulling up
		// requests the next page.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				String label = DateUtils.formatDateTime(
						MyAttentionActivty.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新:" + label);
				// When offline, pull-down only stops the refresh animation and shows no message,
				// unlike pull-up.
				if (!Network.checkNetWork(context)) {
					listview.onRefreshComplete();
				}else
				{
				isPush = true;
				getdata();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// isPull is set before the checks, so in the else branch below the "!isPull" term
				// is false and the size test alone decides.
				isPull = true;
				if (!Network.checkNetWork(context)) {
					listview.onRefreshComplete();
					ToastUtils.show(context, "网络不给力，请检查后重试");
					isPull = false;
				} else {
					Common.init();
					// A full last page suggests more data. For example, 40 items gives 40 % 20 ==
					// 0, so page currentPage+1 is requested. 37 items means the last page was
					// short, so "all loaded" is shown. An empty list (0 % 20 == 0) also requests
					// the next page.
					if ((Common.attention_acEntityList.size() % 20 == 0)
							|| (!isPull)) {
						currentPage = currentPage + 1;
						getdata();
					} else {
						listview.onRefreshComplete();
						ToastUtils.show(context, "已经全部加载完毕");
						isPull = false;
					}
				}
			}
		});
		// The handler is passed to the adapter, and CANCLE_ATTENTION_FINISH carries an Integer row
		// index in msg.obj. height and width are inherited fields. The adapter is not attached
		// here; the first plain GET_ATTENTION_FINISH attaches it.
		adapter = new MyAttentionAcAdapter(this, options, imageLoader,
				animateFirstListener, handler, height, width);

	}

	/**
	 * Messages: GET_ATTENTION_FINISH renders Common.attention_acEntityList, GET_ATTENTION_ERROR shows
	 * the load error, CANCLE_ATTENTION_FINISH removes the item at index msg.obj, and 4 shows the same
	 * empty view used when logged out.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpApi.GET_ATTENTION_FINISH:
				loading_view.setVisibility(View.GONE);
				Common.init();
				// An empty result hides the list. Logged-in users see no_date_view, and logged-out
				// users see no_date_view_else.
				if (Common.attention_acEntityList.size() <= 0) {
					Common.init();
					if (Common.isLogin) {
						no_date_view.setVisibility(View.VISIBLE);
						no_date_view_else.setVisibility(View.GONE);
					} else {
						no_date_view_else.setVisibility(View.VISIBLE);
						no_date_view.setVisibility(View.GONE);
					}

					listview.setVisibility(View.GONE);

				} else {
					listview.setVisibility(View.VISIBLE);
					no_date_view_else.setVisibility(View.GONE);
					no_date_view.setVisibility(View.GONE);
					// Pull results only replace the adapter contents and notify it. The plain-load
					// branch also calls setAdapter, which is the only place the adapter is
					// attached to the list.
					if (isPull) {
						isPull = false;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.attention_acEntityList);
						adapter.notifyDataSetChanged();

					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.attention_acEntityList);
						adapter.notifyDataSetChanged();

					} else {
						adapter.removeAll();
						Common.init();
						adapter.add(Common.attention_acEntityList);
						listview.setAdapter(adapter);
					}

				}
				// This is reached for both empty and non-empty results, so the pull header or
				// footer never keeps spinning.
				listview.onRefreshComplete();
				break;
			case HttpApi.GET_ATTENTION_ERROR:
				listview.onRefreshComplete();
				// A failed pull keeps the list already shown and only shows a toast. A pull-up
				// also undoes its page increment: if loading page 3 fails, currentPage goes back
				// to 2, so the next pull-up asks for 3 again.
				if (isPull || isPush) {
					if (isPull) {
						currentPage = currentPage - 1;
					}
					isPull = false;
					isPush = false;
					loading_view.setVisibility(View.GONE);
					ToastUtils.show(context, "网络不给力，请检查后重试");
					break;
				}
				Common.init();
				if(Common.isLogin)
				{
					no_date_view.setVisibility(View.VISIBLE);
					no_date_view_else.setVisibility(View.GONE);
				}else
				{
					no_date_view_else.setVisibility(View.VISIBLE);
					no_date_view.setVisibility(View.GONE);
				}
				
				// A failed initial load keeps the overlay visible, replaces the spinner with the
				// error text and makes the overlay clickable. A tap then reaches onClick, which
				// calls getdata again.
				loading_view.setVisibility(View.VISIBLE);
				loading_view.setClickable(true);
				load_progress.setVisibility(View.GONE);
				load_error.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);

				break;
			case HttpApi.CANCLE_ATTENTION_FINISH:
				// 取消关注
				int pos = (Integer) msg.obj;
				Common.init();
				Common.attention_acEntityList.remove(pos);
				Common.init();
				if (Common.attention_acEntityList.size() <= 0) {
					Common.init();
					if (Common.isLogin) {
						no_date_view.setVisibility(View.VISIBLE);
						no_date_view_else.setVisibility(View.GONE);
					} else {
						no_date_view_else.setVisibility(View.VISIBLE);
						no_date_view.setVisibility(View.GONE);
					}
					listview.setVisibility(View.GONE);

				} else {
					adapter.remove(pos);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4:
				listview.setVisibility(View.GONE);
				no_date_view_else.setVisibility(View.VISIBLE);
				no_date_view.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		new HttpUtils().setContextNull();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			new HttpUtils().setContextNull();
			activityManager.removeCurrentAC(this);
			this.finish();
			break;
		// This activity finishes before MoreActivitiesActivity starts, so pressing back from there
		// does not return here.
		case R.id.bt_nodata:
			activityManager.removeCurrentAC(this);
			this.finish();
			startActivity(new Intent(this, MoreActivitiesActivity.class));
			break;
		case R.id.bt_nodata_login:
			// This activity stays open, so returning from login runs onResume, which reloads using
			// the new login state.
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.loading_view:
			if (Network.checkNetWork(context)) {
				getdata();
			}
			break;
		}
	}

	private void initOptions() {
		// One default drawable serves as placeholder, empty-URI image and failure image. Images
		// are cached in memory and on disk. SimpleBitmapDisplayer shows them without animation,
		// and the fade comes from animateFirstListener.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.activity_default)
				.showImageForEmptyUri(R.drawable.activity_default)
				.showImageOnFail(R.drawable.activity_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();

	}

	/**
	 * Fades an image in for 500 ms only on the first completed load of its URI. displayedImages is
	 * static, so it is shared by all instances and grows with each new URI. For example, if the
	 * same URI appears in two rows, only the first row to finish loading fades. It is wrapped with
	 * Collections.synchronizedList.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
