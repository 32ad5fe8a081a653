// Stand-in for the Sina Weibo SDK: an error the Weibo service answered. Its message is the
// service's error text, which holds the error code (e.g. 20506 for "already following").
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
