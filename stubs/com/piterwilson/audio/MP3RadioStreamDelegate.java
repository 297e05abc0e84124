// Stand-in for the MP3 stream player library (com.piterwilson.audio): player callbacks, written from the app's calls.
package com.piterwilson.audio;

public interface MP3RadioStreamDelegate {

	void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player);

	void onRadioPlayerStopped(MP3RadioStreamPlayer player);

	void onRadioPlayerError(MP3RadioStreamPlayer player);

	void onRadioPlayerBuffering(MP3RadioStreamPlayer player);
}
