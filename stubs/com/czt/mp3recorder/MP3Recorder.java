// Stand-in for the mp3recorder library (com.czt.mp3recorder): records through AudioRecord into the given file,
// written from the app's calls. It has no MP3 encoder: the file holds 16-bit mono PCM in a WAV container,
// whatever its name. The header is kept up to date while recording, so the file can be read when paused.
package com.czt.mp3recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MP3Recorder {
	private static final String TAG = "MP3Recorder";
	private static final int SAMPLE_RATE = 44100;
	// Samples per wave point: 50 ms
	private static final int CHUNK = SAMPLE_RATE / 20;
	private static final int HEADER_SIZE = 44;
	// Message sent to the error handler when the microphone cannot be used
	private static final int ERROR_NO_PERMISSION = 22;

	private final File file;
	private Context context;
	private AudioRecord audioRecord;
	private RandomAccessFile out;
	private Thread thread;
	private volatile boolean recording;
	private volatile boolean pause;
	private ArrayList<Short> dataList;
	private int maxSize;
	private Handler errorHandler;

	public MP3Recorder(File file, Context context) {
		this.file = file;
		this.context = context;
	}

	public void start() throws IOException {
		if (recording) {
			return;
		}
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK * 2 * 2));
		} catch (RuntimeException e) {
			Log.e(TAG, "AudioRecord", e);
			audioRecord = null;
		}
		if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			releaseRecord();
			sendError();
			return;
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			out.write(wavHeader(0));
		} catch (IOException e) {
			releaseRecord();
			closeOut();
			throw e;
		}
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			Log.e(TAG, "startRecording", e);
			releaseRecord();
			closeOut();
			sendError();
			return;
		}
		pause = false;
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, TAG);
		thread.start();
	}

	private void record() {
		short[] buffer = new short[CHUNK];
		byte[] bytes = new byte[CHUNK * 2];
		boolean failed = false;
		long startMs = System.currentTimeMillis();
		long samples = 0;
		while (recording) {
			int read = audioRecord.read(buffer, 0, CHUNK);
			if (read < 0) {
				failed = true;
				break;
			}
			// Keeps to real time where read does not block
			samples += read;
			long ahead = samples * 1000 / SAMPLE_RATE - (System.currentTimeMillis() - startMs);
			if (ahead > 0) {
				try {
					Thread.sleep(ahead);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (read == 0 || pause) {
				continue;
			}
			int peak = 0;
			for (int i = 0; i < read; i++) {
				short s = buffer[i];
				bytes[i * 2] = (byte) (s & 0xff);
				bytes[i * 2 + 1] = (byte) ((s >> 8) & 0xff);
				peak = Math.max(peak, Math.abs((int) s));
			}
			try {
				out.write(bytes, 0, read * 2);
				writeHeader();
			} catch (IOException e) {
				Log.e(TAG, "write", e);
				failed = true;
				break;
			}
			addPoint((short) Math.min(peak, Short.MAX_VALUE));
		}
		recording = false;
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			Log.e(TAG, "stop", e);
		}
		releaseRecord();
		finishFile();
		if (failed) {
			sendError();
		}
	}

	private void addPoint(short value) {
		ArrayList<Short> list = dataList;
		if (list == null) {
			return;
		}
		synchronized (list) {
			list.add(value);
			while (maxSize > 0 && list.size() > maxSize) {
				list.remove(0);
			}
		}
	}

	// Writes the WAV header for the data so far, then closes the file
	private void finishFile() {
		if (out == null) {
			return;
		}
		try {
			writeHeader();
		} catch (IOException e) {
			Log.e(TAG, "header", e);
		}
		closeOut();
	}

	// Puts the current data size into the header and goes back to the end of the file
	private void writeHeader() throws IOException {
		long end = out.length();
		out.seek(0);
		out.write(wavHeader(end - HEADER_SIZE));
		out.seek(end);
	}

	private static byte[] wavHeader(long dataSize) {
		int channels = 1;
		int bits = 16;
		int byteRate = SAMPLE_RATE * channels * bits / 8;
		byte[] h = new byte[HEADER_SIZE];
		putText(h, 0, "RIFF");
		putInt(h, 4, (int) (dataSize + 36));
		putText(h, 8, "WAVE");
		putText(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1);
		putShort(h, 22, channels);
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		putShort(h, 32, channels * bits / 8);
		putShort(h, 34, bits);
		putText(h, 36, "data");
		putInt(h, 40, (int) dataSize);
		return h;
	}

	private static void putText(byte[] b, int off, String s) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) ((v >> (8 * i)) & 0xff);
		}
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) (v & 0xff);
		b[off + 1] = (byte) ((v >> 8) & 0xff);
	}

	private void closeOut() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
			out = null;
		}
	}

	private void releaseRecord() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	private void sendError() {
		if (errorHandler != null) {
			errorHandler.sendEmptyMessage(ERROR_NO_PERMISSION);
		}
	}

	/**
	 * Stops recording and waits until the file is complete.
	 */
	public void stop() {
		recording = false;
		pause = false;
		Thread t = thread;
		thread = null;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isPause() {
		return pause;
	}

	/**
	 * While paused nothing is written and the wave gets no points.
	 */
	public void setPause(boolean pause) {
		this.pause = pause;
	}

	/**
	 * The list gets one peak value per 50 ms and keeps at most maxSize of them.
	 */
	public void setDataList(ArrayList<Short> dataList, int maxSize) {
		this.dataList = dataList;
		this.maxSize = maxSize;
	}

	/**
	 * Receives message 22 when the microphone cannot be opened or read.
	 */
	public void setErrorHandler(Handler errorHandler) {
		this.errorHandler = errorHandler;
	}
}
