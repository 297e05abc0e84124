/*
 * Shows the signed-in user's activity entries under five tabs: all, uploading, publishing,
 * published and recommended. The four server tabs build a query, call HttpApi.get_PartLog with a
 * message code, and the handler then reads the shared Common.myPart_MyPartEntityList and fills the
 * visible list through the single adapter field. Local uploads live in the shared
 * Common.uploadList, and their rows appear either as a header of the all list or in the uploading
 * container. The flags isPull and isPush are set before a request and cleared by the handler, and
 * they tell it whether the reply is a load-more, a pull-down or a first load. The broadcast
 * receiver refreshes the checked tab when upload tasks change, but only between onResume and
 * onPause.
 */
package com.ixtato.paike.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One onClick method serves the tab labels, the back button, the empty-state button and the retry
 * area, so all these views register this activity as their listener.
 */
public class MyParticipationActivity extends BaseActivity implements OnClickListener {
	/**
	 * Vertical container built in initiew and used as a header view of the all-tab list;
	 * getUploadData_else fills it with one row per local upload that has not finished.
	 */
	private LinearLayout  up_LinearLayout;
	private PreferencesService pre;
	private HttpApi http;
	/**
	 * One pull-to-refresh list per server tab; the loaders keep only one of them visible at a
	 * time, and all four are filled through the same adapter field.
	 */
	private PullToRefreshListView listview, listview_publishing,
			listview_publishFinish, listview_Recommand;
	private Button bt_nodata;
	private TextView tv_nodata1;
	/**
	 * Replaced on every getView call, so it only refers to the widgets of the row built last.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Reassigned for each row while the upload rows are built, so after a rebuild they point at
	 * widgets of the last row added.
	 */
	private TextView tv_state, tv_state_Else;// 状态
	private TextView tv_upload_num;
	DisplayImageOptions options;
	private LinearLayout viewContainer;
	private LinearLayout bt_back;
	private TextView videoduration, uploadtime;
	/**
	 * Each tab has a label and a matching underline view (the _l fields); onClick keeps each pair
	 * in the same checked state, and setState toggles all ten together.
	 */
	private CheckedTextView tv_all, tv_make, tv_publish_ing, tv_publish_finish,
			tv_recommend, tv_all_l, tv_make_l, tv_publish_ing_l,
			tv_publish_finish_l, tv_recommend_l;

	private LinearLayout ll1;
	/**
	 * Created and dismissed at once in initiew, so that getUploadData can show it without creating
	 * it first.
	 */
	private ProgressDialog dialog; // 加载窗口
	private FileService service;

	/**
	 * Message codes passed to get_PartLog and checked as msg.what in the handler; each server tab
	 * has its own finish code, and GET_DATA_ERROR is also posted locally when there is no network.
	 */
	public static final int GET_DATA_FINISH = 2005;
	public static final int GET_DATA_ERROR = 2006;
	public static final int GET_Publishing_DATA_FINISH = 2007;
	public static final int GET_PublishFinish_DATA_FINISH = 2008;
	public static final int GET_Recommand_DATA_FINISH = 2009;

	/**
	 * These four static lists are cleared at the start of the matching tab load and outlive the
	 * activity because they are static.
	 */
	public static List<MyPartEntity> MyPartEntityList_publishing = new ArrayList<MyPartEntity>();
	public static List<MyPartEntity> MyPartEntityList_publishError = new ArrayList<MyPartEntity>();
	public static List<MyPartEntity> MyPartEntityList_publishSuccess = new ArrayList<MyPartEntity>();
	public static List<MyPartEntity> MyPartEntityList_recommamd = new ArrayList<MyPartEntity>();

	/**
	 * Rebuilt on every GET_DATA_FINISH from entries whose video state is "upload"; getUploadData
	 * draws them below the local upload rows.
	 */
	public static List<MyPartEntity> else_phone_upload = new ArrayList<MyPartEntity>(); // 其它设备上传的作品

	private View upload_progress;
	private TextView load_error;
	private ProgressBar load_progress;
	/**
	 * Holds the loading spinner and the error text; while the error is shown it is clickable, and
	 * a tap reloads the all tab through onClick.
	 */
	private RelativeLayout loading_view;
	/**
	 * Shown only by the all-tab handler when both the server list and the local upload list are
	 * empty.
	 */
	private RelativeLayout null_view;
	/**
	 * Empty-state block of the other tabs; its text view tv_nodata1 shows the works count message.
	 */
	private RelativeLayout no_date_view;
	private ScrollView uplloading_scroll;

	/**
	 * Replaced with a new instance by every loader, so the handler always fills the adapter
	 * created by the most recent tab load.
	 */
	private MyPartACAdapter adapter;
	/**
	 * Fades in each image URI only the first time it is shown; later displays of the same URI
	 * appear without animation.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Set after each all-tab load to the number of entries whose video state is "approvedvideo".
	 */
	private int works_num = 0;

	private IntentFilter mIntentFilter;

	/**
	 * Created during field initialization of the activity, so it is bound to the main looper and
	 * handleMessage runs on the UI thread, where touching the views is allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Dispatches on msg.what. Every branch re-enables the tab labels with setState(true),
		// hides the loading view when data has arrived, and ends the running pull animation.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Serves three cases for the all tab: a first load (both flags false), a pull-down
			// (isPush) and a load-more (isPull).
			case GET_DATA_FINISH:
				setState(true);
				else_phone_upload.clear();
				loading_view.setVisibility(View.GONE);

				/*** 过滤：以上传之后，该接口返回的数据还未同步，因此本地数据列表还需要进行过滤 **/
				if (Common.uploadList.size() > 0) {
					// Example: with local uploads of uuid "a" and "c" and a server list of [a, b,
					// c], this pass leaves [b], because an item being uploaded here is drawn by
					// the header row instead.
					for (int i = 0; i < Common.uploadList.size(); i++) {
						for (int j = 0; j < Common.myPart_MyPartEntityList
								.size(); j++) {
							if (Common.myPart_MyPartEntityList.get(j).getVideo()
									.getUuid().equals(Common.uploadList.get(i).getUuid())) {
								Common.myPart_MyPartEntityList.remove(j);
							}
						}
					}
				}

