// Stand-in for JPush's internal cn.jpush.android.notification.NotificationStyle: builds the
// Notification for a message's alert. Only the basic style exists here.
package cn.jpush.android.notification;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.PushApplication;

import java.util.Map;

public class NotificationStyle {
	private final int styleId;

	NotificationStyle(int styleId) {
		this.styleId = styleId;
	}

	/** The key of a custom style; empty for the basic style. */
	public String getStyleKey() {
		return StyleFactory.isCustomStyle(styleId) ? String.valueOf(styleId) : "";
	}

	/** A notification showing the alert under the app's name; null without an alert. */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public Notification build(String alert, Map data) {
		if (alert == null) {
			return null;
		}
		Notification n = new Notification();
		n.when = System.currentTimeMillis();
		n.tickerText = alert;
		n.icon = android.R.drawable.star_big_on;
		Context context = PushApplication.instance;
		if (context != null) {
			int appIcon = context.getApplicationInfo().icon;
			if (appIcon != 0) {
				n.icon = appIcon;
			}
			CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
			n.setLatestEventInfo(context, label, alert, null);
		}
		return n;
	}
}
