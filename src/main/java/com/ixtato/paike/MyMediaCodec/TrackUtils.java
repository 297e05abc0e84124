package com.ixtato.paike.MyMediaCodec;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Finds the first video or audio track of a media file.
 */
public class TrackUtils {

	/**
	 * @return the index of the first video track, or -1 if there is none
	 */
	public static int selectVideoTrack(MediaExtractor extractor) {
		return selectTrack(extractor, "video/");
	}

	/**
	 * @return the index of the first audio track, or -1 if there is none
	 */
	public static int selectAudioTrack(MediaExtractor extractor) {
		return selectTrack(extractor, "audio/");
	}

	private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
		int count = extractor.getTrackCount();
		for (int i = 0; i < count; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith(mimePrefix)) {
				return i;
			}
		}
		return -1;
	}
}
