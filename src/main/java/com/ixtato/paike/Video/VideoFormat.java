package com.ixtato.paike.Video;

/**
 * The video reader of MyVideoCodec.VideoFormat (getVideoInfo, VideoInfo), plus the duration of
 * audio files.
 */
public class VideoFormat extends com.ixtato.paike.MyVideoCodec.VideoFormat {

	/**
	 * Audio properties; the duration is in microseconds.
	 */
	public static class AudioInfo {
		private long duration;

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}
	}

	/**
	 * Never returns null; the duration is 0 if the file cannot be read.
	 */
	public static AudioInfo getAudioInfo(String path) {
		AudioInfo info = new AudioInfo();
		info.setDuration(readDuration(path));
		return info;
	}
}
