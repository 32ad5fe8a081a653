// Stand-in for JPush's JPushInterface: the action and extra names the app's JPushReceiver reads,
// setAlias, stopPush and resumePush. The push service is not rebuilt: the alias and the stopped
// state are kept here, and deliver(...) plays the part of the service delivering a notification.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.PushApplication;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.notification.NotificationUtil;
import cn.jpush.android.service.PushService;

import java.util.concurrent.atomic.AtomicInteger;

public final class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** The extra holds an int. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";
	private static final AtomicInteger nextMessage = new AtomicInteger(1);
	private static volatile String alias;
	private static volatile boolean stopped;

	private JPushInterface() {
	}

	/** The alias the service would push to; callback (a TagAliasCallback) may be null. */
	public static void setAlias(Context context, String newAlias, Object callback) {
		// Only records the alias, ignoring context and never calling callback, whereas JPush
		// registers the alias with its service and reports the outcome to a TagAliasCallback
		// through gotResult.
		alias = newAlias;
	}

	/** No message is delivered until resumed. */
	public static void stopPush(Context context) {
		// Only sets the flag that deliver checks, whereas JPush stops its push service.
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** The alias last set (null before any). */
	public static String getAlias() {
		return alias;
	}

	/** Whether push is stopped. */
	public static boolean isStopped() {
		return stopped;
	}

	/**
	 * Delivers a notification as the push service would, unless push is stopped: broadcasts the
	 * notification-received action (with title, alert, extras and notification id) to the app's
	 * own receivers and shows it through NotificationUtil. Returns whether it was delivered.
	 */
	public static boolean deliver(Context context, String title, String alert, String extras) {
		if (stopped) {
			return false;
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (PushApplication.instance == null) {
			PushApplication.instance = app;
		}
		if (PushService.mainThreadId == -1) {
			PushService.mainThreadId = Looper.getMainLooper().getThread().getId();
		}
		String pkg = app.getPackageName();

		PushMessage message = new PushMessage();
		message.msgId = System.currentTimeMillis() + "-" + nextMessage.getAndIncrement();
		message.title = title;
		message.alert = alert;
		message.extra = extras;
		message.targetPackage = pkg;
		message.flagType = 1; // cancelled when clicked
		message.showType = -1; // shown as a notification

		int id = message.msgId.hashCode() & 0x7fffffff;
		try {
			id = NotificationUtil.generateNotificationId(message.msgId, 0);
			NotificationUtil.showNotification(app, message, true, false);
		} catch (LinkageError | RuntimeException ex) {
			// NotificationUtil's own string table decides whether it can show anything
			Log.w(TAG, "NotificationUtil could not show the notification", ex);
		}

		Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
		intent.addCategory(pkg);
		intent.setPackage(pkg);
		intent.putExtra(EXTRA_NOTIFICATION_ID, id);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		return true;
	}
}
