// Stand-in for JPush's internal cn.jpush.android.util.StringUtil.
package cn.jpush.android.util;

public final class StringUtil {
	private StringUtil() {
	}

	/** True for null or only white space. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
