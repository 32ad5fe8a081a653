// Stand-in for the Tencent Weibo SDK: the answer of an API call, handed to HttpCallback.onResult.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final boolean success;
	private final String error_message;
	private final Object obj;

	/**
	 * obj is the service's answer text.
	 */
	public ModelResult(boolean success, String errorMessage, Object obj) {
		this.success = success;
		this.error_message = errorMessage;
		this.obj = obj;
	}

	public boolean isSuccess() {
		return success;
	}

	/** The service's error text, e.g. "user is in idollist"; null on success. */
	public String getError_message() {
		return error_message;
	}

	public Object getObj() {
		return obj;
	}
}
