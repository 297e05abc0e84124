/*
 * Stand-in for PLDroidPlayer: what PLVideoTextureView and PLVideoView share, written from the
 * app's calls. A FrameLayout that plays one path at a time through a PLMediaPlayer and shows the
 * picture in a render view (TextureView or SurfaceView) sized to the video in its frame.
 * Like the library's player, a video starts by itself once it is ready, unless pause() or
 * stopPlayback() came first; start() and seekTo() given before that take effect then.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

abstract class VideoViewBase extends FrameLayout implements IMediaController.MediaPlayerControl {

	/**
	 * setDisplayAspectRatio values: the video's own size, fit inside, fill (cropping nothing but
	 * stretching), 16:9 and 4:3 fitted inside.
	 */
	static final int ASPECT_RATIO_ORIGIN = 0;
	static final int ASPECT_RATIO_FIT_PARENT = 1;
	static final int ASPECT_RATIO_PAVED_PARENT = 2;
	static final int ASPECT_RATIO_16_9 = 3;
	static final int ASPECT_RATIO_4_3 = 4;

	protected PLMediaPlayer player;
	private String path;
	private AVOptions avOptions;
	private boolean prepared;
	private boolean playWhenReady = true;
	private long seekWhenReady = -1;
	private boolean looping;
	private float leftVolume = 1, rightVolume = 1;
	private int bufferPercentage;
	private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
	private int videoWidth, videoHeight;
	protected int displayOrientation;
	private IMediaController mediaController;

	private PLMediaPlayer.OnPreparedListener onPreparedListener;
	private PLMediaPlayer.OnInfoListener onInfoListener;
	private PLMediaPlayer.OnCompletionListener onCompletionListener;
	private PLMediaPlayer.OnErrorListener onErrorListener;
	private PLMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private PLMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

	/**
	 * The view the picture is drawn in.
	 */
	protected final View renderView;

	VideoViewBase(Context context, AttributeSet attrs, int defStyleAttr, View renderView) {
		super(context, attrs, defStyleAttr);
		this.renderView = renderView;
		setBackgroundColor(0xFF000000);
		addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/**
	 * Gives the player the picture's surface, when there is one yet.
	 */
	abstract void attachSurface(PLMediaPlayer player);

	public void setAVOptions(AVOptions avOptions) {
		this.avOptions = avOptions;
	}

	public void setVideoPath(String path) {
		releasePlayer();
		this.path = path;
		seekWhenReady = -1;
		bufferPercentage = 0;
		if (path == null) {
			return;
		}
		player = new PLMediaPlayer(getContext(), avOptions);
		final PLMediaPlayer p = player;
		p.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(PLMediaPlayer mp) {
				prepared = true;
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				requestLayout();
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				if (mediaController != null) {
					mediaController.setEnabled(true);
				}
				if (seekWhenReady >= 0) {
					mp.seekTo(seekWhenReady);
					seekWhenReady = -1;
				}
				if (playWhenReady && player == p) {
					start();
				}
			}
		});
		p.setOnVideoSizeChangedListener(new PLMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				requestLayout();
			}
		});
		p.setOnBufferingUpdateListener(new PLMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
				bufferPercentage = percent;
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		});
		p.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(PLMediaPlayer mp, int errorCode) {
				prepared = false;
				if (mediaController != null) {
					mediaController.hide();
				}
				return onErrorListener != null && onErrorListener.onError(mp, errorCode);
			}
		});
		p.setOnInfoListener(onInfoListener);
		p.setOnCompletionListener(onCompletionListener);
		p.setOnSeekCompleteListener(onSeekCompleteListener);
		p.setLooping(looping);
		p.setVolume(leftVolume, rightVolume);
		p.setDataSource(path);
		attachSurface(p);
		p.prepareAsync();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	@Override
	public void start() {
		playWhenReady = true;
		if (player != null && prepared && !player.isPlaying()) {
			player.start();
		}
	}

	@Override
	public void pause() {
		playWhenReady = false;
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Stops and lets go of the video; setVideoPath plays it (or another) again.
	 */
	public void stopPlayback() {
		if (player != null && prepared) {
			player.stop();
		}
		releasePlayer();
		playWhenReady = true;
		if (mediaController != null) {
			mediaController.hide();
		}
	}

	@Override
	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	@Override
	public void seekTo(long msec) {
		if (player != null && prepared) {
			player.seekTo(msec);
		} else {
			seekWhenReady = msec;
		}
	}

	@Override
	public long getCurrentPosition() {
		return player != null && prepared ? player.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		return player != null && prepared ? player.getDuration() : 0;
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (player != null) {
			player.setLooping(looping);
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}

	public void setDisplayAspectRatio(int ratio) {
		aspectRatio = ratio;
		requestLayout();
	}

	public void setMediaController(IMediaController controller) {
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
		if (controller != null) {
			controller.setMediaPlayer(this);
			controller.setAnchorView(this);
			controller.setEnabled(prepared);
		}
	}

	public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
		if (player != null) {
			player.setOnInfoListener(listener);
		}
	}

	public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
		if (player != null) {
			player.setOnCompletionListener(listener);
		}
	}

	public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(PLMediaPlayer.OnSeekCompleteListener listener) {
		onSeekCompleteListener = listener;
		if (player != null) {
			player.setOnSeekCompleteListener(listener);
		}
	}

	/**
	 * A touch shows the controls, or hides them when they are shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mediaController != null && prepared) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				if (mediaController.isShowing()) {
					mediaController.hide();
				} else {
					mediaController.show();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The frame takes the size it is given; the render view gets the video's shape inside it,
	 * turned by the display orientation.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
		boolean turned = displayOrientation % 180 != 0;
		float vw = turned ? videoHeight : videoWidth;
		float vh = turned ? videoWidth : videoHeight;
		if (aspectRatio == ASPECT_RATIO_16_9) {
			vw = 16;
			vh = 9;
		} else if (aspectRatio == ASPECT_RATIO_4_3) {
			vw = 4;
			vh = 3;
		}
		int w = width, h = height;
		if (vw > 0 && vh > 0 && width > 0 && height > 0 && aspectRatio != ASPECT_RATIO_PAVED_PARENT) {
			if (aspectRatio == ASPECT_RATIO_ORIGIN && vw <= width && vh <= height) {
				w = (int) vw;
				h = (int) vh;
			} else if (width * vh > height * vw) {
				w = (int) (height * vw / vh);
			} else {
				h = (int) (width * vh / vw);
			}
		}
		View render = renderView;
		// A turned view is measured unturned; its rotation then makes it w x h on screen.
		render.measure(MeasureSpec.makeMeasureSpec(turned ? h : w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(turned ? w : h, MeasureSpec.EXACTLY));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != render && child.getVisibility() != GONE) {
				measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}
}
