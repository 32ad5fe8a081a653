/*
 * Stores a QQ login session in the "qq_sdk_android" shared preferences and restores it into a new
 * Tencent SDK instance. saveSession writes the token, an absolute expiry time and the open id.
 * createTencent reads the same keys back, so it restores a real session only after saveSession has
 * run.
 */
package com.pribebex.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.platformtools.Log;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSessionHelper {
	public static Tencent createTencent(Context context) {
		Log.d("TEST", "APPID=" + JNI.getQQAppId());
		Tencent tencent = Tencent.createInstance(JNI.getQQAppId(), context);
		SharedPreferences preferences = context.getSharedPreferences("qq_sdk_android", Context.MODE_APPEND);
		String token = preferences.getString("token", "");
		long expiresAt = preferences.getLong("expires_in", 0);
		// The stored value is an absolute time in millis, so 3,600,000 ms ahead gives 3600. With
		// nothing saved it is 0, which gives a large negative count.
		long expiresIn = (expiresAt - System.currentTimeMillis()) / 1000; // 还有多久过期
		String openid = preferences.getString("open_id", "");
		tencent.setAccessToken(token, String.valueOf(expiresIn));
		tencent.setOpenId(openid);
		return tencent;
	}

	public static void saveSession(Context context, JSONObject tokenInfo) {
		if (context == null || tokenInfo == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences("qq_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			editor.putString("token", tokenInfo.getString("access_token"));
			// The 1000L makes the product a long, so large lifetimes don't overflow int.
			long expiresAt = System.currentTimeMillis() + tokenInfo.getInt("expires_in") * 1000L;
			editor.putLong("expires_in", expiresAt);
			editor.putString("open_id", tokenInfo.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a JSONException, so keys put before the failing one are still
		// saved.
		editor.commit();
	}
}