				// Runs after the filtering above, so only entries that have no local upload row
				// are treated as uploads from another device.
				for (int j = 0; j < Common.myPart_MyPartEntityList.size(); j++) {
					// 其它设备上传的作品 ：videos state.equals("upload") 则是网络上的作品列表 进行显示
					if (Common.myPart_MyPartEntityList.get(j).getVideo()
							.getState().equals("upload")) {
						else_phone_upload
								.add(Common.myPart_MyPartEntityList.get(j));
					}
				}

				// The empty state is used only when the server has nothing and there are no local
				// uploads either, because a pending local upload still needs the list to show its
				// header row.
				if (Common.myPart_MyPartEntityList.size() <= 0
						&& Common.uploadList.size() <= 0) {

					null_view.setVisibility(View.VISIBLE);
					// The stored works count grows by a random 0, 1 or 2 each time the message is
					// built, and the new value is saved. Example: a stored 100 with nextInt(3)
					// returning 2 shows 102 and saves 102, so the next display starts from 102.
					int worksnum = pre.get_worksNum();
					int ran = new Random().nextInt(3);
					worksnum += ran;
					pre.save_worksNum(worksnum);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum + "个作品。");
					listview.setVisibility(View.GONE);
					// Both flags are cleared here too, otherwise the next reply would be handled
					// as a load-more or a pull-down.
					isPull = false;
					isPush = false;
					listview.onRefreshComplete();

				} else {

					// Each approved entry is inserted at index 0, so the list comes out in reverse
					// server order. Example: approved entries at server positions 1 and 4 give
					// [entry 4, entry 1].
					Common.newupload_MyPartEntityList.clear();
					for (int i = 0; i < Common.myPart_MyPartEntityList.size(); i++) {
						if (Common.myPart_MyPartEntityList.get(i).getVideo()
								.getState().equals("approvedvideo")) {

							Common.newupload_MyPartEntityList
									.add(0, Common.myPart_MyPartEntityList.get(i));
						}
					}

					// Set only while it is still null, so the first non-empty reversed list
					// decides it, and later loads do not replace it here.
					if (Common.newupload_MyPartEntity == null
							&& Common.newupload_MyPartEntityList.size() > 0) {

						Common.newupload_MyPartEntity = Common.newupload_MyPartEntityList
								.get(0);
					}

					// On a load-more, currentPage goes up only after a reply arrives, so the next
					// pull-up asks for the page after this one. The adapter is emptied and
					// refilled with the whole shared list rather than appended to.
					if (isPull) {
						isPull = false;
						currentPage += 1;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList, "All");
						adapter.notifyDataSetChanged();

					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList, "All");
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						
						// The header is removed before it is rebuilt and added back, so the list
						// never holds it twice. It is added before setAdapter, because older
						// ListView versions reject headers added after an adapter is set.
						listview.getRefreshableView().removeHeaderView(up_LinearLayout);

						getUploadData_else(up_LinearLayout);

						listview.getRefreshableView().addHeaderView(
								up_LinearLayout);
						
						
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList, "All");
						listview.setAdapter(adapter);

					}
					listview.onRefreshComplete();
					// Counts the approved entries collected above, not the whole list.
					works_num = Common.newupload_MyPartEntityList.size();

					no_date_view.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);

				}// 不为空

				break;
			// Also posted five seconds after onResume finds no network. It hides the list, shows
			// the error text in loading_view and makes that view clickable, so a tap can retry.
			case GET_DATA_ERROR: {
				setState(true);
				listview.setVisibility(View.GONE);
				loading_view.setVisibility(View.VISIBLE);
				load_progress.setVisibility(View.INVISIBLE);
				load_error.setVisibility(View.VISIBLE);
				loading_view.setClickable(true);
				int worksnum = pre.get_worksNum();
				int ran = new Random().nextInt(3);
				worksnum += ran;
				pre.save_worksNum(worksnum);
				tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum + "个作品。");
				isPull = false;
				isPush = false;
				listview.onRefreshComplete();
				break;
			}

			// The first-load path does not call removeAll, because getPublishing has just created
			// an empty adapter. The second argument of adapter.add is a tag that differs per tab
			// and is passed as it stands.
			case GET_Publishing_DATA_FINISH:
				setState(true);
				loading_view.setVisibility(View.GONE);
				if (Common.myPart_MyPartEntityList.size() <= 0) {
					listview_publishing.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					int worksnum2 = pre.get_worksNum();
					int ran2 = new Random().nextInt(3);
					worksnum2 += ran2;
					pre.save_worksNum(worksnum2);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum2 + "个作品。");
				} else {

					no_date_view.setVisibility(View.GONE);
					listview_publishing.setVisibility(View.VISIBLE);

					if (isPull) {
						isPull = false;
						currentPage += 1;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList, "");
						adapter.notifyDataSetChanged();

					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList, "");
						adapter.notifyDataSetChanged();
					} else {

						adapter.add(Common.myPart_MyPartEntityList, "");
						listview_publishing.setAdapter(adapter);

						adapter.notifyDataSetChanged();
					}
					listview_publishing.onRefreshComplete();

					no_date_view.setVisibility(View.GONE);
				}

				// The dialog is checked before dismissing because it is shown only on the
				// uploading tab, and most replies arrive while it is hidden.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				break;
			// Same flow as the publishing case, but the first-load path empties the adapter
			// explicitly and tags the rows "PublishFinisih".
			case GET_PublishFinish_DATA_FINISH:
				loading_view.setVisibility(View.GONE);
				setState(true);
				if (Common.myPart_MyPartEntityList.size() <= 0) {
					listview_publishFinish.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					int worksnum2 = pre.get_worksNum();
					int ran2 = new Random().nextInt(3);
					worksnum2 += ran2;
					pre.save_worksNum(worksnum2);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum2 + "个作品。");
				} else {

					no_date_view.setVisibility(View.GONE);
					listview_publishFinish.setVisibility(View.VISIBLE);

					if (isPull) {
						isPull = false;
						currentPage += 1;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList,
								"PublishFinisih");
						adapter.notifyDataSetChanged();

					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList,
								"PublishFinisih");
						adapter.notifyDataSetChanged();
					} else {
						adapter.removeAll();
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
			// Same flow again for the recommended tab, with the tag "Recommend".
			case GET_Recommand_DATA_FINISH:
				setState(true);
				loading_view.setVisibility(View.GONE);
				if (Common.myPart_MyPartEntityList.size() <= 0) {
					listview_Recommand.setVisibility(View.GONE);
					no_date_view.setVisibility(View.VISIBLE);
					int worksnum = pre.get_worksNum();
					int ran = new Random().nextInt(3);
					worksnum += ran;
					pre.save_worksNum(worksnum);
					tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum + "个作品。");
				} else {
					no_date_view.setVisibility(View.GONE);
					listview_Recommand.setVisibility(View.VISIBLE);

					if (isPull) {
						isPull = false;
						currentPage += 1;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList,
								"Recommend");
						adapter.notifyDataSetChanged();
					} else if (isPush) {
						isPush = false;
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList,
								"Recommend");
						adapter.notifyDataSetChanged();
					} else {
						adapter.removeAll();
						adapter.add(Common.myPart_MyPartEntityList,
								"Recommend");
						listview_Recommand.setAdapter(adapter);
					}
					listview_Recommand.onRefreshComplete();

					no_date_view.setVisibility(View.GONE);
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}

		}

	};
	/**
	 * Starts at 2 because every loader and pull-down fetches page 1 itself; they reset it to 2,
	 * and the handler adds one after each load-more reply. Example: two load-mores request pages 2
	 * and 3 and leave it at 4.
	 */
	private int currentPage = 2;
	/**
	 * isPull is set just before a load-more request and isPush just before a pull-down; the
	 * handler clears whichever one is set. When both are false, the reply is treated as a first
	 * load.
	 */
	private boolean isPull = false;
	private boolean isPush = false;

	/**
	 * Shows the loading view in its error form when there is no network and hides it otherwise,
	 * then acts on the upload-task broadcasts listed in the intent filter built by initiew.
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

			// A task changed state: only the checked tab is rebuilt or reloaded, since the other
			// tabs are hidden anyway.
			if (action.equals("NOTIC_DONWLOAD_CHANNGE")) {// 任务状态改变
				if (tv_all.isChecked()) {
					up_LinearLayout.removeAllViews();

					getUploadData_else(up_LinearLayout);

					// The header is removed and added back so it appears exactly once, and removed
					// again when no local uploads remain, so the all tab does not keep an empty
					// header.
					listview.getRefreshableView().removeHeaderView(
							up_LinearLayout);

					listview.getRefreshableView().addHeaderView(
							up_LinearLayout);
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
				// Same random increase of the stored works count as in the handler.
				int worksnum = pre.get_worksNum();
				int ran = new Random().nextInt(3);
				worksnum += ran;
				pre.save_worksNum(worksnum);
				tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum + "个作品。");
			} else if (action.equals("NOTIC_DONWLOAD_DONE")) {// 单个任务完成
				ToastUtils.show(context, "上传成功");
				if (tv_all.isChecked()) {
					getAllData();
				}
			} else if (action.equals("NOTIC_DONWLOAD_FRESH")) {// 更新任务列表
				up_LinearLayout.removeAllViews();
				viewContainer.removeAllViews();
				getUploadData(viewContainer);
				getUploadData_else(up_LinearLayout);
				listview.getRefreshableView().removeHeaderView(up_LinearLayout);
				listview.getRefreshableView().addHeaderView(up_LinearLayout);
				adapter.notifyDataSetChanged();
				if (tv_all.isChecked()) {
					getAllData();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initOptions runs before initiew because initiew creates the adapter with the options
		// field; swapped, the first adapter would get null options.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_participation);
		service = new FileService(context);
		pre = new PreferencesService(this);
		http = new HttpApi();
		initOptions();
		initiew();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so broadcasts update the screen only while
		// the activity is in the foreground.
		registerReceiver(mReceiver, mIntentFilter);
		// With a network, the checked tab is reloaded on every resume, which also picks up changes
		// made in SetUserInformationActivity.
		if (Network.checkNetWork(context)) {
			no_date_view.setVisibility(View.VISIBLE);
			if (tv_all.isChecked()) {
				up_LinearLayout.removeAllViews();
				getUploadData_else(up_LinearLayout);
				listview.getRefreshableView().removeHeaderView(up_LinearLayout);
				listview.getRefreshableView().addHeaderView(up_LinearLayout);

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
			int worksnum = pre.get_worksNum();
			int ran = new Random().nextInt(3);
			worksnum += ran;
			pre.save_worksNum(worksnum);
			tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum + "个作品。");
			loading_view.setClickable(false);
		} else {
			// Without a network every list is hidden, and GET_DATA_ERROR is posted after 5 * 1000
			// ms, that is 5000 ms, to switch the loading view to its error form.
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
			}, 5 * 1000);
		}
	}

	/**
	 * Called with false when a tab starts loading, so the user cannot switch tabs mid-request; the
	 * handler cases and the end of getUploadData call it with true.
	 */
	public void setState(boolean state) {
		tv_all.setClickable(state);
		tv_all_l.setClickable(state);
		tv_make.setClickable(state);
		tv_make_l.setClickable(state);
		tv_publish_ing.setClickable(state);
		tv_publish_ing_l.setClickable(state);
		tv_publish_finish.setClickable(state);
		tv_publish_finish_l.setClickable(state);
		tv_recommend.setClickable(state);
		tv_recommend_l.setClickable(state);
	}
	

	private void getAllData() {
		// A new adapter and currentPage = 2 start the all tab from scratch. The server lists are
		// hidden and the loading view stays visible until the handler replies.
		adapter = new MyPartACAdapter(this, options, imageLoader,
				animateFirstListener);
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

		// Without a login cookie, the login screen is opened and no request is sent, so the
		// loading view stays as it was set just above.
		if (Common.LOGIN_COOKIE == null) {
			startActivity(new Intent(MyParticipationActivity.this,
					LoginActivity.class));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", "1"));
			params.add(new BasicNameValuePair("column", "2815"));
			// The all tab uses 40 rows per page; the pull-up check in initiew compares against the
			// same 40.
			params.add(new BasicNameValuePair("limit", "40"));
			String userId = Common.USER_ID;
			params.add(new BasicNameValuePair("userSeqId", userId));
			String verifycode = Common.verifycode;
			params.add(new BasicNameValuePair("verifycode", verifycode));

			http.get_PartLog(MyParticipationActivity.this, params, handler,
					GET_DATA_FINISH, Common.LOGIN_COOKIE, null);

		}
	}


	/**
	 * Rebuilds Common.uploadList from the UploadInfo records returned by FileService.findAll,
	 * creating one UploadOP per record with three newly inflated row views. It returns that shared
	 * list itself, or a new empty list when nothing is stored, in which case Common.uploadList has
	 * just been cleared.
	 */
	private List<UploadOP> findUploadData() {
		Common.uploadList.clear();
		List<UploadInfo> allinfo = service.findAll();

		if (allinfo.size() <= 0) {
			return new ArrayList<UploadOP>();
		} else {

			for (UploadInfo info : allinfo) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.upload_item, null);
				View view1 = inflater.inflate(R.layout.upload_item1, null);
				View view2 = inflater.inflate(R.layout.upload_item, null);

				// Integer division already yields whole seconds, so Math.round changes nothing.
				// Example: 12345 ms gives 12.
				long uptime = Math.round(System.currentTimeMillis() / 1000);

				Map<String, String> upload_param = new HashMap<String, String>();
				upload_param.clear();
				upload_param.put("eid", info.getEid());
				upload_param.put("title", info.getTitle());
				upload_param.put("pid", "YOUR_CLIENT_ID");
				upload_param.put("client_id", "YOUR_CLIENT_ID");

				UploadOP upv = new UploadOP(new File(
						info.getUploadFilepath()), info.getUploadToken(), ""
						+ uptime, info.getUuid(), info.getEid(), upload_param,
						info.getVideo_duration(), info.getTitle(),
						info.getActitle(), view, view1, view2, context,
						info.getPic_url());

				// Copies the stored upload and form states, so a restarted screen shows each
				// upload as paused, failed or uploading as it was recorded.
				upv.setUploadState(info.getUpload_state());
				upv.setFormState(info.getForm_state());
				Common.uploadList.add(upv);
			}

			return Common.uploadList;
		}
	}

	/**
	 * 
	 * @param ll
	 *            ：显示本机上传中作品的容器
	 */
	private void getUploadData_else(LinearLayout ll) {
		// Clears the header container and adds one row, taken from getV2, for each local upload
		// that has not succeeded. The row's widgets are then set from the upload's stored state.
		ll.removeAllViews();
		final List<UploadOP> upsList = Common.uploadList;
		if (upsList.size() > 0) {
			try {
				ll.removeAllViews();
				for (int i = 0; i < upsList.size(); i++) {
					if (upsList.get(i).getUploadState()
							.equals(Common.uploadSuccess)) {
						continue;
					} else {
						View vv = upsList.get(i).getV2();
						ll.addView(vv);
						// Captured as final so the click listeners below can refer to this row's
						// index in Common.uploadList as it was when the rows were built.
						final int postion = i;
						uploadtime = (TextView) vv
								.findViewById(R.id.upload_time);
						videoduration = (TextView) vv.findViewById(R.id.tv_time);
						tv_state_Else = (TextView) vv.findViewById(R.id.tv_state);
						tv_upload_num = (TextView) vv.findViewById(R.id.tv_upload_num);

						// The stored duration must be a numeric string, or parseInt throws and the
						// catch below skips the remaining rows.
						videoduration.setText(""
								+ NUMUtil.getStandardTime1(Integer
										.parseInt(upsList.get(i)
												.getVideoDuration())));
						RelativeLayout rl_progress = (RelativeLayout) vv.findViewById(R.id.rl_progress);
						ProgressBar upload_progress = (ProgressBar) vv.findViewById(R.id.upload_progress);
						// getCurrentProgress is used as a percentage, both here and in the paused
						// byte count below.
						upload_progress.setProgress(upsList.get(i)
								.getCurrentProgress());

						LinearLayout rl_deleteOrretry = (LinearLayout) vv.findViewById(R.id.rl_deleteOrretry);
						RelativeLayout rl_edit = (RelativeLayout) vv.findViewById(R.id.rl_edit);
						Button bt_retry = (Button) vv.findViewById(R.id.bt_retry);
						Button bt_delete = (Button) vv.findViewById(R.id.bt_delete);
						Button bt_edit = (Button) vv.findViewById(R.id.bt_edit);

						System.err.println(upsList.get(i).getUploadState()
								+ "：状态：" + upsList.get(i).getFormState());

						// The state chooses which controls the row shows: uploading shows
						// progress, failed shows delete and retry, paused shows progress plus
						// bytes sent, and uploaded with a failed form shows the edit control.
						if (upsList.get(i).getUploadState()
								.equals(Common.isUploading)) {
							tv_state_Else.setText("上传中");
							rl_progress.setVisibility(View.VISIBLE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.GONE);
						} else if (upsList.get(i).getUploadState()
								.equals(Common.uploadError)) {// 上传失败
							tv_state_Else.setText("上传失败");
							rl_progress.setVisibility(View.GONE);
							rl_deleteOrretry.setVisibility(View.VISIBLE);
							rl_edit.setVisibility(View.GONE);
						} else if (upsList.get(i).getUploadState()
								.equals(Common.uploadPause)) {// 上传暂停
							tv_state_Else.setText("上传暂停");
							// Bytes sent are estimated from the percentage and the file length.
							// Example: 40 percent of a 5,000,000-byte file gives 2,000,000 bytes,
							// which Tools.formatSize then formats.
							double num = upsList.get(i).getCurrentProgress() / 100.0;
							long tol = upsList.get(i).getFile().length();

							long now = (long) (tol * num);
							tv_upload_num.setText(""+ Tools.formatSize(now));
							rl_progress.setVisibility(View.VISIBLE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.GONE);
						} else if (upsList.get(i).getUploadState()
								.equals(Common.uploadSuccess)
								&& upsList.get(i).getFormState()
										.equals(Common.formError)) { // 上传成功，但是表单提交失败，
							tv_state_Else.setText("表单提交失败");
							rl_progress.setVisibility(View.GONE);
							rl_deleteOrretry.setVisibility(View.GONE);
							rl_edit.setVisibility(View.VISIBLE);
						}

						// Marks the upload as uploading both in memory and in FileService, with
						// the form state set to success, then starts the UploadOP on a new thread
						// and rebuilds the header to show the new state.
						bt_retry.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (Common.uploadList.size() > 0) {
									UploadOP upv3 = Common.uploadList
											.get(postion);
									upv3.setUploadState(Common.isUploading);
									if (upv3.getUuid() != null) {
										service.update(upv3.getUuid(),
												Common.isUploading,
												Common.formSuccess);
									}
									new Thread(upv3).start();

								}
								upsList.get(postion).setUploadState(
										Common.isUploading);
								tv_state_Else.setText("上传中");
								rl_progress.setVisibility(View.VISIBLE);
								rl_deleteOrretry.setVisibility(View.GONE);
								rl_edit.setVisibility(View.GONE);
								bt_retry.setClickable(false);
								getUploadData_else(up_LinearLayout);
							}
						});

						// Removes the upload from the shared in-memory list and rebuilds the same
						// container; FileService is not called here.
						bt_delete.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								upsList.remove(postion);
								getUploadData_else(ll);
							}
						});

						// Opens SetUserInformationActivity with the upload's ids, title, time and
						// list position; the fromMyPartAc extra marks the call as coming from this
						// screen.
						bt_edit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent in = new Intent(
										MyParticipationActivity.this,
										SetUserInformationActivity.class);
								in.putExtra("iid", upsList.get(postion).getIid());
								in.putExtra("uuid", upsList.get(postion).getUuid());
								in.putExtra("postion", postion);
								in.putExtra("title", upsList.get(postion).getVideoTitle());
								in.putExtra("time", upsList.get(postion).getUploadTime());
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

	private void getUploadData(LinearLayout ll) {
			// Shows the dialog made in initiew and hides all four server lists, since the
			// uploading tab draws into this container instead.
			dialog.show();
			listview.setVisibility(View.GONE);
			listview_publishFinish.setVisibility(View.GONE);
			listview_publishing.setVisibility(View.GONE);
			listview_Recommand.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			ll.removeAllViews();

			final List<UploadOP> upsList = Common.uploadList; 
			
			// Hides the empty state as soon as either source has something to show.
			if (else_phone_upload.size() > 0 || upsList.size() > 0) {
				no_date_view.setVisibility(View.GONE);
			}

			if (upsList.size() > 0) {
				try {

					for (int i = 0; i < upsList.size(); i++) {
						if (upsList.get(i).getUploadState()
								.equals(Common.uploadSuccess)) {
							continue;
						} else {
							// Uses getV here, while the all-tab header uses getV2, so each
							// UploadOP keeps separate views for the two places it can appear.
							View vv = upsList.get(i).getV();
							ll.addView(vv);
							final int postion = i;
							uploadtime = (TextView) vv.findViewById(R.id.upload_time);
							tv_state = (TextView) vv.findViewById(R.id.tv_state);
							tv_upload_num = (TextView) vv.findViewById(R.id.tv_upload_num);
							videoduration = (TextView) vv.findViewById(R.id.tv_time);

							videoduration.setText(""+ NUMUtil.getStandardTime1(Integer.parseInt(upsList.get(i).getVideoDuration())));
							RelativeLayout rl_progress = (RelativeLayout) vv.findViewById(R.id.rl_progress);
							ProgressBar upload_progress = (ProgressBar) vv.findViewById(R.id.upload_progress);
							upload_progress.setProgress(upsList.get(i).getCurrentProgress());

							LinearLayout rl_deleteOrretry = (LinearLayout) vv.findViewById(R.id.rl_deleteOrretry);
							RelativeLayout rl_edit = (RelativeLayout) vv.findViewById(R.id.rl_edit);
							Button bt_retry = (Button) vv.findViewById(R.id.bt_retry);
							Button bt_delete = (Button) vv.findViewById(R.id.bt_delete);
							Button bt_edit = (Button) vv.findViewById(R.id.bt_edit);

							System.err.println(upsList.get(i).getUploadState()
									+ "：状态：" + upsList.get(i).getFormState());

							if (upsList.get(i).getUploadState()
									.equals(Common.isUploading)) {
								tv_state.setText("上传中");
								rl_progress.setVisibility(View.VISIBLE);
								rl_deleteOrretry.setVisibility(View.GONE);
								rl_edit.setVisibility(View.GONE);
							} else if (upsList.get(i).getUploadState()
									.equals(Common.uploadError)) {// 上传失败
								tv_state.setText("上传失败");
								rl_progress.setVisibility(View.GONE);
								rl_deleteOrretry.setVisibility(View.VISIBLE);
								rl_edit.setVisibility(View.GONE);
							} else if (upsList.get(i).getUploadState()
									.equals(Common.uploadPause)) {// 上传暂停
								tv_state.setText("上传暂停");

								double num = upsList.get(i)
										.getCurrentProgress() / 100.0;
								long tol = upsList.get(i).getFile().length();

								long now = (long) (tol * num);
								tv_upload_num.setText(""
										+ Tools.formatSize(now));
								rl_progress.setVisibility(View.VISIBLE);
								rl_deleteOrretry.setVisibility(View.GONE);
								rl_edit.setVisibility(View.GONE);
							} else if (upsList.get(i).getUploadState()
									.equals(Common.uploadSuccess)
									&& upsList.get(i).getFormState()
											.equals(Common.formError)) { // 上传成功，但是表单提交失败，
								rl_progress.setVisibility(View.GONE);
								rl_deleteOrretry.setVisibility(View.GONE);
								rl_edit.setVisibility(View.VISIBLE);
							}

							// Same retry flow as in getUploadData_else, except that it rebuilds
							// viewContainer instead of the header.
							bt_retry.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (Common.uploadList.size() > 0) {
										UploadOP upv3 = Common.uploadList
												.get(postion);
										upv3.setUploadState(Common.isUploading);
										if (upv3.getUuid() != null) {
											service.update(upv3.getUuid(),
													Common.isUploading,
													Common.formSuccess);
										}
										new Thread(upv3).start();
									}
									upsList.get(postion).setUploadState(Common.isUploading);
									tv_state.setText("上传中");
									rl_progress.setVisibility(View.VISIBLE);
									rl_deleteOrretry.setVisibility(View.GONE);
									rl_edit.setVisibility(View.GONE);
									bt_retry.setClickable(false);
									getUploadData(viewContainer);
								}
							});

							bt_delete.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									upsList.remove(postion);
									getUploadData(viewContainer);
								}
							});

							bt_edit.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent in = new Intent(
											MyParticipationActivity.this,
											SetUserInformationActivity.class);
									in.putExtra("iid", upsList.get(postion)
											.getIid());
									in.putExtra("uuid", upsList.get(postion)
											.getUuid());
									in.putExtra("postion", postion);
									in.putExtra("title",
											upsList.get(postion).getVideoTitle());
									in.putExtra("time",
											upsList.get(postion).getUploadTime());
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

			// 加载其它设备上传的
			if (else_phone_upload.size() > 0) {
				// Entries uploaded from another device are drawn after the local ones, as
				// read-only rows made by getView.
				for (MyPartEntity entity : else_phone_upload) {
					View vv = getView(entity);
					ll.addView(vv);
				}
			}

			// Empty only when there are no local uploads and no uploads from another device; the
			// works count grows by the same random step used elsewhere.
			if (upsList.size() <= 0 && else_phone_upload.size() <= 0) {

				no_date_view.setVisibility(View.VISIBLE);
				int worksnum = pre.get_worksNum();
				int ran = new Random().nextInt(3);
				worksnum += ran;
				pre.save_worksNum(worksnum);
				tv_nodata1.setText("您还没有参与过的活动 。目前已征集到" + worksnum + "个作品。");
				listview.setVisibility(View.GONE);
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// This tab sends no request and gets no handler reply, so it must re-enable the tab
			// labels itself after onClick disabled them.
			setState(true);
	}

	/**
	 * 
	 * @param ac
	 *            : 获取其它设备上传的作品
	 * @return
	 */
	private View getView(MyPartEntity ac) {
		// Builds a read-only row for an entry uploaded from another device. The play button and
		// news group are hidden, and the state text is fixed to the uploading label.
		mViewHolder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vv = inflater.inflate(R.layout.my_partin_item, null);

		mViewHolder.tv_state = (TextView) vv.findViewById(R.id.tv_state);
		mViewHolder.tv_ac = (TextView) vv.findViewById(R.id.tv_ac);
		mViewHolder.tv_time = (TextView) vv.findViewById(R.id.tv_time);
		mViewHolder.tv_title = (TextView) vv.findViewById(R.id.tv_title);
		mViewHolder.thumb_pic = (ImageView) vv.findViewById(R.id.thumb_pic);
		mViewHolder.upload_time = (TextView) vv.findViewById(R.id.upload_time);
		mViewHolder.iv_play = (Button) vv.findViewById(R.id.iv_play);
		mViewHolder.viewGroup_news_ = (LinearLayout) vv
				.findViewById(R.id.viewGroup_news_);

		String url1 = ac.getVideo().getImg();
		// Removes every ".thumb.jpg" in the URL before loading. Example: "img/v1.thumb.jpg"
		// becomes "img/v1".
		url1 = url1.replace(".thumb.jpg", "");

		imageLoader.displayImage(url1, mViewHolder.thumb_pic, options);

		mViewHolder.tv_ac.setText("" + ac.getTitle());
		// A null time span is skipped; otherwise its string form goes through Integer.parseInt
		// before formatting.
		if (ac.getVideo().getTime_span() != null) {
			int longtime = Integer.parseInt(ac.getVideo().getTime_span() + "");
			mViewHolder.tv_time.setText("" + NUMUtil.getStandardTime(longtime));
		}
		mViewHolder.tv_title.setText("" + ac.getVideo().getTitle());
		mViewHolder.upload_time.setText("上传作品的设备可查看上传进度");
		mViewHolder.tv_state.setText("上传中");
		mViewHolder.tv_state.setTextColor(context.getResources().getColor(
				R.color.ac_else_text_color));

		mViewHolder.iv_play.setVisibility(View.GONE);
		mViewHolder.viewGroup_news_.setVisibility(View.GONE);

		return vv;
	}

	private void getPublishing() {

		// Fresh adapter, page reset to 2, and only the publishing list left visible; the request
		// asks for page 1 with filter 1 and 20 rows.
		adapter = new MyPartACAdapter(this, options, imageLoader,
				animateFirstListener);
		loading_view.setVisibility(View.VISIBLE);

		MyPartEntityList_publishing.clear();
		// The shared list is emptied before the request, so rows of the previously shown tab are
		// not carried into this tab's adapter.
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
		params.add(new BasicNameValuePair("filter", "1"));
		params.add(new BasicNameValuePair("limit", "20"));
		String userId = Common.USER_ID;
		params.add(new BasicNameValuePair("userSeqId", userId));
		String verifycode = Common.verifycode;
		params.add(new BasicNameValuePair("verifycode", verifycode));

		http.get_PartLog(MyParticipationActivity.this, params, handler,
				GET_Publishing_DATA_FINISH, Common.LOGIN_COOKIE, null);
	}

	private void getPublishFinish() {
		// Same as getPublishing, but with filter 2 and the published list.
		adapter = new MyPartACAdapter(this, options, imageLoader,
				animateFirstListener);
		loading_view.setVisibility(View.VISIBLE);
		MyPartEntityList_publishSuccess.clear();
		Common.myPart_MyPartEntityList.clear();
		currentPage = 2;

		no_date_view.setVisibility(View.GONE);
		listview_Recommand.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		listview_publishing.setVisibility(View.GONE);
		listview_publishFinish.setVisibility(View.VISIBLE);
		viewContainer.setVisibility(View.GONE);// 上传中的作品列表
		uplloading_scroll.setVisibility(View.GONE); // 上传中的作品列表

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("column", "2815"));
		params.add(new BasicNameValuePair("filter", "2"));
		params.add(new BasicNameValuePair("limit", "20"));
		String userId = Common.USER_ID;
		params.add(new BasicNameValuePair("userSeqId", userId));
		String verifycode = Common.verifycode;
		params.add(new BasicNameValuePair("verifycode", verifycode));

		http.get_PartLog(MyParticipationActivity.this, params, handler,
				GET_PublishFinish_DATA_FINISH, Common.LOGIN_COOKIE, null);
	}

	private void getRecommend() {

		// Same as getPublishing, but with filter 3 and the recommended list.
		adapter = new MyPartACAdapter(this, options, imageLoader,
				animateFirstListener);
		loading_view.setVisibility(View.VISIBLE);
		MyPartEntityList_recommamd.clear();
		Common.myPart_MyPartEntityList.clear();
		currentPage = 2;

		no_date_view.setVisibility(View.GONE);
		listview_Recommand.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		listview_publishing.setVisibility(View.GONE);
		listview_publishFinish.setVisibility(View.GONE);
		viewContainer.setVisibility(View.GONE); // 上传中的作品列表
		uplloading_scroll.setVisibility(View.GONE); // 上传中的作品列表

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("column", "2815"));
		params.add(new BasicNameValuePair("filter", "3"));
		params.add(new BasicNameValuePair("limit", "20"));
		String userId = Common.USER_ID;
		params.add(new BasicNameValuePair("userSeqId", userId));
		String verifycode = Common.verifycode;
		params.add(new BasicNameValuePair("verifycode", verifycode));

		http.get_PartLog(MyParticipationActivity.this, params, handler,
				GET_Recommand_DATA_FINISH, Common.LOGIN_COOKIE, null);
	}

	/**
	 * Binds the views, builds the all-tab header, sets up the refresh listeners of the four lists,
	 * creates the first adapter and the hidden dialog, and prepares the broadcast filter that
	 * onResume registers.
	 */
	private void initiew() {
		// 初始化控件
		null_view = (RelativeLayout) findViewById(R.id.null_view);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_error = (TextView) findViewById(R.id.load_error);
		loading_view.setOnClickListener(this);
		// Stays unclickable until an error is shown, so taps on the spinner do not start extra
		// loads.
		loading_view.setClickable(false);

		ll1 = (LinearLayout) findViewById(R.id.ll1);
		viewContainer = (LinearLayout) findViewById(R.id.viewContainer);
		uplloading_scroll = (ScrollView) findViewById(R.id.uplloading_scroll);

		no_date_view = (RelativeLayout) findViewById(R.id.no_date_view);

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// Mode.BOTH enables pull-down for refresh and pull-up for the next page.
		listview.setMode(Mode.BOTH);

		up_LinearLayout = new LinearLayout(this);
		up_LinearLayout.setOrientation(LinearLayout.VERTICAL);
		up_LinearLayout.setBackgroundColor(Color.WHITE);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Built before being added, so on first open the header already holds whatever
		// Common.uploadList contains at that moment, which may be nothing.
		getUploadData_else(up_LinearLayout); // 列表头部显示本机上传中的作品

		listview.getRefreshableView().addHeaderView(up_LinearLayout);

		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts paging, so a later pull-up asks for page 2 again.
				currentPage = 2;
				String label = DateUtils.formatDateTime(
						MyParticipationActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新:" + label);

				// 判断是否有网络
				if (!Network.checkNetWork(context)) {
					listview.onRefreshComplete();
					ToastUtils.show(context, "网络不给力，请检查后重试");
				} else {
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
					// The last-page check: a list size that is not a multiple of the page size
					// means the final page came back short. Example: 57 rows gives 57 % 40 = 17,
					// so loading stops, while 80 rows gives 0 and the request goes on. The stop
					// applies only while isPull is still set, which the handler clears after each
					// reply.
					if (tv_all.isChecked()) {
						if (Common.myPart_MyPartEntityList.size() % 40 != 0) {

							if (isPull) {
								listview.onRefreshComplete();
								ToastUtils.show(context, "已经全部加载完毕");
								return;
							}
						}
					} else if (tv_make.isChecked()) {
					} else {
						if (Common.myPart_MyPartEntityList.size() % 20 != 0) {
							if (isPull) {
								listview.onRefreshComplete();
								ToastUtils.show(context, "已经全部加载完毕");
								return;
							}

						}
					}
					// 上拉加载更多
					isPull = true;
					// Asks for page currentPage with 40 rows and reuses GET_DATA_FINISH, so the
					// reply refills the adapter with the whole shared list.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String pg = currentPage + "";
					params.add(new BasicNameValuePair("page", pg));
					params.add(new BasicNameValuePair("column", "2815"));
					params.add(new BasicNameValuePair("limit", "40"));
					String userId = Common.USER_ID;
					params.add(new BasicNameValuePair("userSeqId", userId));
					String verifycode = Common.verifycode;
					params.add(new BasicNameValuePair("verifycode", verifycode));

					http.get_PartLog(context, params, handler,
							GET_DATA_FINISH, Common.LOGIN_COOKIE, null);
				}
			}
		});

		// 作品发表中
		listview_publishing = (PullToRefreshListView) findViewById(R.id.listview1);
		// Publishing list: pull-down reloads page 1 with filter 1 and pull-up requests
		// currentPage, both replying to GET_Publishing_DATA_FINISH.
		listview_publishing.setMode(Mode.BOTH);

		listview_publishing
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets paging like the all-tab pull-down, but sends its own request
						// instead of calling getPublishing, so the current adapter is kept.
						currentPage = 2;
						// 下拉刷新
						String label = DateUtils.formatDateTime(
								MyParticipationActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后更新:" + label);

						// 判断是否有网络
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
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId",
									userId));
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
						if (!Network.checkNetWork(context)) {
							listview_publishing.onRefreshComplete();
						} else {
							if (!Network.checkNetWork(context)) {
								listview_publishing.onRefreshComplete();
								ToastUtils.show(context, "网络不给力，请检查后重试");
							} else {
								// 上拉加载更多
								isPull = true;
								// Load-more for the publishing list: page currentPage, filter 1,
								// 20 rows per page.
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								String pg = currentPage + "";
								params.add(new BasicNameValuePair("page", pg));
								params.add(new BasicNameValuePair("column",
										"2815"));
								params.add(new BasicNameValuePair("filter", "1"));
								params.add(new BasicNameValuePair("limit", "20"));
								String userId = Common.USER_ID;
								params.add(new BasicNameValuePair("userSeqId",
										userId));
								String verifycode = Common.verifycode;
								params.add(new BasicNameValuePair("verifycode",
										verifycode));

								http.get_PartLog(context, params, handler,
										GET_Publishing_DATA_FINISH,
										Common.LOGIN_COOKIE, null);
							}
						}
					}
				});

		// 作品发表成功
		listview_publishFinish = (PullToRefreshListView) findViewById(R.id.listview2);
		// Published list: same pattern as the publishing list, but with filter 2 and
		// GET_PublishFinish_DATA_FINISH.
		listview_publishFinish.setMode(Mode.BOTH);

		listview_publishFinish
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage = 2;
						// 下拉刷新
						String label = DateUtils.formatDateTime(
								MyParticipationActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后更新:" + label);

						// 判断是否有网络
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
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId",
									userId));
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
							// 上拉加载更多
							isPull = true;

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String pg = currentPage + "";
							params.add(new BasicNameValuePair("page", pg));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "2"));
							params.add(new BasicNameValuePair("limit", "20"));
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId",
									userId));
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode",
									verifycode));

							http.get_PartLog(context, params, handler,
									GET_PublishFinish_DATA_FINISH,
									Common.LOGIN_COOKIE, null);
						}
					}
				});

		// 评选推荐
		listview_Recommand = (PullToRefreshListView) findViewById(R.id.listview3);
		// Recommended list: same pattern, but with filter 3 and GET_Recommand_DATA_FINISH.
		listview_Recommand.setMode(Mode.BOTH);

		listview_Recommand
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentPage = 2;
						// 下拉刷新
						String label = DateUtils.formatDateTime(
								MyParticipationActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后更新:" + label);

						// 判断是否有网络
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
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId",
									userId));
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
							// 上拉加载更多
							isPull = true;
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String pg = currentPage + "";
							params.add(new BasicNameValuePair("page", pg));
							params.add(new BasicNameValuePair("column", "2815"));
							params.add(new BasicNameValuePair("filter", "3"));
							params.add(new BasicNameValuePair("limit", "20"));
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId",
									userId));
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

		tv_all.setOnClickListener(this);
		tv_make.setOnClickListener(this);
		tv_publish_ing.setOnClickListener(this);
		tv_publish_finish.setOnClickListener(this);
		tv_recommend.setOnClickListener(this);

		bt_back.setOnClickListener(this);

		// An initial adapter exists before any tab loads, because onResume and the receiver call
		// notifyDataSetChanged on it.
		adapter = new MyPartACAdapter(this, options, imageLoader,
				animateFirstListener);
		// ProgressDialog.show creates and displays the dialog, which gets the custom layout, is
		// made non-cancelable and is then dismissed at once; getUploadData reuses this instance
		// later.
		dialog = ProgressDialog.show(context, "", null, true, true);
		dialog.setContentView(R.layout.progressdialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.dismiss();

		// Only these three actions reach mReceiver; the action strings must match the ones the
		// upload code broadcasts.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("NOTIC_DONWLOAD_CHANNGE");
		mIntentFilter.addAction("NOTIC_DONWLOAD_DONE");
		mIntentFilter.addAction("NOTIC_DONWLOAD_FRESH");
	}

	/**
	 * Each tab branch checks its own label and underline, clears the other eight views, disables
	 * all tabs with setState(false), and then starts that tab's load.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			// Clears the context held by HttpUtils before finishing; onDestroy does the same.
			HttpUtils HttpUtils = new HttpUtils();
			HttpUtils.setContextNull();
			finish();
			break;
		case R.id.bt_nodata:
			// Closes this screen and opens MoreActivitiesActivity from the empty-state button.
			finish();
			startActivity(new Intent(MyParticipationActivity.this,
					MoreActivitiesActivity.class));
			break;
		case R.id.loading_view:
			// Retries the all tab only when a network is present; otherwise the error stays on
			// screen.
			if (Network.checkNetWork(context)) {
				getAllData();
			}
			break;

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

			getAllData();
			
			break;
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
			
			// The container and its scroll view are shown here because every server-tab loader
			// hides them.
			viewContainer.setVisibility(View.VISIBLE);
			uplloading_scroll.setVisibility(View.VISIBLE);

			setState(false);
			
			getUploadData(viewContainer);
			
			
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
			
			getPublishing();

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
			
			getPublishFinish();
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
			
			getRecommend();
			break;
		}
	}

	/**
	 * Uses the same default drawable while loading, for an empty URI and on failure, and caches
	 * images in memory and on disk. The plain displayer is used because the fade is applied by
	 * AnimateFirstDisplayListener.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.video_default)
				.showImageForEmptyUri(R.drawable.video_default)
				.showImageOnFail(R.drawable.video_default).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			// The exception is ignored so that a pause without an earlier registration, which
			// makes unregisterReceiver throw, does not crash the activity.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the HttpUtils context, then removes the upload rows from both containers.
		HttpUtils HttpUtils = new HttpUtils();
		HttpUtils.setContextNull();
		super.onDestroy();
		viewContainer.removeAllViews();
		up_LinearLayout.removeAllViews();
	}

	/**
	 * Row holder for getView; only the fields that getView sets are ever filled.
	 */
	class ViewHolder {

		private TextView tv_ac, tv_time, tv_title, tv_state,tv_upload_num,tv_upload_total;
		private ImageView thumb_pic, thumb_pic1, iv_stamp;
		private Button iv_play, bt_retry, bt_delete, bt_edit;
		private TextView upload_time, scan_num;
		private RelativeLayout thumbmp;
		private RelativeLayout rl_deleteOrretry, rl_edit,rl_progress;
		private LinearLayout viewGroup_news_;
		private ProgressBar progupload_progress;
	}

	/**
	 * The list of URIs already shown is static, so it is shared by every instance and survives
	 * across activity instances. Each call on it is synchronized, and a URI fades in over 500 ms
	 * only on its first completed load.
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
