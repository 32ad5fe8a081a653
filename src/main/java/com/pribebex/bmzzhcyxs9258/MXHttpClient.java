/*
 * Sends every GET and POST through one path: the URL is resolved by MXUtils.getHttpUrl, then
 * prepareParams adds a session cookie header and, for URLs on the API host prefix, signing fields,
 * before the base client sends it. The URL and params of the most recent request on this instance
 * are kept. getParams and getAbsoluteUrl rebuild that request from them without the signing
 * fields, optionally merged with extra entries.
 */
package com.pribebex.bmzzhcyxs9258;

import android.util.Log;

import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class MXHttpClient extends AsyncHttpClient {
	private static final String logTag = MXHttpClient.class.getSimpleName();
	private String _lastUrl;
	private RequestParams _lastParams = new RequestParams();
	
	// Adds the session cookie and, for the app's own server, the signed common parameters
	private RequestParams prepareParams(String url, RequestParams params) {
		_lastUrl = url;
		// The caller's params object is kept by reference, so the signing keys added below also
		// land in _lastParams; getParams filters them back out.
		_lastParams = params;
		
		addHeader("cookie", "PHPSESSID=" + User.getSession() + ";");
		
		Log.d(logTag, params.toString());
		// Only the local copy is trimmed for the prefix check; the URL handed to the base client
		// is untrimmed.
		url = url.trim();
		if (url.startsWith("http://api.example")) {
			params.put("t", String.valueOf(System.currentTimeMillis()));
			params.put("version", Global.appVersion);
			params.put("platform", "android");
			params.put("session", "0");
			// The token is computed last, so it covers t, version, platform and session together
			// with the caller's own fields.
			params.put("token", MXUtils.getToken(params));
		}
		
		Log.d(logTag, "url=" + url);
		Log.d(logTag, "params=" + params.toString());
		
		return params;
	}
	
	@Override
	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		url = MXUtils.getHttpUrl(url);
		super.get(url, prepareParams(url, new RequestParams()), responseHandler);
	}
	
	@Override
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		url = MXUtils.getHttpUrl(url);
		super.get(url, prepareParams(url, params), responseHandler);
	}
	
	public String getAbsoluteUrl() {
		return getAbsoluteUrl(null);
	}
	
	@SuppressWarnings("rawtypes")
	public String getAbsoluteUrl(Map addParams) {
		// The filtered params are joined with "&", so the result is a well-formed query only when
		// the last URL already contains a "?".
		return _lastUrl + "&" + getParams(addParams).toString();
	}
	
	public RequestParams getParams() {
		return getParams(null);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public RequestParams getParams(Map addParams) {
		RequestParams params = new RequestParams();
		// Skipping exactly the five keys prepareParams adds leaves only what the caller supplied.
		for (String key : _lastParams.keySet()) {
			if (key.equals("t") ||
				key.equals("version") ||
				key.equals("platform") ||
				key.equals("session") ||
				key.equals("token")) {
				continue;
			}
			
			params.put(key, _lastParams.get(key));
		}
		if (addParams != null) {
			for (Object key : addParams.keySet()) {
				// Keys and values are cast to String, so a map holding other types throws
				// ClassCastException here.
				params.put((String) key, (String) addParams.get(key));
			}
		}
		
		return params;
	}
	
	@Override
	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		url = MXUtils.getHttpUrl(url);
		super.post(url, prepareParams(url, new RequestParams()), responseHandler);
	}
	
	@Override
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		url = MXUtils.getHttpUrl(url);
		super.post(url, prepareParams(url, params), responseHandler);
	}
	
}
