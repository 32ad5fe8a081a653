// Stand-in for the Sina Weibo SDK: the answer of a sign-in (WeiboAuth.authorize).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/**
	 * values holds access_token, expires_in (seconds) and uid.
	 */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
