// Stand-in for JPush's internal cn.jpush.android.PushApplication: holds the application Context
// that NotificationUtil falls back to. The JPush stand-in (JPushInterface.deliver) sets it.
package cn.jpush.android;

import android.content.Context;

public final class PushApplication {
	public static Context instance;

	private PushApplication() {
	}
}
