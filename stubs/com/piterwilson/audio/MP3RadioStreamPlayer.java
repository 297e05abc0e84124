// Stand-in for the MP3 stream player library (com.piterwilson.audio): plays a file or URL through
// android.media.MediaPlayer, written from the app's calls. The wave list is fed from the samples of
// PCM WAV files; other sources leave it unfed.
package com.piterwilson.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MP3RadioStreamPlayer {
	private static final String TAG = "MP3RadioStreamPlayer";
	// Period of the play time reports and wave points
	private static final int TICK_MS = 50;

	public interface OnPlayListener {
		/**
		 * Current play position in milliseconds.
		 */
		void onPlayTime(long playTime);
	}

	private String urlString;
	private MP3RadioStreamDelegate delegate;
	private OnPlayListener onPlayListener;
	private ArrayList<Short> dataList;
	private int maxSize;
	private MediaPlayer mediaPlayer;
	private Handler handler;
	private boolean prepared;
	private boolean playing;
	private boolean pause;
	// Set by stop(), so a playback still preparing does not start
	private boolean stopRequested;
	private long pendingSeekMs = -1;
	// PCM layout of a local WAV source, read for the wave points
	private WavSource wav;
	private long lastWaveMs;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null || !playing) {
				return;
			}
			long pos = mediaPlayer.getCurrentPosition();
			if (!pause) {
				feedWave(pos);
				if (onPlayListener != null) {
					onPlayListener.onPlayTime(pos);
				}
			}
			handler.postDelayed(this, TICK_MS);
		}
	};

	public MP3RadioStreamPlayer() {
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public void setDelegate(MP3RadioStreamDelegate delegate) {
		this.delegate = delegate;
	}

	public void setOnPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	/**
	 * The list gets one peak value per 50 ms of playback and keeps at most maxSize of them.
	 */
	public void setDataList(ArrayList<Short> dataList, int maxSize) {
		this.dataList = dataList;
		this.maxSize = maxSize;
	}

	/**
	 * Starts playing asynchronously; the delegate hears buffering, then started.
	 */
	public void play() throws IOException {
		if (mediaPlayer != null) {
			return;
		}
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		wav = WavSource.open(urlString);
		lastWaveMs = 0;
		prepared = false;
		stopRequested = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (stopRequested) {
					return;
				}
				if (pendingSeekMs >= 0) {
					mp.seekTo((int) pendingSeekMs);
					lastWaveMs = pendingSeekMs;
					pendingSeekMs = -1;
				}
				playing = true;
				if (!pause) {
					mp.start();
				}
				if (delegate != null) {
					delegate.onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer.this);
				}
				handler.post(tick);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onPlayListener != null) {
					onPlayListener.onPlayTime(mp.getDuration());
				}
				stopped();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "error " + what + "/" + extra);
				playing = false;
				handler.removeCallbacks(tick);
				if (delegate != null) {
					delegate.onRadioPlayerError(MP3RadioStreamPlayer.this);
				}
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(urlString);
		} catch (IOException e) {
			release();
			if (delegate != null) {
				delegate.onRadioPlayerError(this);
			}
			throw e;
		}
		if (delegate != null) {
			delegate.onRadioPlayerBuffering(this);
		}
		mediaPlayer.prepareAsync();
	}

	/**
	 * Stops playback; the delegate hears stopped if it was playing.
	 */
	public void stop() {
		if (mediaPlayer == null) {
			return;
		}
		stopRequested = true;
		if (prepared && playing) {
			mediaPlayer.stop();
		}
		stopped();
	}

	private void stopped() {
		boolean wasPlaying = playing;
		playing = false;
		pause = false;
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
		if (wasPlaying && delegate != null) {
			delegate.onRadioPlayerStopped(this);
		}
	}

	public void release() {
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
		playing = false;
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * @param timeUs position in microseconds
	 */
	public void seekTo(long timeUs) {
		long ms = timeUs / 1000;
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo((int) ms);
			lastWaveMs = ms;
		} else {
			pendingSeekMs = ms;
		}
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
		if (mediaPlayer == null || !prepared || !playing) {
			return;
		}
		if (pause) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	// Adds the peaks of the samples played since the last tick, one per 50 ms
	private void feedWave(long posMs) {
		ArrayList<Short> list = dataList;
		if (list == null || wav == null) {
			return;
		}
		if (posMs < lastWaveMs) {
			lastWaveMs = posMs;
		}
		while (lastWaveMs + TICK_MS <= posMs) {
			short peak = wav.peak(lastWaveMs, TICK_MS);
			lastWaveMs += TICK_MS;
			synchronized (list) {
				list.add(peak);
				while (maxSize > 0 && list.size() > maxSize) {
					list.remove(0);
				}
			}
		}
	}

	/**
	 * A local 16-bit PCM WAV file.
	 */
	private static class WavSource {
		final File file;
		final long dataOffset;
		final long dataSize;
		final int sampleRate;
		final int blockAlign;

		WavSource(File file, long dataOffset, long dataSize, int sampleRate, int blockAlign) {
			this.file = file;
			this.dataOffset = dataOffset;
			this.dataSize = dataSize;
			this.sampleRate = sampleRate;
			this.blockAlign = blockAlign;
		}

		static WavSource open(String path) {
			if (path == null) {
				return null;
			}
			File file = new File(path);
			if (!file.isFile()) {
				return null;
			}
			RandomAccessFile in = null;
			try {
				in = new RandomAccessFile(file, "r");
				byte[] head = new byte[12];
				in.readFully(head);
				if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
					return null;
				}
				int rate = 0;
				int align = 0;
				int bits = 0;
				long pos = 12;
				byte[] chunk = new byte[8];
				while (pos + 8 <= in.length()) {
					in.seek(pos);
					in.readFully(chunk);
					String id = new String(chunk, 0, 4, "US-ASCII");
					long size = le(chunk, 4, 4);
					if ("fmt ".equals(id)) {
						byte[] fmt = new byte[16];
						in.readFully(fmt);
						if (le(fmt, 0, 2) != 1) {
							return null;
						}
						rate = (int) le(fmt, 4, 4);
						align = (int) le(fmt, 12, 2);
						bits = (int) le(fmt, 14, 2);
					} else if ("data".equals(id)) {
						if (bits != 16 || rate <= 0 || align <= 0) {
							return null;
						}
						return new WavSource(file, pos + 8, Math.min(size, in.length() - pos - 8), rate, align);
					}
					pos += 8 + size + (size & 1);
				}
			} catch (IOException e) {
				Log.e(TAG, "wav", e);
			} finally {
				close(in);
			}
			return null;
		}

		short peak(long startMs, long lengthMs) {
			long from = startMs * sampleRate / 1000 * blockAlign;
			long len = lengthMs * sampleRate / 1000 * blockAlign;
			if (from >= dataSize) {
				return 0;
			}
			len = Math.min(len, dataSize - from);
			byte[] buf = new byte[(int) len];
			RandomAccessFile in = null;
			try {
				in = new RandomAccessFile(file, "r");
				in.seek(dataOffset + from);
				int n = in.read(buf);
				int peak = 0;
				// The first channel of each frame
				for (int i = 0; i + 1 < n; i += blockAlign) {
					short s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
					peak = Math.max(peak, Math.abs((int) s));
				}
				return (short) Math.min(peak, Short.MAX_VALUE);
			} catch (IOException e) {
				Log.e(TAG, "wav", e);
				return 0;
			} finally {
				close(in);
			}
		}

		private static void close(RandomAccessFile in) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "close", e);
				}
			}
		}

		private static long le(byte[] b, int off, int n) {
			long v = 0;
			for (int i = n - 1; i >= 0; i--) {
				v = (v << 8) | (b[off + i] & 0xff);
			}
			return v;
		}
	}
}
