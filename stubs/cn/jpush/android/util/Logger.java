// Stand-in for JPush's internal cn.jpush.android.util.Logger. The no-argument calls are where
// the obfuscated SDK had its (stripped) log lines, so they log nothing; the two-argument ones
// hand on to android.util.Log.
package cn.jpush.android.util;

import android.util.Log;

public final class Logger {
	private static final String TAG = "JPush";

	private Logger() {
	}

	public static void logDebug() {
	}

	public static void logInfo() {
	}

	public static void logWarn() {
	}

	public static void logError() {
	}

	public static void logException() {
	}

	public static void logFailure() {
	}

	public static void logSuccess() {
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag == null ? TAG : tag, String.valueOf(msg));
	}

	public static void logWarn(String tag, String msg) {
		Log.w(tag == null ? TAG : tag, String.valueOf(msg));
	}
}
