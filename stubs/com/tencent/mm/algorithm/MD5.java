// Stand-in for WeChat libammsdk's com.tencent.mm.algorithm.MD5: the MD5 of bytes as lower-case
// hex (java.security.MessageDigest).
package com.tencent.mm.algorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class MD5 {
	private MD5() {
	}

	public static String getMessageDigest(byte[] buffer) {
		if (buffer == null) {
			return null;
		}
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(buffer));
		} catch (NoSuchAlgorithmException ex) {
			return null;
		}
	}
}
