// Stand-in for JPush's internal cn.jpush.android.service.PushService: only the id of the main
// (UI) thread that NotificationUtil.postNotification compares against; -1 until the JPush
// stand-in (JPushInterface) first runs.
package cn.jpush.android.service;

public final class PushService {
	public static long mainThreadId = -1;

	private PushService() {
	}
}
