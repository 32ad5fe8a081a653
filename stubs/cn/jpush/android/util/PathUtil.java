// Stand-in for JPush's internal cn.jpush.android.util.PathUtil: per-message folders in the app's
// private storage. The paths end with the separator (callers append file names).
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

public final class PathUtil {
	private PathUtil() {
	}

	public static String getCacheDir(Context context, String msgId) {
		return folder(new File(new File(context.getCacheDir(), "jpush"), name(msgId)));
	}

	public static String getDownloadDir(Context context, String msgId) {
		return folder(new File(new File(context.getFilesDir(), "jpush/download"), name(msgId)));
	}

	private static String name(String msgId) {
		return StringUtil.isEmpty(msgId) ? "_" : msgId.replace('/', '_').replace(File.separatorChar, '_');
	}

	private static String folder(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
