package com.ixtato.paike.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Upload helpers: sizes, speed and the SHA-1 of a record key.
 */
public class Tools {

	/**
	 * File size in B, KB, MB or GB (FileUtils.FormetFileSize).
	 */
	public static String formatSize(long size) {
		return FileUtils.FormetFileSize(size);
	}

	/**
	 * Speed of deltaSize bytes sent in deltaTime milliseconds, e.g. "1.20MB/s".
	 */
	public static String formatSpeed(long deltaSize, long deltaTime) {
		if (deltaTime <= 0) {
			return formatSize(0) + "/s";
		}
		return formatSize(deltaSize * 1000 / deltaTime) + "/s";
	}

	/**
	 * SHA-1 of the UTF-8 bytes of a text.
	 */
	public static byte[] sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		return digest.digest(text.getBytes("UTF-8"));
	}
}
