/*
 * Lays out a video feed two entries per row: row n shows entries 2n and 2n+1 of the internal list.
 * Each half shows a cover, an avatar, the user name, the title, a formatted duration and, when
 * enabled, the related activity title. Tapping either half checks the network, saves the entry in
 * Common if the user is not logged in, and opens the player. The player receives the video's ids,
 * the two origin flags from the constructor and the entry's index in the list. add, remove and
 * removeAll edit that list, but only remove refreshes the view.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeListAdapter extends BaseAdapter {
	private Activity mContext = null;
	private List<VedioEntity> videos = new ArrayList<VedioEntity>();
	/**
	 * These flags stay false unless a constructor sets them. isActivce_title turns on the
	 * activity-title labels, and the other two are passed unchanged to the player.
	 */
	boolean isActivce_title = false;
	boolean isFromCall = false;
	boolean isFromDetail = false;
	int height = 0, width = 0;

	/**
	 * This form sets only isFromDetail; isActivce_title and isFromCall stay false.
	 */
	public HomeListAdapter(Activity context,DisplayImageOptions options,
			ImageLoader imageLoader, ImageLoadingListener animateFirstListener,
			boolean isFromDetail, int height, int width) {
		super();
		mContext = context;
		this.isFromDetail = isFromDetail;
		this.height = height;
		this.width = width;
	}

	/**
	 * This form sets isActivce_title and isFromCall; isFromDetail stays false.
	 */
	public HomeListAdapter(Activity context,DisplayImageOptions options,
			ImageLoader imageLoader, ImageLoadingListener animateFirstListener,
			boolean isActivce_title,boolean isFromCall, int height, int width) {
		super();
		mContext = context;
		this.isActivce_title = isActivce_title;
		this.isFromCall = isFromCall;
		this.height = height;
		this.width = width;
	}

	// two videos per row
	@Override
	public int getCount() {
		// An odd count rounds up, so 5 videos give 3 rows and the last row has only a left half.
		// An empty list gives 0.
		return videos.size() % 2 == 0 ? videos.size() / 2 : videos.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_item, null);
			mViewHolder.img1 = (SimpleDraweeView) convertView.findViewById(R.id.img1);
			mViewHolder.img2 = (SimpleDraweeView) convertView.findViewById(R.id.img2);
			mViewHolder.head1 = (SimpleDraweeView) convertView.findViewById(R.id.head1);
			mViewHolder.head2 = (SimpleDraweeView) convertView.findViewById(R.id.head2);
			mViewHolder.name1 = (TextView) convertView.findViewById(R.id.name1);
			mViewHolder.name2 = (TextView) convertView.findViewById(R.id.name2);
			mViewHolder.content1 = (TextView) convertView.findViewById(R.id.content1);
			mViewHolder.content2 = (TextView) convertView.findViewById(R.id.content2);
			mViewHolder.time1 = (TextView) convertView.findViewById(R.id.time1);
			mViewHolder.time2 = (TextView) convertView.findViewById(R.id.time2);
			mViewHolder.active_title1 = (TextView) convertView
					.findViewById(R.id.active_title1);
			mViewHolder.active_title2 = (TextView) convertView
					.findViewById(R.id.active_title2);
			mViewHolder.item_first = (RelativeLayout) convertView
					.findViewById(R.id.item_first);
			mViewHolder.item_two = (RelativeLayout) convertView
					.findViewById(R.id.item_two);

			// keep the 350x220 aspect ratio for each half of the row
			double ratio = (width - 15) / 2 / 350.0;
			int reallyHeight = (int) (220 * ratio);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, reallyHeight);
			mViewHolder.img1.setLayoutParams(params1);
			mViewHolder.img2.setLayoutParams(params1);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		if (position * 2 < videos.size()) {// 渲染第1个布局
			// The right half is hidden first and shown again below only when entry 2n+1 exists, so
			// a recycled row on a last odd row does not show stale data.
			mViewHolder.item_two.setVisibility(View.INVISIBLE);
			final VedioEntity info = videos.get(position * 2);
			if (isActivce_title) {
				mViewHolder.active_title1.setVisibility(View.VISIBLE);
				mViewHolder.active_title1.setText(info.getActive_title() + "");
			}
			if(info.getUser_img() !=null){
				mViewHolder.head1.setImageURI(Uri.parse(info.getUser_img()));
			} else {
				mViewHolder.head1.setImageURI((Uri) null);
			}
			// Every ".thumb.jpg" in the URL is removed, so "x.jpg.thumb.jpg" becomes "x.jpg".
			String url1 = (info.getImg() + "").replace(".thumb.jpg", "");
			mViewHolder.img1.setImageURI(Uri.parse(url1));
			mViewHolder.name1.setText(info.getUsername() + "");
			mViewHolder.content1.setText(info.getTitle());
			// time_span must hold a decimal integer; otherwise parseInt throws
			// NumberFormatException and the row is not drawn.
			int longtime = Integer.parseInt(info.getTime_span());
			mViewHolder.time1.setText(NUMUtil.getStandardTime(longtime));

			mViewHolder.item_first.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Network.checkNetWork(mContext)) {
						ToastUtils.show(mContext, "网络不给力，请检查后重试");
					} else {
						Common.init();
						// A user who is not logged in has the tapped entry saved in Common before
						// the player opens.
						if (!Common.isLogin) {// 未登陆保存点击的实体
							Common.init();
							Common.unlogin_vedioEntity = info;
						}
						Intent intent = new Intent(mContext,VideoPlayActivity.class);
						intent.putExtra("uuid", info.getUuid());
						intent.putExtra("title", info.getTitle());
						intent.putExtra("iid", info.getIid());
						intent.putExtra("isFromCall", isFromCall);
						intent.putExtra("isFromDetail", isFromDetail);
						// This is the index in the video list, not the row: the left half of row 3
						// sends 6.
						intent.putExtra("currentPosition", position * 2);
						mContext.startActivity(intent);
					}
				}
			});
		}

		if (position * 2 + 1 < videos.size()) {// 渲染第2个布局
			mViewHolder.item_two.setVisibility(View.VISIBLE);
			final VedioEntity info = videos.get(position * 2 + 1);
			if (isActivce_title) {
				mViewHolder.active_title2.setVisibility(View.VISIBLE);
				mViewHolder.active_title2.setText(info.getActive_title() + "");
			}
			if(info.getUser_img() !=null){
				mViewHolder.head2.setImageURI(Uri.parse(info.getUser_img()));
			} else {
				mViewHolder.head2.setImageURI((Uri) null);
			}
			// Unlike the left half, a null URL is checked here, and the picture is cleared
			// instead.
			String url2 = info.getImg();
			if (url2 != null) {
				url2 = url2.replace(".thumb.jpg", "");
			}
			mViewHolder.img2.setImageURI(url2 != null ? Uri.parse(url2) : null);
			mViewHolder.name2.setText(info.getUsername() + "");
			mViewHolder.content2.setText(info.getTitle());
			int longtime = Integer.parseInt(info.getTime_span());
			mViewHolder.time2.setText(NUMUtil.getStandardTime(longtime));
			mViewHolder.item_two.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					if (!Network.checkNetWork(mContext)) {
						ToastUtils.show(mContext, "网络不给力，请检查后重试");
					} else {
						Common.init();
						if (!Common.isLogin) {// 未登陆保存点击的实体
							Common.init();
							Common.unlogin_vedioEntity = info;
						}
						Intent intent = new Intent(mContext,VideoPlayActivity.class);
						intent.putExtra("uuid", info.getUuid());
						intent.putExtra("title", info.getTitle());
						intent.putExtra("iid", info.getIid());
						intent.putExtra("isFromCall", isFromCall);
						intent.putExtra("isFromDetail", isFromDetail);
						// The right half of row 3 sends 7.
						intent.putExtra("currentPosition", position * 2 + 1);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		private TextView active_title1, active_title2;
		private TextView vedio_state1, vedio_state2, name1, name2, content1,
				content2, time1, time2;
		private SimpleDraweeView img1, img2, head1, head2;
		private RelativeLayout item_first, item_two;

	}

	/**
	 * The list is static, so it is shared by every instance and holds each URI that has finished
	 * loading once. Only that first completion triggers the 500 ms fade-in.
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
	 * The position is an index in the video list, not a row index. An index outside the list
	 * throws IndexOutOfBoundsException. The view is refreshed right away.
	 */
	public void remove(int position) {
		videos.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * This does not call notifyDataSetChanged, so the list view shows the change only after it is
	 * notified.
	 */
	public void removeAll() {
		videos.clear();
	}

	public void add(List<VedioEntity> list) {
		videos.addAll(list);
	}

	/**
	 * A single entry fills the next free half-row, and the view is not refreshed.
	 */
	public void add(VedioEntity entity) {
		videos.add(entity);
	}
}
