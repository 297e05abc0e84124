/*
 * Stand-in for the jiecao video player fork (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer), written
 * from the app's calls: a FrameLayout showing the picture in a TextureView, a thumb image, a start
 * button, a loading spinner and a full screen button. Playback goes through the shared
 * android.media.MediaPlayer of JCMediaManager, so one player plays at a time.
 * A tap on a player at rest asks its OnVideoClickListener for the video (only while isStartAble);
 * after setUp, a click on startButton plays the URL. While playing, a tap shows the pause and
 * full screen buttons for a few seconds. The position of a video that is let go while playing is
 * kept per URL and played on from there next time, until clearSavedProgress.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;

public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

	public static final int CURRENT_STATE_NORMAL = 0;
	public static final int CURRENT_STATE_PREPARING = 1;
	public static final int CURRENT_STATE_PLAYING = 2;
	public static final int CURRENT_STATE_PAUSE = 5;
	public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
	public static final int CURRENT_STATE_ERROR = 7;

	private static final String PROGRESS_PREFS = "JCVD_PROGRESS";
	private static final int CONTROLS_SHOWN_MS = 3000;

	private static boolean sStartAble = true;

	public int currentState = CURRENT_STATE_NORMAL;
	public ImageView startButton;
	public SimpleDraweeView thumbImageView;
	public ImageView tinyBackImageView;
	protected ImageView fullscreenButton;
	protected ProgressBar loadingProgressBar;
	protected TextureView textureView;

	protected String url;
	/**
	 * Set by setUp: the next start button click plays the URL instead of asking for one.
	 */
	private boolean urlReady;
	private boolean controlsShown;
	private int position;
	private Surface surface;
	private OnFullClickListener onFullClickListener;
	private OnVideoClickListener onVideoClickListener;
	private OnVideoStateListener onVideoStateListener;

	private final Runnable hideControls = new Runnable() {
		@Override
		public void run() {
			controlsShown = false;
			updateViews();
		}
	};

	/**
	 * What the player tells about its playback.
	 */
	public interface OnVideoStateListener {

		void onStart();

		void onComplete(int state);

		void onPause();
	}

	public JCVideoPlayer(Context context) {
		this(context, null);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setBackgroundColor(0xFF000000);

		textureView = new TextureView(context);
		textureView.setSurfaceTextureListener(this);
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		thumbImageView = new SimpleDraweeView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loadingProgressBar = new ProgressBar(context);
		int loadingSize = (int) (40 * density);
		addView(loadingProgressBar, new LayoutParams(loadingSize, loadingSize, Gravity.CENTER));

		startButton = new ImageView(context);
		startButton.setImageResource(android.R.drawable.ic_media_play);
		int buttonSize = (int) (56 * density);
		addView(startButton, new LayoutParams(buttonSize, buttonSize, Gravity.CENTER));

		fullscreenButton = new ImageView(context);
		fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
		int smallSize = (int) (40 * density);
		addView(fullscreenButton, new LayoutParams(smallSize, smallSize, Gravity.BOTTOM | Gravity.RIGHT));

		tinyBackImageView = new ImageView(context);
		tinyBackImageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		tinyBackImageView.setVisibility(View.GONE);
		addView(tinyBackImageView, new LayoutParams(smallSize, smallSize, Gravity.TOP | Gravity.LEFT));

		startButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		thumbImageView.setOnClickListener(this);
		setOnClickListener(this);
		updateViews();
	}

	public static boolean isStartAble() {
		return sStartAble;
	}

	public static void setStartAble(boolean startAble) {
		sStartAble = startAble;
	}

	/**
	 * Gives the player its video URL; screen and objects (layout kind, title) are not used.
	 */
	public boolean setUp(String url, int screen, Object... objects) {
		if (JCVideoPlayerManager.getCurrentJcvd() == this) {
			release();
		}
		this.url = url;
		urlReady = true;
		currentState = CURRENT_STATE_NORMAL;
		updateViews();
		return true;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setOnFullClickListener(OnFullClickListener onFullClickListener) {
		this.onFullClickListener = onFullClickListener;
	}

	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
		this.onVideoClickListener = onVideoClickListener;
	}

	public void setOnVideoStateListener(OnVideoStateListener onVideoStateListener) {
		this.onVideoStateListener = onVideoStateListener;
	}

	@Override
	public void onClick(View v) {
		if (v == fullscreenButton) {
			if (onFullClickListener != null) {
				onFullClickListener.onClick();
			}
			return;
		}
		switch (currentState) {
			case CURRENT_STATE_PREPARING:
				break;
			case CURRENT_STATE_PLAYING:
				if (v == startButton) {
					pauseVideo();
				} else {
					controlsShown = true;
					updateViews();
					removeCallbacks(hideControls);
					postDelayed(hideControls, CONTROLS_SHOWN_MS);
				}
				break;
			case CURRENT_STATE_PAUSE:
				continueVideo();
				break;
			default:
				if (urlReady) {
					urlReady = false;
					startVideo();
				} else if (onVideoClickListener != null) {
					if (isStartAble()) {
						onVideoClickListener.onVideoClickToStart();
					}
				} else if (url != null) {
					startVideo();
				}
				break;
		}
	}

	private void startVideo() {
		JCVideoPlayer current = JCVideoPlayerManager.getCurrentJcvd();
		if (current != null && current != this) {
			current.release();
		}
		JCVideoPlayerManager.setCurrentJcvd(this);
		currentState = CURRENT_STATE_PREPARING;
		updateViews();
		if (surface == null && textureView.isAvailable()) {
			surface = new Surface(textureView.getSurfaceTexture());
		}
		JCMediaManager.instance().prepare(url, surface);
	}

	void onPrepared() {
		if (currentState != CURRENT_STATE_PREPARING) {
			return;
		}
		int saved = getContext().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).getInt(url, 0);
		if (saved > 0) {
			JCMediaManager.instance().mediaPlayer.seekTo(saved);
		}
		JCMediaManager.instance().mediaPlayer.start();
		currentState = CURRENT_STATE_PLAYING;
		updateViews();
		if (onVideoStateListener != null) {
			onVideoStateListener.onStart();
		}
	}

	void onAutoCompletion() {
		clearSavedProgress(getContext(), url);
		currentState = CURRENT_STATE_AUTO_COMPLETE;
		updateViews();
		if (onVideoStateListener != null) {
			onVideoStateListener.onComplete(currentState);
		}
	}

	void onError(int what, int extra) {
		currentState = CURRENT_STATE_ERROR;
		JCMediaManager.instance().release();
		updateViews();
	}

	/**
	 * Pauses a playing video.
	 */
	public void pauseVideo() {
		if (currentState == CURRENT_STATE_PLAYING) {
			JCMediaManager.instance().mediaPlayer.pause();
			currentState = CURRENT_STATE_PAUSE;
			updateViews();
			if (onVideoStateListener != null) {
				onVideoStateListener.onPause();
			}
		}
	}

	/**
	 * Plays a paused video on.
	 */
	public void continueVideo() {
		if (currentState == CURRENT_STATE_PAUSE) {
			JCMediaManager.instance().mediaPlayer.start();
			currentState = CURRENT_STATE_PLAYING;
			updateViews();
			if (onVideoStateListener != null) {
				onVideoStateListener.onStart();
			}
		}
	}

	public int getCurrentPositionWhenPlaying() {
		if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
			try {
				return JCMediaManager.instance().mediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Stops this player's video, keeping its position when it was playing, and puts it at rest.
	 */
	private void release() {
		if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
			int current = getCurrentPositionWhenPlaying();
			if (current > 0 && url != null) {
				getContext().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).edit().putInt(url, current).apply();
			}
		}
		JCMediaManager.instance().release();
		if (JCVideoPlayerManager.getCurrentJcvd() == this) {
			JCVideoPlayerManager.setCurrentJcvd(null);
		}
		currentState = CURRENT_STATE_NORMAL;
		updateViews();
	}

	public static void releaseAllVideos() {
		JCVideoPlayer current = JCVideoPlayerManager.getCurrentJcvd();
		if (current != null) {
			current.release();
		}
	}

	/**
	 * There is no full screen or small window mode to leave, so back is never taken here.
	 */
	public static boolean backPress() {
		return false;
	}

	/**
	 * Forgets the kept position of the URL, or of every URL when it is null.
	 */
	public static void clearSavedProgress(Context context, String url) {
		SharedPreferences prefs = context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE);
		if (url == null) {
			prefs.edit().clear().apply();
		} else {
			prefs.edit().remove(url).apply();
		}
	}

	private void updateViews() {
		boolean playing = currentState == CURRENT_STATE_PLAYING;
		boolean atRest = currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_PREPARING
				|| currentState == CURRENT_STATE_ERROR || currentState == CURRENT_STATE_AUTO_COMPLETE;
		thumbImageView.setVisibility(atRest ? View.VISIBLE : View.INVISIBLE);
		loadingProgressBar.setVisibility(currentState == CURRENT_STATE_PREPARING ? View.VISIBLE : View.GONE);
		startButton.setVisibility(currentState == CURRENT_STATE_PREPARING || (playing && !controlsShown)
				? View.INVISIBLE : View.VISIBLE);
		startButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		fullscreenButton.setVisibility((playing && controlsShown) || currentState == CURRENT_STATE_PAUSE
				? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		surface = new Surface(surfaceTexture);
		if (JCVideoPlayerManager.getCurrentJcvd() == this) {
			JCMediaManager.instance().mediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (JCVideoPlayerManager.getCurrentJcvd() == this) {
			JCMediaManager.instance().mediaPlayer.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
