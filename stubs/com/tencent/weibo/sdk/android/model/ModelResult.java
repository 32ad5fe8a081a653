// Stand-in for the Tencent Weibo SDK: the answer of an API call, handed to HttpCallback.onResult.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final boolean success;
	private final String error_message;

	public ModelResult(boolean success, String errorMessage) {
		this.success = success;
		this.error_message = errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	/** The service's error text, e.g. "user is in idollist"; null on success. */
	public String getError_message() {
		return error_message;
	}
}
