// Stand-in for the Tencent Weibo SDK: the token a sign-in gives.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

	public final String accessToken;
	public final String openID;
	/** seconds */
	public final long expiresIn;

	public WeiboToken(String accessToken, String openID, long expiresIn) {
		this.accessToken = accessToken;
		this.openID = openID;
		this.expiresIn = expiresIn;
	}
}
