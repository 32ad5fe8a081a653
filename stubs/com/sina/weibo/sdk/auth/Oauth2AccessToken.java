// Stand-in for the Sina Weibo SDK: an OAuth2 access token of a signed-in Weibo user.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String token;
	private String uid;
	// time in ms when the token stops being valid, 0 = not known
	private long expiresTime;

	public Oauth2AccessToken(String token, String uid, long expiresTime) {
		this.token = token;
		this.uid = uid;
		this.expiresTime = expiresTime;
	}

	/**
	 * Reads the values a sign-in answers with: access_token, uid and expires_in (seconds from
	 * now).
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null)
			return null;
		long expiresTime = 0;
		String expiresIn = values.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			try {
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
		return new Oauth2AccessToken(values.getString("access_token"), values.getString("uid"),
				expiresTime);
	}

	/**
	 * A token is valid when it is there and not expired.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token)
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}
}
