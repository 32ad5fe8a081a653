// Stand-in for loopj android-async-http (the project's variant): RequestParams, the text and file
// parameters of one request. Written from the project's callers; get/keySet and the url-encoded
// toString are this variant's additions.
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RequestParams {
	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams() {
	}

	/** Sets a text parameter; a null key or value is ignored. */
	public void put(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		// loopj keeps text and file parameters apart, so one key can hold both; here putting one
		// kind drops the other.
		fileParams.remove(key);
		textParams.put(key, value);
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/** Adds a file to upload (the request becomes multipart/form-data). */
	public void put(String key, File file) throws FileNotFoundException {
		// loopj throws only for a null or nonexistent file; a directory or unreadable file also
		// throws here.
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		if (key == null) {
			return;
		}
		textParams.remove(key);
		fileParams.put(key, file);
	}

	/** The text value of key, or null. */
	public String get(String key) {
		return textParams.get(key);
	}

	/** The keys of the text parameters, in the order they were first put. */
	public Set<String> keySet() {
		return Collections.unmodifiableSet(textParams.keySet());
	}

	/** The text parameters as a url-encoded query string: k=v&k2=v2 */
	@Override
	public String toString() {
		return encode(textParams);
	}

	// --- for AsyncHttpClient (same package) ---

	Map<String, String> copyText() {
		return new LinkedHashMap<String, String>(textParams);
	}

	Map<String, File> copyFiles() {
		return new LinkedHashMap<String, File>(fileParams);
	}

	static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(e.getValue()));
		}
		return sb.toString();
	}

	private static String urlEncode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
