// Stand-in for the LuaJava helper Utils: reads a raw resource (a Lua script) to a String.
package org.keplerproject.luajava;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Utils {
	private Utils() {
	}

	/** The raw resource id as UTF-8 text; null when it cannot be read. */
	public static String readRawResource(Context context, int id) {
		try (InputStream in = context.getResources().openRawResource(id)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			Log.e("luajava", "cannot read raw resource " + id, ex);
			return null;
		}
	}
}
