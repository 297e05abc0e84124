/*
 * Shows the user's play history in a list that loads more entries when pulled up, fetching from
 * the server through HttpApi when logged in and from the local VideoService store otherwise. Every
 * load, delete and clear result comes back as a message to the Handler, which rebuilds the adapter
 * from the shared Common.playLog_VedioEntityList and switches between the list, the login-specific
 * empty views and the loading or error view. State shared across callbacks lives in the static
 * Common fields (isLogin, the play-log list and the delete selection) and in currentPage and
 * isPull. onCreate must run initview before getData, because initview finds the views, builds the
 * adapter and registers the network receiver that onDestroy unregisters.
 */
package com.ixtato.paike.activity;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.ListAdapter;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.service.VideoService;
import com.ixtato.paike.util.DialogUtil;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 播放记录列表
 */
public class MyScanActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to PULL_UP_TO_REFRESH in initview, so only pulling up at the end of the list triggers a
	 * load.
	 */
	private PullToRefreshListView pull_refresh_list;// 列表控件
	private ListAdapter adapter;
	private Button bt_edit, bt_delete, bt_finish, all_select,bt_nodata;// 编辑，完成，删除控件
	private RelativeLayout no_date_view, loading_view;// 无数据,数据加载中程序
	private LinearLayout bt_back;
	private VideoService videoService;
	/**
	 * Next page to request on pull-up. getData always fetches page 1 and resets this to 2, and
	 * each successful pull raises it by one: after the first load it is 2, a pull asks for page 2,
	 * and on success it becomes 3.
	 */
	private int currentPage = 2;
	private Button bt_nodata_login;// 登录，空数据
	private TextView tv_nodata1;
	private RelativeLayout no_date_view_else;
	private LinearLayout ll_edit;
	private HttpApi httpApi;
	/**
	 * True while a pull-up request is outstanding; GET_VEDIO_FINISH uses it to tell a paging
	 * result from an initial load, and it is cleared again on every path that ends the pull.
	 */
	private boolean isPull = false;
	/**
	 * Fades an image in only the first time its URI is shown. The list is static, so the check
	 * spans every list row and instance, and the synchronized wrapper lets loader callbacks add to
	 * it concurrently.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);// 是否第一次显示
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);// 将图片uri添加到集合中
				}
			}
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Message codes this handler switches on. The handler is also passed to HttpApi and
	 * ListAdapter, so messages can arrive from there as well as from this class.
	 */
	public static final int GET_VEDIO_FINISH = 1005;
	public static final int GET_VEDIO_ERROR = 1006;
	public static final int DELETE_ABLE = 1007;
	public static final int DELETE_UNABLE = 1008;
	public static final int CLEAR_ALL = 1009;
	public static final int CLEAR_ALL_FAIL = 1010;
	private PreferencesService pre;
	private ProgressBar load_progress;
	private TextView load_error;
	/**
	 * Created during activity construction with the no-argument constructor, so it is bound to the
	 * main thread's Looper and may touch views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_VEDIO_FINISH:// 获取历史数据成功
				loading_view.setVisibility(View.GONE);
				// Paging result: the whole shared list is copied into a new list and replaces the
				// adapter's content, so the shared list is expected to hold every page loaded so
				// far.
				if (isPull) {
					currentPage++;
					isPull = false;
					List<VedioEntity> data = new ArrayList<VedioEntity>();
					Common.init();
					data.addAll(Common.playLog_VedioEntityList);
					adapter.removeAll();
					adapter.add(data);
					adapter.notifyDataSetChanged();
				} else {
					Common.init();
					// With no entries, the edit controls and list are hidden and the logged-in or
					// logged-out empty view is shown.
					if (Common.playLog_VedioEntityList.size() <= 0) {
						bt_edit.setVisibility(View.GONE);
						ll_edit.setVisibility(View.GONE);
						bt_finish.setVisibility(View.GONE);
						pull_refresh_list.setVisibility(View.GONE);
						Common.init();
						if(Common.isLogin){
							no_date_view.setVisibility(View.VISIBLE);
							no_date_view_else.setVisibility(View.GONE);
						}else{
							no_date_view_else.setVisibility(View.VISIBLE);
							no_date_view.setVisibility(View.GONE);
						}
						// This break leaves the switch before onRefreshComplete below is reached.
						break;
					} else {
						pull_refresh_list.setVisibility(View.VISIBLE);
						adapter.removeAll();
						Common.init();
						adapter.add(Common.playLog_VedioEntityList);
						// On an initial load the adapter is attached again after being refilled.
						pull_refresh_list.setAdapter(adapter);
					}
				}
				pull_refresh_list.onRefreshComplete();
				break;
			// On failure, any empty-state views are shown first, then loading_view is made visible
			// and clickable with the error text, so tapping it calls getData through onClick.
			case GET_VEDIO_ERROR:// 获取历史数据失败
				pull_refresh_list.onRefreshComplete();
				Common.init();
				if (Common.playLog_VedioEntityList.size() <= 0) {
					
					bt_edit.setVisibility(View.GONE);
					bt_delete.setVisibility(View.GONE);
					bt_finish.setVisibility(View.GONE);
					Common.init();
					if(Common.isLogin){
						no_date_view.setVisibility(View.VISIBLE);
						no_date_view_else.setVisibility(View.GONE);
					}else{
						no_date_view_else.setVisibility(View.VISIBLE);
						no_date_view.setVisibility(View.GONE);
					}
					
					pull_refresh_list.setVisibility(View.GONE);
				}
				loading_view.setVisibility(View.VISIBLE);
				loading_view.setClickable(true);
				load_progress.setVisibility(View.INVISIBLE);
				load_error.setVisibility(View.VISIBLE);
			
				break;
			// The delete button is enabled and disabled by message, with a colour change matching
			// each state.
			case DELETE_ABLE:
				bt_delete.setClickable(true);
				bt_delete.setTextColor(Color.parseColor("#dd2727"));
				break;
			case DELETE_UNABLE:
				bt_delete.setClickable(false);
				bt_delete.setTextColor(Color.parseColor("#cccccc"));
				break;
			// Logged out: the memory list and the local store are wiped, and GET_VEDIO_FINISH
			// redraws, now finding an empty list and showing the empty view. Logged in: the list
			// is emptied and page 1 is fetched again from the server.
			case CLEAR_ALL:
				if(!Common.isLogin){
					Common.init();
					Common.playLog_VedioEntityList.clear();
					videoService.deleteAll();
					handler.sendEmptyMessage(GET_VEDIO_FINISH);
				}else{
					Common.init();
					Common.playLog_VedioEntityList.clear();
					getData();
				}
				break;
			case CLEAR_ALL_FAIL:
				// Refetches so the list again matches the stored history after the failed clear.
				getData();
				ToastUtils.show(context, "抱歉，清空失败");
				break;
			// After a delete, each selected entry is matched with equals against the play log; a
			// match is deleted from the local store by uuid and removed from the list. For
			// example, selection [A] against log [X, A, Y] leaves [X, Y]. Only the logged-out
			// branch clears delete_VedioEntityList afterwards.
			case HttpApi.DELETE_PLAYLOG_FINISH:// 删除选中的历史记录
				bt_delete.setClickable(false);
				bt_delete.setTextColor(Color.parseColor("#cccccc"));
				Common.init();
				if (Common.delete_VedioEntityList.size() > 0) {
					Common.init();
					if (Common.isLogin) {
						for (int j = 0; j < Common.delete_VedioEntityList.size(); j++) {
							for (int i = 0; i < Common.playLog_VedioEntityList.size(); i++) {
								Common.init();
								if (Common.playLog_VedioEntityList.get(i).equals(
										Common.delete_VedioEntityList.get(j))) {
									videoService.delete(Common.playLog_VedioEntityList.get(i).getUuid());
									Common.init();
									Common.playLog_VedioEntityList.remove(i);
								}
							}
						}
						Common.init();
						adapter.set(Common.playLog_VedioEntityList);
						adapter.clear_state_else();
						adapter.notifyDataSetChanged();
					} else {
						for (int j = 0; j < Common.delete_VedioEntityList.size(); j++) {
							for (int i = 0; i < Common.playLog_VedioEntityList.size(); i++) {
								Common.init();
								if (Common.playLog_VedioEntityList.get(i).equals(
										Common.delete_VedioEntityList.get(j))) {
									videoService.delete(Common.playLog_VedioEntityList.get(i).getUuid());
									Common.init();
									Common.playLog_VedioEntityList.remove(i);
								}
							}
						}
						Common.init();
						adapter.set(Common.playLog_VedioEntityList);
						adapter.clear_state_else();
						adapter.notifyDataSetChanged();
						Common.init();
						Common.delete_VedioEntityList.clear();
					}
					
				}
				break;
			// Selection state is reset and a dialog reports the failure; the list content itself
			// is left as it was.
			case HttpApi.DELETE_PLAYLOG_ERROR:// 删除失败
				adapter.clear_state();
				adapter.notifyDataSetChanged();
				DialogUtil.createDialog(context, null, 0, "删除失败");
				break;
			}
		}
	};
	/**
	 * Set by the receiver below to remember whether the last connected network was mobile or wifi,
	 * so a repeated broadcast of the same type can be told apart.
	 */
	boolean isWifiNative = false;
	boolean isGGNative = false;
	BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		private LayoutInflater inflater;

		@Override
		public void onReceive(Context context, Intent intent) {
			Context activityContext = MyScanActivity.this;
			if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get("networkInfo");
				NetworkInfo.State state = networkInfo.getState();
				boolean isConnected = state == NetworkInfo.State.CONNECTED;
				// 获取活动的网络信息
				ConnectivityManager manager = (ConnectivityManager) activityContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo quickNetInfo = manager.getActiveNetworkInfo();
				// Acts only when the network dropped, no network is active, or the broadcast
				// concerns the active network, which filters out reports about a secondary network
				// while another stays connected.
				if (!isConnected || quickNetInfo == null || quickNetInfo.getType() == networkInfo.getType()) {
					try {
						if (!Network.checkNetWork(activityContext)) {
							isWifiNative = false;
							isGGNative = false;
							ToastUtils.show(activityContext, "网络不给力，请检查后重试");
						} else if (Network.checkNetWork(activityContext)) {
							// checkNetWorkType returns 2 for mobile and 1 for wifi, per the
							// comments here; each branch clears the other flag.
							if (Network.checkNetWorkType(activityContext) == 2) {// 移动网络
								isWifiNative = false;
								if (!isGGNative) {
									isGGNative = true;
									
								}
							} else if (Network.checkNetWorkType(activityContext) == 1) {// wifi
								isGGNative = false;
								if (!isWifiNative) {
									isWifiNative = true;
									
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scan);
		pre = new PreferencesService(context);
		initview();
		httpApi = new HttpApi();
		videoService = new VideoService(context);
		if (Network.checkNetWork(context)) {
			getData();
		} else {
			loading_view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取历史数据
	 */
	private void getData() {
		if (Network.checkNetWork(context)) {
			loading_view.setVisibility(View.VISIBLE);
			loading_view.setClickable(false);
			load_progress.setVisibility(View.VISIBLE);
			load_error.setVisibility(View.INVISIBLE);
			Common.init();
			if (Common.isLogin) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("page", "1"));
				// Page 1 is being fetched, so the next pull-up must ask for page 2.
				currentPage = 2;
				params.add(new BasicNameValuePair("type", "paike"));
				Common.init();
				String userId = Common.USER_ID;
				params.add(new BasicNameValuePair("userSeqId", userId));
				Common.init();
				String verifycode = Common.verifycode;
				params.add(new BasicNameValuePair("verifycode", verifycode));
				httpApi.Get_palyLog(context, params, handler);
				
			} else {
				Common.init();
				Common.playLog_VedioEntityList = videoService.findAll();
				handler.sendEmptyMessage(GET_VEDIO_FINISH);
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		HttpUtils util = new HttpUtils();
		util.setContextNull();
		super.onDestroy();
		unregisterReceiver(mNetworkStateReceiver);
	}

	/**
	 * 初始化组件
	 */
	private void initview() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册广播
		registerReceiver(mNetworkStateReceiver, myIntentFilter);
		bt_edit = (Button) findViewById(R.id.bt_edit);
		bt_delete = (Button) findViewById(R.id.bt_delete);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		all_select = (Button) findViewById(R.id.all_select);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		bt_finish.setVisibility(View.GONE);
		bt_finish.setOnClickListener(this);
		all_select.setOnClickListener(this);
		bt_edit.setOnClickListener(this);
		bt_delete.setOnClickListener(this);
		bt_delete.setClickable(false);
		tv_nodata1 = (TextView) findViewById(R.id.tv_nodata1);
		bt_nodata_login = (Button) findViewById(R.id.bt_nodata_login);
		bt_nodata_login.setOnClickListener(this);
		no_date_view = (RelativeLayout) findViewById(R.id.no_date_view);
		no_date_view_else = (RelativeLayout) findViewById(R.id.no_date_view_else);
		loading_view = (RelativeLayout) findViewById(R.id.loading_view);
		loading_view.setClickable(false);
		loading_view.setOnClickListener(this);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_error = (TextView) findViewById(R.id.load_error);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, abbreviated.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + label);
				isPull = true;
				if (!Network.checkNetWork(context)) {// 网络不给力
					if (isPull) {
						pull_refresh_list.onRefreshComplete();
						ToastUtils.show(context, "网络不给力，请检查后重试");
						isPull = false;
					}
				} else {
					if (!Common.isLogin) {
						pull_refresh_list.onRefreshComplete();
						isPull = false;
					} else {
						Common.init();
						// Pages hold 20 entries, so a count that is not a multiple of 20 means the
						// last page came back short: 45 entries gives 45 % 20 = 5 and shows the
						// all-loaded message, while 40 requests page currentPage. An empty list
						// gives 0 and still sends a request.
						if (Common.playLog_VedioEntityList.size() % 20 != 0 && isPull) {
							pull_refresh_list.onRefreshComplete();
							ToastUtils.show(context, "已经全部加载完毕");
							isPull = false;
						} else {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String pageNum = currentPage + "";
							params.add(new BasicNameValuePair("page", pageNum));
							params.add(new BasicNameValuePair("type", "paike"));
							Common.init();
							String userId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userId));
							Common.init();
							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode", verifycode));
							httpApi.Get_palyLog(context, params, handler);
						}
					}
				}
			}
		});
		bt_nodata = (Button) findViewById(R.id.bt_nodata);
		bt_nodata.setOnClickListener(this);
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		initOptions();
		// The adapter receives the handler, so its actions, such as logged-in deletes, can report
		// back through the same messages.
		adapter = new ListAdapter(this, options, imageLoader, animateFirstListener, handler, true, height, width);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves the screen with result code 3000001 after clearing the HttpUtils context and
		// removing this activity from activityManager.
		case R.id.bt_back:
			HttpUtils util = new HttpUtils();
			util.setContextNull();
			this.setResult(3000001);
			activityManager.removeCurrentAC(MyScanActivity.this);
			finish();
			break;
		case R.id.bt_nodata:
			this.setResult(2000001);
			finish();
			break;
		case R.id.bt_nodata_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		// loading_view is clickable only after a load error, so this is the retry path.
		case R.id.loading_view:
			getData();
			break;
		// Clears the whole history. Logged out, the unlogin list is emptied and CLEAR_ALL is
		// posted locally; logged in, the clear request is sent and its reply comes back through
		// the handler.
		case R.id.all_select:// 清空
			if (!Network.checkNetWork(context)) {
				ToastUtils.show(context, "网络不给力，请检查后重试");
			} else {
				bt_back.setVisibility(View.VISIBLE);
				ll_edit.setVisibility(View.GONE);
				adapter.clear_state();
				adapter.notifyDataSetChanged();
				loading_view.setVisibility(View.VISIBLE);
				Common.init();
				if (!Common.isLogin) {// 未登录
					Common.init();
					Common.unlogin_vedioEntityList.clear();
					handler.sendEmptyMessage(CLEAR_ALL);
					
				} else{
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "paike"));
					Common.init();
					String userId = Common.USER_ID;
					params.add(new BasicNameValuePair("userSeqId", userId));
					Common.init();
					String verifycode = Common.verifycode;
					params.add(new BasicNameValuePair("verifycode", verifycode));
					httpApi.CLEAR_play_log(context, params, handler);
					
				}
			}
			break;
		// Enters edit mode: back is hidden, the edit bar and finish button shown, and the adapter
		// switched to its selectable state.
		case R.id.bt_edit:// 编辑
			if (!Network.checkNetWork(context)) {
				ToastUtils.show(context, "网络不给力，请检查后重试");
			} else {
				bt_back.setVisibility(View.INVISIBLE);
				bt_edit.setVisibility(View.GONE);
				ll_edit.setVisibility(View.VISIBLE);
				bt_finish.setVisibility(View.VISIBLE);
				adapter.set_edit(true);
				adapter.notifyDataSetChanged();
			}
			break;
		// Leaves edit mode, disables delete, resets the adapter selection, and falls back to the
		// empty view if deletes emptied the list.
		case R.id.bt_finish:// 完成
			bt_back.setVisibility(View.VISIBLE);
			bt_delete.setClickable(false);
			bt_delete.setTextColor(Color.parseColor("#cccccc"));
			bt_edit.setVisibility(View.VISIBLE);
			ll_edit.setVisibility(View.GONE);
			bt_finish.setVisibility(View.GONE);
			pull_refresh_list.setVisibility(View.VISIBLE);
			adapter.clear_state();
			adapter.notifyDataSetChanged();
			Common.init();
			if (Common.playLog_VedioEntityList.size() <= 0) {
				bt_edit.setVisibility(View.GONE);
				ll_edit.setVisibility(View.GONE);
				bt_finish.setVisibility(View.GONE);
				pull_refresh_list.setVisibility(View.GONE);
				Common.init();
				if(Common.isLogin){
					no_date_view.setVisibility(View.VISIBLE);
					no_date_view_else.setVisibility(View.GONE);
				}else{
					no_date_view_else.setVisibility(View.VISIBLE);
					no_date_view.setVisibility(View.GONE);
				}
				
			}
			
			break;
		case R.id.bt_delete:// 删除
			if (!Network.checkNetWork(context)) {
				ToastUtils.show(context, "网络不给力，请检查后重试");
			} else {
				Common.init();
				// Needs at least one selected entry. When logged in, deletion goes through the
				// adapter; otherwise the DELETE_PLAYLOG_FINISH message removes entries locally.
				if (Common.delete_VedioEntityList.size() > 0) {
					// Keeps the edit controls visible while the delete runs, so the user stays in
					// edit mode.
					bt_edit.setVisibility(View.GONE);
					bt_delete.setVisibility(View.VISIBLE);
					bt_finish.setVisibility(View.VISIBLE);
					if (Common.isLogin) {
						adapter.delete_playLog();
					} else {
						Message msg = new Message();
						msg.what = HttpApi.DELETE_PLAYLOG_FINISH;
						handler.sendMessage(msg);
					}
				} else {
					ToastUtils.show(context, "没有可删除的项");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(3000001);
			activityManager.removeCurrentAC(MyScanActivity.this);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	DisplayImageOptions options;

	/**
	 * One default drawable covers loading, empty URI and failure, images are cached in memory and
	 * on disc, and the plain displayer leaves the first-display fade to
	 * AnimateFirstDisplayListener.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_default)
				.showImageForEmptyUri(R.drawable.video_default).showImageOnFail(R.drawable.video_default)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	}

}
