// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): the analytics service is not
// rebuilt, so these calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
