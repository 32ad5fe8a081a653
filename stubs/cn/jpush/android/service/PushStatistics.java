// Stand-in for JPush's internal cn.jpush.android.service.PushStatistics: the push statistics
// service is not rebuilt, so an event is only logged.
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

public final class PushStatistics {
	private PushStatistics() {
	}

	public static void reportEvent(String msgId, int eventCode, Context context) {
		Log.d("JPush", "event " + eventCode + " for message " + msgId);
	}
}
