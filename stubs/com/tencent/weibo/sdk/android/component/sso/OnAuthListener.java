// Stand-in for the Tencent Weibo SDK: the answer of a sign-in (AuthHelper.authorize).
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

	/**
	 * name is the account name of the signed-in user.
	 */
	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String error);
}
