// Stand-in for JPush's internal cn.jpush.android.data.RichPushMessage: a PushMessage with rich
// content (a deep link and files).
package cn.jpush.android.data;

import cn.jpush.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RichPushMessage extends PushMessage {
	private static final long serialVersionUID = 1L;

	public String extraText = "";
	public String deepLink = "";
	@SuppressWarnings("rawtypes")
	public List fileUris = new ArrayList();

	@Override
	public boolean isBroadcastMode() {
		return !StringUtil.isEmpty(deepLink);
	}
}
