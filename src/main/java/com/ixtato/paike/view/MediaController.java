package com.ixtato.paike.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.adapter.VideoRecommendAdapter;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.entity.VedioEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Player overlay of VideoPlayActivity: title bar with the playlist, play/pause, seek bar with
 * times and full screen. It lies over the video view in the same parent. A video picked from the
 * playlist goes back to the activity's handler as VIDEO_PLAY_START (obj = uuid, arg1 = index).
 */
public class MediaController extends FrameLayout implements IMediaController {

	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int SEEK_MAX = 1000;

	private final Context mContext;
	private MediaPlayerControl mPlayer;
	private PLVideoTextureView mPLVideoTextureView;
	private Handler videoHandler;

	private String uuid;
	private String flag;
	private String title;
	private String active_title;
	private String img;
	private String playId;
	private int current_play_postion;
	private boolean isMywork = false;
	private boolean isNetDialogShow = false;
	private boolean isBackState = false;
	private boolean isFullScreen = false;

	private boolean mShowing = false;
	private boolean mDragging = false;
	private boolean mTimerOn = false;
	private boolean mPlaylistInvisible = true;
	private final List<VedioEntity> popList = new ArrayList<>();
	private final List<MyWorkData> popList2 = new ArrayList<>();
	private VideoRecommendAdapter recommendAdapter;

