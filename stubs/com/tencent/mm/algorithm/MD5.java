// Stand-in for WeChat libammsdk's com.tencent.mm.algorithm.MD5: the MD5 of bytes as lower-case
// hex (java.security.MessageDigest).
package com.tencent.mm.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5() {
	}

	public static String getMessageDigest(byte[] buffer) {
		if (buffer == null) {
			return null;
		}
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(buffer);
		} catch (NoSuchAlgorithmException ex) {
			return null;
		}
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			out[2 * i] = HEX[(digest[i] >> 4) & 0xf];
			out[2 * i + 1] = HEX[digest[i] & 0xf];
		}
		return new String(out);
	}
}
