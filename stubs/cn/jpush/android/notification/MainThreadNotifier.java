// Stand-in for JPush's internal cn.jpush.android.notification.MainThreadNotifier: posts a
// prepared notification on the main thread once its icon has been fetched.
package cn.jpush.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class MainThreadNotifier extends Handler {
	private final Notification notification;
	private final NotificationManager manager;

	public MainThreadNotifier(Looper looper, Notification notification, NotificationManager manager) {
		super(looper);
		this.notification = notification;
		this.manager = manager;
	}

	/** Shows the notification as id, with largeIcon when there is one. */
	void show(final int id, final Bitmap largeIcon) {
		post(new Runnable() {
			@Override
			public void run() {
				if (largeIcon != null) {
					notification.largeIcon = largeIcon;
				}
				manager.notify(id, notification);
			}
		});
	}
}
