/*
 * Shows a flat list of VedioEntity items in a ListView two per row, so row p binds the videos at
 * indices 2p and 2p+1. In edit mode each cell shows a checkbox. Checking one records the choice in
 * the local edit_state map and in the shared Common.init() delete lists, then tells the handler
 * whether anything is still checked. Outside edit mode, tapping a playable cell starts
 * VideoPlayActivity with that video's ids and its list index. delete_playLog sends the shared
 * selection through HttpApi with the same handler, and clear_state or clear_state_else empty the
 * selection, leaving edit mode off or on.
 */
package com.ixtato.paike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.MyScanActivity;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.ToastUtils;
import com.ixtato.paike.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Row adapter whose rows hold two video cells each; the item position and the video index differ
 * by a factor of two throughout.
 */
public class ListAdapter extends BaseAdapter {
	public static final int DELETE_PLAY_LOG = 666666;
	public static final int DELETE_PLAY_LOG_FAIL = 666667;
	/**
	 * Replaced by initOptions in both constructors and passed to every displayImage call below.
	 */
	DisplayImageOptions options;
	private Activity mContext = null;
	/**
	 * Flat list in display order; set swaps in the caller's list itself, while add and removeAll
	 * change whichever list is current.
	 */
	private List<VedioEntity> videos = new ArrayList<VedioEntity>();
	/**
	 * Keyed by index into videos, not by row position; an absent key is read as unchecked.
	 */
	HashMap<Integer, Boolean> edit_state = new HashMap<Integer, Boolean>();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	boolean isActivce_title = false;
	boolean isFromCall = false;
	boolean isFromMysan = false;
	/**
	 * Read on every bind to choose between checkbox mode and tap-to-play mode.
	 */
	boolean isEdit = false;
	HttpApi httpApi = new HttpApi();
	/**
	 * Replaced by the caller's Handler only in the first constructor.
	 */
	Handler handler = new Handler();
	int height = 0;
	int width = 0;

	/**
	 * Uses the caller's Handler, so the checkbox messages and the delete_playLog response arrive
	 * there; height and width come from the caller instead of the display metrics.
	 */
	public ListAdapter(Activity context, DisplayImageOptions options,
			ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener, Handler handler,
			boolean isFromMysan, int height, int width) {
		this.handler = handler;
		mContext = context;
		this.isFromMysan = isFromMysan;
		this.height = height;
		this.width = width;
		initOptions();
	}

	/**
	 * handler keeps the field's own Handler, so the checkbox messages go to it and not to a
	 * caller. height and width are the screen's.
	 */
	public ListAdapter(Activity context, DisplayImageOptions options,
			ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener,
			boolean isActivce_title, boolean isFromCall) {
		mContext = context;
		this.isActivce_title = isActivce_title;
		this.isFromCall = isFromCall;
		this.height = context.getResources().getDisplayMetrics().heightPixels;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		initOptions();
	}

