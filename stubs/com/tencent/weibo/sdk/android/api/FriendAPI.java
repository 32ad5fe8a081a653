// Stand-in for the Tencent Weibo SDK: friends API (friends/add, "follow"). The Tencent Weibo
// service is not rebuilt: follows are kept in memory per account token, and a second follow of
// the same name is answered as the service does, with "user is in idollist". The ModelResult
// comes on the main looper.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FriendAPI {

	// access token -> followed account names (or "openid:<openid>")
	private static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();

	private final AccountModel account;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public FriendAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Follows the account name (or, without a name, the openid). format, modelClass and
	 * resultType are not needed.
	 */
	public void addFriend(Context context, String format, String name, String openid,
			final HttpCallback callback, Object modelClass, int resultType) {
		String token = account == null ? null : account.getAccessToken();
		final ModelResult result;
		if (TextUtils.isEmpty(token)) {
			result = failure("access token is invalid");
		} else if (TextUtils.isEmpty(name) && TextUtils.isEmpty(openid)) {
			result = failure("name and fopenid can not be both empty");
		} else if (!addFollow(token, TextUtils.isEmpty(name) ? "openid:" + openid : name)) {
			result = failure("user is in idollist");
		} else {
			result = new ModelResult(true, null);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null)
					callback.onResult(result);
			}
		});
	}

	/** false when the token's account already follows key. */
	private static boolean addFollow(String token, String key) {
		synchronized (follows) {
			// Follows are never removed and last only until the process ends.
			return follows.computeIfAbsent(token, x -> new HashSet<>()).add(key);
		}
	}

	private static ModelResult failure(String message) {
		return new ModelResult(false, message);
	}
}
