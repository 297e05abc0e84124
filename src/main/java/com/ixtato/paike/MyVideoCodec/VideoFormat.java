/*
 * Reads a video file's width, height, rotation and duration with MediaMetadataRetriever, and its
 * frame rate with a MediaExtractor and TrackUtils, into a VideoInfo. Every reader is opened and
 * released inside one call, and failures are logged and leave the field at its default instead of
 * throwing. readDuration is protected so subclasses can get the length of any media file the same
 * way.
 */
package com.ixtato.paike.MyVideoCodec;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.ixtato.paike.MyMediaCodec.TrackUtils;

/**
 * Reads the size, rotation, duration and frame rate of a video file.
 */
public class VideoFormat {

	private static final String TAG = "VideoFormat";

	/**
	 * Video properties; the duration is in microseconds (callers divide by 1000 for ms), the rotation in degrees (0, 90, 180, 270).
	 */
	public static class VideoInfo {
		private int width;
		private int height;
		private int rotation;
		private long duration;
		private int frameRate;

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getRotation() {
			return rotation;
		}

		public void setRotation(int rotation) {
			this.rotation = rotation;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public int getFrameRate() {
			return frameRate;
		}

		public void setFrameRate(int frameRate) {
			this.frameRate = frameRate;
		}
	}

	/**
	 * Never returns null: values that cannot be read stay 0, and the frame rate falls back to
	 * VideoConstant.DEFAULT_FRAMERATE.
	 */
	public static VideoInfo getVideoInfo(String path) {
		VideoInfo info = new VideoInfo();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// Missing or non-numeric metadata parses to 0, so a file without video still yields a
			// VideoInfo with width and height 0.
			info.setWidth(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
			info.setHeight(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
			info.setRotation(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
			// The retriever reports milliseconds; times 1000 gives microseconds, e.g. "2500"
			// becomes 2500000.
			info.setDuration(parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L);
		} catch (Exception e) {
			Log.e(TAG, "getVideoInfo " + path, e);
		} finally {
			// release is guarded on its own so a failure there is only logged and does not discard
			// values already set.
			try {
				retriever.release();
			} catch (Exception e) {
				Log.e(TAG, "getVideoInfo", e);
			}
		}
		// The frame rate is read with a separate extractor after the retriever is released, and
		// also when the metadata read failed.
		info.setFrameRate(readFrameRate(path));
		return info;
	}

	/**
	 * The duration of any media file in microseconds, 0 if it cannot be read.
	 */
	protected static long readDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
		} catch (Exception e) {
			Log.e(TAG, "readDuration " + path, e);
			// A file that cannot be opened or read gives 0 rather than an exception.
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Log.e(TAG, "readDuration", e);
			}
		}
	}

	private static int readFrameRate(String path) {
		int frameRate = VideoConstant.DEFAULT_FRAMERATE;
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
			int track = TrackUtils.selectVideoTrack(extractor);
			if (track >= 0) {
				MediaFormat format = extractor.getTrackFormat(track);
				// Without a frame rate key the default stays, as it does when no video track is
				// found (index -1).
				if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
					try {
						frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
					} catch (ClassCastException e) {
						// Some containers store the rate as a float.
						frameRate = (int) format.getFloat(MediaFormat.KEY_FRAME_RATE);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "readFrameRate " + path, e);
		} finally {
			extractor.release();
		}
		return frameRate;
	}

	private static int parseInt(String value) {
		// The cast keeps the low 32 bits of the long value.
		return (int) parseLong(value);
	}

	private static long parseLong(String value) {
		if (value == null) {
			return 0;
		}
		try {
			// trim accepts surrounding whitespace; a decimal such as "29.97" throws
			// NumberFormatException and gives 0.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
