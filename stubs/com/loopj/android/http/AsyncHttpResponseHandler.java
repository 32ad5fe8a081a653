// Stand-in for loopj android-async-http (the project's variant): AsyncHttpResponseHandler, the
// callbacks of one request. In this variant onSuccess(String) returns int and the two-argument
// failure callback is (String content, Throwable). The callbacks run on the Looper of the thread
// that made the request. Anonymous subclasses in the app call their outer class's members
// unqualified, so this class declares no other non-private member (and no non-private field).
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
	}

	/** A 2xx response; content is the body decoded as UTF-8. */
	public int onSuccess(String content) {
		return 0;
	}

	/** A non-2xx response or a transport error. */
	public void onFailure(Throwable error) {
	}

	/** As onFailure(Throwable), with the response body (null when there was none). */
	public void onFailure(String content, Throwable error) {
	}

	// --- for AsyncHttpClient (same package); package-private, so no subclass elsewhere sees it ---

	/** Called on the worker thread: hands the outcome to looper's thread. */
	final void postResult(Looper looper, final int status, final String reason, final Header[] headers,
			final byte[] body, final Throwable error) {
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				dispatchResult(status, reason, headers, body, error);
			}
		});
	}

	/** Runs on the requesting thread's looper. status is 0 when no response came (error set). */
	void dispatchResult(int status, String reason, Header[] headers, byte[] body, Throwable error) {
		if (error == null && status >= 200 && status < 300) {
			onSuccess(decodeBody(body));
			return;
		}
		Throwable failure = error != null ? error : statusError(status, reason);
		String content = body == null ? null : decodeBody(body);
		// Both failure callbacks always run here, one after the other. In the library, the
		// two-argument one by default forwards to the one-argument one, so an override of it alone
		// replaces that call.
		onFailure(failure);
		onFailure(content, failure);
	}

	static IOException statusError(int status, String reason) {
		return new IOException("HTTP " + status + (reason == null ? "" : " " + reason));
	}

	private static String decodeBody(byte[] body) {
		return body == null ? "" : new String(body, StandardCharsets.UTF_8);
	}
}
