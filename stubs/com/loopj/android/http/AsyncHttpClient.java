// Stand-in for loopj android-async-http (the project's variant): AsyncHttpClient. Does real HTTP
// with java.net.HttpURLConnection on a worker thread and calls the handler back on the Looper of
// the thread that made the request (the main looper when that thread has none). GET sends the
// params as a query string; POST sends them application/x-www-form-urlencoded, or
// multipart/form-data when a File was put. No host or port is named here: the JDK's standard
// http.proxyHost / http.proxyPort settings decide where the app's fixed hosts are reached.
// In this variant get/post return void.
package com.loopj.android.http;

import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AsyncHttpClient {
	private static final int TIMEOUT_MILLIS = 10 * 1000;
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient-" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private final Map<String, String> clientHeaders = new LinkedHashMap<String, String>();

	public AsyncHttpClient() {
	}

	/** A header sent with every later request of this client (replaces an earlier value). */
	public void addHeader(String header, String value) {
		synchronized (clientHeaders) {
			clientHeaders.put(header, value);
		}
	}

	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		send("GET", url, null, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		send("GET", url, params, responseHandler);
	}

	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		send("POST", url, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		send("POST", url, params, responseHandler);
	}

	private void send(final String method, final String url, RequestParams params,
			final AsyncHttpResponseHandler handler) {
		// Snapshot everything on the calling thread: the caller may go on changing params.
		final Map<String, String> text = params == null ? new LinkedHashMap<String, String>() : params.copyText();
		final Map<String, File> files = params == null ? new LinkedHashMap<String, File>() : params.copyFiles();
		final Map<String, String> headers;
		synchronized (clientHeaders) {
			headers = new LinkedHashMap<String, String>(clientHeaders);
		}
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		final Looper callbackLooper = looper;
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				perform(method, url, headers, text, files, handler, callbackLooper);
			}
		});
	}

	private static void perform(String method, String url, Map<String, String> headers, Map<String, String> text,
			Map<String, File> files, AsyncHttpResponseHandler handler, Looper looper) {
		HttpURLConnection conn = null;
		try {
			String target = url == null ? null : url.trim();
			byte[] body = null;
			String contentType = null;
			if ("GET".equals(method)) {
				String query = RequestParams.encode(text);
				if (target != null && query.length() > 0) {
					target += (target.indexOf('?') >= 0 ? "&" : "?") + query;
				}
			} else if (files.isEmpty()) {
				body = RequestParams.encode(text).getBytes(StandardCharsets.UTF_8);
				contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			} else {
				String boundary = "----AsyncHttpClient" + UUID.randomUUID().toString().replace("-", "");
				body = multipart(boundary, text, files);
				contentType = "multipart/form-data; boundary=" + boundary;
			}
			if (target == null) {
				throw new IOException("no url");
			}

			// No retries and no default headers such as a gzip Accept-Encoding are added here,
			// whereas the library retries failed requests several times and asks for gzip.
			conn = (HttpURLConnection) new URL(escapeUrl(target)).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				if (h.getKey() != null && h.getValue() != null) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			int status = conn.getResponseCode();
			InputStream in;
			try {
				in = conn.getInputStream();
			} catch (IOException ex) {
				in = conn.getErrorStream();
			}
			byte[] responseBody = in == null ? new byte[0] : readAll(in);
			if (handler != null) {
				handler.postResult(looper, status, conn.getResponseMessage(), responseHeaders(conn), responseBody, null);
			}
		} catch (Exception ex) {
			// IOException from the transport, or a malformed url
			if (handler != null) {
				handler.postResult(looper, 0, null, null, null, ex);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Header[] responseHeaders(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() == null) {
				continue; // the status line
			}
			for (String value : e.getValue()) {
				list.add(new BasicHeader(e.getKey(), value));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static byte[] multipart(String boundary, Map<String, String> text, Map<String, File> files)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : text.entrySet()) {
			writeAscii(out, "--" + boundary + "\r\n");
			writeUtf8(out, "Content-Disposition: form-data; name=\"" + quote(e.getKey()) + "\"\r\n");
			writeAscii(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			writeUtf8(out, e.getValue());
			writeAscii(out, "\r\n");
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			writeAscii(out, "--" + boundary + "\r\n");
			writeUtf8(out, "Content-Disposition: form-data; name=\"" + quote(e.getKey()) + "\"; filename=\""
					+ quote(file.getName()) + "\"\r\n");
			writeAscii(out, "Content-Type: " + type + "\r\n\r\n");
			// The whole file is read into memory before sending, whereas the library streams file
			// parts.
			out.write(Files.readAllBytes(file.toPath()));
			writeAscii(out, "\r\n");
		}
		writeAscii(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		out.write(b, 0, b.length);
	}

	private static void writeUtf8(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}

	/** Percent-encodes spaces and non-ASCII characters, which a URL may not carry as they are. */
	private static String escapeUrl(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); ) {
			int cp = url.codePointAt(i);
			i += Character.charCount(cp);
			if (cp > 0x20 && cp < 0x7f) {
				sb.append((char) cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}
}
