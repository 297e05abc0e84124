/*
 * Backs a list of followed activities. Each row shows an entity's image, title, host and
 * participant count, plus a not-started, running or ended state worked out by comparing the
 * entity's second-based start and end times with the current time. Each row has three actions. The
 * picture opens the details screen. The join button sends HttpApi.GET_AC_LIMIT, and mHandler acts
 * on the reply. The cancel button either edits the Common lists kept for logged-out users or sends
 * a cancel request whose result goes to the handler passed to the constructor. Callers fill the
 * list with add and empty it with removeAll, and neither of these refreshes the view.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.VedioEditActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.NUMUtil;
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

/**
 * 我关注的活动
 */
public class MyAttentionAcAdapter extends BaseAdapter
{

	/**
	 * The host Activity, used to inflate rows, start screens, show toasts and check the network.
	 */
	private Activity mContext = null;
	/**
	 * Backing list. The positions given to getView, the click listeners and remove all index into
	 * it.
	 */
	private List<ActivityEntity> ac = new ArrayList<ActivityEntity>();
	/**
	 * Built once by initOptions. Images show the activity_default drawable while loading, for an
	 * empty URI and on failure, and are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	Random random = new Random();

	/**
	 * Set by the most recent join tap and read later by mHandler when the limit reply arrives, so
	 * the editor opens whichever activity was stored last.
	 */
	private String current_iid;
	private String current_ac_title;
	HttpApi http = new HttpApi();

	/**
	 * Stores the host activity, the caller's handler and the given width and height, then builds
	 * the image options.
	 */
	public MyAttentionAcAdapter(Activity context, DisplayImageOptions options2, ImageLoader imageLoader2, ImageLoadingListener animateFirstDisplayListener,
			Handler handler, int height, int width)
	{
		mContext = context;
		this.handler = handler;
		this.width = width;
		this.height = height;
		initOptions();
	}

