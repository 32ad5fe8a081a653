// Stand-in for JPush's internal cn.jpush.android.util.FileUtil: reads and writes small files.
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {
	private FileUtil() {
	}

	/** The file's text (UTF-8), or null when it cannot be read. */
	public static String readFileContent(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException ex) {
			return null;
		}
	}

	/** Writes data to path, making its folder; false when that fails. */
	public static boolean saveFile(String path, byte[] data, Context context) {
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			Files.write(file.toPath(), data);
			return true;
		} catch (IOException | RuntimeException ex) {
			return false;
		}
	}
}
