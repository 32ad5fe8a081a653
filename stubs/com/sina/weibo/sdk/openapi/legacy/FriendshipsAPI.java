// Stand-in for the Sina Weibo SDK (legacy open API): follow a user (friendships/create). The
// Weibo service is not rebuilt: follows are kept in memory per signed-in uid, and a second follow
// of the same user is answered as the service does, with error 20506. Answers come on the main
// looper.
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FriendshipsAPI {

	private static final String REQUEST = "/2/friendships/create.json";

	// signed-in uid (or token when there is no uid) -> followed users ("id:<uid>" or "name:<name>")
	private static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();

	private final Oauth2AccessToken accessToken;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Follows the user with this uid (screenName may be null).
	 */
	public void create(long uid, String screenName, RequestListener listener) {
		follow("id:" + uid, String.valueOf(uid), screenName, listener);
	}

	/**
	 * Follows the user with this screen name.
	 */
	public void create(String screenName, RequestListener listener) {
		follow("name:" + screenName, null, screenName, listener);
	}

	private void follow(String key, String uid, String screenName,
			final RequestListener listener) {
		final String response;
		final WeiboException error;
		if (accessToken == null || !accessToken.isSessionValid()) {
			response = null;
			error = new WeiboException(errorText(21332, "invalid_access_token"));
		} else if (uid == null && TextUtils.isEmpty(screenName)) {
			response = null;
			error = new WeiboException(errorText(10016, "miss required parameter (screen_name)"));
		} else if (!addFollow(owner(), key)) {
			response = null;
			error = new WeiboException(errorText(20506, "already followed"));
		} else {
			// The service answers with the whole followed user; this body holds only id,
			// screen_name (when given) and following.
			response = userText(uid, screenName);
			error = null;
		}
		// onIOException and onComplete4binary are never called here; every answer is onError or
		// onComplete.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener == null)
					return;
				if (error != null)
					listener.onError(error);
				else
					listener.onComplete(response);
			}
		});
	}

	private String owner() {
		return TextUtils.isEmpty(accessToken.getUid()) ? accessToken.getToken()
				: accessToken.getUid();
	}

	/** false when owner already follows key. */
	private static boolean addFollow(String owner, String key) {
		synchronized (follows) {
			// Nothing removes from follows, so a user stays followed until the process ends, and
			// follows do not outlive it.
			return follows.computeIfAbsent(owner, x -> new HashSet<>()).add(key);
		}
	}

	/** The service's error body, e.g. {"error":"already followed","error_code":20506,...}. */
	private static String errorText(int code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("error", message);
			json.put("error_code", code);
			json.put("request", REQUEST);
		} catch (JSONException e) {
			return message + " " + code;
		}
		return json.toString();
	}

	private static String userText(String uid, String screenName) {
		JSONObject json = new JSONObject();
		try {
			if (uid != null)
				json.put("id", Long.parseLong(uid));
			if (screenName != null)
				json.put("screen_name", screenName);
			json.put("following", true);
		} catch (JSONException e) {
			return "{}";
		}
		return json.toString();
	}
}
