/*
 * Returns fixed string values from plain Java methods; each call gives the same literal.
 */
package com.pribebex.library;

public class JNI {

	/** RC4 key of the layout file and salt of the request token. */
	public static String getSecretKey() {
		return "pribebex9258";
	}

	public static String getQQAppId() {
		return "100425718";
	}

	/** No resolution probe here: callers fall back to the display metrics. */
	public static String getRealScreenResolution() {
		return "error";
	}
}
