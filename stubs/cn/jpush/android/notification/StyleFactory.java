// Stand-in for JPush's internal cn.jpush.android.notification.StyleFactory: the style for a
// message's style id (0 is the basic style; any other id counts as a custom one).
package cn.jpush.android.notification;

public final class StyleFactory {
	private StyleFactory() {
	}

	public static NotificationStyle create(int styleId) {
		return new NotificationStyle(styleId);
	}

	public static boolean isCustomStyle(int styleId) {
		return styleId != 0;
	}
}
