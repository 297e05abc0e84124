/*
 * Stand-in for the jiecao video player (fm.jiecao.jcvideoplayer_lib.JCMediaManager), written from
 * the app's calls: holds the one android.media.MediaPlayer all players share and passes its
 * events to the current player.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;
import android.view.Surface;

public class JCMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private static JCMediaManager sInstance;

	public MediaPlayer mediaPlayer = new MediaPlayer();

	public static synchronized JCMediaManager instance() {
		if (sInstance == null) {
			sInstance = new JCMediaManager();
		}
		return sInstance;
	}

	private JCMediaManager() {
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Loads the URL and prepares it in the background; the current player hears when it is ready.
	 */
	void prepare(String url, Surface surface) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setSurface(surface);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	void release() {
		mediaPlayer.reset();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		JCVideoPlayer jcvd = JCVideoPlayerManager.getCurrentJcvd();
		if (jcvd != null) {
			jcvd.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		JCVideoPlayer jcvd = JCVideoPlayerManager.getCurrentJcvd();
		if (jcvd != null) {
			jcvd.onAutoCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		JCVideoPlayer jcvd = JCVideoPlayerManager.getCurrentJcvd();
		if (jcvd != null) {
			jcvd.onError(what, extra);
		}
		return true;
	}
}
