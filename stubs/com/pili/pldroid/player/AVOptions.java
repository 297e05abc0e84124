/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player.AVOptions), written from the app's calls:
 * player options by name. Of the app's options only "timeout" (ms to wait for a video to be
 * ready) means something to android.media.MediaPlayer; the others are kept and not used.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

	private final Map<String, Integer> options = new HashMap<>();

	public void setInteger(String key, int value) {
		options.put(key, value);
	}

	int getInteger(String key, int defaultValue) {
		Integer value = options.get(key);
		return value == null ? defaultValue : value;
	}
}
