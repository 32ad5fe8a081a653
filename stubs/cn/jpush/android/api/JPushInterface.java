// Stand-in for JPush's JPushInterface, obfuscated as cn.jpush.android.notification.f: the action
// and extra names the app's JPushReceiver reads, setAlias (OOOo), stopPush (OoOO) and resumePush
// (oOOO). The push service is not rebuilt: the alias and the stopped state are kept here, and
// deliver(...) plays the part of the service delivering a notification.
package cn.jpush.android.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.PushApplication;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.service.PushService;

import java.util.concurrent.atomic.AtomicInteger;

public final class f {
	/** ACTION_REGISTRATION_ID */
	public static final String OOOo = "cn.jpush.android.intent.REGISTRATION";
	/** ACTION_UNREGISTER */
	public static final String oOOO = "cn.jpush.android.intent.UNREGISTRATION";
	/** ACTION_MESSAGE_RECEIVED */
	public static final String OooO = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** ACTION_NOTIFICATION_RECEIVED */
	public static final String oOOo = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	/** ACTION_NOTIFICATION_OPENED */
	public static final String Oooo = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** ACTION_RICHPUSH_CALLBACK */
	public static final String Oo = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	/** EXTRA_REGISTRATION_ID */
	public static final String ooOo = "cn.jpush.android.REGISTRATION_ID";
	/** EXTRA_MESSAGE */
	public static final String ooO = "cn.jpush.android.MESSAGE";
	/** EXTRA_NOTIFICATION_ID (an int) */
	public static final String OOo = "cn.jpush.android.NOTIFICATION_ID";
	/** EXTRA_NOTIFICATION_TITLE */
	public static final String OOOO = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	/** EXTRA_ALERT */
	public static final String ooOO = "cn.jpush.android.ALERT";
	/** EXTRA_EXTRA */
	public static final String OOO = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";
	private static final AtomicInteger nextMessage = new AtomicInteger(1);
	private static volatile String alias;
	private static volatile boolean stopped;

	private f() {
	}

	/** setAlias: the alias the service would push to; callback (a TagAliasCallback) may be null. */
	public static void OOOo(Context context, String newAlias, Object callback) {
		alias = newAlias;
	}

	/** stopPush: no message is delivered until resumed. */
	public static void OoOO(Context context) {
		stopped = true;
	}

	/** resumePush */
	public static void oOOO(Context context) {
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

		Intent intent = new Intent(oOOo);
		intent.addCategory(pkg);
		intent.setPackage(pkg);
		intent.putExtra(OOo, id);
		intent.putExtra(OOOO, title);
		intent.putExtra(ooOO, alert);
		intent.putExtra(OOO, extras);
		app.sendBroadcast(intent);
		return true;
	}
}
