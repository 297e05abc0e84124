// Stand-in for the EpMedia video editing library (VideoHandle): the editor, written from the app's calls.
// The real one runs FFmpeg. This one writes the asked output file from the inputs on a background thread:
// exec and music copy the video, merge concatenates the inputs and cutMusic takes the time range
// (PCM WAV inputs are joined and cut by their samples, other files by bytes). The listener is called on
// the main thread, onFailure when an input is missing or the output cannot be written.
package VideoHandle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class EpEditor {
	private static final String TAG = "EpEditor";
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public EpEditor(Context context) {
		this.context = context;
	}

	/**
	 * Output file and encoding settings.
	 */
	public static class OutputOption {
		final String outPath;
		public int frameRate;
		public int bitRate;
		public String outFormat;
		private int width;
		private int height;
		private int sar;

		public OutputOption(String outPath) {
			this.outPath = outPath;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * Aspect ratio type of the output.
		 */
		public void setSar(int sar) {
			this.sar = sar;
		}

		@Override
		public String toString() {
			return outPath + " " + width + "x" + height + " sar " + sar + " fps " + frameRate + " bitrate " + bitRate
					+ (outFormat != null ? " " + outFormat : "");
		}
	}

	private interface Job {
		void run() throws IOException;
	}

	/**
	 * The recorded edits and the output's size, frame rate, bit rate and format only go to the
	 * log; the copy has none of them, while the library encodes them with FFmpeg.
	 */
	public void exec(final EpVideo epVideo, final OutputOption outputOption, OnEditorListener listener) {
		Log.i(TAG, "exec " + epVideo.getVideoPath() + " " + epVideo.getEdits() + " -> " + outputOption);
		start(listener, new Job() {
			@Override
			public void run() throws IOException {
				copy(input(epVideo.getVideoPath()), outputOption.outPath);
			}
		});
	}

	public void merge(List<EpVideo> epVideos, OutputOption outputOption, OnEditorListener listener) {
		Log.i(TAG, "merge -> " + outputOption);
		concat(epVideos, outputOption, listener);
	}

	/**
	 * Joins the inputs one after another without re-encoding.
	 */
	public void mergeByLc(List<EpVideo> epVideos, OutputOption outputOption, OnEditorListener listener) {
		Log.i(TAG, "mergeByLc -> " + outputOption);
		concat(epVideos, outputOption, listener);
	}

	private void concat(List<EpVideo> epVideos, final OutputOption outputOption, OnEditorListener listener) {
		final List<String> paths = new ArrayList<String>();
		for (EpVideo v : epVideos) {
			paths.add(v.getVideoPath());
		}
		start(listener, new Job() {
			@Override
			public void run() throws IOException {
				List<File> files = new ArrayList<File>();
				for (String p : paths) {
					files.add(input(p));
				}
				if (files.isEmpty()) {
					throw new IOException("no input");
				}
				List<Wav> wavs = new ArrayList<Wav>();
				for (File f : files) {
					Wav w = Wav.open(f);
					if (w == null || (!wavs.isEmpty() && !w.sameFormat(wavs.get(0)))) {
						wavs = null;
						break;
					}
					wavs.add(w);
				}
				if (wavs != null) {
					Wav.join(wavs, outputOption.outPath);
				} else {
					OutputStream out = create(outputOption.outPath);
					try {
						for (File f : files) {
							append(f, 0, f.length(), out);
						}
					} finally {
						out.close();
					}
				}
			}
		});
	}

	/**
	 * Puts the music under the video; the stand-in keeps the video as it is.
	 */
	public void music(final String videoin, final String audioin, final String output, float videoVolume,
			float musicVolume, OnEditorListener listener) {
		Log.i(TAG, "music " + videoin + " + " + audioin + " (" + videoVolume + "/" + musicVolume + ") -> " + output);
		start(listener, new Job() {
			@Override
			public void run() throws IOException {
				input(audioin);
				copy(input(videoin), output);
			}
		});
	}

	/**
	 * @param start start in seconds
	 * @param duration length in seconds
	 */
	public void cutMusic(final String audioin, final String output, final float start, final float duration,
			OnEditorListener listener) {
		Log.i(TAG, "cutMusic " + audioin + " " + start + "+" + duration + "s -> " + output);
		start(listener, new Job() {
			@Override
			public void run() throws IOException {
				File in = input(audioin);
				Wav w = Wav.open(in);
				// A file that is not PCM WAV, or a negative start or zero duration, is copied
				// whole instead of cut, whereas the library cuts any audio format by time.
				if (w != null && start >= 0 && duration > 0) {
					w.cut(start, duration, output);
				} else {
					copy(in, output);
				}
			}
		});
	}

	private void start(final OnEditorListener listener, final Job job) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					job.run();
					ok = true;
				} catch (IOException e) {
					Log.e(TAG, "job failed", e);
					ok = false;
				}
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (success) {
							listener.onSuccess();
						} else {
							listener.onFailure();
						}
					}
				});
			}
		}, TAG).start();
	}

	private static File input(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new IOException("missing input " + path);
		}
		return new File(path);
	}

	private static OutputStream create(String path) throws IOException {
		if (path == null) {
			throw new IOException("no output");
		}
		File out = new File(path);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		return new FileOutputStream(out);
	}

	private static void copy(File in, String outPath) throws IOException {
		OutputStream out = create(outPath);
		try {
			append(in, 0, in.length(), out);
		} finally {
			out.close();
		}
	}

	private static void append(File in, long from, long length, OutputStream out) throws IOException {
		InputStream is = new FileInputStream(in);
		try {
			long skipped = 0;
			while (skipped < from) {
				long n = is.skip(from - skipped);
				if (n <= 0) {
					return;
				}
				skipped += n;
			}
			byte[] buf = new byte[64 * 1024];
			long left = length;
			while (left > 0) {
				int n = is.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			is.close();
		}
	}

	/**
	 * A PCM WAV file: where its samples are and how they are laid out.
	 */
	private static class Wav {
		final File file;
		final byte[] fmt;
		final long dataOffset;
		final long dataSize;
		final int byteRate;
		final int blockAlign;

		private Wav(File file, byte[] fmt, long dataOffset, long dataSize) {
			this.file = file;
			this.fmt = fmt;
			this.dataOffset = dataOffset;
			this.dataSize = dataSize;
			this.byteRate = (int) le(fmt, 8, 4);
			this.blockAlign = (int) le(fmt, 12, 2);
		}

		static Wav open(File file) throws IOException {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				if (in.length() < 12) {
					return null;
				}
				byte[] head = new byte[12];
				in.readFully(head);
				if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
					return null;
				}
				byte[] fmt = null;
				long pos = 12;
				byte[] chunk = new byte[8];
				while (pos + 8 <= in.length()) {
					in.seek(pos);
					in.readFully(chunk);
					String id = new String(chunk, 0, 4, "US-ASCII");
					long size = le(chunk, 4, 4);
					if ("fmt ".equals(id) && size >= 16) {
						fmt = new byte[16];
						in.readFully(fmt);
						if (le(fmt, 0, 2) != 1) {
							return null;
						}
					} else if ("data".equals(id)) {
						if (fmt == null || le(fmt, 12, 2) <= 0 || le(fmt, 8, 4) <= 0) {
							return null;
						}
						return new Wav(file, fmt, pos + 8, Math.min(size, in.length() - pos - 8));
					}
					pos += 8 + size + (size & 1);
				}
				return null;
			} finally {
				in.close();
			}
		}

		boolean sameFormat(Wav other) {
			return java.util.Arrays.equals(fmt, other.fmt);
		}

		void cut(float start, float duration, String outPath) throws IOException {
			long from = Math.min(frames(start) * blockAlign, dataSize);
			long length = Math.min(frames(duration) * blockAlign, dataSize - from);
			OutputStream out = create(outPath);
			try {
				out.write(header(fmt, length));
				append(file, dataOffset + from, length, out);
			} finally {
				out.close();
			}
		}

		private long frames(float seconds) {
			return (long) (seconds * byteRate / blockAlign);
		}

		static void join(List<Wav> wavs, String outPath) throws IOException {
			long total = 0;
			for (Wav w : wavs) {
				total += w.dataSize;
			}
			OutputStream out = create(outPath);
			try {
				out.write(header(wavs.get(0).fmt, total));
				for (Wav w : wavs) {
					append(w.file, w.dataOffset, w.dataSize, out);
				}
			} finally {
				out.close();
			}
		}

		static byte[] header(byte[] fmt, long dataSize) {
			byte[] h = new byte[44];
			text(h, 0, "RIFF");
			put(h, 4, dataSize + 36);
			text(h, 8, "WAVE");
			text(h, 12, "fmt ");
			put(h, 16, 16);
			System.arraycopy(fmt, 0, h, 20, 16);
			text(h, 36, "data");
			put(h, 40, dataSize);
			return h;
		}

		private static void text(byte[] b, int off, String s) {
			for (int i = 0; i < 4; i++) {
				b[off + i] = (byte) s.charAt(i);
			}
		}

		private static void put(byte[] b, int off, long v) {
			for (int i = 0; i < 4; i++) {
				b[off + i] = (byte) ((v >> (8 * i)) & 0xff);
			}
		}

		static long le(byte[] b, int off, int n) {
			long v = 0;
			for (int i = n - 1; i >= 0; i--) {
				v = (v << 8) | (b[off + i] & 0xff);
			}
			return v;
		}
	}
}
