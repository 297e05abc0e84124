/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player.PLMediaPlayer), written from the app's calls:
 * a player over android.media.MediaPlayer whose listeners are given this player. Info codes are
 * MediaPlayer's (3 = first video frame shown, 701/702 = buffering start/end). An error is
 * reported with MediaPlayer's extra code when it has one (e.g. -110 for a time-out), else with
 * its what code. With the "timeout" option, a video not ready in time is reported as -110.
 * The video views of the widget package make and drive it.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

public class PLMediaPlayer {

	public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

	private static final int ERROR_TIMED_OUT = -110;

	public interface OnPreparedListener {
		void onPrepared(PLMediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(PLMediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(PLMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(PLMediaPlayer mp, int errorCode);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(PLMediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(PLMediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
	}

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int timeout;
	private String dataSource;
	private boolean prepared;
	private boolean released;
	private OnPreparedListener onPreparedListener;
	private OnErrorListener onErrorListener;

	private final Runnable timeoutCheck = new Runnable() {
		@Override
		public void run() {
			if (!prepared && !released) {
				mediaPlayer.reset();
				reportError(ERROR_TIMED_OUT);
			}
		}
	};

	public PLMediaPlayer(Context context, AVOptions options) {
		timeout = options == null ? 0 : options.getInteger("timeout", 0);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				handler.removeCallbacks(timeoutCheck);
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(PLMediaPlayer.this);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(timeoutCheck);
				reportError(extra != 0 ? extra : what);
				// Always tells MediaPlayer the error was handled and drops the app listener's
				// answer (see reportError). A MediaPlayer error listener that returns false is
				// followed by a completion call; here a false answer never brings one.
				return true;
			}
		});
	}

	private void reportError(int errorCode) {
		if (onErrorListener != null) {
			onErrorListener.onError(this, errorCode);
		}
	}

	/**
	 * Only stores the path. Nothing checks it until prepareAsync hands it to MediaPlayer, so a bad
	 * path reaches the error listener as an I/O error after prepareAsync returns. MediaPlayer's
	 * own setDataSource can throw at this call instead.
	 */
	public void setDataSource(String path) {
		dataSource = path;
	}

	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Starts loading the data source; the prepared or error listener hears how it went.
	 */
	public void prepareAsync() {
		try {
			mediaPlayer.setDataSource(dataSource);
			mediaPlayer.prepareAsync();
			if (timeout > 0) {
				handler.postDelayed(timeoutCheck, timeout);
			}
		} catch (Exception e) {
			// The listener is told after this call returns, as for a failure while loading.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!released) {
						reportError(MediaPlayer.MEDIA_ERROR_IO);
					}
				}
			});
		}
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void start() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		mediaPlayer.stop();
	}

	public void release() {
		released = true;
		handler.removeCallbacks(timeoutCheck);
		mediaPlayer.release();
	}

	public void seekTo(long msec) {
		// The long is narrowed to MediaPlayer's int milliseconds, so a position beyond
		// Integer.MAX_VALUE ms wraps instead of seeking there.
		mediaPlayer.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mediaPlayer.getDuration();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}

	public void setSurface(Surface surface) {
		mediaPlayer.setSurface(surface);
	}

	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		mediaPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(PLMediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		mediaPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(PLMediaPlayer.this);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(PLMediaPlayer.this, percent);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mediaPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				listener.onSeekComplete(PLMediaPlayer.this);
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(PLMediaPlayer.this, width, height);
			}
		});
	}
}