	private SimpleDraweeView mCover;
	private View mTopBar, mBottomBar, mPlaylistPanel;
	private TextView mTitleView, mActiveTitleView, mPlaylistButton, mCurrentTime, mEndTime;
	private ImageView mPauseButton;
	private SeekBar mProgress;
	private ListView mPlaylistView;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					setProgress();
					updatePausePlay();
					if (mTimerOn) {
						sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
					}
					break;
			}
		}
	};

	public MediaController(Context context, String uuid) {
		super(context);
		mContext = context;
		this.uuid = uuid;
		LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
		initControllerView();
		// Hidden until the player asks for it or the screen is tapped.
		mTopBar.setVisibility(View.GONE);
		mBottomBar.setVisibility(View.GONE);
	}

	private void initControllerView() {
		mCover = (SimpleDraweeView) findViewById(R.id.mc_cover);
		mTopBar = findViewById(R.id.mc_top_bar);
		mBottomBar = findViewById(R.id.mc_bottom_bar);
		mPlaylistPanel = findViewById(R.id.mc_playlist_panel);
		mTitleView = (TextView) findViewById(R.id.mc_title);
		mActiveTitleView = (TextView) findViewById(R.id.mc_active_title);
		mPlaylistButton = (TextView) findViewById(R.id.mc_playlist);
		mCurrentTime = (TextView) findViewById(R.id.mc_time_current);
		mEndTime = (TextView) findViewById(R.id.mc_time_total);
		mPauseButton = (ImageView) findViewById(R.id.mc_play_pause);
		mProgress = (SeekBar) findViewById(R.id.mc_seekbar);
		mPlaylistView = (ListView) findViewById(R.id.mc_playlist_list);
		mProgress.setMax(SEEK_MAX);
		mPauseButton.setImageResource(R.drawable.pk_play);

		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				show(DEFAULT_TIMEOUT);
			}
		});
		findViewById(R.id.mc_fullscreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullScreen();
				show(DEFAULT_TIMEOUT);
			}
		});
		mPlaylistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlaylistPanel.getVisibility() == View.VISIBLE) {
					mPlaylistPanel.setVisibility(View.GONE);
					show(DEFAULT_TIMEOUT);
				} else {
					mPlaylistPanel.setVisibility(View.VISIBLE);
					// The bars stay while the list is open.
					show(0);
				}
			}
		});
		mPlaylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playItem(position);
			}
		});
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				mDragging = true;
				show(0);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					mCurrentTime.setText(stringForTime((long) mPlayer.getDuration() * progress / SEEK_MAX));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (mPlayer != null) {
					mPlayer.seekTo((long) mPlayer.getDuration() * bar.getProgress() / SEEK_MAX);
				}
				mDragging = false;
				setProgress();
				show(DEFAULT_TIMEOUT);
			}
		});
	}

	// ---- IMediaController ----

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		if (getParent() == null) {
			setAnchorView(null);
		}
		statTimer();
	}

	/**
	 * Puts the overlay inside the anchor (the video view's frame), or over it in its parent when
	 * the anchor holds no children, replacing the overlay of an earlier controller there.
	 */
	@Override
	public void setAnchorView(View view) {
		View anchor = view != null ? view : mPLVideoTextureView;
		ViewGroup host;
		if (anchor instanceof ViewGroup) {
			host = (ViewGroup) anchor;
		} else if (anchor != null && anchor.getParent() instanceof ViewGroup) {
			host = (ViewGroup) anchor.getParent();
		} else {
			return;
		}
		if (getParent() == host) {
			return;
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		for (int i = host.getChildCount() - 1; i >= 0; i--) {
			if (host.getChildAt(i) instanceof MediaController) {
				host.removeViewAt(i);
			}
		}
		int index = host == anchor ? -1 : host.indexOfChild(anchor) + 1;
		// The host turns these into its own kind of layout params.
		host.addView(this, index, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Shows the bars; they hide again after timeout ms, or stay until hide() with 0.
	 */
	@Override
	public void show(int timeout) {
		if (isNetDialogShow) {
			return;
		}
		if (!mShowing) {
			mTopBar.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.VISIBLE);
			mShowing = true;
		}
		setProgress();
		updatePausePlay();
		mHandler.removeMessages(FADE_OUT);
		if (timeout != 0) {
			mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
		}
	}

	@Override
	public void hide() {
		if (mShowing) {
			mTopBar.setVisibility(View.GONE);
			mBottomBar.setVisibility(View.GONE);
			mPlaylistPanel.setVisibility(View.GONE);
			mShowing = false;
		}
		mHandler.removeMessages(FADE_OUT);
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void setEnabled(boolean enabled) {
		mPauseButton.setEnabled(enabled);
		mProgress.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	// ---- setters VideoPlayActivity calls ----

	public void setPLVideoTextureView(PLVideoTextureView view) {
		mPLVideoTextureView = view;
	}

	/**
	 * The handler that receives VideoPlayActivity.VIDEO_PLAY_START when a video is picked.
	 */
	public void setVideoview(Handler handler) {
		videoHandler = handler;
	}

	/**
	 * The caller's flag; "home_vf" plays a single video, so it gets no playlist.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
		updatePlaylistButton();
	}

	/**
	 * Index of the playing video in the playlist; it is highlighted there.
	 */
	public void setCurrent_play_postion(int position) {
		current_play_postion = position;
		if (recommendAdapter != null) {
			recommendAdapter.setSeclection(position);
			recommendAdapter.notifyDataSetChanged();
		}
	}

	public void setTitle(String title) {
		this.title = title;
		mTitleView.setText(title == null ? "" : title);
	}

	public void setActive_title(String active_title) {
		this.active_title = active_title;
		if (active_title == null || active_title.length() == 0) {
			mActiveTitleView.setVisibility(View.GONE);
		} else {
			mActiveTitleView.setText(active_title);
			mActiveTitleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when the playlist holds my works (MyWorkData) instead of videos (VedioEntity).
	 */
	public void setMywork(boolean isMywork) {
		if (this.isMywork != isMywork) {
			this.isMywork = isMywork;
			recommendAdapter = null;
		}
	}

	/**
	 * uuid of the video now playing.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Cover image of the video; shown until the video plays.
	 */
	public void setImg(String img) {
		this.img = img;
		if (img == null || img.length() == 0) {
			mCover.setVisibility(View.GONE);
		} else {
			mCover.setImageURI(Uri.parse(img));
			mCover.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Play id of the stream now playing.
	 */
	public void setPlayId(String playId) {
		this.playId = playId;
	}

	/**
	 * While the mobile-data prompt is up the controller stays hidden and does not start playback.
	 */
	public void setNetDialogShow(boolean show) {
		isNetDialogShow = show;
		if (show) {
			hide();
		}
	}

	/**
	 * True while the screen is in the background; the play button then does not resume playback.
	 */
	public void setBackState(boolean backState) {
		isBackState = backState;
	}

	/**
	 * Shows the paused state (a video ended or failed and the next one is loading).
	 */
	public void setPauseButton() {
		mPauseButton.setImageResource(R.drawable.pk_play);
		mProgress.setProgress(0);
		mCurrentTime.setText(stringForTime(0));
	}

	/** Stops the progress refresh. */
	public void stopTimer() {
		mTimerOn = false;
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	/** Starts the progress refresh (once a second). */
	public void statTimer() {
		if (isBackState) {
			return;
		}
		mTimerOn = true;
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * Fills the playlist: the video list, or the work list in my-work mode (list2 may be null).
	 * With invisible true the playlist is not offered.
	 */
	public void setPop_Data(List<VedioEntity> list, List<MyWorkData> list2, boolean invisible) {
		mPlaylistInvisible = invisible;
		popList.clear();
		popList2.clear();
		if (list != null) {
			popList.addAll(list);
		}
		if (list2 != null) {
			popList2.addAll(list2);
		}
		if (recommendAdapter == null) {
			recommendAdapter = new VideoRecommendAdapter((Activity) mContext, isMywork);
			mPlaylistView.setAdapter(recommendAdapter);
		}
		recommendAdapter.removeAll();
		recommendAdapter.add(popList, popList2);
		recommendAdapter.setSeclection(current_play_postion);
		recommendAdapter.notifyDataSetChanged();
		updatePlaylistButton();
	}

	// ---- internals ----

	private int playlistSize() {
		return isMywork ? popList2.size() : popList.size();
	}

	private void updatePlaylistButton() {
		boolean offered = !mPlaylistInvisible && !"home_vf".equals(flag) && playlistSize() > 0;
		mPlaylistButton.setVisibility(offered ? View.VISIBLE : View.GONE);
		if (!offered) {
			mPlaylistPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Hands the picked entry to VideoPlayActivity; picking the playing entry only closes the list.
	 */
	private void playItem(int position) {
		mPlaylistPanel.setVisibility(View.GONE);
		show(DEFAULT_TIMEOUT);
		if (position < 0 || position >= playlistSize()) {
			return;
		}
		String pickedUuid = isMywork ? popList2.get(position).getUuid() : popList.get(position).getUuid();
		if (position == current_play_postion && pickedUuid != null && pickedUuid.equals(uuid)) {
			return;
		}
		setCurrent_play_postion(position);
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		setPauseButton();
		if (videoHandler != null) {
			Message msg = videoHandler.obtainMessage(VideoPlayActivity.VIDEO_PLAY_START, position, 0, pickedUuid);
			videoHandler.sendMessage(msg);
		}
	}

	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else if (!isBackState && !isNetDialogShow) {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private void updatePausePlay() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? R.drawable.pk_stop : R.drawable.pk_play);
		if (playing && mCover.getVisibility() == View.VISIBLE) {
			mCover.setVisibility(View.GONE);
		}
	}

	private void setProgress() {
		if (mPlayer == null || mDragging) {
			return;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (duration > 0) {
			mProgress.setProgress((int) (SEEK_MAX * position / duration));
		} else {
			mProgress.setProgress(0);
		}
		mCurrentTime.setText(stringForTime(position));
		mEndTime.setText(stringForTime(duration));
	}

	/**
	 * Landscape with the status bar hidden, or back to portrait.
	 */
	private void toggleFullScreen() {
		if (!(mContext instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) mContext;
		isFullScreen = !isFullScreen;
		if (isFullScreen) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		((TextView) findViewById(R.id.mc_fullscreen)).setText(isFullScreen ? "退出全屏" : "全屏");
	}

	private static String stringForTime(long timeMs) {
		long totalSeconds = Math.max(0, timeMs) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * A tap on the video shows or hides the bars.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mShowing) {
				hide();
			} else {
				show(DEFAULT_TIMEOUT);
			}
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTimerOn) {
			statTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacksAndMessages(null);
	}
}
