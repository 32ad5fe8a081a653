/*
 * Wraps Sina Weibo OAuth sign-in. The constructor rebuilds the token from Global if one was saved.
 * authorize runs the SDK flow; on a valid result it stores the token on the instance and in
 * Global, then reports the outcome as a message code to an optional Handler. Subclasses supply
 * createFriendship.
 */
package com.pribebex.bmzzhcyxs9258.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.pribebex.bmzzhcyxs9258.Global;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Sina Weibo sign-in. The token lives in Global (weibo_sina_token, weibo_sina_myid), so every
 * instance sees the last sign-in and pages can read $global.weibo_sina_token.
 */
public abstract class SinaWeibo {

	Oauth2AccessToken accessToken;
	Activity activity;

	public SinaWeibo(Activity activity) {
		this.activity = activity;
		String token = Global.getString("weibo_sina_token");
		// An empty or missing saved token leaves accessToken null, so isTokenValid stays false
		// until authorize succeeds.
		if (!TextUtils.isEmpty(token)) {
			accessToken = new Oauth2AccessToken(token, Global.getString("weibo_sina_myid"), 0);
		}
	}

	public boolean isTokenValid() {
		return accessToken != null && accessToken.isSessionValid();
	}

	/**
	 * Reports 2 on success, 1 on cancel, 0 on error. The token is saved before code 2 is posted,
	 * so the follow-up request sees it. A null handler is allowed.
	 */
	public void authorize(final Handler handler) {
		new WeiboAuth(activity).authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// A bundle that parses to no token, or to one that is not valid, counts as an
				// error with code 0 and leaves the earlier token in place.
				if (token != null && token.isSessionValid()) {
					// The field is set as well as Global because isTokenValid reads the field.
					accessToken = token;
					Global.put("weibo_sina_token", token.getToken());
					Global.put("weibo_sina_myid", token.getUid());
					if (handler != null)
						handler.sendEmptyMessage(2);
				} else {
					if (handler != null)
						handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				if (handler != null)
					handler.sendEmptyMessage(0);
			}

			@Override
			public void onCancel() {
				// Cancel is reported apart from failure, as code 1, so a caller can treat it
				// differently.
				if (handler != null)
					handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Sign-in finishes inside WeiboAuth without leaving the app, so no result of another screen
	 * belongs to it and there is nothing to take back here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Follows uid, or screenName when uid is empty. MXSinaWeibo does the request.
	 */
	abstract void createFriendship(String uid, String screenName, RequestListener listener);
}
