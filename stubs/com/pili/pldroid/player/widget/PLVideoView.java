/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player.widget.PLVideoView), written from the app's
 * calls: a video view (see VideoViewBase) drawing the picture in a SurfaceView. It also plays
 * sound files, with no picture.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends VideoViewBase implements SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder;

	public PLVideoView(Context context) {
		this(context, null);
	}

	public PLVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, new SurfaceView(context));
		((SurfaceView) renderView).getHolder().addCallback(this);
	}

	@Override
	void attachSurface(PLMediaPlayer player) {
		if (surfaceHolder != null) {
			player.setDisplay(surfaceHolder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
