// Stand-in for JPush's internal cn.jpush.android.notification.IconLoadCallback: when a message's
// icon has been downloaded, shows its notification with that icon (without it, if it failed).
package cn.jpush.android.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.service.PushStatistics;
import cn.jpush.android.util.HttpUtil;

public class IconLoadCallback implements HttpUtil.DownloadCallback {
	private final MainThreadNotifier notifier;
	private final int id;
	private final PushMessage message;

	public IconLoadCallback(MainThreadNotifier notifier, int id, PushMessage message) {
		this.notifier = notifier;
		this.id = id;
		this.message = message;
	}

	@Override
	public void onDownloaded(String path) {
		Bitmap icon = path == null ? null : BitmapFactory.decodeFile(path);
		notifier.show(id, icon);
		PushStatistics.reportEvent(message.msgId, 1018, null);
	}
}
