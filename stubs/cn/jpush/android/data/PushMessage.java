// Stand-in for JPush's internal cn.jpush.android.data.PushMessage: one pushed message, with the
// fields NotificationUtil reads and writes. Serializable (not Parcelable), as NotificationUtil
// puts it into an Intent.
package cn.jpush.android.data;

import android.content.Context;

import cn.jpush.android.util.FileUtil;
import cn.jpush.android.util.HttpUtil;
import cn.jpush.android.util.PathUtil;
import cn.jpush.android.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class PushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String msgId;
	public String title;
	public String alert;
	public String extra;
	public String targetPackage;
	public String iconUrl;
	public String soundUrl;
	public String soundPath;
	public String bigPictureUrl;
	public String bigPicturePath;
	public String resourceUrl;
	public int iconType;
	public int flagType;
	public int soundMode;
	public int styleId;
	/** -1: shown as a notification; 0 and above: handed on as a broadcast. */
	public int showType = -1;
	public boolean useDefaults;
	public boolean useStyleBuilder;
	public boolean bigPictureReady;
	public boolean resourceReady;
	@SuppressWarnings("rawtypes")
	public List actions;

	/** Whether a click goes to the app directly rather than through PushReceiver. */
	public boolean isBroadcastMode() {
		return false;
	}

	/** Fetches the message's resource into its cache folder; null when that fails. */
	public static PushMessage prepare(Context context, PushMessage message) {
		if (StringUtil.isEmpty(message.resourceUrl)) {
			return message;
		}
		byte[] data = HttpUtil.download(message.resourceUrl, 3, 5000L, 1);
		if (data == null) {
			return null;
		}
		String name = message.resourceUrl.substring(message.resourceUrl.lastIndexOf('/') + 1);
		if (StringUtil.isEmpty(name)) {
			name = "resource";
		}
		String path = PathUtil.getCacheDir(context, message.msgId) + name;
		return FileUtil.saveFile(path, data, context) ? message : null;
	}
}
