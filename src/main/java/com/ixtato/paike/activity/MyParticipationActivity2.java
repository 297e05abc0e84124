/*
 * Shows the signed-in user's contest entries under five tabs: all entries, local uploads, and
 * three server-side filters. A tab click, onResume, a retry tap or an upload broadcast calls one
 * loader. Each server loader sends HttpApi.get_PartLog a parameter list, the handler and a message
 * code. The handler then reads Common.myPart_MyPartEntityList and fills the current adapter into
 * the matching pull-to-refresh list. The local upload queue lives in Common.uploadList and is
 * drawn as rows with retry, delete and edit buttons: in a header of the all list, or in a
 * scrolling container for the local tab. The isPull and isPush flags and currentPage are shared by
 * every tab and tell the handler whether a response is a first load, a reload or the next page.
 */
package com.ixtato.paike.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.MyPartACAdapter;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.entity.UploadInfo;
import com.ixtato.paike.entity.UploadOP;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.HttpUtils;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.ToastUtils;
import com.ixtato.paike.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的参与，上传作品界面
 */
public class MyParticipationActivity2 extends BaseActivity implements
		OnClickListener {
	/**
	 * Message codes. Each loader passes one to get_PartLog and the handler switches on it to pick
	 * the target list. GET_DATA_ERROR is never passed to a request; it is posted locally 5 seconds
	 * after an offline check fails.
	 */
	public static final int GET_Recommand_DATA_FINISH = 2009;
	public static final int GET_PublishFinish_DATA_FINISH = 2008;
	public static final int GET_Publishing_DATA_FINISH = 2007;
	public static final int GET_DATA_FINISH = 2005;
	public static final int GET_DATA_ERROR = 2006;
	/**
	 * Built by initOptions, which onCreate calls before initiew, so the adapter created in initiew
	 * already gets non-null options.
	 */
	DisplayImageOptions options;
	private LinearLayout ll1;
	private RelativeLayout null_view;
	private Button bt_nodata;
	private TextView tv_nodata1;
	/**
	 * Rebuilt on every getView call and only used to hold that call's views; it is never attached
	 * to a view as a tag.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Created and at once dismissed in initiew so that getUploadData can show it again.
	 * getUploadData and the filter cases of the handler dismiss it once data is ready.
	 */
	private ProgressDialog dialog;
	// 待发布
	public static List<MyPartEntity> MyPartEntityList_publishing = new ArrayList<MyPartEntity>();
	// 发布失败
	public static List<MyPartEntity> MyPartEntityList_publishError = new ArrayList<MyPartEntity>();
	// 发布成功
	public static List<MyPartEntity> MyPartEntityList_publishSuccess = new ArrayList<MyPartEntity>();
	// 被推荐
	public static List<MyPartEntity> MyPartEntityList_recommamd = new ArrayList<MyPartEntity>();
	// 其他手机上传
	public static List<MyPartEntity> else_phone_upload = new ArrayList<MyPartEntity>();
	/**
	 * Each tab is a label plus its underline, with an "_l" suffix. onClick checks exactly one pair
	 * and unchecks the other four, and the rest of the class reads the label's isChecked() to know
	 * the active tab.
	 */
	private CheckedTextView tv_all, tv_all_l;
	private CheckedTextView tv_make, tv_make_l;
	private CheckedTextView tv_publish_ing, tv_publish_ing_l;
	private CheckedTextView tv_publish_finish, tv_publish_finish_l;
	private CheckedTextView tv_recommend, tv_recommend_l;
	/**
	 * listview serves the all tab and carries up_LinearLayout as its header. The other three serve
	 * filters 1, 2 and 3 of the same request.
	 */
	private PullToRefreshListView listview, listview_publishFinish,
			listview_publishing, listview_Recommand;
	// 网络异常
	private RelativeLayout loading_view;
	/**
	 * These two live inside loading_view: the progress bar shows while a request is pending and
	 * the error text shows after an offline failure.
	 */
	private ProgressBar load_progress;
	private TextView load_error;
	// 查询内容为空
	private RelativeLayout no_date_view;

	/**
	 * Shared by all four lists. getAllData, getPublishing, getPublishFinish and getRecommend each
	 * replace it with a new instance, so the handler always adds results to the adapter of the
	 * most recent load.
	 */
	private MyPartACAdapter adapter;
	private IntentFilter intentFilter;
	/**
	 * Paired with registerReceiver in onCreate and unregisterReceiver in onDestroy.
	 */
	private NetworkChangeReceive networkChangeReceive;
	/**
	 * Local store of upload records: findAll rebuilds the queue, and update persists a state
	 * change when a row's retry button is pressed.
	 */
	private FileService service;
	private LinearLayout bt_back;
	/**
	 * Persists the works count shown in the empty-state text. Every place that shows that text
	 * reads it, adds 0 to 2 and saves it back.
	 */
	private PreferencesService pre;
	private HttpApi http;
	/**
	 * Passed to every adapter so that each thumbnail fades in only the first time its URI is
	 * shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Holds the local-upload rows for the make tab. It sits inside uplloading_scroll, so both are
	 * shown or hidden together.
	 */
	private LinearLayout viewContainer;
	/**
	 * Rebound to the current row's views on each pass of the row-building loops; after a loop they
	 * point at the last row drawn.
	 */
	private TextView tv_state;
	private TextView videoduration, uploadtime;
	/**
	 * Scroll wrapper around viewContainer. It is hidden by every server loader and shown only by
	 * the make tab click.
	 */
	private ScrollView uplloading_scroll;
	private View upload_progress;
	/**
	 * 全部里面的"上传作品"中的上传失败的、暂停上传、上传成功但表单提交失败
	 */
	private LinearLayout up_LinearLayout;
	/**
	 * Like tv_state, these are rebound to each header row as getUploadData_else builds it.
	 */
	private TextView tv_state_Else;
	private TextView tv_upload_num;

	/**
	 * Count of entries in state "approvedvideo" from the last all-tab load. Set only in the
	 * GET_DATA_FINISH case.
	 */
	private int works_num = 0;

	/**
	 * Created during activity construction with no Looper argument, so it runs on the main thread.
	 * That makes the view updates below legal when get_PartLog reports back or a delayed error
	 * Runnable fires.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// All tab. The order matters: first drop entries that are also in the local queue,
			// then collect other-device uploads, then pick the empty or filled layout, and only
			// then apply the pull/push/first-load branch.
			case GET_DATA_FINISH:
				setState(true);
				// Rebuilt from scratch on every all-tab response. getUploadData reads it later to
				// draw rows for uploads started on another device.
				else_phone_upload.clear();
				loading_view.setVisibility(View.GONE);
				// 查询所有
				Common.init();
				// Drops server entries whose video uuid matches a local upload, because those are
				// already drawn in the header. Example: uploadList holds uuid A and the server
				// list is [A, B]; after this loop the list is [B].
				if (Common.uploadList.size() > 0) {
					for (int i = 0; i < Common.uploadList.size(); i++) {
						for (int j = 0; j < Common.myPart_MyPartEntityList
								.size(); j++) {
							Common.init();
							String uuid = Common.myPart_MyPartEntityList.get(j)
									.getVideo().getUuid();
							Common.init();
							if (uuid.equals(Common.uploadList.get(i).getUuid())) {
								// 移除正在上传中的数据从列表
								Common.init();
								Common.myPart_MyPartEntityList.remove(j);
							}
						}
					}
				}
				// 查询是否为其他手机端的上传ID，若是，则做判断
				for (int i = 0; i < Common.myPart_MyPartEntityList.size(); i++) {
					Common.init();
					if (Common.myPart_MyPartEntityList.get(i).getVideo()
							.getState().equals("upload")) {
						Common.init();
						else_phone_upload.add(Common.myPart_MyPartEntityList
								.get(i));
					}
				}
				// 查询是否有作品，没的话，提示无作品，标注数字
				Common.init();
				// The empty layout is shown only when both the server list and the local queue are
				// empty. If either has items the list is shown, even when the other is empty.
				if (Common.myPart_MyPartEntityList.size() <= 0
						&& Common.uploadList.size() <= 0) {
					null_view.setVisibility(View.VISIBLE);
					// The displayed count grows on each display. Example: a stored 100 becomes
					// 100, 101 or 102 at random (nextInt(3) returns 0 to 2), and that value is
					// saved, so the next display starts from it.
					int worksNum = pre.get_worksNum();
					Random random = new Random();
					worksNum = worksNum + random.nextInt(3);
					pre.save_worksNum(worksNum);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum
							+ "个作品。");
					listview.setVisibility(View.GONE);
					// Both flags are cleared and the refresh indicator stopped here, because the
					// filled-list branch that normally does this is skipped.
					isPull = false;
					isPush = false;
					listview.onRefreshComplete();
				} else {
					Common.init();
					// Rebuilt on each load. add(0, …) prepends, so the order is reversed: approved
					// entries X then Y end up as [Y, X].
					Common.newupload_MyPartEntityList.clear();
					// 有数据时，查询最新上传
					for (int i = 0; i < Common.myPart_MyPartEntityList.size(); i++) {
						Common.init();
						if (Common.myPart_MyPartEntityList.get(i).getVideo()
								.getState().equals("approvedvideo")) {
							Common.init();
							Common.newupload_MyPartEntityList.add(0,
									Common.myPart_MyPartEntityList.get(i));
						}
					}
					Common.init();
					// Set only while it is still null. Later loads change the list but keep the
					// first entity chosen.
					if (Common.newupload_MyPartEntity == null
							&& Common.newupload_MyPartEntityList.size() > 0) {
						Common.newupload_MyPartEntity = Common.newupload_MyPartEntityList
								.get(0);
					}
					// 上拉和下拉刷新
					if (isPull) {
						isPull = false;
						currentPage++;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "All");
						adapter.notifyDataSetChanged();
					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "All");
						listview.setAdapter(adapter);
					} else {
						listview.getRefreshableView().removeHeaderView(
								up_LinearLayout);
						getUploadData_else(up_LinearLayout);
						listview.getRefreshableView().addHeaderView(
								up_LinearLayout);
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "All");
						listview.setAdapter(adapter);
					}
					// Stops the refresh indicator for all three branches above, whichever kind of
					// request produced this response.
					listview.onRefreshComplete();
					Common.init();
					works_num = Common.newupload_MyPartEntityList.size();
					no_date_view.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				break;

			// Filter 1 tab. It follows the same empty or filled pattern as the two cases after it,
			// using a different list view and adapter tag.
			case GET_Publishing_DATA_FINISH:
				setState(true);
				loading_view.setVisibility(View.GONE);
				Common.init();
				if (Common.myPart_MyPartEntityList.size() <= 0) {
					listview_publishing.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					// Same randomly growing works count as in the all case.
					int worksNum = pre.get_worksNum();
					Random random = new Random();
					worksNum = worksNum + random.nextInt(3);
					pre.save_worksNum(worksNum);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum
							+ "个作品。");
				} else {
					no_date_view.setVisibility(View.GONE);
					listview_publishing.setVisibility(View.VISIBLE);
					if (isPull) {
						isPull = false;
						currentPage++;
						adapter.removeAll();
						Common.init();
						// The second argument ("All", "", "PublishFinisih" or "Recommend", spelled
						// as they stand) is passed unchanged to MyPartACAdapter. Any change must
						// match what the adapter compares against.
						adapter.add(Common.myPart_MyPartEntityList, "");
						adapter.notifyDataSetChanged();
					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "");
						adapter.notifyDataSetChanged();
					} else {
						// The default branch follows getPublishing, which has just created an
						// empty adapter, so nothing needs removing before the add.
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "");
						listview_publishing.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					listview_publishing.onRefreshComplete();
					no_date_view.setVisibility(View.GONE);
				}
				// The dialog may not be showing (for example after a pull gesture), so it is
				// dismissed only if it is up.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Filter 2 tab. Same structure as the filter 1 case, except the first-load branch also
			// clears the adapter before adding.
			case GET_PublishFinish_DATA_FINISH:
				loading_view.setVisibility(View.GONE);
				setState(true);
				Common.init();
				if (Common.myPart_MyPartEntityList.size() <= 0) {
					listview_publishFinish.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					int worksNum = pre.get_worksNum();
					Random random = new Random();
					worksNum = worksNum + random.nextInt(3);
					pre.save_worksNum(worksNum);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum
							+ "个作品。");
				} else {
					no_date_view.setVisibility(View.GONE);
					listview_publishFinish.setVisibility(View.VISIBLE);
					if (isPull) {
						isPull = false;
						currentPage++;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList,
								"PublishFinisih");
						adapter.notifyDataSetChanged();
					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList,
								"PublishFinisih");
						adapter.notifyDataSetChanged();
					} else {
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList,
								"PublishFinisih");
						listview_publishFinish.setAdapter(adapter);
					}
					listview_publishFinish.onRefreshComplete();
					no_date_view.setVisibility(View.GONE);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Filter 3 tab. Same structure as the filter 2 case, with the "Recommend" tag.
			case GET_Recommand_DATA_FINISH:
				setState(true);
				loading_view.setVisibility(View.GONE);
				Common.init();
				if (Common.myPart_MyPartEntityList.size() <= 0) {
					listview_Recommand.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					int worksNum = pre.get_worksNum();
					Random random = new Random();
					worksNum = worksNum + random.nextInt(3);
					pre.save_worksNum(worksNum);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum
							+ "个作品。");
				} else {
					no_date_view.setVisibility(View.GONE);
					listview_Recommand.setVisibility(View.VISIBLE);
					if (isPull) {
						isPull = false;
						currentPage++;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "Recommend");
						adapter.notifyDataSetChanged();
					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "Recommend");
						adapter.notifyDataSetChanged();
					} else {
						adapter.removeAll();
						Common.init();
						adapter.add(Common.myPart_MyPartEntityList, "Recommend");
						listview_Recommand.setAdapter(adapter);
					}
					listview_Recommand.onRefreshComplete();
					no_date_view.setVisibility(View.GONE);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Offline path. It puts loading_view into its error state and makes it clickable so
			// that a tap retries through onClick's loading_view case. setState(true) re-enables
			// the tabs that the click disabled.
			case GET_DATA_ERROR:
				setState(true);
				listview.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				load_progress.setVisibility(View.INVISIBLE);
				load_error.setVisibility(View.VISIBLE);
				loading_view.setClickable(true);
				int worksNum = pre.get_worksNum();
				Random random = new Random();
				worksNum = worksNum + random.nextInt(3);
				pre.save_worksNum(worksNum);
				tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum + "个作品。");
				// Pending pull flags are dropped, so a response that arrives after this error is
				// handled as a first load.
				isPull = false;
				isPush = false;
				listview.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts at 2 because every first load and pull-down requests page "1". A pull-up sends
	 * currentPage, and the handler advances it once the response arrives.
	 */
	private int currentPage = 2;
	/**
	 * isPull is set by pull-up and isPush by pull-down. The handler reads and clears them to
	 * choose between the append, reload and first-load branches.
	 */
	private boolean isPull = false, isPush = false;
	/**
	 * Registered only between onResume and onPause. Each broadcast first syncs loading_view with
	 * the current network state, then redraws according to the action.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Network.checkNetWork(context)) {
				loading_view.setVisibility(View.VISIBLE);
				load_progress.setVisibility(View.INVISIBLE);
				load_error.setVisibility(View.VISIBLE);
				loading_view.setClickable(true);
			} else {
				loading_view.setVisibility(View.GONE);
			}
			String action = intent.getAction();
			// The action strings must match the senders exactly, including their spelling. They
			// are the same three strings added to the filter in onResume.
			if (action.equals("NOTIC_DONWLOAD_CHANNGE")) {
				// 通知进度条数据更新全部下载列表
				if (tv_all.isChecked()) {
					up_LinearLayout.removeAllViews();
					getUploadData_else(up_LinearLayout);
					listview.getRefreshableView().removeHeaderView(
							up_LinearLayout);
					listview.getRefreshableView().addHeaderView(
							up_LinearLayout);
					Common.init();
					if (Common.uploadList.size() <= 0) {
						listview.getRefreshableView().removeHeaderView(
								up_LinearLayout);
					}
					adapter.notifyDataSetChanged();
					getAllData();
				}
				// Each checked tab reloads its own source. Only one tab is checked at a time, so
				// only one branch runs.
				if (tv_make.isChecked()) {
					viewContainer.removeAllViews();
					getUploadData(viewContainer);
				}
				if (tv_publish_ing.isChecked()) {
					getPublishing();
				}
				if (tv_publish_finish.isChecked()) {
					getPublishFinish();
				}
				if (tv_recommend.isChecked()) {
					getRecommend();
				}
				int worksNum = pre.get_worksNum();
				Random random = new Random();
				worksNum = worksNum + random.nextInt(3);
				pre.save_worksNum(worksNum);
				tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum + "个作品。");
			} else if (action.equals("NOTIC_DONWLOAD_DONE")) {
				ToastUtils.show(context, "上传成功");
				// 完成后，要刷新列表，以便显示出参与出参与状态
				up_LinearLayout.removeAllViews();
				viewContainer.removeAllViews();
				getUploadData(viewContainer);
				getUploadData_else(up_LinearLayout);
				adapter.notifyDataSetChanged();
				if (tv_all.isChecked()) {
					getAllData();
				}
			} else if (action.equals("NOTIC_DONWLOAD_FRESH")) {
				up_LinearLayout.removeAllViews();
				viewContainer.removeAllViews();
				getUploadData(viewContainer);
				getUploadData_else(up_LinearLayout);
				listview.getRefreshableView().removeHeaderView(
						up_LinearLayout);
				listview.getRefreshableView()
						.addHeaderView(up_LinearLayout);
				adapter.notifyDataSetChanged();
				if (tv_all.isChecked()) {
					getAllData();
				}
			}
		}
	};

	/**
	 * initOptions runs before initiew because initiew builds the first adapter with options.
	 * service, pre and http are created first because the handlers and listeners set up in initiew
	 * use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_participation);
		service = new FileService(context);
		pre = new PreferencesService(this);
		http = new HttpApi();
		initOptions();
		initiew();
		// 注册网络状态接收广播
		intentFilter = new IntentFilter();
		// The network receiver gets only system connectivity changes. The upload actions have
		// their own receiver, registered in onResume.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkChangeReceive = new NetworkChangeReceive();
		// This receiver is registered in onCreate and unregistered in onDestroy.
		registerReceiver(networkChangeReceive, intentFilter);
	}

	/**
	 * Runs on every return to the screen, so the checked tab is reloaded each time. On the first
	 * launch no tab has been checked in this code, so the branches depend on the checked state set
	 * in the layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 注册一个广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("NOTIC_DONWLOAD_CHANNGE");
		mIntentFilter.addAction("NOTIC_DONWLOAD_DONE");
		mIntentFilter.addAction("NOTIC_DONWLOAD_FRESH");
		// mReceiver is registered here, in onResume, while onPause unregisters it.
		registerReceiver(mReceiver, mIntentFilter);
		if (Network.checkNetWork(context)) {
			// The no-data view is shown up front, then hidden by the loaders or by the handler
			// once results arrive.
			no_date_view.setVisibility(View.VISIBLE);
			if (tv_all.isChecked()) {
				up_LinearLayout.removeAllViews();
				getUploadData_else(up_LinearLayout);
				listview.getRefreshableView().removeHeaderView(up_LinearLayout);
				listview.getRefreshableView().addHeaderView(up_LinearLayout);
				Common.init();
				if (Common.uploadList.size() <= 0) {
					listview.getRefreshableView().removeHeaderView(
							up_LinearLayout);
				}
				adapter.notifyDataSetChanged();
				getAllData();
			}
			if (tv_make.isChecked()) {
				viewContainer.removeAllViews();
				getUploadData(viewContainer);
			}
			if (tv_publish_ing.isChecked()) {
				getPublishing();
			}
			if (tv_publish_finish.isChecked()) {
				getPublishFinish();
			}
			if (tv_recommend.isChecked()) {
				getRecommend();
			}
			int worksNum = pre.get_worksNum();
			Random random = new Random();
			worksNum = worksNum + random.nextInt(3);
			pre.save_worksNum(worksNum);
			tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum + "个作品。");
			// While online, taps on loading_view are ignored; only GET_DATA_ERROR makes it
			// clickable again.
			loading_view.setClickable(false);
		} else {
			ll1.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			listview_publishFinish.setVisibility(View.GONE);
			listview_publishing.setVisibility(View.GONE);
			listview_Recommand.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			no_date_view.setVisibility(View.GONE);
			// Offline: after 5000 ms the error state is posted through the handler. Until then
			// loading_view shows without its error text.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = GET_DATA_ERROR;
					handler.sendMessage(msg);
				}
			}, 5000);
		}
	}

	/**
	 * 改变各个table状态
	 */
	public void setState(boolean isOk) {
		// A tab click calls this with false so no second tab can start a load while one is
		// pending. Every handler case and the end of getUploadData call it with true.
		tv_all.setClickable(isOk);
		tv_all_l.setClickable(isOk);
		tv_make.setClickable(isOk);
		tv_make_l.setClickable(isOk);
		tv_publish_ing.setClickable(isOk);
		tv_publish_ing_l.setClickable(isOk);
		tv_publish_finish.setClickable(isOk);
		tv_publish_finish_l.setClickable(isOk);
		tv_recommend.setClickable(isOk);
		tv_recommend_l.setClickable(isOk);
	}

	/**
	 * 查询所有数据
	 */
	private void getAllData() {
		// A new adapter for each load, and currentPage reset to 2, so the next pull-up asks for
		// the second page of this new result.
		adapter = new MyPartACAdapter(MyParticipationActivity2.this, options,
				imageLoader, animateFirstListener);
		currentPage = 2;
		loading_view.setVisibility(View.VISIBLE);
		load_error.setVisibility(View.GONE);
		load_progress.setVisibility(View.VISIBLE);
		listview.setVisibility(View.VISIBLE);
		listview_publishFinish.setVisibility(View.GONE);
		listview_publishing.setVisibility(View.GONE);
		viewContainer.setVisibility(View.GONE);
		uplloading_scroll.setVisibility(View.GONE);
		listview_Recommand.setVisibility(View.GONE);
		Common.init();
		// With no login cookie it opens LoginActivity and sends no request, so the handler is not
		// called for this load.
		if (Common.LOGIN_COOKIE == null) {
			startActivity(new Intent(MyParticipationActivity2.this,
					LoginActivity.class));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Page 1 with limit 40. The all-tab pull-up sends the same limit, and its end-of-list
			// check uses 40 to match.
			params.add(new BasicNameValuePair("page", "1"));
			params.add(new BasicNameValuePair("column", "2815"));
			params.add(new BasicNameValuePair("limit", "40"));
			Common.init();
			String userId = Common.USER_ID;
			params.add(new BasicNameValuePair("userSeqId", userId));
			Common.init();
			String verifycode = Common.verifycode;
			params.add(new BasicNameValuePair("verifycode", verifycode));
			http.get_PartLog(MyParticipationActivity2.this, params, handler,
					GET_DATA_FINISH, Common.LOGIN_COOKIE, null);
		}
	}

	/**
	 * 查询正在上传中或等待中的数据
	 */
	private List<UploadOP> findUploadData() {
		// Rebuilds Common.uploadList from the FileService records. The clear comes first, so an
		// empty store leaves the shared list empty while a new empty list is returned.
		Common.init();
		Common.uploadList.clear();
		// 查询正在上传中的或者等待上传中的数据
		List<UploadInfo> uploadInfos = service.findAll();
		List<UploadOP> list;
		if (uploadInfos.size() <= 0) {
			list = new ArrayList<UploadOP>();
		} else {
			for (UploadInfo ui : uploadInfos) {
				// Each record gets its own three views inflated from the two upload item layouts
				// and handed to UploadOP.
				LayoutInflater inflater = LayoutInflater.from(this);
				View mainView = inflater.inflate(R.layout.upload_item, null);
				View secondView = inflater.inflate(R.layout.upload_item1, null);
				View thirdView = inflater.inflate(R.layout.upload_item, null);
				// Current time in whole seconds, passed to UploadOP as a string.
				long lt = Math.round(System.currentTimeMillis() / 1000);
				HashMap<String, String> upload_param = new HashMap<String, String>();
				upload_param.clear();
				upload_param.put("eid", ui.getEid());
				upload_param.put("title", ui.getTitle());
				Common.init();
				upload_param.put("pid", "YOUR_CLIENT_ID");
				Common.init();
				upload_param.put("client_id", "YOUR_CLIENT_ID");
				// Upload and form states are copied from the stored record, so a queue restored
				// from disk keeps each entry's paused, failed or finished status.
				UploadOP uploadOP = new UploadOP(new File(
						ui.getUploadFilepath()), ui.getUploadToken(), (lt) + "",
						ui.getUuid(), ui.getEid(), upload_param,
						ui.getVideo_duration(), ui.getTitle(),
						ui.getActitle(), mainView, secondView, thirdView,
						context, ui.getPic_url());
				uploadOP.setUploadState(ui.getUpload_state());
				uploadOP.setFormState(ui.getForm_state());
				Common.init();
				Common.uploadList.add(uploadOP);
			}
			Common.init();
			// With records present the returned list is Common.uploadList itself, not a copy, so a
			// caller that changes it changes the shared queue.
			list = Common.uploadList;
		}
		return list;
	}

	/**
	 * Fills the all-tab header with one row per queued upload that has not yet succeeded, using
	 * each UploadOP's getV2 view. getUploadData draws the same entries with getV views, so the two
	 * containers never compete for the same view instance.
	 */
	private void getUploadData_else(final LinearLayout ll) {
		// Rows must be detached first: re-adding a view that still has a parent throws
		// IllegalStateException in Android.
		ll.removeAllViews();
		Common.init();
		final List<UploadOP> fileList = Common.uploadList;
		if (fileList.size() > 0) {
			try {
				ll.removeAllViews();
				for (int i = 0; i < fileList.size(); i++) {
					if (!fileList.get(i).getUploadState()
							.equals(Common.uploadSuccess)) {
						final View vv = fileList.get(i).getV2();
						ll.addView(vv);
						// The index into the full queue, counting skipped successful entries too,
						// so the button handlers below reach the matching UploadOP.
						final int position = i;
						uploadtime = (TextView) vv
								.findViewById(R.id.upload_time);
						videoduration = (TextView) vv.findViewById(R.id.tv_time);
						tv_state_Else = (TextView) vv.findViewById(R.id.tv_state);
						tv_upload_num = (TextView) vv
								.findViewById(R.id.tv_upload_num);
						// 数据初始化
						videoduration
								.setText(""
										+ NUMUtil.getStandardTime1(Integer
												.parseInt(fileList.get(i)
														.getVideoDuration())));
						final RelativeLayout rl_progress = (RelativeLayout) vv
								.findViewById(R.id.rl_progress);
						ProgressBar upload_progress = (ProgressBar) vv
								.findViewById(R.id.upload_progress);
						upload_progress.setProgress(fileList.get(i)
								.getCurrentProgress());
						final LinearLayout rl_deleteOrretry = (LinearLayout) vv
								.findViewById(R.id.rl_deleteOrretry);
						final RelativeLayout rl_edit = (RelativeLayout) vv
								.findViewById(R.id.rl_edit);
						final Button bt_retry = (Button) vv.findViewById(R.id.bt_retry);
						Button bt_delete = (Button) vv.findViewById(R.id.bt_delete);
						Button bt_edit = (Button) vv.findViewById(R.id.bt_edit);
						System.err.println(fileList.get(i).getUploadState()
								+ "："
								+ "状态：" + fileList.get(i).getFormState());
						// Upload state picks which controls show: uploading and paused show the
						// progress bar, a failed upload shows delete/retry, and a finished upload
						// whose form failed shows edit.
						if (fileList.get(i).getUploadState()
								.equals(Common.isUploading)) {
							tv_state_Else.setText("上传中");
							rl_progress.setVisibility(View.VISIBLE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.GONE);
						} else if (fileList.get(i).getUploadState()
								.equals(Common.uploadError)) {
							tv_state_Else.setText("上传失败");
							rl_progress.setVisibility(View.GONE);
							rl_deleteOrretry.setVisibility(View.VISIBLE);
							rl_edit.setVisibility(View.GONE);
						} else if (fileList.get(i).getUploadState()
								.equals(Common.uploadPause)) {
							tv_state_Else.setText("上传暂停");
							// Paused rows show bytes sent, derived from the percent. Example:
							// progress 40 and a 10,000,000-byte file give 0.4 × 10,000,000 =
							// 4,000,000 bytes, which Tools.formatSize formats.
							double currentpro = fileList.get(i)
									.getCurrentProgress() / 100.0;
							long fileLenth = fileList.get(i).getFile().length();
							long currentNum = (long) (currentpro * fileLenth);
							tv_upload_num.setText("" + Tools.formatSize(currentNum));
							rl_progress.setVisibility(View.VISIBLE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.GONE);
						} else if (fileList.get(i).getUploadState()
								.equals(Common.uploadSuccess)
								&& fileList.get(i).getFormState()
										.equals(Common.formError)) {
							tv_state_Else.setText("表单提交失败");
							rl_progress.setVisibility(View.GONE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.VISIBLE);
						}
						// Retry marks the entry as uploading, saves that state with a formSuccess
						// form state, and starts the UploadOP as a Runnable on a new thread. It
						// then redraws the header from the updated queue.
						bt_retry.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Common.init();
								if (Common.uploadList.size() > 0) {
									Common.init();
									UploadOP tempOp = Common.uploadList
											.get(position);
									tempOp.setUploadState(Common.isUploading);
									if (tempOp.getUuid() != null) {
										service.update(tempOp.getUuid(),
												Common.isUploading,
												Common.formSuccess);
									}
									new Thread(tempOp).start();
								}
								fileList.get(position).setUploadState(
										Common.isUploading);
								tv_state_Else.setText("上传中");
								rl_progress.setVisibility(View.VISIBLE);
								rl_deleteOrretry.setVisibility(View.GONE);
								rl_edit.setVisibility(View.GONE);
								// 先设置状态，然后设置不能点击，再刷新界面
								bt_retry.setClickable(false);
								// 刷新
								getUploadData_else(up_LinearLayout);
							}
						});
						// Removes the entry from the queue list, which is Common.uploadList
						// itself, and redraws this container.
						bt_delete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								fileList.remove(position);
								getUploadData_else(ll);
							}
						});
						// Opens the form screen for this upload. The extra key "postion" is
						// spelled as it stands, and the receiving screen must read that exact key.
						bt_edit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent in = new Intent(
										MyParticipationActivity2.this,
										SetUserInformationActivity.class);
								in.putExtra("iid", fileList.get(position)
										.getIid());
								in.putExtra("uuid", fileList.get(position)
										.getUuid());
								in.putExtra("postion", position);
								in.putExtra("title", fileList.get(position)
										.getVideoTitle());
								in.putExtra("time", fileList.get(position)
										.getUploadTime());
								in.putExtra("fromMyPartAc", true);
								startActivity(in);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询本地正在上传的视频
	 */
	private void getUploadData(final LinearLayout ll) {
		dialog.show();
		listview.setVisibility(View.GONE);
		listview_publishFinish.setVisibility(View.GONE);
		listview_publishing.setVisibility(View.GONE);
		listview_Recommand.setVisibility(View.GONE);
		ll.setVisibility(View.VISIBLE);
		ll.removeAllViews();
		Common.init();
		final List<UploadOP> fileList = Common.uploadList;
		// The no-data view is hidden as soon as either source has items. It is shown again further
		// down only when both are empty.
		if (else_phone_upload.size() > 0 || fileList.size() > 0) {
			no_date_view.setVisibility(View.GONE);
		}
		// Row binding mirrors getUploadData_else. The differences: the rows come from getV, this
		// tv_state field is used, and retry and delete redraw viewContainer.
		if (fileList.size() > 0) {
			try {
				for (int i = 0; i < fileList.size(); i++) {
					if (!fileList.get(i).getUploadState()
							.equals(Common.uploadSuccess)) {
						final View vv = fileList.get(i).getV();
						ll.addView(vv);
						final int position = i;
						uploadtime = (TextView) vv
								.findViewById(R.id.upload_time);
						tv_state = (TextView) vv.findViewById(R.id.tv_state);
						tv_upload_num = (TextView) vv
								.findViewById(R.id.tv_upload_num);
						videoduration = (TextView) vv.findViewById(R.id.tv_time);
						// 数据初始化
						videoduration
								.setText(""
										+ NUMUtil.getStandardTime1(Integer
												.parseInt(fileList.get(i)
														.getVideoDuration())));
						final RelativeLayout rl_progress = (RelativeLayout) vv
								.findViewById(R.id.rl_progress);
						ProgressBar upload_progress = (ProgressBar) vv
								.findViewById(R.id.upload_progress);
						upload_progress.setProgress(fileList.get(i)
								.getCurrentProgress());
						final LinearLayout rl_deleteOrretry = (LinearLayout) vv
								.findViewById(R.id.rl_deleteOrretry);
						final RelativeLayout rl_edit = (RelativeLayout) vv
								.findViewById(R.id.rl_edit);
						final Button bt_retry = (Button) vv.findViewById(R.id.bt_retry);
						Button bt_delete = (Button) vv.findViewById(R.id.bt_delete);
						Button bt_edit = (Button) vv.findViewById(R.id.bt_edit);
						System.err.println(fileList.get(i).getUploadState()
								+ "："
								+ "状态：" + fileList.get(i).getFormState());
						// Same state-to-visibility mapping as the header rows. Here the
						// form-failure branch sets no status text, so the label keeps whatever the
						// row view already shows.
						if (fileList.get(i).getUploadState()
								.equals(Common.isUploading)) {
							tv_state.setText("上传中");
							rl_progress.setVisibility(View.VISIBLE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.GONE);
						} else if (fileList.get(i).getUploadState()
								.equals(Common.uploadError)) {
							tv_state.setText("上传失败");
							rl_progress.setVisibility(View.GONE);
							rl_deleteOrretry.setVisibility(View.VISIBLE);
							rl_edit.setVisibility(View.GONE);
						} else if (fileList.get(i).getUploadState()
								.equals(Common.uploadPause)) {
							tv_state.setText("上传暂停");
							double currentpro = fileList.get(i)
									.getCurrentProgress() / 100.0;
							long fileLenth = fileList.get(i).getFile().length();
							long currentNum = (long) (currentpro * fileLenth);
							tv_upload_num.setText("" + Tools.formatSize(currentNum));
							rl_progress.setVisibility(View.VISIBLE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.GONE);
						} else if (fileList.get(i).getUploadState()
								.equals(Common.uploadSuccess)
								&& fileList.get(i).getFormState()
										.equals(Common.formError)) {
							rl_progress.setVisibility(View.GONE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.VISIBLE);
						}
						// Retry persists the uploading state, starts the upload thread and redraws
						// viewContainer.
						bt_retry.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Common.init();
								if (Common.uploadList.size() > 0) {
									Common.init();
									UploadOP tempOp = Common.uploadList
											.get(position);
									tempOp.setUploadState(Common.isUploading);
									if (tempOp.getUuid() != null) {
										service.update(tempOp.getUuid(),
												Common.isUploading,
												Common.formSuccess);
									}
									new Thread(tempOp).start();
								}
								fileList.get(position).setUploadState(
										Common.isUploading);
								tv_state.setText("上传中");
								rl_progress.setVisibility(View.VISIBLE);
								rl_deleteOrretry.setVisibility(View.GONE);
								rl_edit.setVisibility(View.GONE);
								// 先设置状态，然后设置不能点击，再刷新界面
								bt_retry.setClickable(false);
								// 刷新
								getUploadData(viewContainer);
							}
						});
						bt_delete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								fileList.remove(position);
								getUploadData(viewContainer);
							}
						});
						bt_edit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent in = new Intent(
										MyParticipationActivity2.this,
										SetUserInformationActivity.class);
								in.putExtra("iid", fileList.get(position)
										.getIid());
								in.putExtra("uuid", fileList.get(position)
										.getUuid());
								in.putExtra("postion", position);
								in.putExtra("title", fileList.get(position)
										.getVideoTitle());
								in.putExtra("time", fileList.get(position)
										.getUploadTime());
								in.putExtra("fromMyPartAc", true);
								startActivity(in);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Other-device uploads are appended after the local rows. They have no buttons, only the
		// fixed status and note set by getView.
		if (else_phone_upload.size() > 0) {
			for (MyPartEntity mpe : else_phone_upload) {
				View view = getView(mpe);
				ll.addView(view);
			}
		}
		// Empty on both sources: shows the no-data view with the randomly growing works count and
		// hides the all list.
		if (fileList.size() <= 0 && else_phone_upload.size() <= 0) {
			no_date_view.setVisibility(View.VISIBLE);
			int worksNum = pre.get_worksNum();
			Random random = new Random();
			worksNum = worksNum + random.nextInt(3);
			pre.save_worksNum(worksNum);
			tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksNum + "个作品。");
			listview.setVisibility(View.GONE);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		setState(true);
	}

	/**
	 * 获取视图
	 */
	private View getView(MyPartEntity entity) {
		mViewHolder = new ViewHolder();
		@SuppressWarnings("static-access")
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.my_partin_item, null);
		mViewHolder.tv_state = (TextView) convertView
				.findViewById(R.id.tv_state);
		mViewHolder.tv_ac = (TextView) convertView.findViewById(R.id.tv_ac);
		mViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		mViewHolder.tv_title = (TextView) convertView
				.findViewById(R.id.tv_title);
		mViewHolder.thumb_pic = (ImageView) convertView
				.findViewById(R.id.thumb_pic);
		mViewHolder.upload_time = (TextView) convertView
				.findViewById(R.id.upload_time);
		mViewHolder.iv_play = (Button) convertView.findViewById(R.id.iv_play);
		mViewHolder.viewGroup_news_ = (LinearLayout) convertView
				.findViewById(R.id.viewGroup_news_);
		// Removes the ".thumb.jpg" part from the thumbnail URL, so the loader fetches the address
		// without it.
		String url1 = entity.getVideo().getImg().replace(".thumb.jpg", "");
		imageLoader.displayImage(url1, mViewHolder.thumb_pic, options);
		mViewHolder.tv_ac.setText("" + entity.getTitle());
		// The duration is shown only when time_span is present. Its string form is parsed as an
		// int, and a non-numeric value throws out of this method.
		if (entity.getVideo().getTime_span() != null) {
			int longtime = Integer.parseInt(entity.getVideo().getTime_span()
					+ "");
			mViewHolder.tv_time.setText("" + NUMUtil.getStandardTime(longtime));
		}
		mViewHolder.tv_title.setText("" + entity.getVideo().getTitle());
		mViewHolder.upload_time.setText("上传作品的设备可查看上传进度");
		mViewHolder.tv_state.setText("上传中");
		mViewHolder.tv_state.setTextColor(context.getResources().getColor(
				R.color.ac_else_text_color));
		mViewHolder.iv_play.setVisibility(View.GONE);
		mViewHolder.viewGroup_news_.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Clears Common.myPart_MyPartEntityList before the request, so the handler's empty check
	 * reflects only this response. Unlike getAllData, it sends the cookie without checking for
	 * null.
	 */
	private void getPublishing() {
		adapter = new MyPartACAdapter(MyParticipationActivity2.this, options,
				imageLoader, animateFirstListener);
		loading_view.setVisibility(View.VISIBLE);
		MyPartEntityList_publishing.clear();
		Common.init();
		Common.myPart_MyPartEntityList.clear();
		currentPage = 2;
		no_date_view.setVisibility(View.GONE);
		listview_Recommand.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		listview_publishing.setVisibility(View.VISIBLE);
		listview_publishFinish.setVisibility(View.GONE);
		viewContainer.setVisibility(View.GONE);
		uplloading_scroll.setVisibility(View.GONE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("column", "2815"));
		// Filter 1 with limit 20. The pull gestures on listview_publishing resend the same filter
		// and limit.
		params.add(new BasicNameValuePair("filter", "1"));
		params.add(new BasicNameValuePair("limit", "20"));
		Common.init();
		String userId = Common.USER_ID;
		params.add(new BasicNameValuePair("userSeqId", userId));
		Common.init();
		String verifycode = Common.verifycode;
		params.add(new BasicNameValuePair("verifycode", verifycode));
		http.get_PartLog(MyParticipationActivity2.this, params, handler,
				GET_Publishing_DATA_FINISH, Common.LOGIN_COOKIE, null);
	}

	/**
	 * Same as getPublishing but with filter 2, reporting GET_PublishFinish_DATA_FINISH and showing
	 * listview_publishFinish.
	 */
	private void getPublishFinish() {
		adapter = new MyPartACAdapter(MyParticipationActivity2.this, options,
				imageLoader, animateFirstListener);
		loading_view.setVisibility(View.VISIBLE);
		MyPartEntityList_publishSuccess.clear();
		Common.init();
		Common.myPart_MyPartEntityList.clear();
		currentPage = 2;
		no_date_view.setVisibility(View.GONE);
		listview_Recommand.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		listview_publishing.setVisibility(View.GONE);
		listview_publishFinish.setVisibility(View.VISIBLE);
		viewContainer.setVisibility(View.GONE);
		uplloading_scroll.setVisibility(View.GONE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("column", "2815"));
		params.add(new BasicNameValuePair("filter", "2"));
		params.add(new BasicNameValuePair("limit", "20"));
		Common.init();
		String userId = Common.USER_ID;
		params.add(new BasicNameValuePair("userSeqId", userId));
		Common.init();
		String verifycode = Common.verifycode;
		params.add(new BasicNameValuePair("verifycode", verifycode));
		http.get_PartLog(MyParticipationActivity2.this, params, handler,
				GET_PublishFinish_DATA_FINISH, Common.LOGIN_COOKIE, null);
	}

	/**
	 * Same as getPublishing but with filter 3, reporting GET_Recommand_DATA_FINISH and showing
	 * listview_Recommand.
	 */
	private void getRecommend() {
		adapter = new MyPartACAdapter(MyParticipationActivity2.this, options,
				imageLoader, animateFirstListener);
		loading_view.setVisibility(View.VISIBLE);
		MyPartEntityList_recommamd.clear();
		Common.init();
		Common.myPart_MyPartEntityList.clear();
		currentPage = 2;
		no_date_view.setVisibility(View.GONE);
		listview_Recommand.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		listview_publishing.setVisibility(View.GONE);
		listview_publishFinish.setVisibility(View.GONE);
		viewContainer.setVisibility(View.GONE);
		uplloading_scroll.setVisibility(View.GONE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("column", "2815"));
		params.add(new BasicNameValuePair("filter", "3"));
		params.add(new BasicNameValuePair("limit", "20"));
		Common.init();
		String userId = Common.USER_ID;
		params.add(new BasicNameValuePair("userSeqId", userId));
		Common.init();
		String verifycode = Common.verifycode;
		params.add(new BasicNameValuePair("verifycode", verifycode));
		http.get_PartLog(MyParticipationActivity2.this, params, handler,
				GET_Recommand_DATA_FINISH, Common.LOGIN_COOKIE, null);
	}

	/**
	 * 初始化控件
	 */
	private void initiew() {
		null_view = (RelativeLayout) findViewById(R.id.null_view);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_error = (TextView) findViewById(R.id.load_error);
		// Routes taps on loading_view to onClick, but they take effect only after GET_DATA_ERROR
		// makes it clickable.
		loading_view.setOnClickListener(this);
		loading_view.setClickable(false);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		viewContainer = (LinearLayout) findViewById(R.id.viewContainer);
		uplloading_scroll = (ScrollView) findViewById(R.id.uplloading_scroll);
		no_date_view = (RelativeLayout) findViewById(R.id.no_date_view);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables pull-down (reload page 1) and pull-up (next page). The same mode is set on
		// all four lists.
		listview.setMode(Mode.BOTH);
		// Built in code as the all list's header, then filled once here before being attached, so
		// the first frame already shows queued uploads.
		up_LinearLayout = new LinearLayout(this);
		up_LinearLayout.setOrientation(LinearLayout.VERTICAL);
		up_LinearLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		getUploadData_else(up_LinearLayout);
		listview.getRefreshableView().addHeaderView(up_LinearLayout);

		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts paging: the next pull-up after this reload asks for page 2.
				currentPage = 2;
				String label = DateUtils.formatDateTime(
						MyParticipationActivity2.this, System
								.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新:" + label);
				if (!Network.checkNetWork(context)) {
					listview.onRefreshComplete();
					ToastUtils.show(context, "网络不给力，请检查后重试");
				} else {
					// isPush is set before getAllData, so the response takes the reload branch,
					// which attaches getAllData's new adapter.
					isPush = true;
					getAllData();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!Network.checkNetWork(context)) {
					listview.onRefreshComplete();
					ToastUtils.show(context, "网络不给力，请检查后重试");
				} else {
					if (tv_all.isChecked()) {
						Common.init();
						// Stops early when the loaded count is not a whole number of pages and
						// isPull is still set. Example: 55 entries gives 55 % 40 = 15, so with
						// isPull set the refresh ends with the "all loaded" toast and no request
						// is sent.
						if (Common.myPart_MyPartEntityList.size() % 40 != 0) {
							if (isPull) {
								listview.onRefreshComplete();
								ToastUtils.show(context, "已经全部加载完毕");
								return;
							}
						}
					} else if (!tv_make.isChecked()) {
						Common.init();
						if (Common.myPart_MyPartEntityList.size() % 20 != 0) {
							if (isPull) {
								listview.onRefreshComplete();
								ToastUtils.show(context, "已经全部加载完毕");
								return;
							}
						}
					}
					// Sends page currentPage with limit 40. The handler clears isPull and advances
					// currentPage when the response arrives.
					isPull = true;
					// 上拉刷新
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String pg = currentPage + "";
					params.add(new BasicNameValuePair("page", pg));
					params.add(new BasicNameValuePair("column", "2815"));
					params.add(new BasicNameValuePair("limit", "40"));
					Common.init();
					String userId = Common.USER_ID;
					params.add(new BasicNameValuePair("userSeqId", userId));
					Common.init();
					String verifycode = Common.verifycode;
					params.add(new BasicNameValuePair("verifycode", verifycode));
					http.get_PartLog(context, params, handler,
							GET_DATA_FINISH, Common.LOGIN_COOKIE, null);
				}
			}
		});
		// Filter 1 list. Its pull-down rebuilds the page 1 request itself instead of calling
		// getPublishing, so the current adapter is reused and the response takes the isPush
		// branch.
		listview_publishing = (PullToRefreshListView) findViewById(R.id.listview1);
		listview_publishing.setMode(Mode.BOTH);
		listview_publishing
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage = 2;
						String label = DateUtils.formatDateTime(
								MyParticipationActivity2.this, System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后更新:" + label);
						if (!Network.checkNetWork(context)) {
							listview_publishing.onRefreshComplete();
							ToastUtils.show(context, "网络不给力，请检查后重试");
						} else {
							isPush = true;
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("page", "1"));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "1"));
							params.add(new BasicNameValuePair("limit", "20"));
							Common.init();
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userId));
							Common.init();
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode",
									verifycode));
							http.get_PartLog(context, params, handler,
									GET_Publishing_DATA_FINISH,
									Common.LOGIN_COOKIE, null);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Offline: ends the refresh indicator without a toast.
						if (!Network.checkNetWork(context)) {
							listview_publishing.onRefreshComplete();
						} else if (!Network.checkNetWork(context)) {
							listview_publishing.onRefreshComplete();
							ToastUtils.show(context, "网络不给力，请检查后重试");
						} else {
							isPull = true;
							// 上拉刷新
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String pg = currentPage + "";
							params.add(new BasicNameValuePair("page", pg));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "1"));
							params.add(new BasicNameValuePair("limit", "20"));
							Common.init();
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userId));
							Common.init();
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode",
									verifycode));
							http.get_PartLog(context, params, handler,
									GET_Publishing_DATA_FINISH,
									Common.LOGIN_COOKIE, null);
						}
					}
				});
		// Filter 2 list, wired like the filter 1 list but sending filter 2 and
		// GET_PublishFinish_DATA_FINISH.
		listview_publishFinish = (PullToRefreshListView) findViewById(R.id.listview2);
		listview_publishFinish.setMode(Mode.BOTH);
		listview_publishFinish
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage = 2;
						String label = DateUtils.formatDateTime(
								MyParticipationActivity2.this, System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后更新:" + label);
						if (!Network.checkNetWork(context)) {
							listview_publishFinish.onRefreshComplete();
							ToastUtils.show(context, "网络不给力，请检查后重试");
						} else {
							isPush = true;
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("page", "1"));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "2"));
							params.add(new BasicNameValuePair("limit", "20"));
							Common.init();
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userId));
							Common.init();
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode",
									verifycode));
							http.get_PartLog(context, params, handler,
									GET_PublishFinish_DATA_FINISH,
									Common.LOGIN_COOKIE, null);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!Network.checkNetWork(context)) {
							listview_publishFinish.onRefreshComplete();
							ToastUtils.show(context, "网络不给力，请检查后重试");
						} else {
							isPull = true;
							// 上拉刷新
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String pg = currentPage + "";
							params.add(new BasicNameValuePair("page", pg));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "2"));
							params.add(new BasicNameValuePair("limit", "20"));
							Common.init();
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userId));
							Common.init();
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode",
									verifycode));
							http.get_PartLog(context, params, handler,
									GET_PublishFinish_DATA_FINISH,
									Common.LOGIN_COOKIE, null);
						}
					}
				});
		// Filter 3 list, wired like the filter 1 list but sending filter 3 and
		// GET_Recommand_DATA_FINISH.
		listview_Recommand = (PullToRefreshListView) findViewById(R.id.listview3);
		listview_Recommand.setMode(Mode.BOTH);
		listview_Recommand
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage = 2;
						String label = DateUtils.formatDateTime(
								MyParticipationActivity2.this, System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后更新:" + label);
						if (!Network.checkNetWork(context)) {
							listview_Recommand.onRefreshComplete();
							ToastUtils.show(context, "网络不给力，请检查后重试");
						} else {
							isPush = true;
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("page", "1"));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "3"));
							params.add(new BasicNameValuePair("limit", "20"));
							Common.init();
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userId));
							Common.init();
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode",
									verifycode));
							http.get_PartLog(context, params, handler,
									GET_Recommand_DATA_FINISH,
									Common.LOGIN_COOKIE, null);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!Network.checkNetWork(context)) {
							listview_Recommand.onRefreshComplete();
							ToastUtils.show(context, "网络不给力，请检查后重试");
						} else {
							isPull = true;
							// 上拉去刷新
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String pg = currentPage + "";
							params.add(new BasicNameValuePair("page", pg));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "3"));
							params.add(new BasicNameValuePair("limit", "20"));
							Common.init();
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userId));
							Common.init();
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode",
									verifycode));
							http.get_PartLog(context, params, handler,
									GET_Recommand_DATA_FINISH,
									Common.LOGIN_COOKIE, null);
						}
					}
				});

		tv_nodata1 = (TextView) findViewById(R.id.tv_nodata1);
		bt_nodata = (Button) findViewById(R.id.bt_nodata);
		bt_nodata.setOnClickListener(this);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		tv_all = (CheckedTextView) findViewById(R.id.tv_all);
		tv_all_l = (CheckedTextView) findViewById(R.id.tv_all_line);
		tv_make = (CheckedTextView) findViewById(R.id.tv_make);
		tv_make_l = (CheckedTextView) findViewById(R.id.tv_make_line);
		tv_publish_ing = (CheckedTextView) findViewById(R.id.tv_publish_ing);
		tv_publish_ing_l = (CheckedTextView) findViewById(R.id.tv_publish_ing_line);
		tv_publish_finish = (CheckedTextView) findViewById(R.id.tv_publish_finish);
		tv_publish_finish_l = (CheckedTextView) findViewById(R.id.tv_publish_finish_line);
		tv_recommend = (CheckedTextView) findViewById(R.id.tv_recommend);
		tv_recommend_l = (CheckedTextView) findViewById(R.id.tv_recommend_line);
		// Only the labels get click listeners; the underline views change only through setChecked
		// and setState.
		tv_all.setOnClickListener(this);
		tv_make.setOnClickListener(this);
		tv_publish_ing.setOnClickListener(this);
		tv_publish_finish.setOnClickListener(this);
		tv_recommend.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		// Initial adapter, so calls to adapter.notifyDataSetChanged before any load have an
		// instance to act on.
		adapter = new MyPartACAdapter(MyParticipationActivity2.this, options,
				imageLoader, animateFirstListener);
		// Shown first and then given the custom layout, so the ProgressDialog's window exists when
		// setContentView replaces its content. Dismissed at once; getUploadData shows it again
		// later.
		dialog = ProgressDialog.show(context, "", null, true, true);
		dialog.setContentView(R.layout.progressdialog);
		// Not cancelable by the back key or outside touches, so it goes away only through the
		// dismiss calls.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			// HttpUtils().setContextNull() runs before finish, as it also does in onDestroy.
			new HttpUtils().setContextNull();
			finish();
			break;

		// Closes this screen and opens MoreActivitiesActivity.
		case R.id.bt_nodata:
			finish();
			startActivity(new Intent(MyParticipationActivity2.this,
					MoreActivitiesActivity.class));
			break;

		// Retry after an error. It does nothing while still offline. When online it reloads the
		// checked tab, then hides the loading and error views and restores the tab bar.
		case R.id.loading_view:
			if (Network.checkNetWork(context)) {
				if (tv_all.isChecked()) {
					up_LinearLayout.removeAllViews();
					getUploadData_else(up_LinearLayout);
					listview.getRefreshableView().removeHeaderView(
							up_LinearLayout);
					listview.getRefreshableView()
							.addHeaderView(up_LinearLayout);
					Common.init();
					if (Common.uploadList.size() <= 0) {
						listview.getRefreshableView().removeHeaderView(
								up_LinearLayout);
					}
					adapter.notifyDataSetChanged();
					getAllData();
				}
				if (tv_make.isChecked()) {
					viewContainer.removeAllViews();
					getUploadData(viewContainer);
				}
				if (tv_publish_ing.isChecked()) {
					getPublishing();
				}
				if (tv_publish_finish.isChecked()) {
					getPublishFinish();
				}
				if (tv_recommend.isChecked()) {
					getRecommend();
				}
				ll1.setVisibility(View.VISIBLE);
				loading_view.setVisibility(View.GONE);
				no_date_view.setVisibility(View.GONE);
				load_progress.setVisibility(View.GONE);
				load_error.setVisibility(View.GONE);
			}
			break;

		// Each tab case checks its own pair, disables all tabs until data arrives, then either
		// loads or, when offline, hides the lists and posts GET_DATA_ERROR after 5 seconds. That
		// error message re-enables the tabs.
		case R.id.tv_all:
			tv_all.setChecked(true);
			tv_all_l.setChecked(true);
			tv_make.setChecked(false);
			tv_make_l.setChecked(false);
			tv_publish_ing.setChecked(false);
			tv_publish_ing_l.setChecked(false);
			tv_publish_finish.setChecked(false);
			tv_publish_finish_l.setChecked(false);
			tv_recommend.setChecked(false);
			tv_recommend_l.setChecked(false);
			setState(false);
			if (Network.checkNetWork(context)) {
				load_progress.setVisibility(View.VISIBLE);
				getAllData();
			} else {
				ll1.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				listview_publishFinish.setVisibility(View.GONE);
				listview_publishing.setVisibility(View.GONE);
				listview_Recommand.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				no_date_view.setVisibility(View.GONE);
				load_progress.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = GET_DATA_ERROR;
						handler.sendMessage(msg);
					}
				}, 5000);
			}
			break;

		// The upload container and its scroll wrapper are made visible before the network check,
		// and getUploadData reads only the local queue. Even so, when offline this tab also ends
		// in the delayed error state.
		case R.id.tv_make:
			tv_all.setChecked(false);
			tv_all_l.setChecked(false);
			tv_make.setChecked(true);
			tv_make_l.setChecked(true);
			tv_publish_ing.setChecked(false);
			tv_publish_ing_l.setChecked(false);
			tv_publish_finish.setChecked(false);
			tv_publish_finish_l.setChecked(false);
			tv_recommend.setChecked(false);
			tv_recommend_l.setChecked(false);
			viewContainer.setVisibility(View.VISIBLE);
			uplloading_scroll.setVisibility(View.VISIBLE);
			setState(false);
			if (Network.checkNetWork(context)) {
				load_progress.setVisibility(View.VISIBLE);
				getUploadData(viewContainer);
			} else {
				load_progress.setVisibility(View.VISIBLE);
				ll1.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				listview_publishFinish.setVisibility(View.GONE);
				listview_publishing.setVisibility(View.GONE);
				listview_Recommand.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				no_date_view.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = GET_DATA_ERROR;
						handler.sendMessage(msg);
					}
				}, 5000);
			}
			break;

		case R.id.tv_publish_ing:
			tv_all.setChecked(false);
			tv_all_l.setChecked(false);
			tv_make.setChecked(false);
			tv_make_l.setChecked(false);
			tv_publish_ing.setChecked(true);
			tv_publish_ing_l.setChecked(true);
			tv_publish_finish.setChecked(false);
			tv_publish_finish_l.setChecked(false);
			tv_recommend.setChecked(false);
			tv_recommend_l.setChecked(false);
			setState(false);
			if (Network.checkNetWork(context)) {
				load_progress.setVisibility(View.VISIBLE);
				getPublishing();
			} else {
				load_progress.setVisibility(View.VISIBLE);
				ll1.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				listview_publishFinish.setVisibility(View.GONE);
				listview_publishing.setVisibility(View.GONE);
				listview_Recommand.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				no_date_view.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = GET_DATA_ERROR;
						handler.sendMessage(msg);
					}
				}, 5000);
			}
			break;

		case R.id.tv_publish_finish:
			tv_all.setChecked(false);
			tv_all_l.setChecked(false);
			tv_make.setChecked(false);
			tv_make_l.setChecked(false);
			tv_publish_ing.setChecked(false);
			tv_publish_ing_l.setChecked(false);
			tv_publish_finish.setChecked(true);
			tv_publish_finish_l.setChecked(true);
			tv_recommend.setChecked(false);
			tv_recommend_l.setChecked(false);
			setState(false);
			if (Network.checkNetWork(context)) {
				load_progress.setVisibility(View.VISIBLE);
				getPublishFinish();
			} else {
				load_progress.setVisibility(View.VISIBLE);
				ll1.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				listview_publishFinish.setVisibility(View.GONE);
				listview_publishing.setVisibility(View.GONE);
				listview_Recommand.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				no_date_view.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = GET_DATA_ERROR;
						handler.sendMessage(msg);
					}
				}, 5000);
			}
			break;

		case R.id.tv_recommend:
			tv_all.setChecked(false);
			tv_all_l.setChecked(false);
			tv_make.setChecked(false);
			tv_make_l.setChecked(false);
			tv_publish_ing.setChecked(false);
			tv_publish_ing_l.setChecked(false);
			tv_publish_finish.setChecked(false);
			tv_publish_finish_l.setChecked(false);
			tv_recommend.setChecked(true);
			tv_recommend_l.setChecked(true);
			setState(false);
			if (Network.checkNetWork(context)) {
				load_progress.setVisibility(View.VISIBLE);
				getRecommend();
			} else {
				load_progress.setVisibility(View.VISIBLE);
				ll1.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				listview_publishFinish.setVisibility(View.GONE);
				listview_publishing.setVisibility(View.GONE);
				listview_Recommand.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				no_date_view.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = GET_DATA_ERROR;
						handler.sendMessage(msg);
					}
				}, 5000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every missing, empty or failed image shows video_default, and images are cached in memory
	 * and on disk. The displayer adds no animation; AnimateFirstDisplayListener supplies the
	 * first-time fade.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.video_default)
				.showImageForEmptyUri(R.drawable.video_default)
				.showImageOnFail(R.drawable.video_default).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the call is wrapped and any exception is ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		new HttpUtils().setContextNull();
		// Pairs with the registration in onCreate. The upload receiver is already unregistered by
		// the time onPause has run.
		unregisterReceiver(networkChangeReceive);
		super.onDestroy();
		// Detaches the upload rows, whose views are owned by the UploadOP objects in the shared
		// queue and would otherwise keep their parent containers.
		viewContainer.removeAllViews();
		up_LinearLayout.removeAllViews();
	}

	/**
	 * Holder for a single getView call. Only some of its fields are assigned there; the rest stay
	 * null.
	 */
	class ViewHolder {
		private TextView tv_state, tv_ac, tv_time, upload_time, tv_title,
				scan_num, tv_upload_total, tv_upload_num;
		private ImageView thumb_pic, thumb_pic1, iv_stamp;
		private RelativeLayout thumbmp, rl_progress, rl_edit;
		private Button iv_play, bt_retry, bt_delete, bt_edit;
		private ProgressBar progupload_progress;
		private LinearLayout viewGroup_news_;
		private RelativeLayout rl_deleteOrretry;
	}

	/**
	 * 图片加载显示动画
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the record of shown URIs is shared by all instances and by
		 * image-loader threads for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped. Otherwise a URI fades in over 500 ms only the first time
			// it is seen, and is recorded so later displays appear at once.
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
	 * Dismisses the base no-network popup (mPopupWindow) once an active network is available
	 * and the window is showing.
	 */
	class NetworkChangeReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) MyParticipationActivity2.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no active network, so the null check
			// comes before isAvailable. mPopupWindow is also null-checked before isShowing is
			// called.
			if (networkInfo != null && networkInfo.isAvailable()
					&& mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}
}
