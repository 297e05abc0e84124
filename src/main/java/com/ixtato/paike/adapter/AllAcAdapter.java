/*
 * Fills a list with activity cards, each showing a one-based rank, title, cover picture scaled to
 * the screen width, participant and follower counts, and a not-started or ended badge chosen from
 * the activity's start and end times. Rows come from an internal list that add and removeAll
 * change. Tapping the picture opens the detail screen. Tapping the upload button runs network,
 * upload-count and login checks, then asks the server for the participation limit. The reply
 * reaches the handler, which opens the video editor with the iid and title that the click saved in
 * fields.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.VedioEditActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.StatisticsUtils;
import com.ixtato.paike.util.ToastUtils;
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

public class AllAcAdapter extends BaseAdapter {
	private Activity mContext = null;
	private List<ActivityEntity> ac = new ArrayList<ActivityEntity>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	Random random = new Random();
	HttpApi http = new HttpApi();
	int height = 0, width = 0;
	/**
	 * These two fields are set by the most recent upload click and read by the handler when the
	 * limit reply arrives, so a second click before that reply replaces the values the editor
	 * receives.
	 */
	private String current_iid;
	private String current_ac_title;
	/**
	 * Only the activity, height and width are kept. Display options are built by initOptions, and
	 * images load through the ImageLoader singleton with this adapter's own fade-in listener.
	 */
	public AllAcAdapter(Activity context,
			DisplayImageOptions options, ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener, int height, int width) {
		super();
		mContext = context;
		this.height = height;
		this.width = width;
		initOptions();
	}

	@Override
	public int getCount() {
		return ac.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the ActivityEntity at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A row is inflated only when there is no recycled view, and its children are cached in a
		// ViewHolder tag. A recycled row keeps the state of its last item, so every view changed
		// below is set on each branch.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.all_ac_item, null);
			mViewHolder.ac_pic = (RelativeLayout) convertView
					.findViewById(R.id.one_pic);
			mViewHolder.img_pic = (ImageView) convertView
					.findViewById(R.id.img_pic);
			mViewHolder.ac_isStart = (ImageView) convertView
					.findViewById(R.id.ac_isStart);
			mViewHolder.ac_isEnd = (ImageView) convertView
					.findViewById(R.id.ac_isEnd);
			mViewHolder.tv_num = (TextView) convertView
					.findViewById(R.id.ac_num);
			mViewHolder.tv_ac_name = (TextView) convertView
					.findViewById(R.id.tv_one_name);
			mViewHolder.ac_person = (TextView) convertView
					.findViewById(R.id.tv_one_person);
			mViewHolder.ac_attention = (TextView) convertView
					.findViewById(R.id.tv_one_attention);
			mViewHolder.ac_upload = (Button) convertView
					.findViewById(R.id.bt_one_commit);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// The rank is one-based, so position 0 shows "1". Positions 0, 1 and 2 each get their own
		// background and every later position shares one, so a recycled row always has its
		// background reset.
		mViewHolder.tv_num.setText(position + 1 + "");
		if (position == 0) {
			mViewHolder.tv_num.setBackgroundResource(R.drawable.one);
		}
		if (position == 1) {
			mViewHolder.tv_num.setBackgroundResource(R.drawable.all_ac_two);
		}
		if (position == 2) {
			mViewHolder.tv_num.setBackgroundResource(R.drawable.all_ac_there);
		}
		if (position > 2) {
			mViewHolder.tv_num.setBackgroundResource(R.drawable.fo);
		}
		mViewHolder.tv_ac_name.setText(ac.get(position).getTitle() + "");
		mViewHolder.ac_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Network.checkNetWork(mContext)) {
					ToastUtils.show(mContext, "网络不给力，请检查后重试");
				} else {
					Intent intent = new Intent(mContext,
							ActivityDetailsActivity.class);
					// The detail screen takes the activity's iid.
					intent.putExtra("activityId", ac.get(position).getIid() + "");
					mContext.startActivity(intent);
				}
			}
		});
		int part_count =ac.get(position).getPart_count();
		int follow_count = ac.get(position).getFollow_count();
		// start and end times are in seconds
		long currentMills = System.currentTimeMillis();
		long end_time = ac.get(position).getEnd_time();
		long start_time = ac.get(position).getStart_time();
		end_time = end_time * 1000;
		// Times are compared in milliseconds; a start of 1000 s becomes 1,000,000 ms. Before the
		// start, the participant count is forced to "0", the not-started badge shows and upload is
		// disabled; the end time is then not checked.
		if (start_time * 1000 > currentMills) {
			mViewHolder.ac_person.setText("0");
			mViewHolder.ac_attention.setText(follow_count + "");
			mViewHolder.ac_isStart.setVisibility(View.VISIBLE);
			mViewHolder.ac_isEnd.setVisibility(View.GONE);
			mViewHolder.ac_upload.setEnabled(false);
			mViewHolder.ac_upload.setBackgroundResource(R.drawable.bt_over_shape);
		} else {
			mViewHolder.ac_person.setText(part_count + "");
			mViewHolder.ac_attention.setText(follow_count + "");
			mViewHolder.ac_upload.setEnabled(true);
			mViewHolder.ac_upload.setBackgroundResource(R.drawable.bt_shape);
			mViewHolder.ac_isStart.setVisibility(View.GONE);
			// A started activity whose end has passed keeps its counts but shows the ended badge
			// and disables upload. Otherwise upload stays enabled and both badges are hidden.
			if (end_time < currentMills) {
				mViewHolder.ac_upload.setEnabled(false);
				mViewHolder.ac_upload.setBackgroundResource(R.drawable.bt_over_shape);
				mViewHolder.ac_isEnd.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.ac_upload.setEnabled(true);
				mViewHolder.ac_upload.setBackgroundResource(R.drawable.bt_shape);
				mViewHolder.ac_isEnd.setVisibility(View.GONE);
			}
		}

		// keep the 750x360 aspect ratio of the picture
		if (width > 0) {
			// For example, width 1080 gives a ratio of 1.44 and a height of (int) 518.4 = 518.
			// With a width of 0 the picture keeps whatever layout height it already had.
			double ratio = width / 750.0;
			int reallyHeight = (int) (360 * ratio);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, reallyHeight);
			mViewHolder.img_pic.setLayoutParams(params1);
		}
		// The listener fades the picture in only the first time its URI finishes loading.
		imageLoader.displayImage(ac.get(position).getImg(), mViewHolder.img_pic,
				options, animateFirstListener);

		mViewHolder.ac_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Network.checkNetWork(mContext)) {
					ToastUtils.show(mContext, "网络不给力，请检查后重试");
					return;
				}
				// Common.init is called before each read of Common's fields here. With three or
				// more entries in uploadList, no request is sent.
				Common.init();
				if (Common.uploadList.size() >= 3) {
					ToastUtils.show(mContext, "最多同时上传3个作品，请稍后尝试");
				} else {
					//判断是否登陆&& 提交活动
					current_iid = ac.get(position).getIid()+"";
					current_ac_title =  ac.get(position).getTitle()+"";
					Common.init();
					if(!Common.isLogin){
						// A user who is not logged in is sent to the login screen, and the limit
						// check is not made for this click.
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					}else{
						StatisticsUtils.upload_Statistics(mContext, "上传作品",
								"所有活动", current_iid, "上传作品", current_iid);
						// The request carries the activity iid, the user id and the verify code,
						// all read from Common.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("iid", current_iid));
						Common.init();
						String value = Common.USER_ID;
						params.add(new BasicNameValuePair("userSeqId", value));
						Common.init();
						value = Common.verifycode;
						params.add(new BasicNameValuePair("verifycode", value));
						// The reply reaches the handler as msg.what AC_LIMIT_NOT_REACHED or AC_LIMIT_REACHED.
						http.GET_AC_LIMIT(mContext, params, handler);
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView img_pic, ac_isStart, ac_isEnd;
		private TextView tv_num;
		private TextView tv_ac_name;
		private RelativeLayout ac_pic;
		private TextView ac_person, ac_attention;
		private Button ac_upload;
	}

	/**
	 * The list is static, so it is shared by every instance of this listener and grows by one
	 * entry for each distinct URI that loads. A null bitmap leaves the list unchanged, so a later
	 * successful load still fades in.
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
	/**
	 * This does not call notifyDataSetChanged, so the list view shows the change only after it is
	 * notified.
	 */
	public void removeAll(){
		ac.clear();
	}

	/**
	 * Entries are appended after the current ones; the ranks continue from the existing rows.
	 */
	public void add(List<ActivityEntity> list) {
		ac.addAll(list);
	}
	

	// 初始化图片加载的显示选项
	private void initOptions() {
		// One placeholder is used while loading, for an empty URI and on failure. Loaded images
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.activity_default)
				.showImageForEmptyUri(R.drawable.activity_default)
				.showImageOnFail(R.drawable.activity_default).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	/**
	 * AC_LIMIT_NOT_REACHED means the user may take part, so the editor opens with the stored iid and
	 * title, then the source is recorded as 所有活动. AC_LIMIT_REACHED means the limit is reached.
	 * Other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpApi.AC_LIMIT_NOT_REACHED:// 可以参与活动
				Intent intent = new Intent(mContext, VedioEditActivity.class);
				intent.putExtra("ac_current_iid", current_iid);
				intent.putExtra("ac_title", current_ac_title);
				mContext.startActivity(intent);
				Common.init();
				Common.Statis_isFrom = "所有活动";
				break;
			case HttpApi.AC_LIMIT_REACHED:// 已经达到了活动参与限制
				ToastUtils.show(mContext, "您已达到活动的参与限制,感谢您的参与");
				break;
			}
		};
	};
}