	@Override
	public int getCount() {
		// Rounds up so an odd trailing video still gets a row: 5 videos give 2 + 1 = 3 rows, 4
		// give 2.
		return videos.size() % 2 == 0 ? videos.size() / 2 : videos.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself rather than a VedioEntity, so callers get no video from
		// this.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		// Looks up views only when the list has no recycled row; otherwise the holder stored in
		// the tag is reused.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.mys_can_item,null);
			mViewHolder.img1 = (RoundAngleImageView) convertView
					.findViewById(R.id.img1);
			mViewHolder.img2 = (RoundAngleImageView) convertView
					.findViewById(R.id.img2);
			mViewHolder.head1 = (ImageView) convertView
					.findViewById(R.id.head1);
			mViewHolder.head2 = (ImageView) convertView
					.findViewById(R.id.head2);
			mViewHolder.name1 = (TextView) convertView
					.findViewById(R.id.name1);
			mViewHolder.name2 = (TextView) convertView
					.findViewById(R.id.name2);
			mViewHolder.content1 = (TextView) convertView
					.findViewById(R.id.content1);
			mViewHolder.content2 = (TextView) convertView
					.findViewById(R.id.content2);
			mViewHolder.time1 = (TextView) convertView
					.findViewById(R.id.time1);
			mViewHolder.time2 = (TextView) convertView
					.findViewById(R.id.time2);
			mViewHolder.active_title1 = (TextView) convertView
					.findViewById(R.id.active_title1);
			mViewHolder.active_title2 = (TextView) convertView
					.findViewById(R.id.active_title2);
			mViewHolder.vedio_state1 = (TextView) convertView
					.findViewById(R.id.vedio_state1);
			mViewHolder.vedio_state2 = (TextView) convertView
					.findViewById(R.id.vedio_state2);
			mViewHolder.delete1 = (CheckBox) convertView
					.findViewById(R.id.delete1);
			mViewHolder.delete2 = (CheckBox) convertView
					.findViewById(R.id.delete2);
			mViewHolder.item_first = (RelativeLayout) convertView
					.findViewById(R.id.item_first);
			mViewHolder.item_two = (RelativeLayout) convertView
					.findViewById(R.id.item_two);
			// Integer division happens before the floating divide, so the cell size steps in whole
			// pixels of width. Example: width 720 gives (705 / 2) = 352, 352 / 350.0 ≈ 1.0057, and
			// a height of (int)(220 × 1.0057) = 221. This runs only when a row view is first
			// inflated, so recycled rows keep the height they were created with.
			double scale = (width - 15) / 2 / 350.00;
			int item_vedio_height = (int) (220 * scale);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, item_vedio_height);
			mViewHolder.img1.setLayoutParams(params1);
			mViewHolder.img2.setLayoutParams(params1);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		VedioEntity info;
		// Left cell, video index 2p.
		if (position * 2 < videos.size()) {
			// Hidden first and shown again only if a second video exists, so with 5 videos row 2
			// shows index 4 alone.
			mViewHolder.item_two.setVisibility(View.INVISIBLE);
			info = videos.get(position * 2);
			if (isEdit) {
				mViewHolder.item_first.setClickable(false);
				mViewHolder.delete1.setVisibility(View.VISIBLE);
				// Detaching before setChecked stops the restore from firing the listener left over
				// from the row's previous binding, which would write that old index into
				// edit_state and the shared lists.
				mViewHolder.delete1.setOnCheckedChangeListener(null);
				// Missing key means never toggled, treated as unchecked.
				boolean checked = edit_state.get(position * 2) == null ? false
						: edit_state.get(position * 2);
				mViewHolder.delete1.setChecked(checked);
				final VedioEntity entity = info;
				mViewHolder.delete1
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								edit_state.put(position * 2, isChecked);
								// Unchecking drops every list entry equal to this entity and its
								// index from delete_pos, keeping the two shared lists in step.
								if (isChecked == false) {
									for (int i = 0; i < Common.init().delete_VedioEntityList
											.size(); i++) {
										if (Common.init().delete_VedioEntityList
												.get(i).equals(entity)) {
											Common.init()
													.delete_VedioEntityList
													.remove(i);
											if (Common.init()
													.delete_pos.contains(position * 2)) {
												Common.init().delete_pos
														.remove(Integer.valueOf(position * 2));
											}
										}
									}
								} else {
									// Checking appends both the entity and its video index; the
									// shared lists are cleared only by clear_state or
									// clear_state_else.
									Common.init().delete_VedioEntityList
											.add(entity);
									Common.init().delete_pos.add(position * 2);
								}
								// The handler gets DELETE_ABLE while at least one checkbox anywhere is
								// checked, and DELETE_UNABLE once none are.
								if (handler != null) {
									if (edit_state.containsValue(true)) {
										handler.sendEmptyMessage(MyScanActivity.DELETE_ABLE);
									} else {
										handler.sendEmptyMessage(MyScanActivity.DELETE_UNABLE);
									}
								}
							}

						});
			} else {
				mViewHolder.delete1.setVisibility(View.INVISIBLE);
				mViewHolder.item_first.setClickable(true);

			}

			// While logged out the state label is hidden and the cell plays whatever its state is.
			if (!Common.isLogin) {
				mViewHolder.vedio_state1.setVisibility(View.GONE);
				if (!isEdit) {
					final VedioEntity entity = info;
					mViewHolder.item_first.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Network.checkNetWork(mContext)) {
								ToastUtils.show(mContext,
										"\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
							} else {
								if (!Common.init().isLogin) {
									Common.init().unlogin_vedioEntity = entity;
								}
								Intent intent = new Intent(mContext,
										VideoPlayActivity.class);
								// currentPosition is the index into videos (2p here), not the row
								// position.
								intent.putExtra("uuid", entity.getUuid());
								intent.putExtra("title", entity.getTitle());
								intent.putExtra("iid", entity.getIid());
								intent.putExtra("isFromCall", isFromCall);
								intent.putExtra("isFromMysan", isFromMysan);
								intent.putExtra("isInvisible", false);
								intent.putExtra("currentPosition", position * 2);
								mContext.startActivity(intent);
							}
						}
					});
				}
			}
			// 该视频是否是已被通过视频
			if (info != null && info.getState() != null) {
				// States other than approved or updated only show the label and block taps when
				// they are one of the three listed; any other value leaves the label's visibility
				// as the recycled row had it.
				if (!"approvedvideo".equals(info.getState())
						&& !"updatevideo".equals(info.getState())) {
					if (info.getState().equals("delvideo")
							|| info.getState().equals("unknowstate")
							|| info.getState().equals("rejectvideo")) {
						mViewHolder.vedio_state1.setVisibility(View.VISIBLE);
						mViewHolder.item_first.setClickable(false);
					}
				} else {
					mViewHolder.vedio_state1.setVisibility(View.GONE);
					if (!isEdit) {
						final VedioEntity entity = info;
						mViewHolder.item_first
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!Network.checkNetWork(mContext)) {
											ToastUtils.show(mContext,
													"\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
										} else {
											if (!Common.init().isLogin) {
												Common.init().unlogin_vedioEntity = entity;
											}
											Intent intent = new Intent(
													mContext,
													VideoPlayActivity.class);
											intent.putExtra("uuid",
													entity.getUuid());
											intent.putExtra("title",
													entity.getTitle());
											intent.putExtra("iid",
													entity.getIid());
											intent.putExtra("isFromCall",
													isFromCall);
											intent.putExtra("isFromMysan",
													isFromMysan);
											intent.putExtra("isInvisible",
													false);
											intent.putExtra("currentPosition",
													position * 2);
											mContext.startActivity(intent);
										}
									}
								});
					}
				}
			}
			// 是否有活动标题
			if (isActivce_title) {
				mViewHolder.active_title1.setVisibility(View.VISIBLE);
				mViewHolder.active_title1.setText("" + info.getActive_title());
			}
			// Cancelling the pending load keeps a recycled view from later receiving the avatar
			// requested for the row it showed before.
			if (info.getUser_img() != null) {
				imageLoader.displayImage(info.getUser_img(),
						mViewHolder.head1, options, animateFirstListener);
			} else {
				imageLoader.cancelDisplayTask(mViewHolder.head1);
				mViewHolder.head1.setImageResource(R.drawable.default_user);
			}
			if (info.getImg() != null) {
				// Dropping the suffix loads the full image instead of the thumbnail:
				// "a/b.thumb.jpg" becomes "a/b".
				String url1 =info.getImg().replace(".thumb.jpg","");
				imageLoader.displayImage(url1,
						mViewHolder.img1, options, animateFirstListener);
				// Name, title and duration are filled only when the image URL is present;
				// otherwise the recycled row keeps its old text.
				mViewHolder.name1.setText("" + info.getUsername());
				mViewHolder.content1.setText(info.getTitle());
				// Time span must be a decimal integer string; null or other text throws
				// NumberFormatException out of getView.
				int longtime = Integer.parseInt(info.getTime_span());
				mViewHolder.time1.setText(NUMUtil.getStandardTime(longtime));
			}
		}
		// Right cell, video index 2p + 1; absent on the last row of an odd-length list.
		if (position * 2 + 1 < videos.size()) {
			mViewHolder.item_two.setVisibility(View.VISIBLE);
			info = videos.get(position * 2 + 1);
			if (isEdit) {
				mViewHolder.item_two.setClickable(false);
				mViewHolder.delete2.setVisibility(View.VISIBLE);
				mViewHolder.delete2.setOnCheckedChangeListener(null);
				// Same restore-before-listen order as the left cell, keyed by 2p + 1.
				boolean checked = edit_state.get(position * 2 + 1) == null ? false
						: edit_state.get(position * 2 + 1);
				mViewHolder.delete2.setChecked(checked);
				final VedioEntity entity = info;
				mViewHolder.delete2
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								edit_state.put(position * 2 + 1, isChecked);
								if (isChecked == false) {
									for (int i = 0; i < Common.init().delete_VedioEntityList
											.size(); i++) {
										if (Common.init().delete_VedioEntityList
												.get(i).equals(entity)) {
											Common.init()
													.delete_VedioEntityList
													.remove(i);
											if (Common.init()
													.delete_pos.contains(position * 2 + 1)) {
												Common.init().delete_pos
														.remove(Integer.valueOf(position * 2 + 1));
											}
										}
									}
								} else {
									Common.init().delete_VedioEntityList
											.add(entity);
									Common.init().delete_pos.add(position * 2 + 1);
								}
								if (handler != null) {
									if (edit_state.containsValue(true)) {
										handler.sendEmptyMessage(MyScanActivity.DELETE_ABLE);
									} else {
										handler.sendEmptyMessage(MyScanActivity.DELETE_UNABLE);
									}
								}
							}
						});
			} else {
				mViewHolder.delete2.setVisibility(View.INVISIBLE);
				mViewHolder.item_two.setClickable(false);
			}
			// Logged out: label hidden and tapping plays the video, as for the left cell.
			if (!Common.isLogin) {
				mViewHolder.vedio_state2.setVisibility(View.GONE);
				if (!isEdit) {
					final VedioEntity entity = info;
					mViewHolder.item_two.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Network.checkNetWork(mContext)) {
								ToastUtils.show(mContext,
										"\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
							} else {
								if (!Common.init().isLogin) {
									Common.init().unlogin_vedioEntity = entity;
								}
								Intent intent = new Intent(mContext,
										VideoPlayActivity.class);
								intent.putExtra("uuid", entity.getUuid());
								intent.putExtra("title", entity.getTitle());
								intent.putExtra("iid", entity.getIid());
								intent.putExtra("isFromCall", isFromCall);
								intent.putExtra("isFromMysan", isFromMysan);
								intent.putExtra("isInvisible", false);
								intent.putExtra("currentPosition",
										position * 2 + 1);
								mContext.startActivity(intent);
							}
						}
					});
				}
			}
			// 该视频是否是已被通过视频
			if (info.getState() != null && (info.getState().equals("approvedvideo")
					|| info.getState().equals("updatevideo"))) {
				mViewHolder.vedio_state2.setVisibility(View.GONE);
				if (!isEdit) {
					final VedioEntity entity = info;
					mViewHolder.item_two
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!Network.checkNetWork(mContext)) {
										ToastUtils.show(mContext,
												"\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
									} else {
										if (!Common.init().isLogin) {
											Common.init().unlogin_vedioEntity = entity;
										}
										Intent intent = new Intent(mContext,
												VideoPlayActivity.class);
										intent.putExtra("uuid",
												entity.getUuid());
										intent.putExtra("title",
												entity.getTitle());
										intent.putExtra("iid", entity.getIid());
										intent.putExtra("isFromCall",
												isFromCall);
										intent.putExtra("isFromMysan",
												isFromMysan);
										intent.putExtra("isInvisible", false);
										intent.putExtra("currentPosition",
												position * 2 + 1);
										mContext.startActivity(intent);
									}
								}

							});
				}
			} else if (info.getState() != null && (info.getState().equals("delvideo")
					|| info.getState().equals("unknowstate")
					|| info.getState().equals("rejectvideo"))) {
				mViewHolder.vedio_state2.setVisibility(View.VISIBLE);
			}
			// 是否有活动标题
			if (isActivce_title) {
				mViewHolder.active_title2.setVisibility(View.VISIBLE);
				mViewHolder.active_title2.setText("" + info.getActive_title());
			}
			if (info.getUser_img() != null) {
				imageLoader.displayImage(info.getUser_img(),
						mViewHolder.head2, options, animateFirstListener);
			} else {
				imageLoader.cancelDisplayTask(mViewHolder.head2);
				mViewHolder.head2.setImageResource(R.drawable.default_user);
			}
			// A null URL is still passed so the loader clears the view and shows the empty-URI
			// drawable from options.
			String url2 = info.getImg() == null ? null : info.getImg().replace(".thumb.jpg","");
			imageLoader.displayImage(url2,
					mViewHolder.img2, options, animateFirstListener);
			mViewHolder.name2.setText("" + info.getUsername());
			mViewHolder.content2.setText(info.getTitle());
			// Same integer precondition on the time span as the left cell.
			int longtime = Integer.parseInt(info.getTime_span());
			mViewHolder.time2.setText(NUMUtil.getStandardTime(longtime));

		}
		return convertView;
	}

	/**
	 * Matches with VedioEntity.equals and removes by index within the loop.
	 */
	public void remove(VedioEntity entity) {
		for (int i = 0; i < videos.size(); i++) {
			if (videos.get(i).equals(entity)){
				videos.remove(i);
			}
		}

	}

	/**
	 * Returns the live list, so changes made by the caller change what the adapter shows.
	 */
	public List<VedioEntity> get() {
		return videos;
	}

	/**
	 * Stores the reference without copying; later add and removeAll calls mutate the caller's
	 * list.
	 */
	public void set(List<VedioEntity> videos) {
		this.videos = videos;
	}

	// clear check edit state
	public void clear_state() {
		// Empties the shared selection and the local checkbox map together so the two stay
		// consistent, then leaves edit mode.
		Common.init().delete_pos.clear();
		Common.init().delete_VedioEntityList.clear();
		edit_state.clear();
		isEdit = false;
	}

	/**
	 * Same reset as clear_state but stays in edit mode, giving a fresh empty selection with
	 * checkboxes still shown.
	 */
	public void clear_state_else() {
		Common.init().delete_pos.clear();
		Common.init().delete_VedioEntityList.clear();
		edit_state.clear();
		isEdit = true;
	}
	/** 删除播放记录 */
	public void delete_playLog() {
		// Sends nothing while logged out.
		if (Common.init().isLogin) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "paike"));
			String userId = "" + Common.init().USER_ID;
			params.add(new BasicNameValuePair("userSeqId", userId));
			String verifyCode = "" + Common.init().verifycode;
			params.add(new BasicNameValuePair("verifycode", verifyCode));
			// Each selected video adds one "ids[]" pair of its iid and uuid joined by a bar: iid
			// 12 and uuid "ab" give "12|ab".
			for (VedioEntity entity : Common.init().delete_VedioEntityList) {
				String idPair = entity.getIid() + "|" + entity.getUuid();
				params.add(new BasicNameValuePair("ids[]", idPair));
			}
			// The result comes back through handler, the caller's in the first constructor or the
			// adapter's own in the second.
			httpApi.Delete_play_log(mContext, params, handler);
		}
	}

	public void removeAll() {
		videos.clear();
	}

	public void add(List<VedioEntity> videos) {
		this.videos.addAll(videos);
	}

	public void add(VedioEntity mVedioEntity) {
		this.videos.add(mVedioEntity);
	}

	/**
	 * Only sets the flag; none of the data or mode setters here call notifyDataSetChanged, so rows
	 * change only when the caller refreshes the list.
	 */
	public void set_edit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Marks every index checked in edit_state only; the shared Common delete lists and the handler
	 * are not updated here.
	 */
	public void set_AllSelect() {
		this.isEdit = true;
		for (int i = 0; i < videos.size(); i++) {
			edit_state.put(i, true);
		}
	}

	/** Fades an image in the first time its URI is displayed. */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Grows by one entry per distinct URI and is never cleared in this class; synchronized for
		 * access from loader callbacks.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed loads deliver no bitmap and are not recorded, so a later success still fades
			// in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms; repeat displays of the same URI appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Shows the same placeholder while loading, for an empty URI and on failure, and caches loaded
	 * images both in memory and on disk.
	 */
	private void initOptions() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.video_default)
				.showImageForEmptyUri(R.drawable.video_default)
				.showImageOnFail(R.drawable.video_default).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
		options = defaultOptions;
	}

	/**
	 * Caches one row's view lookups; fields ending in 1 belong to the left cell at index 2p and
	 * those ending in 2 to the right cell at 2p + 1.
	 */
	class ViewHolder {
		private RoundAngleImageView img1;
		private RoundAngleImageView img2;
		private ImageView head1;
		private ImageView head2;
		private TextView name1;
		private TextView name2;
		private TextView content1;
		private TextView content2;
		private TextView time1;
		private TextView time2;
		private TextView active_title1;
		private TextView active_title2;
		private TextView vedio_state1;
		private TextView vedio_state2;
		private CheckBox delete1, delete2;
		private RelativeLayout item_first;
		private RelativeLayout item_two;
	}
}
