// Stand-in for the Sina Weibo SDK: an error the Weibo service answered. Its message is the
// service's error text, which holds the error code (e.g. 20506 for "already following").
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private final int statusCode;

	public WeiboException(String message) {
		this(message, 0);
	}

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	/** The HTTP status the service answered with, 0 when unknown. */
	public int getStatusCode() {
		return statusCode;
	}
}