	/**
	 * Width in pixels. When it is positive, getView derives the picture height from it.
	 */
	int height = 0;
	int width = 0;
	/**
	 * This handler receives the reply to GET_AC_LIMIT. AC_LIMIT_NOT_REACHED opens the editor for the
	 * stored activity, and AC_LIMIT_REACHED reports that the participation limit has been reached.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HttpApi.AC_LIMIT_NOT_REACHED:
				Intent intent = new Intent(mContext, VedioEditActivity.class);
				intent.putExtra("ac_current_iid", current_iid);
				intent.putExtra("ac_title", current_ac_title);
				mContext.startActivity(intent);

				// Common is refreshed before its statistics source is set to this list's label.
				Common.init();
				Common.Statis_isFrom = "我关注的活动";

				break;
			case HttpApi.AC_LIMIT_REACHED:
				ToastUtils.show(mContext, "您已达到活动的参与限制,感谢您的参与");
				break;
			}
		}
	};

	@Override
	public int getCount()
	{
		return ac.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, boxed, rather than the ActivityEntity at that position.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{

		// Rows are recycled, so every branch below sets each visibility, enabled state and
		// background it touches; otherwise a reused row would keep the previous item's state.
		final ViewHolder mViewHolder;
		if (view == null)
		{
			mViewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// With a null parent, the layout params declared on the row layout's root are not
			// applied.
			view = inflater.inflate(R.layout.my_attention_item, null);

			mViewHolder.ac_pic = (RelativeLayout) view.findViewById(R.id.one_pic);
			mViewHolder.img_pic = (ImageView) view.findViewById(R.id.img_pic);
			mViewHolder.ac_isEnd = (ImageView) view.findViewById(R.id.ac_isEnd);
			mViewHolder.ac_isStart = (ImageView) view.findViewById(R.id.ac_isStart);

			mViewHolder.tv_deadline = (TextView) view.findViewById(R.id.tv_deadline);
			mViewHolder.tv_ac_name = (TextView) view.findViewById(R.id.tv_one_name);
			mViewHolder.ac_person = (TextView) view.findViewById(R.id.tv_one_person);
			mViewHolder.tv_deadTime = (TextView) view.findViewById(R.id.tv_deadTime);
			mViewHolder.ll_dead = (LinearLayout) view.findViewById(R.id.ll_dead);

			mViewHolder.tv_sponsor = (TextView) view.findViewById(R.id.tv_sponsor);
			mViewHolder.bt_partin = (Button) view.findViewById(R.id.bt_partin);
			mViewHolder.bt_cancle_attention = (Button) view.findViewById(R.id.bt_cancle_attention);
			view.setTag(mViewHolder);

		} else
		{
			mViewHolder = (ViewHolder) view.getTag();
		}
		int screen_width = width;
		if (screen_width > 0)
		{

			// For example, a width of 1080 gives a scale of 1.44 and a picture height of (int)
			// 518.4, which is 518.
			double screenScale = screen_width / 750.00;

			int img_height = (int) (screenScale * 360.00);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, img_height);

			mViewHolder.img_pic.setLayoutParams(params1);

		}

		// The image loads asynchronously. AnimateFirstDisplayListener fades it in the first time
		// each URI finishes loading.
		imageLoader.displayImage(ac.get(position).getImg(), mViewHolder.img_pic, options, animateFirstListener);

		mViewHolder.tv_ac_name.setText(ac.get(position).getTitle() + "");
		int part_count = ac.get(position).getPart_count();

		mViewHolder.tv_sponsor.setText(ac.get(position).getHostname() + "");
		long currentMills = System.currentTimeMillis();
		long end_time = 0;
		end_time = ac.get(position).getEnd_time();

		long start_time = 0;
		start_time = ac.get(position).getStart_time();

		// The entity times are in seconds, and the currentTimeMillis comparisons need
		// milliseconds. For example, 90 becomes 90000.
		end_time = end_time * 1000;
		start_time = start_time * 1000;

		// A start time equal to now counts as started, and an end time equal to now counts as
		// running.
		if (start_time > currentMills)
		{
			/*未开始*/
			mViewHolder.tv_deadline.setText("于" + NUMUtil.getAcDeadline2(start_time) + "开始");
			// Rows that have not started show zero participants whatever part_count holds, and
			// they hide the countdown.
			mViewHolder.ac_person.setText("0人参加");
			mViewHolder.ac_isStart.setVisibility(View.VISIBLE);
			mViewHolder.ac_isEnd.setVisibility(View.GONE);
			mViewHolder.bt_partin.setEnabled(false);
			mViewHolder.bt_partin.setBackgroundResource(R.drawable.bt_over_shape);
			mViewHolder.ll_dead.setVisibility(View.GONE);

		}else{
			
		mViewHolder.ac_person.setText(part_count + "人参加");
		mViewHolder.ac_isStart.setVisibility(View.GONE);
		mViewHolder.bt_partin.setEnabled(true);
		mViewHolder.bt_partin.setBackgroundResource(R.drawable.bt_shape);
		// If end_time equals now, this branch is skipped; the day count becomes 0 / 86400000,
		// which is 0, so the row says zero days are left.
		if (end_time < currentMills)
		{
			mViewHolder.ll_dead.setVisibility(View.GONE);
			/*已结束*/
			mViewHolder.tv_deadline.setText("活动已结束");
			mViewHolder.bt_partin.setEnabled(false);
			mViewHolder.bt_partin.setBackgroundResource(R.drawable.bt_over_shape);
			mViewHolder.ac_isEnd.setVisibility(View.VISIBLE);

		} else
		{
			mViewHolder.ll_dead.setVisibility(View.VISIBLE);

			//还有多少
			double dead_day = (end_time - currentMills) / (1000.0 * 60 * 60 * 24);
			// Any part of a day left counts as a whole day. For example, 36 hours left gives 1.5,
			// and the ceil makes it 2.0.
			dead_day = Math.ceil(dead_day);

			System.err.println("还有多少天：" + dead_day);
			System.err.println("还有多少天：" + dead_day);
			System.err.println("还有多少天：" + dead_day);
			System.err.println("还有多少天：" + dead_day);
			System.err.println("还有多少天：" + dead_day);

			// The double's text form, such as "2.0", is passed through NUMUtil.stringToInt before
			// display.
			mViewHolder.tv_deadTime.setText("距离活动结束还有" + NUMUtil.stringToInt(String.valueOf(dead_day)) + "天");
			mViewHolder.tv_deadline.setText("于" + NUMUtil.getAcDeadline2(start_time) + "开始");
			mViewHolder.bt_partin.setEnabled(true);
			mViewHolder.bt_partin.setBackgroundResource(R.drawable.bt_shape);
			mViewHolder.ac_isEnd.setVisibility(View.GONE);

		}
		}

		// Listeners are set again on every bind and capture the final position, so a click reads
		// whatever entity sits at that index in ac at click time.
		mViewHolder.ac_pic.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!Network.checkNetWork(mContext))
				{
					ToastUtils.show(mContext, "网络不给力，请检查后重试");
				} else
				{
					Intent intent = new Intent(mContext, ActivityDetailsActivity.class);
					// The activity's iid is passed, together with a flag naming this list as the
					// source.
					intent.putExtra("activityId", ac.get(position).getIid() + "");
					intent.putExtra("from_MyAttentionAc", true);
					mContext.startActivity(intent);
				}

			}
		});

		/**
		 * 参加 
		 */
		mViewHolder.bt_partin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!Network.checkNetWork(mContext))
				{
					ToastUtils.show(mContext, "网络不给力，请检查后重试");
				} else
				{

					// With three or more entries already in Common.uploadList, the tap only shows
					// a toast.
					Common.init();
					if (Common.uploadList.size() >= 3)
					{
						ToastUtils.show(mContext, "最多同时上传3个作品，请稍后尝试");
					} else
					{

						// These are stored before the login check, so they hold this row's values
						// even when the user is sent to LoginActivity instead.
						current_iid = ac.get(position).getIid() + "";
						current_ac_title = ac.get(position).getTitle() + "";
						Common.init();
						if (!Common.isLogin)
						{
							mContext.startActivity(new Intent(mContext, LoginActivity.class));
						} else
						{

							StatisticsUtils.upload_Statistics(mContext, "上传作品", "我关注的活动", current_iid, "上传作品", current_iid);

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							String iid = current_iid;
							params.add(new BasicNameValuePair("iid", iid));
							Common.init();

							String userSeqId = Common.USER_ID;
							params.add(new BasicNameValuePair("userSeqId", userSeqId));
							Common.init();

							String verifycode = Common.verifycode;
							params.add(new BasicNameValuePair("verifycode", verifycode));
							// The reply goes to mHandler, which opens VedioEditActivity or shows
							// the limit toast.
							http.GET_AC_LIMIT(mContext, params, mHandler);
						}
					}

				}

			}
		});

		/**
		 * 取消关注
		 */
		mViewHolder.bt_cancle_attention.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!Network.checkNetWork(mContext))
				{
					ToastUtils.show(mContext, "网络不给力，请检查后重试");
				} else
				{

					Common.init();
					if (!Common.isLogin)
					{
						// Logged-out follows are kept in two Common lists that share indexes, so
						// the same i is removed from both. The first entry whose text contains
						// this row's iid is the one taken.
						for (int i = 0; i < Common.unlogin_attention.size(); i++)
						{
							Common.init();
							if (Common.unlogin_attention.get(i).contains(ac.get(position).getIid() + ""))
							{
								Common.init();
								Common.unlogin_attention.remove(i);
								Common.init();
								Common.unlogin_attention_ac.remove(i);
								// remove already calls notifyDataSetChanged, and the adapter is
								// notified again right after.
								remove(position);
								notifyDataSetChanged();

								ToastUtils.show(mContext, "取消关注成功");
								Common.init();
								// When no logged-out follows remain, message 4 is sent to the
								// caller's handler.
								if (Common.unlogin_attention_ac.size() <= 0)
								{
									handler.sendEmptyMessage(4);
								}
								// Stopping after the first match keeps the loop from running over
								// indexes that shifted when the entry was removed.
								break;
							}
						}

					} else
					{
						// When logged in, the row is not removed here. The request goes out with
						// the iid, the fixed type and column values, the user id and the
						// verifycode.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						String iid = ac.get(position).getIid() + "";
						/*活动*/
						params.add(new BasicNameValuePair("iid", iid));
						params.add(new BasicNameValuePair("type", "form"));
						params.add(new BasicNameValuePair("column", "2815"));

						Common.init();

						String userSeqId = Common.USER_ID;
						params.add(new BasicNameValuePair("userSeqId", userSeqId));
						Common.init();

						String verifycode = Common.verifycode;
						params.add(new BasicNameValuePair("verifycode", verifycode));
						// The caller's handler, the false flag and this row's position are handed
						// to addOrCancle_attention, so any update to the list depends on what that
						// handler does with the result.
						http.addOrCancle_attention(mContext, params, handler, false, position);
					}
				}

			}
		});

		return view;
	}

	/**
	 * Removes by index and refreshes the view. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(int position)
	{
		ac.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Clears the list without notifying; the caller has to call notifyDataSetChanged to refresh.
	 */
	public void removeAll()
	{
		ac.clear();
	}

	/**
	 * Appends in order without notifying. Duplicates are kept.
	 */
	public void add(List<ActivityEntity> list)
	{
		ac.addAll(list);
	}

	/**
	 * Handler supplied by the caller. It receives cancel-attention results and the message sent
	 * when the logged-out list becomes empty.
	 */
	Handler handler;

	/**
	 * Called from the constructor, so options is set before getView first runs.
	 */
	private void initOptions()
	{
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.activity_default).showImageForEmptyUri(R.drawable.activity_default)
				.showImageOnFail(R.drawable.activity_default).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Fades an image in only the first time its URI finishes loading. The URI list is static, so
	 * once a URI has faded in, it does not fade again in any instance of this adapter for the life
	 * of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Wrapped with Collections.synchronizedList, so each individual add and contains call is
		 * synchronized.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// A null bitmap means nothing loaded, so nothing is animated or recorded.
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					// Fades over 500 milliseconds, and the URI is recorded so later displays skip
					// the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds the row's views, found once at inflation and reused through the view tag.
	 */
	class ViewHolder
	{
		private RelativeLayout ac_pic;
		private Button bt_partin;
		private Button bt_cancle_attention;
		private ImageView ac_isStart;
		private ImageView ac_isEnd;
		private TextView tv_is_effectivity;
		private TextView tv_deadline;
		private TextView tv_ac_name;
		private TextView ac_person;
		private TextView tv_deadTime;

		private LinearLayout ll_dead;
		private TextView tv_sponsor;
		private ImageView img_pic;

	}
}
