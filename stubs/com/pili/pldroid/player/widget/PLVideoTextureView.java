/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player.widget.PLVideoTextureView), written from the
 * app's calls: a video view (see VideoViewBase) drawing the picture in a TextureView, which can be
 * turned with setDisplayOrientation.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoTextureView extends VideoViewBase implements TextureView.SurfaceTextureListener {

	private Surface surface;

	public PLVideoTextureView(Context context) {
		this(context, null);
	}

	public PLVideoTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, new TextureView(context));
		((TextureView) renderView).setSurfaceTextureListener(this);
	}

	/**
	 * Turns the picture clockwise by 0, 90, 180 or 270 degrees.
	 */
	public void setDisplayOrientation(int degree) {
		displayOrientation = degree;
		renderView.setRotation(degree);
		requestLayout();
	}

	/**
	 * Lets go of the picture's surface; a new one comes when the view is shown again.
	 */
	public void releaseSurfactexture() {
		if (player != null) {
			player.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
	}

	@Override
	void attachSurface(PLMediaPlayer player) {
		if (surface == null && ((TextureView) renderView).isAvailable()) {
			surface = new Surface(((TextureView) renderView).getSurfaceTexture());
		}
		if (surface != null) {
			player.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		surface = new Surface(surfaceTexture);
		if (player != null) {
			player.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		releaseSurfactexture();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
