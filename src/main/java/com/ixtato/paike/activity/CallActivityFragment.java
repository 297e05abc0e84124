/*
 * Shows a list of activities that collect submitted works, with a pull-to-refresh feed of videos
 * below them. onCreateView builds the image options and the view tree, then initview wires a
 * three-row header, click handlers, a scroll listener that toggles a floating bar, and a
 * connectivity receiver. onResume and the refresh gestures send requests through HttpApi along
 * with the handler. The handler fills the header rows from Common.init().acEntityList and the
 * video adapter from Common.init().vedioEntityList. The flags isPull, isPush and isResume record
 * which request is pending so the handler knows how to rebind the list, and current_commit records
 * which row's upload button was pressed so the upload reply opens the right activity.
 */
package com.ixtato.paike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.HomeListAdapter;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.StatisticsUtils;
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
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 作品征集Fragment
 * 
 */
@SuppressLint("NewApi")
public class CallActivityFragment  extends Fragment implements View.OnClickListener
{

    /**
     * Index 0 to 2 into Common.init().acEntityList for the row whose upload button was pressed;
     * onClick sets it before calling upload_ac, and the NO_UPLOAD_CLICK message reads it later to
     * choose the activity passed to VedioEditActivity.
     */
    private int current_commit;

	/**
	 * height is filled from the display metrics in onCreateView and passed to the video adapter.
	 */
	private int height, pmWidth;

	private LayoutInflater inflat;
    
    private float density;
    
	/**
	 * Inflated once and kept, so a later onCreateView reuses the same tree instead of inflating
	 * again.
	 */
	private View view;
	
	boolean up = true;

	private LinearLayout ac_more, tv_more;
    
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Set when a pull-up load-more starts, so GET_VEDIO_FINISH knows to advance currentPage and
	 * reload the adapter.
	 */
	private boolean isPull = false;
	
	/**
	 * Set when a pull-down refresh starts; RefreshData uses it to decide whether to show the
	 * offline toast, and GET_VEDIO_FINISH uses it to rebind the list.
	 */
	private boolean isPush=false;
	
	/**
	 * Next page number that a pull-up requests. Page 1 is always fetched by initdata or
	 * RefreshData, so it restarts at 2 on resume and on pull-down, and moves up by one after each
	 * pull-up reply.
	 */
	private int currentPage = 2;
	
	/**
	 * One listener shared by the header cover and the video adapter, so the fade-in-once
	 * bookkeeping covers both.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private HomeListAdapter adapter;

	private RelativeLayout one_pic, two_rl, there_rl;

	private ListView mListView;

	/**
	 * Remembers the header added to mListView so initview can remove it before adding a fresh one,
	 * which keeps a single header when the view is rebuilt.
	 */
	private View headerView;
	
	private TextView tv_one_name,tv_one_person,tv_one_attention,
	tv_two_name,tv_two_person,tv_two_attention,tv_there_name,tv_there_person
	,tv_there_attention;
	
	private Button bt_one_commit,bt_two_commit,bt_there_commit;
	
	private ImageView one_img_pic;

	private View have_data_view;

	private View no_data_view;

	private int width;

	Random random = new Random();

	private ArrayList<String> list;

	private ListView listview;
	/**
	 * Message codes the handler below switches on. The handler is passed to the HttpApi requests
	 * and also receives messages posted from onResume.
	 */
	public static final int GET_AC_FINISH = 1;
	public static final int GET_VEDIO_FINISH = 2;
	public static final int GET_VEDIO_ERROR = 3;
	public static final int GET_AC_ERROR = 4;
	protected static final int GET_UPLOAD_BTNONCLICK = 2500;
	protected static final int NO_UPLOAD_CLICK = 2490;

