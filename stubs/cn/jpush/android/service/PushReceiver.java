// Stand-in for JPush's internal cn.jpush.android.service.PushReceiver: receives the click on a
// notification and tells the app, broadcasting the notification-opened action with the
// notification's extras to the app's own receivers.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = context.getPackageName();
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		if (intent.getExtras() != null) {
			opened.putExtras(intent.getExtras());
		}
		opened.addCategory(pkg);
		opened.setPackage(pkg);
		context.sendBroadcast(opened);
	}
}
