// Stand-in for WeChat libammsdk's com.tencent.mm.sdk.platformtools.Log: hands on to
// android.util.Log.
package com.tencent.mm.sdk.platformtools;

public final class Log {
	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}
}
