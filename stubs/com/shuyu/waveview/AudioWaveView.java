// Stand-in for the GSYRecordWave wave-view library (com.shuyu.waveview): a View drawing the sample list as a
// waveform, written from the app's calls.
package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.piterwilson.audio.MP3RadioStreamPlayer;

import java.util.ArrayList;

public class AudioWaveView extends View {
	// Redraw period while started
	private static final long FRAME_MS = 50;

	// Filled by the recorder or player (setDataList) from their own threads; guarded by itself
	private final ArrayList<Short> recList = new ArrayList<Short>();
	private final Paint wavePaint = new Paint();
	private final Paint linePaint = new Paint();
	private MP3RadioStreamPlayer baseRecorder;
	private boolean running;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			// A paused player feeds nothing, so there is nothing new to draw
			if (baseRecorder == null || !baseRecorder.isPause()) {
				invalidate();
			}
			postDelayed(this, FRAME_MS);
		}
	};

	public AudioWaveView(Context context) {
		super(context);
		init();
	}

	public AudioWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		wavePaint.setColor(Color.WHITE);
		wavePaint.setAntiAlias(true);
		wavePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density * 0.6f));
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(1f);
	}

	/**
	 * The list the recorder or player appends its amplitudes to.
	 */
	public ArrayList<Short> getRecList() {
		return recList;
	}

	/**
	 * The player whose pause state the view follows.
	 */
	public void setBaseRecorder(MP3RadioStreamPlayer baseRecorder) {
		this.baseRecorder = baseRecorder;
	}

	public void startView() {
		if (running) {
			return;
		}
		running = true;
		post(frame);
	}

	public void stopView() {
		running = false;
		removeCallbacks(frame);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(frame);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float center = height / 2f;
		canvas.drawLine(0, center, width, center, linePaint);
		Short[] samples;
		synchronized (recList) {
			samples = recList.toArray(new Short[recList.size()]);
		}
		// One bar per dp, the newest at the right end
		float step = Math.max(1f, getResources().getDisplayMetrics().density);
		float x = width - step * samples.length;
		for (Short sample : samples) {
			if (x >= 0 && sample != null) {
				float h = Math.abs(sample.shortValue()) / 32768f * center;
				canvas.drawLine(x, center - h, x, center + h, wavePaint);
			}
			x += step;
		}
	}
}
