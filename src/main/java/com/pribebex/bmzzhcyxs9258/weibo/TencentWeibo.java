/*
 * Wraps Tencent Weibo sign-in through the SDK's AuthHelper. The constructor loads the saved token
 * string from Global. authorize stores the new token on the instance and writes the token, open id
 * and account name to Global, then reports to an optional Handler. No expiry is kept.
 */
package com.pribebex.bmzzhcyxs9258.weibo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pribebex.bmzzhcyxs9258.Global;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Tencent Weibo sign-in. The token lives in Global (weibo_tencent_token, weibo_tencent_openid,
 * weibo_tencent_myid), so every instance sees the last sign-in and pages can read
 * $global.weibo_tencent_token.
 */
public abstract class TencentWeibo {

	String accessToken;
	Context context;

	public TencentWeibo(Context context) {
		this.context = context;
		accessToken = Global.getString("weibo_tencent_token");
	}

	public boolean isTokenValid() {
		// Any non-empty saved token counts as valid, since nothing records when it expires.
		return !TextUtils.isEmpty(accessToken);
	}

	/**
	 * Reports 2 on success, 0 on error. The token is saved before code 2 is posted, so the
	 * follow-up request sees it. A null handler is allowed.
	 */
	public void authorize(final Handler handler) {
		AuthHelper.authorize(context, new OnAuthListener() {

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Only the access token is held on the instance; the open id and the name go to
				// Global alone.
				accessToken = token.accessToken;
				Global.put("weibo_tencent_token", token.accessToken);
				Global.put("weibo_tencent_openid", token.openID);
				Global.put("weibo_tencent_myid", name);
				if (handler != null)
					handler.sendEmptyMessage(2);
			}

			@Override
			public void onAuthFail(int result, String error) {
				// result and error are not passed on: every failure is code 0, and the earlier
				// token stays.
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Follows the account name. MXTencentWeibo does the request.
	 */
	abstract void addFriend(String name, HttpCallback callback);
}
