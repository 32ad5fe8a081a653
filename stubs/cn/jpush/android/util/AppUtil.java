// Stand-in for JPush's internal cn.jpush.android.util.AppUtil: questions about the app and the
// Intent a notification opens.
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.api.JPushInterface;

public final class AppUtil {
	private AppUtil() {
	}

	/** True when the ringer is silent or vibrate-only. */
	public static boolean isSilentMode(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	/** Whether the app's manifest declares the component className (activity, receiver or service). */
	public static boolean isComponentRegistered(Context context, String className) {
		if (className == null) {
			return false;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
			if (contains(info.activities, className) || contains(info.receivers, className)
					|| contains(info.services, className)) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException ex) {
			// not installed: nothing registered
		}
		return false;
	}

	private static boolean contains(ComponentInfo[] infos, String className) {
		if (infos != null) {
			for (ComponentInfo a : infos) {
				if (className.equals(a.name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * What a click on the message's notification opens: the app's launcher activity with the
	 * message's extras, or (asBroadcast) the notification-opened broadcast to the app.
	 */
	public static Intent buildMessageIntent(Context context, PushMessage message, boolean asBroadcast) {
		String pkg = StringUtil.isEmpty(message.targetPackage) ? context.getPackageName() : message.targetPackage;
		Intent intent;
		if (asBroadcast) {
			intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
			intent.addCategory(pkg);
			intent.setPackage(pkg);
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent == null) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setPackage(pkg);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, message.title);
		intent.putExtra(JPushInterface.EXTRA_ALERT, message.alert);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, message.extra);
		return intent;
	}
}