	/**
	 * Runs on the thread that created the fragment, so UI changes here happen after the request
	 * that produced the message has finished.
	 */
	private Handler handler = new Handler() {
		// False until the adapter has been attached once by a pull-up reply; after that, further
		// pull-up replies only call notifyDataSetChanged.
		private boolean isSetVedioAdapter;

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_AC_FINISH:
				// Any activity reply swaps the empty placeholder for the list, even when the list
				// is empty.
				no_data_view.setVisibility(View.GONE);
				have_data_view.setVisibility(View.VISIBLE);
				// sethead reads element 0, so it only runs when at least one activity exists; with
				// zero activities the rows keep their previous contents.
				if (Common.init().acEntityList.size() != 0) {
					sethead();
				}
				// One activity hides rows two and three, and two activities hide row three. Rows
				// hidden here are shown again when enough activities arrive.
				if (Common.init().acEntityList.size() == 1) {

					two_rl.setVisibility(View.GONE);
					there_rl.setVisibility(View.GONE);
					tv_one_name.setText(Common.init().acEntityList.get(0)
							.getTitle() + "");
					// 第一个
					int part_count = Common.init().acEntityList.get(0)
							.getPart_count();
					int follow_count = Common.init().acEntityList.get(0)
							.getFollow_count();

					tv_one_attention.setText(follow_count + "");
					// The three row states: not started shows a count of 0 and a disabled button,
					// ended shows the real count and a disabled button, running shows the count
					// and an enabled button.
					long currentMills = System.currentTimeMillis();
					long end_time = Common.init().acEntityList.get(0)
							.getEnd_time();
					long start_time = Common.init().acEntityList.get(0)
							.getStart_time();
					// Start and end times are scaled by 1000 so they compare with
					// System.currentTimeMillis(); a start of 1,500,000,000 becomes
					// 1,500,000,000,000.
					start_time *= 1000;
					end_time *= 1000;
					if (start_time > currentMills) {
						tv_one_person.setText("0");
						bt_one_commit.setEnabled(false);
						bt_one_commit.setBackgroundResource(R.drawable.bt_over_shape);
					} else {
						tv_one_person.setText(part_count + "");
						if (end_time < currentMills) {
							// 活动结束
							bt_one_commit.setEnabled(false);
							bt_one_commit.setBackgroundResource(R.drawable.bt_over_shape);
						} else {
							// 活动可以操作
							bt_one_commit.setEnabled(true);
							bt_one_commit.setBackgroundResource(R.drawable.bt_shape);
						}
					}
				} else if (Common.init().acEntityList.size() == 2) {
					// Row two is shown again here in case an earlier reply with one activity had
					// hidden it.
					two_rl.setVisibility(View.VISIBLE);
					there_rl.setVisibility(View.GONE);
					int part_count = Common.init().acEntityList.get(0)
							.getPart_count();
					int follow_count = Common.init().acEntityList.get(0)
							.getFollow_count();
					tv_one_name.setText(Common.init().acEntityList.get(0)
							.getTitle() + "");
					tv_one_attention.setText(follow_count + "");
					long currentMills = System.currentTimeMillis();
					long end_time = Common.init().acEntityList.get(0)
							.getEnd_time();
					long start_time = Common.init().acEntityList.get(0)
							.getStart_time();
					start_time *= 1000;
					end_time *= 1000;
					if (start_time > currentMills) {
						tv_one_person.setText("0");
						bt_one_commit.setEnabled(false);
						bt_one_commit.setBackgroundResource(R.drawable.bt_over_shape);
					} else {
						tv_one_person.setText(part_count + "");
						if (end_time < currentMills) {
							// 活动结束
							bt_one_commit.setEnabled(false);
							bt_one_commit.setBackgroundResource(R.drawable.bt_over_shape);
						} else {
							// 活动可以操作
							bt_one_commit.setEnabled(true);
							bt_one_commit.setBackgroundResource(R.drawable.bt_shape);
						}
					}
					// 第二个
					int part_count_two = Common.init().acEntityList.get(1)
							.getPart_count();
					int follow_count_two = Common.init().acEntityList.get(1)
							.getFollow_count();
					tv_two_name.setText(Common.init().acEntityList.get(1)
							.getTitle() + "");
					tv_two_attention.setText(follow_count_two + "");
					long currentMills_two = System.currentTimeMillis();
					long end_time_two = Common.init().acEntityList.get(1)
							.getEnd_time();
					long start_time_two = Common.init().acEntityList.get(1)
							.getStart_time();
					start_time_two *= 1000;
					end_time_two *= 1000;
					if (start_time_two > currentMills_two) {
						tv_two_person.setText("0");
						bt_two_commit.setEnabled(false);
						bt_two_commit.setBackgroundResource(R.drawable.bt_over_shape);
					} else {
						tv_two_person.setText(part_count_two + "");
						if (end_time_two < currentMills_two) {
							// 活动结束
							bt_two_commit.setEnabled(false);
							bt_two_commit.setBackgroundResource(R.drawable.bt_over_shape);
						} else {
							// 活动可以操作
							bt_two_commit.setEnabled(true);
							bt_two_commit.setBackgroundResource(R.drawable.bt_shape);
						}

					}
				} else if (Common.init().acEntityList.size() >= 3) {
					// Only the first three activities are shown in the header; any further entries
					// are reached through the more button.
					two_rl.setVisibility(View.VISIBLE);
					there_rl.setVisibility(View.VISIBLE);
					// 第一个
					int part_count = Common.init().acEntityList.get(0)
							.getPart_count();
					int follow_count = Common.init().acEntityList.get(0)
							.getFollow_count();
					tv_one_name.setText(Common.init().acEntityList.get(0)
							.getTitle() + "");
					tv_one_attention.setText(follow_count + "");
					long currentMills = System.currentTimeMillis();
					long end_time = Common.init().acEntityList.get(0)
							.getEnd_time();
					long start_time = Common.init().acEntityList.get(0)
							.getStart_time();
					start_time *= 1000;
					end_time *= 1000;
					if (start_time > currentMills) {
						tv_one_person.setText("0");
						bt_one_commit.setEnabled(false);
						bt_one_commit.setBackgroundResource(R.drawable.bt_over_shape);
					} else {
						tv_one_person.setText(part_count + "");
						if (end_time < currentMills) {
							// 活动结束
							bt_one_commit.setEnabled(false);
							bt_one_commit.setBackgroundResource(R.drawable.bt_over_shape);
						} else {
							// 活动可以操作
							bt_one_commit.setEnabled(true);
							bt_one_commit.setBackgroundResource(R.drawable.bt_shape);
						}
					}
					// 第二个
					int part_count_two = Common.init().acEntityList.get(1)
							.getPart_count();
					int follow_count_two = Common.init().acEntityList.get(1)
							.getFollow_count();
					tv_two_name.setText(Common.init().acEntityList.get(1)
							.getTitle() + "");
					// The participant count set here is replaced below by the same start and end
					// check as the other rows.
					tv_two_person.setText(part_count_two + "");
					tv_two_attention.setText(follow_count_two + "");
					long currentMills_two = System.currentTimeMillis();
					long end_time_two = Common.init().acEntityList.get(1)
							.getEnd_time();
					long start_time_two = Common.init().acEntityList.get(1)
							.getStart_time();
					start_time_two *= 1000;
					end_time_two *= 1000;
					if (start_time_two > currentMills_two) {
						tv_two_person.setText("0");
						bt_two_commit.setEnabled(false);
						bt_two_commit.setBackgroundResource(R.drawable.bt_over_shape);
					} else {
						tv_two_person.setText(part_count_two + "");
						if (end_time_two < currentMills_two) {
							// 活动结束
							bt_two_commit.setEnabled(false);
							bt_two_commit.setBackgroundResource(R.drawable.bt_over_shape);
						} else {
							// 活动可以操作
							bt_two_commit.setEnabled(true);
							bt_two_commit.setBackgroundResource(R.drawable.bt_shape);
						}

					}
					// 第三个
					int part_count_there = Common.init().acEntityList.get(2)
							.getPart_count();
					int follow_count_there = Common.init().acEntityList.get(2)
							.getFollow_count();
					tv_there_name.setText(Common.init().acEntityList.get(2)
							.getTitle() + "");
					tv_there_attention.setText(follow_count_there + "");
					long currentMills_there = System.currentTimeMillis();
					long end_time_there = Common.init().acEntityList.get(2)
							.getEnd_time();
					long start_time_there = Common.init().acEntityList.get(2)
							.getStart_time();
					start_time_there *= 1000;
					end_time_there *= 1000;
					if (start_time_there > currentMills_there) {
						tv_there_person.setText("0");
						bt_there_commit.setEnabled(false);
						bt_there_commit.setBackgroundResource(R.drawable.bt_over_shape);
					} else {
						tv_there_person.setText(part_count_there + "");
						if (end_time_there < currentMills_there) {
							// 活动结束
							bt_there_commit.setEnabled(false);
							bt_there_commit.setBackgroundResource(R.drawable.bt_over_shape);
						} else {
							// 活动可以操作
							bt_there_commit.setEnabled(true);
							bt_there_commit.setBackgroundResource(R.drawable.bt_shape);
						}
					}

				}

				break;

			// The placeholder is hidden for every video reply, including the one posted by
			// onResume from cached data.
			case GET_VEDIO_FINISH:
				no_data_view.setVisibility(View.GONE);
				have_data_view.setVisibility(View.VISIBLE);
				// A pull-up reply replaces the adapter contents with the whole shared list and
				// moves the page counter on by one, so the next pull-up asks for the page after
				// this one.
				if (isPull) {
					currentPage++;
					isPull = false;
					adapter.removeAll();
					adapter.add(Common.init().vedioEntityList);
					if (isSetVedioAdapter) {
						adapter.notifyDataSetChanged();
					} else {
						mPullRefreshListView.setAdapter(adapter);
						isSetVedioAdapter = true;
					}
				} else if(isPush){
					isPush=false;
					if (Common.init().vedioEntityList.size() >= 0) {
						adapter.removeAll();
						adapter.add(Common.init().vedioEntityList);
						mPullRefreshListView.setAdapter(adapter);
						isSetVedioAdapter = true;
					}

				}else {
					// A reply that follows onResume rebinds the list once and clears the flag. A
					// reply that matches none of the three flags leaves the list unchanged and
					// only stops the refresh spinner.
					if(isResume){
						isResume=false;
						if(Common.init().vedioEntityList.size()>=0){
							adapter.removeAll();
							adapter.add(Common.init().vedioEntityList);
							mPullRefreshListView.setAdapter(adapter);
							isSetVedioAdapter = true;
						}
					}
				}

				// Always ends the pull-to-refresh animation, whichever branch ran.
				mPullRefreshListView.onRefreshComplete();
				break;
			case GET_VEDIO_ERROR:
				// A failed video request only stops the spinner, so the rows already shown stay as
				// they were.
				mPullRefreshListView.onRefreshComplete();
				break;
			// The upload limit check allowed the upload. The activity id and title come from the
			// row recorded in current_commit, so that field must be set before the check is sent.
			case NO_UPLOAD_CLICK:
				Intent i = new Intent(getActivity(), VedioEditActivity.class);
				i.putExtra("ac_current_iid", Common.init().acEntityList
						.get(current_commit).getIid() + "");
				i.putExtra("ac_title", Common.init().acEntityList
						.get(current_commit).getTitle() + "");
				startActivity(i);

				// Records the source screen in the shared state; other code can read it as the
				// statistics source of the upload.
				Common.init().Statis_isFrom = "作品征集";

				break;

			case GET_UPLOAD_BTNONCLICK:
				// The limit check refused the upload, so only a toast is shown and no screen
				// opens.
				ToastUtils.show(getActivity(), "您已达到活动的参与限制,感谢您的参与");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Replaced by a new instance in RefreshData and upload_ac, while initdata and the pull-up
	 * request reuse whichever instance is current.
	 */
	private HttpApi http = new HttpApi();
	private DisplayImageOptions options_vedio_img;
	/**
	 * Set by onResume so the next video reply rebinds the list even though no pull gesture is in
	 * progress.
	 */
	private boolean isResume = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the returned view is attached by the fragment system and not
		// by this call.
		if (view == null) {
			view = inflater.inflate(R.layout.call_activity_fragment, null,
					false);
		}
		
		
		// The screen width sets the header image height in sethead, and both dimensions go to the
		// video adapter.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		density=dm.density;
		height = dm.heightPixels;
		width = dm.widthPixels;
		this.inflat = inflater;
		// Must run before initview, because initview builds the adapter with options_vedio_img,
		// and sethead later uses options.
		initOptions();
		initview();
		
		return view;
	}
	  /**
	   * Sizes the cover image to a 750:360 ratio of the screen width, then loads the first
	   * activity's image into it.
	   */
	  private void  sethead() {
				int changheight=0;
				double ad=((double)width/(double)750);
				// For example, a width of 1080 gives 1080 / 750 = 1.44, and 1.44 × 360 = 518.4,
				// which becomes 518 px after truncation.
				changheight=(int)(ad*360);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, changheight);
				one_img_pic.setLayoutParams(layoutParams);
				imageLoader.displayImage(
						Common.init().acEntityList.get(0).getImg(),
						one_img_pic, options, animateFirstListener);
		
		
	}
	/**
	 * 数据的初始化
	 */
	private void initdata() {
		// Sends nothing while offline. Otherwise it asks for page 1 of activities and page 1 of
		// videos with iid 0, and both replies come back through handler.
		if (Network.checkNetWork(getActivity())) {

			List<NameValuePair> acParams = new ArrayList<NameValuePair>();
			acParams.add(new BasicNameValuePair("page", "1"));
			http.get_ActivityList(getActivity(), acParams, handler);
			// 视频list获取
			List<NameValuePair> vedioParams = new ArrayList<NameValuePair>();
			vedioParams.add(new BasicNameValuePair("page", "1"));
			vedioParams.add(new BasicNameValuePair("iid", 0 + ""));
			http.get_VedioList(getActivity(), vedioParams, handler);
		}
	}
	/**
	 * 刷新数据
	 */
	private void RefreshData() {
		// Offline, the toast is shown only for a pull-down (isPush), and only then is the spinner
		// stopped here.
		if (!Network.checkNetWork(getActivity())) {
			if(isPush) {
				mPullRefreshListView.onRefreshComplete();
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
		}else {
			// When online, it sends the same two page-1 requests as initdata, through a new
			// HttpApi instance.
			http = new HttpApi();
			// 活动list
			List<NameValuePair> acParams = new ArrayList<NameValuePair>();
			acParams.add(new BasicNameValuePair("page", "1"));
			http.get_ActivityList(getActivity(), acParams, handler);
			// 视频list获取
			List<NameValuePair> vedioParams = new ArrayList<NameValuePair>();
			vedioParams.add(new BasicNameValuePair("page", "1"));
			vedioParams.add(new BasicNameValuePair("iid", 0 + ""));
			http.get_VedioList(getActivity(), vedioParams, handler);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initview.
		getActivity().unregisterReceiver(mNetworkStateReceiver);

	}
	@SuppressLint("ClickableViewAccessibility")
	private void initview() {
		  // Listens for connectivity changes so the data can be reloaded when a network comes back
		  // while the empty placeholder is showing.
		  IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        getActivity().registerReceiver(mNetworkStateReceiver, intentFilter);
	        
		// 数据展示为空是显示的页面
		no_data_view = view.findViewById(R.id.no_data_view);
		// Tapping the empty placeholder only shows the offline toast; reloading is left to
		// onResume and to the connectivity receiver.
		no_data_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
		});
		
		have_data_view = view.findViewById(R.id.pulltorefresh);
		// 首页的头布局
		View topview = inflat.inflate(R.layout.include, null, false);
		
		one_img_pic = (ImageView) topview.findViewById(R.id.one_img_pic);
		one_pic = (RelativeLayout) topview.findViewById(R.id.one_pic);
		tv_one_name = (TextView) topview.findViewById(R.id.tv_one_name);
		tv_one_person = (TextView) topview.findViewById(R.id.tv_one_person);
		tv_one_attention = (TextView) topview.findViewById(R.id.tv_one_attention);
		bt_one_commit = (Button) topview.findViewById(R.id.bt_one_commit);
		bt_one_commit.setOnClickListener(this);
		one_pic.setOnClickListener(this);
		two_rl = (RelativeLayout) topview.findViewById(R.id.two_rl);
		tv_two_name = (TextView) topview.findViewById(R.id.tv_two_name);
		tv_two_person = (TextView) topview.findViewById(R.id.tv_two_person);
		tv_two_attention = (TextView) topview.findViewById(R.id.tv_two_attention);
		bt_two_commit = (Button) topview.findViewById(R.id.bt_two_commit);
		bt_two_commit.setOnClickListener(this);
		two_rl.setOnClickListener(this);
		there_rl = (RelativeLayout) topview.findViewById(R.id.there_rl);
		tv_there_name = (TextView) topview.findViewById(R.id.tv_there_name);
		tv_there_person = (TextView) topview.findViewById(R.id.tv_there_person);
		tv_there_attention = (TextView) topview.findViewById(R.id.tv_there_attention);
		bt_there_commit = (Button) topview.findViewById(R.id.bt_there_commit);
		bt_there_commit.setOnClickListener(this);
		there_rl.setOnClickListener(this);
		
		ac_more = (LinearLayout) view.findViewById(R.id.ac_more);
		// Both the floating more button and the one inside the header use the id R.id.ac_more, so
		// both reach the same case in onClick.
		tv_more = (LinearLayout) topview.findViewById(R.id.ac_more);
		tv_more.setOnClickListener(this);
		ac_more.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		mListView = mPullRefreshListView.getRefreshableView();
		// When the view is reused, the previous header is still attached; removing it first keeps
		// exactly one header in the list.
		if (headerView != null) {
			mListView.removeHeaderView(headerView);
		}
		headerView = topview;
		mListView.addHeaderView(topview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page 1 is reloaded by RefreshData, so the next pull-up should ask for
						// page 2.
						currentPage = 2;
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后更新:" + label);
						// 设置下拉刷新文本
						refreshView.getLoadingLayoutProxy().setPullLabel(
								"上拉即可刷新...");
						// 释放刷新文本
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在刷新...");
						// 设置释放刷新文本
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放即可刷新...");

						// isPull is cleared so the reply is handled as a pull-down and not as a
						// load-more.
						isPull = false;
						isPush = true;
						RefreshData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPull = true;
						// 上拉加载更多视频
								if (!Network.checkNetWork(getActivity())) {
									if (isPull) {
										mPullRefreshListView.onRefreshComplete();
										ToastUtils.show(getActivity(),
												"网络不给力，请检查后重试");
									}
								} else {
									// Pages hold 20 videos, so a count that isn't a multiple of 20
									// means the last page came back short and nothing more is
									// left. For example, 35 videos shows the "all loaded" toast,
									// while 40 requests page currentPage. An empty list gives 0
									// and still sends a request.
									if (Common.init().vedioEntityList.size() % 20 != 0
											&& isPull) {
										mPullRefreshListView
												.onRefreshComplete();
										ToastUtils.show(getActivity(),
												"已经全部加载完毕");
									} else {
										// Only the page parameter is sent here, without the iid
										// that initdata and RefreshData add.
										List<NameValuePair> vedioParams = new ArrayList<NameValuePair>();
										vedioParams.add(new BasicNameValuePair(
												"page", currentPage + ""));
										http.get_VedioList(getActivity(),
												vedioParams, handler);
									}
								}
					}
					
				});
		// 这个是浮框的框
		final View theviewstay = view.findViewById(R.id.theviewstay);
		// 这个是偏移量用的像
		final View theview = view.findViewById(R.id.theview);
		// 浮框点击，打开更多活动列表
		theviewstay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The floating bar opens the full activity list, like the more buttons but without
				// their network check or statistics call.
				getActivity().startActivity(new Intent(getActivity(),MoreActivitiesActivity.class));
				
			}
		});
		
		mPullRefreshListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0,
							int arg1) {
					}

					@Override
					public void onScroll(AbsListView arg0, int arg1, int arg2,
							int arg3) {
						// 获得偏移量的值，动态改变浮框的显影，
						int scrollValue = getScrollY(mListView);
						int thetop = theview.getTop();
						if (scrollValue >= thetop) {
							theviewstay.setVisibility(View.VISIBLE);
						}
						if (scrollValue < thetop) {
							theviewstay.setVisibility(View.GONE);
						}

					}

				});
		// Built after initOptions has set options_vedio_img, and shared with the handler and
		// onResume, which fill it.
		adapter = new HomeListAdapter(getActivity(), options_vedio_img,
				imageLoader, animateFirstListener, true, true, height, width);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Tracking calls to the GridsumWebDissector library: a heartbeat when the fragment pauses
		// and a page view in onResume.
		GridsumWebDissector.getInstance().trackFragmentHeartBeat();
	}
	@Override
	public void onResume() {
		super.onResume();
		GridsumWebDissector.getInstance().trackPageView(this);
		// Resume always reloads page 1, so the load-more counter starts over at 2.
		currentPage = 2;
		// Online, it sends fresh requests and flags isResume so the video reply rebinds the list.
		// Offline, it falls back to the shared lists only when at least one of them has entries.
		if (Network.checkNetWork(getActivity())) {
			initdata();
			this.isResume=true;
		}else {
			if(Common.init().vedioEntityList.size()>0||Common.init().acEntityList.size()>0){
				isResume=true;
				//首先允许缓存中数据的展示
				no_data_view.setVisibility(View.VISIBLE);
				Message mssg = new Message();
				mssg.what=GET_VEDIO_FINISH;
				handler.sendMessage(mssg);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// 如果网络不给力显示活动
						no_data_view.setVisibility(View.GONE);
						have_data_view.setVisibility(View.VISIBLE);
						Message mssg = new Message();
						mssg.what=GET_AC_FINISH;
						handler.sendMessage(mssg);
					}
				}, 500);
				
			}
		}
		//是否回调
		if (Common.init().isFirst) {
			if (Common.init().isLogin) {
				if (Common.init().newupload_MyPartEntity != null) {
					Common.init().isFirst = true;
					MyPartEntity m = Common.init().newupload_MyPartEntity;
					VedioEntity n = new VedioEntity();
					n.setActive_title(m.getTitle());
					n.setIid(m.getIid());
					n.setImg(m.getVideo().getImg());
					n.setTime_span(m.getVideo().getTime_span());
					n.setTitle(m.getVideo().getTitle());
					n.setUid(Common.init().USER_ID);
					n.setUsername(Common.init().username);
					n.setUuid(m.getVideo().getUuid());
					n.setUser_img(Common.init().userHead);
				adapter.add(n);
					adapter.notifyDataSetChanged();
					Common.init().isFirst = false;
					Common.init().newupload_MyPartEntity = null;
				}

			}

		}

	}

	/**
	 * 正确的设置listview的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(PullToRefreshListView listView) {
		// Sums the measured height of every adapter row and adds 2 px for each gap between rows,
		// then sets that as the list height. For example, three rows of 100 px give 300 + 2 × 2 =
		// 304. It returns without change when no adapter exists yet.
		HomeListAdapter listAdapter = adapter;
		if (adapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is built fresh with no recycled view and measured unconstrained, so the sum
			// reflects each row's natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (adapter.getCount() - 1) * 2;
		listView.setLayoutParams(params);
	}

	/**
	 * activity作品上传按钮是否是可以点击的
	 */
	void upload_ac(int uid) {
		// Checks, in order, the network, the limit of three uploads at once, and login. Only when
		// all pass does it record the click and ask the server for the activity's participation
		// limit; the reply arrives as NO_UPLOAD_CLICK or GET_UPLOAD_BTNONCLICK on the handler.
		http = new HttpApi();

		// 不点击判断，点击后产生的判断，
		if (!Network.checkNetWork(getActivity())) {
			ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
		} else {
			// Common.init().uploadList holds the uploads in progress; three or more blocks a new
			// one before any request is sent.
			if (Common.init().uploadList.size() >= 3) {
				ToastUtils.show(getActivity(), "最多同时上传3个作品，请稍后尝试");
			} else {
				if (Common.init().isLogin) {
					// 判断成功统计点击上传
					StatisticsUtils.upload_Statistics(getActivity(), "上传作品",
							"作品征集", uid + "", "上传作品", uid + "");

					List<NameValuePair> pams = new ArrayList<NameValuePair>();
					pams.add(new BasicNameValuePair("iid", uid + ""));
					pams.add(new BasicNameValuePair("userSeqId",
							Common.init().USER_ID));
					pams.add(new BasicNameValuePair("verifycode",
							Common.init().verifycode));
					http.GET_AC_LIMIT(getActivity(), pams, handler);
				} else {
					// A user who isn't logged in is sent to the login screen, and the upload is
					// not retried afterwards.
					Activity mActivity=getActivity();
					Intent toLogin=new Intent(mActivity,LoginActivity.class);
					startActivity(toLogin);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one_pic:
			// Each row tap clears the image memory cache before opening the detail screen.
			imageLoader.clearMemoryCache();
			if (Network.checkNetWork(getActivity())) {
				Intent ac_first = new Intent(getActivity(),
						ActivityDetailsActivity.class);
				// The detail screen takes the iid of the entry at this position of the shared list.
				ac_first.putExtra("activityId", Common.init().acEntityList.get(0).getIid() + "");
				startActivity(ac_first);
			}else {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			break;
		case R.id.bt_one_commit:
			//不点击判断，点击后产生的判断，
			if (Network.checkNetWork(getActivity())) {
			} else {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			// current_commit is set before upload_ac, because the handler reads it when the limit
			// reply arrives.
			current_commit=0;
			upload_ac(Common.init().acEntityList.get(0).getIid());
			break;
		case R.id.two_rl:
			imageLoader.clearMemoryCache();
			if (Network.checkNetWork(getActivity())) {
				Intent ac_second = new Intent(getActivity(),
						ActivityDetailsActivity.class);
				ac_second.putExtra("activityId", Common.init().acEntityList.get(1).getIid() + "");
				startActivity(ac_second);
			}else {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			break;
		case R.id.bt_two_commit:
			//不点击判断，点击后产生的判断，
			if (Network.checkNetWork(getActivity())) {
				
			} else {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			current_commit=1;
			upload_ac(Common.init().acEntityList.get(1).getIid());
			break;
		case R.id.there_rl:
			imageLoader.clearMemoryCache();
			if (Network.checkNetWork(getActivity())) {
				
				Intent ac_there = new Intent(getActivity(),
						ActivityDetailsActivity.class);
				ac_there.putExtra("activityId", Common.init().acEntityList.get(2).getIid() + "");
				startActivity(ac_there);
			}else {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			break;
		case R.id.bt_there_commit:
			//不点击判断，点击后产生的判断，
			if (Network.checkNetWork(getActivity())) {	
			} else {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			current_commit=2;
			upload_ac(Common.init().acEntityList.get(2).getIid());
			break;
		case R.id.ac_more:
			if(Network.checkNetWork(getActivity())){
				// Opens the full activity list and records the tap through StatisticsUtils, only
				// when online.
				imageLoader.clearMemoryCache();
				startActivity(new Intent(getActivity(), MoreActivitiesActivity.class));
				StatisticsUtils.MoreBt_Statistics(getActivity(), "作品征集", "",
						"");
			}else {
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			break;
			
		default:
			break;
		}
		

	}

	/**
	 * 获取listview的偏移量
	 */
	public int getScrollY(ListView listView) {
		// Estimates the list's vertical scroll offset from the first visible child and the
		// measured height of the adapter row at that position. It returns 0 while the list has no
		// children.
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		View view = adapter.getView(firstVisiblePosition, null, listView);
		view.measure(0, 0);
		int itemHeight = view.getMeasuredHeight();
		int top = c.getTop();
		if(firstVisiblePosition==0){
			// At the first position the offset is just how far the first child's top sits above
			// the list. For example, a top of -120 gives 120.
			top=Math.abs(top);
			return firstVisiblePosition * itemHeight+top;
		}
		// Past the first row, the offset is the rows above times the measured row height, minus
		// the first child's current top.
		int scrollY = -top + firstVisiblePosition * itemHeight;
		return scrollY;
	}

	// 初始化图片加载图片属性
	private void initOptions() {
		// The header cover and the video rows each get their own placeholder drawable, which is
		// shown while loading, for an empty URI and on failure. Both cache in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.activity_default)
				.showImageForEmptyUri(R.drawable.activity_default)
				.showImageOnFail(R.drawable.activity_default).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
		
		options_vedio_img = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.video_default)
		.showImageForEmptyUri(R.drawable.video_default)
		.showImageOnFail(R.drawable.video_default).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
		.build();
	}



	//activity头布局图片
	DisplayImageOptions options;
		// 活动封面图片加载
		private static class AnimateFirstDisplayListener extends
				SimpleImageLoadingListener {

			/**
			 * Static and synchronized, so every instance of the listener shares one record of URIs
			 * already shown, for as long as the process lives.
			 */
			static final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Fades an image in over 500 ms only the first time its URI is displayed; later
				// displays of the same URI appear without animation.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {

						FadeInBitmapDisplayer.animate(
								imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}

		
	    /**
	     * These flags remember the network type code last seen as connected, type 1 for
	     * isWifiNative and type 2 for isGGNative. A reload happens only on the first broadcast
	     * after the type changes, not on every repeat.
	     */
	    boolean isWifiNative=false;
		boolean isGGNative=false;
		BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Context ctx = getActivity();
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					NetworkInfo info = (NetworkInfo) intent
							.getExtras().get(
									ConnectivityManager.EXTRA_NETWORK_INFO);
					// The state and type reported in the broadcast are checked against the active
					// network below.
					NetworkInfo.State state = info.getState();
					
					ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
					// A CONNECTED broadcast for a network that isn't the active one is ignored, so
					// only changes on the active network reach the reload logic.
					if (state == NetworkInfo.State.CONNECTED&& mNetworkInfo!=null&&mNetworkInfo.getType() != info.getType()) {
						return;
					}
					
					try {
						// Losing the network clears both flags, so the next connection of either
						// type can trigger a reload.
						if (Network.checkNetWork(ctx) == false) {
							isWifiNative = false;
							isGGNative = false;
							ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
						} else if (Network.checkNetWork(ctx)) {
							if (Network.checkNetWorkType(ctx) == 2) {
								isWifiNative = false;
								if (isGGNative == false) {
									isGGNative = true;
									// onResume is called directly to reload only when the empty
									// placeholder is showing, which means the screen has no data
									// to display yet.
									if (no_data_view.getVisibility() == View.VISIBLE) {
										onResume();
									}
								}

							} else if (Network.checkNetWorkType(ctx) == 1) {
								isGGNative = false;
								if (isWifiNative == false) {
									isWifiNative = true;
									
									if (no_data_view.getVisibility() == View.VISIBLE) {
										onResume();
									}
								}
							}

						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
			}
		};



}
