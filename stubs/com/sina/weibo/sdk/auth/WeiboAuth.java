// Stand-in for the Sina Weibo SDK: sign-in. The Weibo sign-in service is not rebuilt: the
// sign-in completes here, on the main looper, for the one local Weibo account of this process,
// with a newly generated access token.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HexFormat;

public class WeiboAuth {

	/** Lifetime of a generated token: 30 days. */
	private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

	private static final SecureRandom random = new SecureRandom();
	private static String localUid;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is that of the app asking; the local sign-in needs nothing from it.
	 */
	public WeiboAuth(Context context) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", newToken());
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		values.putString("uid", localUid());
		// onWeiboException and onCancel are never called here, so a caller's failure and cancel
		// handling is never reached.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(values);
			}
		});
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return "2.00" + HexFormat.of().formatHex(bytes);
	}

	/** A ten-digit uid, the same for every sign-in of this process. */
	private static synchronized String localUid() {
		if (localUid == null)
			localUid = String.valueOf(1000000000L + (random.nextLong() >>> 1) % 9000000000L);
		return localUid;
	}
}
