// Stand-in for JPush's internal cn.jpush.android.util.PrefUtil: the SDK's own preferences.
package cn.jpush.android.util;

import android.content.Context;

public final class PrefUtil {
	private static final String PREFS = "cn.jpush.android.prefs";

	private PrefUtil() {
	}

	public static int getInt(Context context, String key, int defValue) {
		if (context == null || key == null) {
			return defValue;
		}
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defValue);
	}
}
