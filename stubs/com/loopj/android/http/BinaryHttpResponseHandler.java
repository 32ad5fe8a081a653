// Stand-in for loopj android-async-http (the project's variant): BinaryHttpResponseHandler, which
// hands the raw body to onSuccess(int, Header[], byte[]) when the response's Content-Type is one
// of the allowed types, and calls onFailure(int, Header[], byte[], Throwable) otherwise (also for
// a non-2xx status or a transport error).
package com.loopj.android.http;

import org.apache.http.Header;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
	private final String[] allowedContentTypes;

	/** allowedContentTypes: media types (exact, or as regular expressions); null allows any. */
	public BinaryHttpResponseHandler(String[] allowedContentTypes) {
		this.allowedContentTypes = allowedContentTypes == null ? null : allowedContentTypes.clone();
	}

	public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
	}

	public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
	}

	@Override
	void dispatchResult(int status, String reason, Header[] headers, byte[] body, Throwable error) {
		if (error != null) {
			onFailure(status, headers, body, error);
			return;
		}
		if (status < 200 || status >= 300) {
			// A non-2xx status and a disallowed type both fail with an IOException here, where the
			// library passes an HttpResponseException.
			onFailure(status, headers, body, statusError(status, reason));
			return;
		}
		String contentType = findContentType(headers);
		if (!isAllowed(contentType)) {
			onFailure(status, headers, null, new IOException("Content-Type not allowed: " + contentType));
			return;
		}
		onSuccess(status, headers, body);
	}

	private static String findContentType(Header[] headers) {
		if (headers == null) {
			return null;
		}
		for (Header h : headers) {
			if ("Content-Type".equalsIgnoreCase(h.getName())) {
				return h.getValue();
			}
		}
		return null;
	}

	private boolean isAllowed(String contentType) {
		if (allowedContentTypes == null) {
			return true;
		}
		if (contentType == null) {
			return false;
		}
		String mediaType = contentType;
		int semi = mediaType.indexOf(';');
		if (semi >= 0) {
			mediaType = mediaType.substring(0, semi);
		}
		mediaType = mediaType.trim().toLowerCase(Locale.ROOT);
		for (String allowed : allowedContentTypes) {
			if (allowed == null) {
				continue;
			}
			if (allowed.trim().equalsIgnoreCase(mediaType)) {
				return true;
			}
			try {
				if (mediaType.matches(allowed.toLowerCase(Locale.ROOT))) {
					return true;
				}
			} catch (PatternSyntaxException ex) {
				// not a pattern: only the exact comparison above applies
			}
		}
		return false;
	}
}
