// Stand-in for the LuaJava helper Utils (repackaged as org.ixnefen.luajava): reads a raw
// resource (a Lua script) to a String.
package org.ixnefen.luajava;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Utils {
	private Utils() {
	}

	/** The raw resource id as UTF-8 text; null when it cannot be read. */
	public static String readRawResource(Context context, int id) {
		InputStream in = context.getResources().openRawResource(id);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			Log.e("luajava", "cannot read raw resource " + id, ex);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException ex) {
				// nothing more to do
			}
		}
	}
}
