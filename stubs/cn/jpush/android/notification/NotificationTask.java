// Stand-in for JPush's internal cn.jpush.android.notification.NotificationTask: shows a message
// off the main thread (NotificationUtil.postNotification runs it on a new thread).
package cn.jpush.android.notification;

import android.content.Context;

import cn.jpush.android.data.PushMessage;

public class NotificationTask implements Runnable {
	private final Context context;
	private final PushMessage message;

	public NotificationTask(Context context, PushMessage message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		NotificationUtil.dispatchNotification(context, message);
	}
}
