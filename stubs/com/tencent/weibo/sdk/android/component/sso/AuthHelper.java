// Stand-in for the Tencent Weibo SDK: sign-in. The Tencent sign-in service is not rebuilt: the
// sign-in completes here, on the main looper, for the one local Tencent Weibo account of this
// process, with a newly generated access token.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Locale;

public final class AuthHelper {

	/** Lifetime of a generated token: 7 days. */
	private static final long EXPIRES_IN_SECONDS = 7L * 24 * 3600;

	private static final SecureRandom random = new SecureRandom();
	private static String localOpenId;
	private static String localName;

	private AuthHelper() {
	}

	/**
	 * The context is that of the app asking; the local sign-in needs nothing from it.
	 */
	public static void authorize(Context context, final OnAuthListener listener) {
		final WeiboToken token = new WeiboToken(hex(16), localOpenId(), EXPIRES_IN_SECONDS);
		final String name = localName();
		// onAuthFail is never called, and every sign-in in this process gives the same openid and
		// name with a new token.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null)
					listener.onAuthPassed(name, token);
			}
		});
	}

	private static synchronized String localOpenId() {
		if (localOpenId == null)
			localOpenId = hex(16).toUpperCase(Locale.US);
		return localOpenId;
	}

	private static synchronized String localName() {
		if (localName == null)
			localName = "t" + hex(4);
		return localName;
	}

	private static String hex(int byteCount) {
		byte[] bytes = new byte[byteCount];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}
}
