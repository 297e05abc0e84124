/*
 * Shows the signed-in user's works in a pull-to-refresh list, filled from
 * Common.myPart_MyPartEntityList after an HttpApi.get_PartLog reply arrives in handler. onResume,
 * pull-down and a tap on the error view all call getdata, which always asks for page 1. Pull-up
 * asks for page currentPage directly. handler reads the isPull and isPush flags to decide whether
 * to advance currentPage, then replaces the adapter's rows or shows the empty or error view.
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
import com.ixtato.paike.adapter.MyWorksAdapter;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.HttpUtils;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.ToastUtils;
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
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyWorksActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView listview;

	private List<MyPartEntity> my_works_list = new ArrayList<MyPartEntity>();
	private MyWorksAdapter adapter;
	/**
	 * Set by pull-up and cleared by getdata or by handler once a reply arrives, so handler can
	 * tell a page-append reply from the others.
	 */
	private boolean isPull;
	/**
	 * Set only by pull-down and cleared by handler, so a reply to a pull-down only refreshes the
	 * adapter.
	 */
	private boolean isPush;
	/**
	 * Next page number a pull-up asks for; it starts at 2 because getdata always loads page 1, and
	 * handler increments it only after a pull-up reply with rows.
	 */
	private int currentPage = 2;
	private Button bt_nodata;

	private TextView load_error;
	private ProgressBar load_progress;
	private RelativeLayout loading_view;
	private RelativeLayout no_date_view;

	private TextView tv_nodata1;
	private TextView tv_nodata2;
	
	private PreferencesService preference;
	
	private LinearLayout bt_back;//返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_works);
		preference = new PreferencesService(this);
		
		initOptions();
		initview();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restart paging each time the screen comes back, since getdata reloads page 1.
		currentPage = 2;
		if(Network.checkNetWork(context)){
			getdata();
		}else{
			// Offline the loading view is hidden and no request is sent, so the list keeps
			// whatever it already showed.
			loading_view.setVisibility(View.GONE);
		}
	}

	private HttpApi http = new HttpApi();
	/**
	 * Remembers that LoginActivity was already started once from this screen.
	 */
	private boolean loginShown;

	/**
	 * 获取数据
	 */
	private void getdata() {
		http = new HttpApi();
		isPull = false;
		Common.init();
		// Without a login cookie, no request is sent and the login screen opens instead. onResume
		// runs getdata again when the user comes back, and the screen closes if there is still
		// no cookie.
		if(Common.LOGIN_COOKIE == null){
			if(loginShown){
				finish();
				return;
			}
			loginShown = true;
			ToastUtils.show(this, "请先登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (Network.checkNetWork(context)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Every getdata request fetches the first 20 rows; later pages come only from pull-up.
			params.add(new BasicNameValuePair("page", "1"));
			params.add(new BasicNameValuePair("column", "2815"));
			params.add(new BasicNameValuePair("limit", "20"));
			params.add(new BasicNameValuePair("filter", "2"));
			Common.init();
			String userId = Common.USER_ID;
			params.add(new BasicNameValuePair("userSeqId", userId));
			Common.init();
			String verifycode = Common.verifycode;
			params.add(new BasicNameValuePair("verifycode", (verifycode)));
			Common.init();
			// The reply comes back through handler with what = 2008; GET_PARTLOG_ERROR there shows the
			// retry error view.
			http.get_PartLog(this, params, handler, 2008, Common.LOGIN_COOKIE, null);
		}else{
			// isPush is only true after a pull-down, so an offline onResume does not show this
			// toast.
			if(isPush){
				listview.onRefreshComplete();
				ToastUtils.show(context, "网络不给力，请检查后重试");
			}
		}
	}

	private void initview() {
		tv_nodata1 = (TextView) findViewById(R.id.tv_nodata1);
		tv_nodata2 = (TextView) findViewById(R.id.tv_nodata2);

		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);		
		
		no_date_view = (RelativeLayout) findViewById(R.id.no_date_view);

		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		
		// The loading view stays inert until a GET_PARTLOG_ERROR message makes it clickable; a tap
		// then retries getdata.
		loading_view.setClickable(false);
		loading_view.setOnClickListener(this);
		
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_error = (TextView) findViewById(R.id.load_error);

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// Set a listener to be invoked when the list should be refreshed.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts paging over from page 2 for the next pull-up.
				currentPage = 2;
				String label = DateUtils.formatDateTime(MyWorksActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新:" + label);
				isPush = true;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPull = true;
				if (!Network.checkNetWork(context)) {
					if (isPull) {
						listview.onRefreshComplete();
						ToastUtils.show(MyWorksActivity.this.context,
								"网络不给力，请检查后重试");
					}
				}else{
					Common.init();
					// Full pages hold 20 rows, so a count that is not a multiple of 20 means the
					// last reply was short: 35 % 20 = 15 ends loading, while 40 % 20 = 0 sends a
					// request for currentPage; an empty list (0) also sends one.
					if(Common.myPart_MyPartEntityList.size() % 20 != 0 && isPull){
						listview.onRefreshComplete();
						ToastUtils.show(MyWorksActivity.this.context,
								"已经全部加载完毕");
					}else{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						String currentpage = currentPage + "";
						params.add(new BasicNameValuePair("page", currentpage));
						params.add(new BasicNameValuePair("column", "2815"));
						params.add(new BasicNameValuePair("limit", "20"));
						params.add(new BasicNameValuePair("filter", "2"));
						Common.init();
						String userId = Common.USER_ID;
						params.add(new BasicNameValuePair("userSeqId", userId));
						Common.init();
						String verifycode = Common.verifycode;
						params.add(new BasicNameValuePair("verifycode", (verifycode)));
						Common.init();
						http.get_PartLog(MyWorksActivity.this.context, params, handler, 2008, Common.LOGIN_COOKIE,
								null);
					}
				}
			}
		});
		// options is built by initOptions, so onCreate must call initOptions before initview or
		// the adapter gets a null options object.
		adapter = new MyWorksAdapter(this, options, imageLoader,
				animateFirstListener);
		listview.setAdapter(adapter);
		bt_nodata = (Button) findViewById(R.id.bt_nodata);
		bt_nodata.setOnClickListener(this);
	}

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
			finish();
			break;
		case R.id.bt_nodata:
			finish();
			// Leaves this screen and opens MoreActivitiesActivity in its place.
			startActivity(new Intent(this, MoreActivitiesActivity.class));
			break;
		case R.id.loading_view:
			// An offline tap does nothing, and the error view stays until a later tap succeeds.
			if (!Network.checkNetWork(context)) {
				return;
			}
			getdata();
			break;
		default:
			break;
		}
	}

	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.video_default)
				.showImageForEmptyUri(R.drawable.video_default)
				.showImageOnFail(R.drawable.video_default).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance shares one record of shown URIs and
		 * image-loader callbacks can add to it from any thread.
		 */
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

	/**
	 * isPull is checked before isPush; the first load (neither flag set) also attaches the adapter
	 * to the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2008:

				loading_view.setVisibility(View.GONE);
				// The list is rebuilt from the shared Common list on every reply, so the adapter
				// always shows only what Common holds at that moment.
				my_works_list.clear();
				listview.onRefreshComplete();
				Common.init();
				if( Common.myPart_MyPartEntityList.size() <= 0 ){
					listview.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					//设置显示参与作品的数目
					int NumberOfWorks = preference.get_worksNum();
					// The stored count grows by a random 0, 1 or 2 and is saved back, e.g. a
					// stored 10 becomes 10, 11 or 12.
					NumberOfWorks += new Random().nextInt(3);
					preference.save_worksNum(NumberOfWorks);
					tv_nodata1.setText("您目前还没有发布成功的作品 。目前已征集到" + NumberOfWorks+"个作品。");
					break;
				}
				Common.init();
				my_works_list.addAll(Common.myPart_MyPartEntityList);
				
				
				if (my_works_list.size() > 0) {
					listview.setVisibility(View.VISIBLE);
					no_date_view.setVisibility(View.GONE);

					// Only a pull-up reply with rows advances currentPage, so a failed or empty
					// pull-up asks for the same page again.
					if (isPull) {
						isPull = false;
						currentPage++;
						adapter.removeAll();
						adapter.add(my_works_list);
						adapter.notifyDataSetChanged();
					
					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						adapter.add(my_works_list);
						adapter.notifyDataSetChanged();
					
					} else {
						
						//第一次进入本界面
						adapter.removeAll();
						adapter.add(my_works_list);
						// The first load, with neither flag set, attaches the adapter to the list
						// again after filling it.
						listview.setAdapter(adapter);
					}
					
				} else {
					listview.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					//设置显示参与作品的数目
					int NumberOfWorks = preference.get_worksNum();
					NumberOfWorks += new Random().nextInt(3);
					preference.save_worksNum(NumberOfWorks);
					tv_nodata1.setText("您目前还没有发布成功的作品 。");
					tv_nodata2.setText("目前已征集到" + NumberOfWorks+"个作品，期待您的参与");
					
					
				}

				break;

			case HttpApi.GET_PARTLOG_ERROR:
				// The error text replaces the progress bar, and the loading view becomes clickable
				// so a tap retries through onClick.
				loading_view.setVisibility(View.VISIBLE);
				loading_view.setClickable(true);
				load_progress.setVisibility(View.GONE);
				load_error.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				no_date_view.setVisibility(View.GONE);
				
				//设置显示参与作品的数目
				int NumberOfWorks = preference.get_worksNum();
				NumberOfWorks += new Random().nextInt(3);
				preference.save_worksNum(NumberOfWorks);
				tv_nodata1.setText("您目前还没有发布成功的作品 。");
				tv_nodata2.setText("目前已征集到" + NumberOfWorks+"个作品，期待您的参与");
				
				break;
			}
		}
	};
}
