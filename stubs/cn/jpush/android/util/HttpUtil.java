// Stand-in for JPush's internal cn.jpush.android.util.HttpUtil: downloads with
// java.net.HttpURLConnection (a plain GET; no host is named here).
package cn.jpush.android.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
	/** Told the saved file's path, or null when the download failed. */
	public interface DownloadCallback {
		void onDownloaded(String path);
	}

	private HttpUtil() {
	}

	/**
	 * GETs url, trying up to attempts times, each with timeoutMillis for connecting and reading and
	 * pauseSeconds between tries. The body of a 2xx answer, else null.
	 */
	public static byte[] download(String url, int attempts, long timeoutMillis, int pauseSeconds) {
		for (int i = 0; i < Math.max(1, attempts); i++) {
			if (i > 0 && pauseSeconds > 0) {
				try {
					Thread.sleep(pauseSeconds * 1000L);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			try {
				byte[] data = get(url, (int) Math.min(Integer.MAX_VALUE, Math.max(0, timeoutMillis)));
				if (data != null) {
					return data;
				}
			} catch (IOException | RuntimeException ex) {
				// try again
			}
		}
		return null;
	}

	/** Downloads url into dir on a worker thread, then tells callback. */
	public static void downloadAsync(final String url, final String dir, final DownloadCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				byte[] data = download(url, 3, 5000L, 1);
				if (data != null) {
					String name = url.substring(url.lastIndexOf('/') + 1);
					int q = name.indexOf('?');
					if (q >= 0) {
						name = name.substring(0, q);
					}
					if (StringUtil.isEmpty(name)) {
						name = Integer.toHexString(url.hashCode());
					}
					String target = new File(dir, name).getAbsolutePath();
					if (FileUtil.saveFile(target, data, null)) {
						path = target;
					}
				}
				if (callback != null) {
					callback.onDownloaded(path);
				}
			}
		}, "JPush-download").start();
	}

	private static byte[] get(String url, int timeoutMillis) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			conn.disconnect();
		}
	}
}
