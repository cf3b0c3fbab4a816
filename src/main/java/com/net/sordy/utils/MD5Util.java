/*
 * Hashes a string into the 32-character lower-case hex form of its MD5 digest.
 */
package com.net.sordy.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String MD5(String s) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected; it becomes an
			// unchecked exception.
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest(s.getBytes(Charset.forName("UTF-8")));
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// Bytes are signed and >> keeps the sign, so the mask keeps only the nibble: 0xA5
			// (-91) >> 4 is -6, & 0x0f gives 10, 'a', and the low nibble gives '5', making "a5".
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}
}
