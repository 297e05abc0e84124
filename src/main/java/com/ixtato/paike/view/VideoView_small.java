package com.ixtato.paike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView for the small preview of the upload screen, with a reset back to the start.
 */
public class VideoView_small extends VideoView {

	public VideoView_small(Context context) {
		super(context);
	}

	public VideoView_small(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView_small(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Goes back to the start. With release true the player is released as well, so the next
	 * setVideoPath prepares the clip afresh; otherwise it is only paused at position 0.
	 */
	public void reset(boolean release) {
		if (release) {
			stopPlayback();
		} else {
			pause();
			seekTo(0);
		}
	}
}
