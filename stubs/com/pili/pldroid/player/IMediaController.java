/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player.IMediaController), written from the app's
 * calls: what a video view needs of the playback controls it is given with setMediaController.
 * The view hands itself over as the MediaPlayerControl and as the anchor, enables the controls
 * once the video is ready, and shows or hides them when the picture is touched.
 */
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {

	void setMediaPlayer(MediaPlayerControl player);

	void show();

	void show(int timeout);

	void hide();

	boolean isShowing();

	void setEnabled(boolean enabled);

	void setAnchorView(View view);

	/**
	 * The playback a controller drives; times in milliseconds.
	 */
	interface MediaPlayerControl {

		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
	}
}
