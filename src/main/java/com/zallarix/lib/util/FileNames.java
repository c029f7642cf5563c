package com.zallarix.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileNames {

	/**
	 * The MD5 of the URL in hex: a file name that is the same for the same URL.
	 */
	public static String fromUrl(String url) {
		try {
			// getBytes uses the platform's default charset, so non-ASCII URLs are hashed in that
			// encoding.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// & 0xFF stops negative bytes from sign-extending. Each of the 16 bytes gives two
				// hex digits, so the name is 32 characters.
				name.append(String.format("%02x", b & 0xFF));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
