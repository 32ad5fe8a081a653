// Stand-in for the QQ Open SDK (tauth): Tencent, the QQ session. The QQ sign-in service is not
// rebuilt: login completes here, on the main looper, for the one local QQ account of this app id
// (an openid) with a newly generated access token; requestAsync answers
// "user/get_simple_userinfo" for a valid session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;

public class Tencent {

	/** Lifetime of a generated token: 90 days. */
	private static final int EXPIRES_IN_SECONDS = 90 * 24 * 3600;

	private static final SecureRandom random = new SecureRandom();
	// app id -> openid of the local QQ account for that app
	private static final Map<String, String> openIds = new HashMap<String, String>();

	private final String appId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String accessToken;
	private String openId;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * expiresIn is the number of seconds from now the token stays valid.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
				&& System.currentTimeMillis() < expiresAt;
	}

	/**
	 * Signs in and answers listener.onComplete with access_token, expires_in (seconds) and
	 * openid. The scope is not needed.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		// No QQ app or login page is shown, and onError and onCancel are never called; each login
		// gets a new token but the same openid for this app id.
		String token = hex(16).toUpperCase(Locale.US);
		String openid = localOpenId(appId);
		setAccessToken(token, String.valueOf(EXPIRES_IN_SECONDS));
		setOpenId(openid);
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openid);
			response.put("access_token", token);
			response.put("expires_in", EXPIRES_IN_SECONDS);
			response.put("msg", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(response);
			}
		});
		return 0;
	}

	/**
	 * Answers "user/get_simple_userinfo" with the local account's nickname for a valid session;
	 * params and httpMethod are not needed.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		final JSONObject response = new JSONObject();
		try {
			if (!isSessionValid()) {
				response.put("ret", 100016);
				response.put("msg", "access token check failed");
			} else if ("user/get_simple_userinfo".equals(graphPath)) {
				response.put("ret", 0);
				response.put("msg", "");
				// The QQ service gives the user's own nickname, gender and picture links; here the
				// nickname is QQ plus the openid's last six characters and the rest are empty.
				response.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)));
				response.put("gender", "");
				response.put("figureurl_qq_1", "");
				response.put("figureurl_qq_2", "");
			} else {
				response.put("ret", 100031);
				response.put("msg", "api not supported: " + graphPath);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(response, state);
			}
		});
	}

	private static String localOpenId(String appId) {
		synchronized (openIds) {
			String openid = openIds.get(appId);
			if (openid == null) {
				openid = hex(16).toUpperCase(Locale.US);
				openIds.put(appId, openid);
			}
			return openid;
		}
	}

	private static String hex(int byteCount) {
		byte[] bytes = new byte[byteCount];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}
}
